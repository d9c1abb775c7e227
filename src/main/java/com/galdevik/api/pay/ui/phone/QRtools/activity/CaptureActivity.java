/*
 * Runs the QR scanning screen. It opens the camera through CameraManager once the preview surface
 * exists, hands decoding to a CaptureActivityHandler, and receives results in handleDecode.
 * Decoded text starts the phone MainActivity with it in the "result" extra and closes the scanner.
 * Empty text shows a message and sends the decode_failed id back to the handler. onPause stops the
 * handler and closes the camera, and onResume reopens them either at once or from surfaceCreated.
 */
package com.galdevik.api.pay.ui.phone.QRtools.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.galdevik.api.pay.ui.phone.QRtools.activity.util.ResourceUtil;
import com.galdevik.api.pay.ui.phone.QRtools.camera.CameraManager;
import com.galdevik.api.pay.ui.phone.QRtools.decoding.CaptureActivityHandler;
import com.galdevik.api.pay.ui.phone.QRtools.decoding.InactivityTimer;
import com.galdevik.api.pay.ui.phone.QRtools.view.ViewfinderView;
import com.galdevik.api.pay.ui.phone.activity.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback  {

	private CaptureActivityHandler decodeHandler;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It decides whether onResume can open the
	 * camera directly or must wait for the surface callback.
	 */
	private boolean surfaceReady;
	private ViewfinderView viewfinderView;
	private boolean vibrate;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new BeepCompletionListener(
			this);

	private String characterSet;
	private Vector<BarcodeFormat> decodeFormats;
	private Button cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(CaptureActivity.this,"aipay_scan_camera"));

		// CameraManager is initialised here because onPause and initCamera later rely on
		// CameraManager.get().
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(ResourceUtil.getId(CaptureActivity.this,"viewfinder_view"));
		cancelButton = (Button) findViewById(ResourceUtil.getId(CaptureActivity.this,"btn_cancel_scan"));

		surfaceReady = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(ResourceUtil.getId(CaptureActivity.this,"preview_view"));
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface already exists after a pause, no surfaceCreated call is awaited, so the
		// camera opens here. Otherwise the registered callback opens it.
		if (surfaceReady) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// These nulls are what initCamera passes to a newly built CaptureActivityHandler.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent and vibrate modes turn it off for this
		// resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}

		// The player is built once and kept across pauses; only onDestroy releases it.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					ResourceUtil.getRawId(this, "beep"));
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If the sound cannot be loaded, the player is dropped, so handleDecode skips the
				// beep.
				mediaPlayer = null;
			}
		}
		
		vibrate = true;
		cancelButton.setOnClickListener(new ClickFinishListener(this));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Decoding stops and the handler is cleared before the driver closes. The next resume then
		// makes initCamera build a fresh handler.
		if (decodeHandler != null) {
			decodeHandler.quitSynchronously();
			decodeHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public final void handleDecode(Result rawResult) {
		// Each decode first resets the inactivity timer, then gives a beep if one is loaded and a
		// 200 ms vibration.
		inactivityTimer.onActivity();
		
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
		String resultString = rawResult.getText();
		// An empty result keeps the scanner open and sends the decode_failed id to the handler
		// instead of leaving the screen.
		if (resultString.equals("")) {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
			decodeHandler.sendEmptyMessage(ResourceUtil.getId(this, "decode_failed"));
		} else {
			try{
				
				if (!TextUtils.isEmpty(resultString)) {
					// The scanner finishes after starting MainActivity, so going back does not
					// return to it.
					Intent resultIntent = new Intent(this, MainActivity.class);
					resultIntent.putExtra("result", resultString);
					startActivity(resultIntent);
					this.finish();
				} else {
					Toast.makeText(this, "获取订单信息失败，请重扫二维码!", Toast.LENGTH_SHORT).show();
					decodeHandler.sendEmptyMessage(ResourceUtil.getId(this, "decode_failed"));
				}
			}catch(Exception e){
				e.printStackTrace();
				decodeHandler.sendEmptyMessage(ResourceUtil.getId(this, "decode_failed"));
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// This guard stops a second surfaceCreated before surfaceDestroyed from opening the camera
		// twice.
		if (!surfaceReady) {
			surfaceReady = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the driver fails to open with an IOException or RuntimeException, the method returns
		// without a handler, so getHandler stays null and no decoding runs.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// An existing handler is reused rather than replaced.
		if (decodeHandler == null) {
			decodeHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	public final ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Null until the camera has opened, and null again after onPause.
	 */
	public final Handler getHandler() {
		return decodeHandler;
	}

	public final void drawViewfinder() {
		viewfinderView.drawViewfinder();
		
	}
}
