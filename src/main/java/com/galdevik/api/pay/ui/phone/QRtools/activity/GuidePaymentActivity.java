/*
 * Shows the scan-to-pay guide layout without a title bar. Its "sure" button, through
 * StartScanClickListener, opens CaptureActivity and closes this guide. Layout and view ids are
 * looked up by name through ResourceUtil.
 */
package com.galdevik.api.pay.ui.phone.QRtools.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.galdevik.api.pay.ui.phone.QRtools.activity.util.ResourceUtil;

public class GuidePaymentActivity extends Activity{
	

	private Button sureButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(GuidePaymentActivity.this,"aipay_scan_pay_guide"));
		
		sureButton = (Button)findViewById(ResourceUtil.getId(GuidePaymentActivity.this,"sure"));

		sureButton.setOnClickListener(new StartScanClickListener(this));
	}
	
}
