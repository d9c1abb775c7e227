/*
 * Tests the frame of the phone pay screen around its pay tabs. The enabled pay types decide which
 * tabs show and which opens first, and the order summary folds between two heights. The action bar
 * logo and Back both raise the exit dialog, and the options menu opens CustomerServiceActivity,
 * whose FAQ rows unfold on tap.
 */
package com.galdevik.api.pay.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import com.galdevik.api.R;
import com.galdevik.api.pay.ui.phone.activity.CustomerServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The phone pay screen itself: its tabs, the order summary, the exit dialog, customer service. */
public class PhonePayScreenTest extends PhoneTestBase {

	@Test
	public void resultJsonShowsTheTabsItEnablesAndTheFirstOneOpens() {
		// The order arrives as the raw JSON result extra, the form a scan delivers, rather than as
		// a PayInfo. Bank is off, so its tab is gone and Alipay opens first.
		start(new Intent().putExtra("result", payInfoJson(false, true, true)));
		assertEquals(View.GONE, activity.findViewById(R.id.main_activity_tab_bank_card).getVisibility());
		assertTrue(((RadioButton) activity.findViewById(R.id.main_activity_tab_alipay)).isChecked());
		assertTrue(activity.findViewById(R.id.alipay_fragment_btn_sure_pay).isShown());
		// A price of 500 times a quantity of 2 shows as 10.0 yuan.
		assertTrue(texts(activity), texts(activity).contains("[金币礼包][用户：][小明][金额：][10.0][ 元]"));

		click(screen(activity), "话费支付");
		assertTrue(activity.findViewById(R.id.unicompay_fragment_btn_sure_pay).isShown());
		// Switching tabs removes the Alipay fragment's views instead of only hiding them.
		assertNull(activity.findViewById(R.id.alipay_fragment_btn_sure_pay));
	}

	@Test
	public void orderSummaryCollapsesAndExpands() {
		start(payInfo(true, true, true));
		View details = activity.findViewById(R.id.common_customer_view_linlayout_detail);
		View summary = (View) details.getParent();
		float density = activity.getResources().getDisplayMetrics().density;

		click(summary, "详情");
		assertFalse(details.isShown());
		// At xhdpi the density is 2, so the summary is 96 px folded and 320 px unfolded.
		assertEquals(Math.round(48 * density), summary.getLayoutParams().height);
		click(summary, "详情");
		assertTrue(details.isShown());
		assertEquals(Math.round(160 * density), summary.getLayoutParams().height);
	}

	@Test
	public void exitDialogFromLogoContinuesAndFromBackEndsWith1003() {
		start(payInfo(true, true, true));
		tapLogo(activity);
		assertEquals("[确认退出支付][交易未完成，是否结束支付？][确认退出][继续支付]", texts(dialog()));
		click(dialog(), "继续支付");
		assertNull(shownDialog());
		assertFalse(activity.isFinishing());
		assertNull(sentResult());

		back();
		click(dialog(), "确认退出");
		// Only the confirmed exit sends a result, 1003; continuing sends none.
		assertEquals(Integer.valueOf(1003), sentResult());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuOpensTheFaqWhoseRowsUnfoldAndFold() throws Exception {
		start(payInfo(true, true, true));
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, screen(activity)).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals("客户服务", menu.findItem(R.id.main_activity_menu_custom_service).getTitle());
		shadowOf(activity).clickMenuItem(R.id.main_activity_menu_custom_service);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomerServiceActivity.class.getName(), intent.getComponent().getClassName());

		CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
		idle();
		ViewPager pager = service.findViewById(R.id.customer_service_activity_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("常见问题", pager.getAdapter().getPageTitle(0));
		View row = service.findViewById(R.id.common_question_q1);
		View answer = row.findViewById(R.id.common_question_fragment_tv_answer);
		assertTrue(texts(service), texts(service).contains("[客服电话]"));
		assertTrue(texts(service).contains("[支付宝与360支付保镖冲突]"));
		assertFalse(service.findViewById(R.id.common_question_q3).isShown());
		// The folded height is taken before any tap, so the second tap can be checked against it.
		int folded = row.getHeight();

		row.performClick();
		idle();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);
		// Unfolded, the row reaches past the answer's top, so the answer lies inside the row.
		assertTrue(row.getHeight() > answer.getTop());
		row.performClick();
		idle();
		assertEquals(folded, row.getHeight());

		// The third page is the one that shows the suggestion text.
		pager.setCurrentItem(2);
		idle();
		assertTrue(texts(service), texts(service).contains("[suggestion]"));
		tapLogo(service);
		// The logo in this screen's action bar finishes it at once.
		assertTrue(service.isFinishing());
	}
}
