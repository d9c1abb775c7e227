/*
 * Runnable that sends one key down and up through KeyInjector.instrumentation, which sendKeyPress
 * sets before starting the thread. sendKeySync blocks and must run off the main thread, and any
 * failure is swallowed.
 */
package com.galdevik.api.utils;

import android.view.KeyEvent;


final class KeyPressTask implements Runnable {

    private final int keyCode;

    KeyPressTask(int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public void run() {
        try {
            KeyInjector.instrumentation
                    .sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            KeyInjector.instrumentation
                    .sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        } catch (Exception e) {
        }
    }

}
