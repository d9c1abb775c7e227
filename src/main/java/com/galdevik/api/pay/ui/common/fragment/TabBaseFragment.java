/*
 * Base for tab fragments. It logs its lifecycle under the "TabBaseFragment" tag and offers two key
 * hooks for the host to call. handleKeyEvent declines every event. handleKeyCode turns the A and B
 * buttons, as KeyCodeUtil recognises them, into Enter and Back presses injected through
 * KeyInjector.
 */
package com.galdevik.api.pay.ui.common.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.galdevik.api.utils.KeyCodeUtil;
import com.galdevik.api.utils.KeyInjector;
import com.galdevik.api.utils.TraceLogger;

@SuppressLint({"ValidFragment"})
public class TabBaseFragment extends Fragment {
    private String logTag = "TabBaseFragment";
    private int tabIndex;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TraceLogger.info(logTag, "----onAttach----");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLogger.info(logTag, "----onCreate----");
    }

    @Override
    public void onDestroy() {
        // tabIndex appears in the destroy and detach logs next to the lifecycle marker.
        TraceLogger.info(logTag, "----onDestroy----"+tabIndex);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        Log.e(logTag, "----onDeTach----"+tabIndex);
        super.onDetach();
    }

    // Returns false, so the caller treats the event as unhandled unless a subclass overrides this.
    public boolean handleKeyEvent(KeyEvent event){
        return false;
    }

    // The two checks run independently, and false is returned even after a key is injected, so the
    // caller still goes on to process the original code.
    public boolean handleKeyCode(int keycode, KeyEvent keyEvent){
        if (KeyCodeUtil.isButtonA(keycode)) {
            KeyInjector.sendKeyPress(KeyEvent.KEYCODE_ENTER);
        }
        if (KeyCodeUtil.isButtonB(keycode)) {
            KeyInjector.sendKeyPress(KeyEvent.KEYCODE_BACK);
        }
        return false;
    }
}
