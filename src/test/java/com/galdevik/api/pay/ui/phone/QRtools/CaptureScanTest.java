/*
 * Drives CaptureActivity through its camera path. setUp fires the preview surface callbacks so
 * CameraManager opens the camera, and each test then feeds frames through the preview callback.
 * Decoding runs on a decode thread whose outcome returns to the activity's handler as
 * decode_succeeded or decode_failed, so every check polls and idles the main looper. A decoded
 * order starts MainActivity with the text as its result extra, then beeps, vibrates and finishes.
 * No code or empty text keeps scanning, pause stops the thread and frees the camera, and cancel or
 * five idle minutes close the screen.
 */
package com.galdevik.api.pay.ui.phone.QRtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.ui.phone.QRtools.activity.CaptureActivity;
import com.galdevik.api.pay.ui.phone.QRtools.camera.CameraManager;
import com.galdevik.api.pay.ui.phone.QRtools.encoding.QrBitmaps;
import com.galdevik.api.pay.ui.phone.activity.MainActivity;
import com.galdevik.api.utils.JsonUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The scanner as the phone runs it: the shadow camera is the device and delivers NV21 preview
 * frames, whose Y plane holds a QR drawn by QrBitmaps (or nothing).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CaptureScanTest {

	/**
	 * The JSON that the drawn QR carries; its order number is read back from the started intent.
	 */
	private static final String ORDER_JSON = "{\"exorderno\":\"SCAN-20240001\",\"waresname\":\"金币礼包\",\"price\":600}";

	private ActivityController<CaptureActivity> controller;
	private CaptureActivity activity;
	private ShadowCamera camera;
	/**
	 * Preview width and height from the camera parameters; frame sizes every buffer by them so the
	 * decoder reads it as a whole preview frame.
	 */
	private int width;
	private int height;

	@Before
	public void setUp() throws Exception {
		// The ringer is normal, so the scanner loads raw/beep into its player; the player's shadow
		// needs to be told the sound's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		activity = controller.get();
		// The device makes the preview surface; the scanner opens the camera on it.
		SurfaceView preview = activity.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// CameraManager keeps the opened Camera in a private field, read by reflection to reach
		// its shadow.
		Camera device = (Camera) field(CameraManager.get(), "camera");
		camera = shadowOf(device);
		Camera.Size size = device.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;
		assertTrue(camera.isPreviewing());
	}

	@After
	public void tearDown() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aFrameWithTheOrderQrOpensThePhonePayScreenWithThatOrder() throws Exception {
		camera.invokePreviewCallback(frame(ORDER_JSON));
		// The result reaches MainActivity only after the decode thread posts back and the main
		// looper handles it, hence the polling.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ORDER_JSON, started.getStringExtra("result"));
		PayInfo order = JsonUtils.fromJson(started.getStringExtra("result"), PayInfo.class);
		assertEquals("SCAN-20240001", order.getExorderno());
		assertTrue(activity.isFinishing());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A successful scan vibrates for 200 ms and starts the beep player.
		assertEquals(200L, shadowOf(vibrator).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field(activity, "mediaPlayer")).getState());
	}

	@Test
	public void aFrameWithNoCodeAsksForTheNextFrame() throws Exception {
		Handler handler = activity.getHandler();
		camera.invokePreviewCallback(frame(null));
		// A blank frame ends in decode_failed, which, once handled, asks for another frame and
		// starts nothing.
		waitFor(() -> handler.hasMessages(R.id.decode_failed));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertFalse(activity.isFinishing());

		camera.invokePreviewCallback(frame(ORDER_JSON));
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ORDER_JSON, shadowOf(activity).getNextStartedActivity().getStringExtra("result"));
	}

	@Test
	public void anEmptyTextStaysAndAsksForAnotherFrame() throws Exception {
		Handler handler = activity.getHandler();
		// The frame is taken; its outcome is swapped for a decoded empty text.
		camera.invokePreviewCallback(frame(null));
		waitFor(() -> handler.hasMessages(R.id.decode_failed));
		// The real failure is dropped and a success with empty text is posted in its place, so the
		// empty-text branch runs on the main looper.
		handler.removeMessages(R.id.decode_failed);
		Message.obtain(handler, R.id.decode_succeeded, new Result("", null, null, BarcodeFormat.QR_CODE)).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertFalse(activity.isFinishing());

		camera.invokePreviewCallback(frame(ORDER_JSON));
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	@Test
	public void pausingQuitsTheDecodeThreadDropsItsResultAndReleasesTheCamera() throws Exception {
		Handler handler = activity.getHandler();
		camera.invokePreviewCallback(frame(ORDER_JSON));
		// Waiting until decode_succeeded sits unhandled in the queue puts a pending result in
		// place before the pause.
		waitFor(() -> handler.hasMessages(R.id.decode_succeeded));
		Thread decodeThread = (Thread) field(handler, "decodeThread");

		controller.pause();
		decodeThread.join(2000);
		assertFalse(decodeThread.isAlive());
		assertTrue(camera.isReleased());
		assertNull(activity.getHandler());
		// Running the queue after the pause shows the pending success was dropped, since nothing
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void cancelClosesTheScanner() {
		activity.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void anIdleScannerClosesItselfAfterFiveMinutes() {
		// Four minutes of idle main looper leave the scanner open; the fifth minute closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(activity.isFinishing());
	}

	/** An NV21 frame of the preview size: white, with the QR (if any) in the middle of the Y plane. */
	private byte[] frame(String text) {
		// NV21 is a full Y plane of width×height bytes followed by interleaved V and U at half
		// size, width×height/2 bytes, hence the 3/2.
		byte[] data = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(data, (byte) 255);
		// Y at 255 is white and 128 in every chroma byte is neutral, so the frame carries no
		// color.
		java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
		if (text != null) {
			// The QR is asked for 40 px smaller than the short side. For instance, a 640×480
			// preview asks for 440 px, which, if returned at that size, is placed from x 100, y
			// 20.
			Bitmap qr = QrBitmaps.createQrBitmap(text, Math.min(width, height) - 40, 20);
			int left = (width - qr.getWidth()) / 2;
			int top = (height - qr.getHeight()) / 2;
			for (int y = 0; y < qr.getHeight(); y++) {
				for (int x = 0; x < qr.getWidth(); x++) {
					int c = qr.getPixel(x, y);
					// Luma uses the 0.299/0.587/0.114 weights scaled by 1000: black gives 0 and
					// white gives 255*1000/1000 = 255. Only the Y plane is written, so the chroma
					// stays neutral.
					int luma = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
					data[(top + y) * width + left + x] = (byte) luma;
				}
			}
		}
		return data;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's own class, so the field must be declared
		// there and not in a superclass.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		// Polls every 50 ms for up to 20 seconds, idling the main looper between checks so
		// messages posted from the decode thread get handled.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
