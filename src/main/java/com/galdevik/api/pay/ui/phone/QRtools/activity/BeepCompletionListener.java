/*
 * Completion listener for the scan beep. When playback ends it rewinds the MediaPlayer to the
 * start, so the next start() call from CaptureActivity plays the whole sound again.
 */
package com.galdevik.api.pay.ui.phone.QRtools.activity;

import android.media.MediaPlayer;

final class BeepCompletionListener implements
		MediaPlayer.OnCompletionListener {

  final CaptureActivity activity;

  BeepCompletionListener(CaptureActivity activity) {
    this.activity = activity;
  }

  public final void onCompletion(MediaPlayer mp) {
    mp.seekTo(0);
  }
  
}
