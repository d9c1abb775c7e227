/*
 * Drives the Alipay tab twice on one screen. With PayTask left unpaid, the tap ends in a cancel
 * toast, sends no result and leaves the screen open. With both PayTask and the server set to paid,
 * the same button finishes the screen and sends 1001.
 */
package com.galdevik.api.pay.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Alipay tab: order number, the Alipay client, then the confirm request. */
public class PhoneAliPayTest extends PhoneTestBase {

	@Test
	public void unpaidClientKeepsTheScreenAndAPaidRetryIsConfirmed() throws Exception {
		// Only the Alipay type is enabled, so its tab is the one that opens.
		start(payInfo(false, true, false));
		click(screen(activity), "确认支付");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付失败：用户取消支付", ShadowToast.getTextOfLatestToast());
		assertNull(sentResult());
		assertFalse(activity.isFinishing());

		PayTask.setPaid(true);
		server.setPaid(true);
		click(screen(activity), "确认支付");
		waitFor(() -> activity.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(1001), sentResult());
	}
}
