/*
 * Checks two screens around the QR scanner under Robolectric with a portrait phone configuration.
 * Clicking the guide's confirm button must start CaptureActivity and finish the guide. ResActivity
 * must show, unchanged, the text it receives in its "result" extra.
 */
package com.galdevik.api.pay.ui.phone.QRtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.pay.ui.phone.QRtools.activity.CaptureActivity;
import com.galdevik.api.pay.ui.phone.QRtools.activity.GuidePaymentActivity;
import com.galdevik.api.pay.ui.phone.QRtools.activity.ResActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens around the scanner: the guide that opens it and the plain result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ScanScreensTest {

	@Test
	public void theGuideButtonOpensTheScannerAndClosesTheGuide() {
		GuidePaymentActivity guide = Robolectric.setupActivity(GuidePaymentActivity.class);
		guide.findViewById(R.id.sure).performClick();

		// getNextStartedActivity takes the intent the shadow recorded. If the click started
		// nothing, this is null and the next line fails on getComponent.
		Intent started = shadowOf(guide).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theResultScreenShowsTheResultText() {
		Intent intent = new Intent().putExtra("result", "{\"exorderno\":\"SCAN-20240001\"}");
		// buildActivity with the intent makes getIntent return it, so the extra is already there
		// when setup runs onCreate.
		ResActivity res = Robolectric.buildActivity(ResActivity.class, intent).setup().get();
		ViewGroup content = res.findViewById(android.R.id.content);
		// The test expects the first child under the content frame to be the TextView itself.
		// Wrapping the result in another layout would break this cast.
		assertEquals("{\"exorderno\":\"SCAN-20240001\"}", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
