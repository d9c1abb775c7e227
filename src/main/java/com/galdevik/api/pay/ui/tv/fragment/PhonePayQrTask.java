/*
 * Background task that turns the fragment's pay information into QR code bitmaps for the phone-pay
 * tab. doTaskInBackground encodes a clone of payInfo in a compact form, gzip-compresses it and
 * renders it as a QR sized to the fragment's centre view. It also renders a large copy and a QR
 * for a fixed address, both handed straight to the main activity. onSuccess shows the small one in
 * the ImageView and as the activity's background. An exception during encoding leaves the returned
 * holder without a bitmap, so onSuccess changes nothing.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.ui.phone.QRtools.encoding.QrBitmaps;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.PayParamCodec;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.cache.StateHolder;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

final class PhonePayQrTask extends NetCallback {
    private final ImageView imageView;

    final PhonePayFragment fragment;
    
    PhonePayQrTask(PhonePayFragment fragment, ImageView iv) {
    	this.fragment = fragment;
        this.imageView = iv;
    }

    @Override
    public final StateHolder doTaskInBackground() {
        TraceLogger.info("PhonePayFragment", "[doTaskInBackground] ");
        StateHolder<Bitmap> holder = new StateHolder();
        // The QR side length is taken from the centre view's layout width, so that view needs a
        // fixed pixel width rather than match_parent or wrap_content, which are negative
        // constants.
        int width = fragment.centerQrcode.getLayoutParams().width;
        Bitmap result = null;
        try {
            String payStr = null;
            PayInfo cloneInfo = null;
			try {
				// The clone is encoded instead of payInfo itself; if cloning throws, cloneInfo
				// stays null and is passed on to the JSON and codec calls.
				cloneInfo = (PayInfo) fragment.payInfo.clone();
			} catch (Exception e) {
			}
            // The full JSON form is built only to log its byte length next to the compact
            // encoding's.
            String origin = JsonUtils.toJson(cloneInfo);
            TraceLogger.info("PhonePayFragment", " payinfo 转为 json phonePayFragment origin" + " [len]=" + origin.getBytes().length);
            String simple = PayParamCodec.encodePayInfo(cloneInfo);
            TraceLogger.info("PhonePayFragment", "payinfo 直接转为simplify phonePayFragment simple" + "[len]" + simple.getBytes().length);
            // When trimming returns null or an empty string, payStr keeps that value and reaches
            // the QR encoder uncompressed.
            if ((payStr = PhonePayFragment.trimPayParams(simple)) != null && payStr.length() > 0) {
            	ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gzipOutputStream = new  GZIPOutputStream(out);
                gzipOutputStream.write(payStr.getBytes());
                gzipOutputStream.close();
                // ISO-8859-1 maps each byte 0-255 to exactly one char, so the gzip bytes pass into
                // the string unchanged and the QR carries the compressed data byte for byte.
                payStr = out.toString("ISO-8859-1");
            }
        	result = QrBitmaps.createQrBitmap(payStr, width, 20);
        	DisplayMetrics displayMetrics = fragment.context.getApplicationContext().getResources().getDisplayMetrics();
        	// The integer part 100 * height / 1080 is computed first and then scaled by density.
        	// For example, height 1080 at density 1.5 gives 100 * 1.5 = 150, so the large QR is
        	// 1080 - 300 = 780 px. Height 720 at density 2 gives 66 * 2 = 132.
        	int mid = (int)(100 * displayMetrics.heightPixels / 1080 * displayMetrics.density);
        	int qrWidth = displayMetrics.heightPixels - mid * 2;
        	Bitmap qrBitmap = QrBitmaps.createQrBitmap(payStr, qrWidth, 80);
        	fragment.mainActivity.setQrBitmap(qrBitmap);
        	Bitmap payBitmap = QrBitmaps.createQrBitmap("http://interface.paywallet.example:25001/walletinterface/wallet.html", qrWidth, 80);
        	fragment.mainActivity.setPayBitmap(payBitmap);
        	holder.setValue(result);
        	holder.reset();
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
        return holder;
    }
    
    @Override
    public final void onSuccess(Object object) {
        StateHolder<Bitmap> holder = (StateHolder<Bitmap>) object;
        TraceLogger.info("PhonePayFragment", "[onSuccess] response:" + holder);
        if (holder != null) {
            Bitmap bitmap = holder.getValue();
            TraceLogger.info("PhonePayFragment", "[onSuccess] ");
            if (bitmap != null) {
            	imageView.setImageBitmap(bitmap);
            	fragment.mainActivity.setBackgroundBitmap(bitmap);
            }
        }
    }
}
