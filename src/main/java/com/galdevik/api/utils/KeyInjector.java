/*
 * Simulates key presses through one shared, lazily created Instrumentation, starting a new thread
 * for each press.
 */
package com.galdevik.api.utils;

import android.app.Instrumentation;

public final class KeyInjector {
    static Instrumentation instrumentation;

    public static void sendKeyPress(int keyCode) {
        if (instrumentation == null) {
            instrumentation = new Instrumentation();
        }
        new Thread(new KeyPressTask(keyCode)).start();
    }

}
