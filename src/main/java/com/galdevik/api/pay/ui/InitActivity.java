/*
 * Starts a payment either from a scanned QR result or from signed parameters passed in the Intent.
 * It fills payInfo with device and user data, then chains requests: device id if none is cached,
 * then the supported pay types handled by PayTypeCallback. With no usable payInfo it can open the
 * login screen from LoginParams instead. The scanned field records that a scan result was present,
 * so InitFailTask can pick the QR-specific message. Login results come back through
 * onActivityResult with request code 1, and payInfo is the state every helper class reads.
 */
package com.galdevik.api.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.galdevik.api.R;
import com.galdevik.api.app.Configuration;
import com.galdevik.api.entity.GetDeviceIdReq;
import com.galdevik.api.entity.GetDeviceIdResp;
import com.galdevik.api.entity.LoginInfo;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.entity.SupportedPayTypeReq;
import com.galdevik.api.entity.SupportedPayTypeResp;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.pay.ui.common.activity.BaseActivity;
import com.galdevik.api.pay.ui.tv.login.AccountLoginActivity;
import com.galdevik.api.utils.DeviceInfoHelper;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.PayParamCodec;
import com.galdevik.api.utils.RsaSignUtil;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.cache.RequestQueueHolder;
import com.galdevik.lib_atet_account_system.ATETUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

//透传支付和扫码支付的初始化界面
public class InitActivity extends BaseActivity {

    //是否由扫码结果启动
	boolean scanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The scan result takes precedence. The transfer parameters are read only when it yields
        // nothing, including when its signature fails.
        payInfo = parseScanResult();

        //没有扫码结果时，从透传参数生成 payInfo
        if (payInfo == null) {
            payInfo = initTransferPayParams();
        }

        super.onCreate(savedInstanceState);
        
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // deviceType is a static shared with the pay-type and device-id steps, so it is set before
        // any request is built.
        String packageName = getPackageName();
		if (packageName != null&&packageName.equals("com.sxhl.market")) {
			Configuration.deviceType = 2;
		} else{
			Configuration.deviceType = 1;
		}
        TraceLogger.info("InitActivity", "[setDeviceType] deviceType:" + Configuration.deviceType);
        
        
        //仍然没有 payInfo 时，尝试使用透传的登录参数启动登录界面

        if (payInfo == null) {
            // Neither pay source gave a PayInfo, so the LoginParams extra is tried as a last
            // resort.
            boolean isTransfer = initTransferLoginParams();

            if (isTransfer) {

                // Login was handed to AccountLoginActivity, so this activity isn't needed.
                finish();
            } else {
                //参数无效，延时提示初始化失败
                new Handler().postDelayed(new InitFailTask(this), 500);
            }

            return;
        }

        //1. 填充设备信息
        payInfo.setDeviceType(Configuration.deviceType);
        // These defaults are applied to both sources; a missing partner id becomes "0".
        payInfo.setAmountType(0);

        if (payInfo.getPartnerid() == null) {
        	payInfo.setPartnerid("0");
        } 
        
        
        //2. 填充用户设备信息
        fillUserDeviceInfo(payInfo);
        
        //3. 获取用户信息
        fillUserInfo(payInfo);

        // For a caller that needs login but has no user id, login opens only when a server id and
        // a usable cached id already exist. Otherwise the device id is fetched first, and
        // DeviceIdCallback opens login afterwards.
        if (payInfo.getUserId() <= 0 && payInfo.isLogin()) {
            if (!TextUtils.isEmpty(payInfo.getServerId()) && !TextUtils.isEmpty(payInfo.getAtetId())
                    && !payInfo.getAtetId().equals("1")) {
                startActivityForResult(new Intent(this, AccountLoginActivity.class), 1);
                return;
            }
            requestDeviceId();
            return;
        }

        // Runs when a user id is known or login isn't required.
        checkDeviceId();
    }

    /**
     * 从透传的支付参数中生成支付信息
     * @return 参数无效或验签失败时返回null
     */
    private PayInfo initTransferPayParams() {
        // Reads the non-scan path: the PayParams string and PayId from the extras. A null Intent
        // or null extras returns null.
        TraceLogger.info("InitActivity", "[initTransferPayParams] ");

        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }

        String payParams = extras.getString("PayParams", null);
        int payId = extras.getInt("PayId", 0);

        // Both a non-empty PayParams and a positive PayId are needed. A PayId of 0, the default,
        // counts as missing.
        if (!TextUtils.isEmpty(payParams) && payId > 0) {
            String content = PayParamCodec.substringBetween(payParams, "content=", "&sign=");
            String sign = PayParamCodec.substringBetween(payParams, "&sign=", null);
            // The content segment is checked against the sign segment with the embedded public
            // key. On failure nothing from the parameters is used.
            if (!RsaSignUtil.verify(content, sign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEEVfk5l9o2r32c7pl3ZIR6AD5NEpZcZudPD0iz79ahgGD4jSGuISXhC+BfVo28YWNGRLIGpXKEXHCAbaCF1gOi3sumqTrgDMrdBT1gXXdQqntPoe13qPKEo5CKbZgTcIZJ/HiaRuILp1lzOWN4rxEonjk95Fh2FxHPsf3ya3fJQIDAQAB")) {
                TraceLogger.error("InitActivity", "[initTransferPayParams] sign error");
                return null;
            }

            // A JSON parse that yields null also makes this source count as absent.
            PayInfo info = JsonUtils.fromJson(content, PayInfo.class);
            if (info == null) {
                return null;
            }
            info.setPayId(payId);

            // All whitespace matched by \s, including tabs and newlines, is removed before the key
            // goes through EncryptUtils.mencrypt.
            String appkey = info.getAppkey();
            if (appkey != null) {
                appkey = appkey.replaceAll("\\s", "");
            }
            info.setAppkey(EncryptUtils.mencrypt(appkey));
            return info;
        } else {
            TraceLogger.error("InitActivity", "[startPay] params error");
            return null;
        }
    }

    /**
     * 根据透传的登录参数启动登录界面
     * @return 是否已启动登录界面
     */
    private boolean initTransferLoginParams() {
        // Reads the LoginParams extra and PayId with the same null checks and PayId > 0 rule as
        // the pay parameters.
        TraceLogger.info("InitActivity", "[initTransferLoginParams] ");

        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }

        String loginParams = extras.getString("LoginParams", null);
        int payId = extras.getInt("PayId", 0);

        if (!TextUtils.isEmpty(loginParams) && payId > 0) {
            LoginInfo loginInfo = JsonUtils.fromJson(loginParams, LoginInfo.class);
            // JSON that can't be read still opens login, using a blank LoginInfo with orientation
            // 2.
            if (loginInfo == null) {
                loginInfo = new LoginInfo();
                loginInfo.setOrientation(2);
            }
            loginInfo.setPayId(payId);

            Bundle loginBundle = new Bundle();
            loginBundle.putSerializable("LoginInfo", loginInfo);
            Intent loginIntent = new Intent(this, AccountLoginActivity.class);
            loginIntent.putExtras(loginBundle);
            // The LoginInfo is passed as a Serializable under the LoginInfo key. This is
            // startActivity, not startActivityForResult, so no result returns here.
            startActivity(loginIntent);
            return true;
        } else {
            TraceLogger.error("InitActivity", "[startPay] params error");
            return false;
        }
    }

    
    /**
     * 获取扫码传递的参数信息
     * @return
     */
    private PayInfo parseScanResult() {
    	// Reads the result extra; only a non-empty value marks this launch as scanned.
    	String result = this.getIntent().getStringExtra("result");
    	
    	if (TextUtils.isEmpty(result)) {
    		TraceLogger.info("InitActivity", "[getScanResult] null");
    		return null;
    	}

    	
    	// Set before parsing, so a later signature or parse failure still shows the invalid-QR
    	// message.
    	this.scanned = true;
        try {
            String str = result;

            //尝试按gzip解压扫码结果
            if (str != null && str.length() > 0) {
                try {
                    // The ISO-8859-1 encoding maps each char below 256 to one byte, restoring the
                    // raw gzip bytes.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // 把字符串转为字节数组
                    ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
                    GZIPInputStream gunzip = new GZIPInputStream(in);
                    byte[] buffer = new byte[256];
                    int n = 0;

                    // The read returns -1 at the end of the stream. Each chunk of up to 256 bytes
                    // is appended, and the whole output is decoded as UTF-8.
                    while ((n = gunzip.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                    }
                    
                    // Text that isn't gzip throws an IOException from the stream, and the catch
                    // below keeps the raw string.
                    result = out.toString("UTF-8");
                } catch (IOException e) {
                    //不是gzip数据时按原始内容处理
                    result = str;
                }
            }
            
            // The signature covers the content as sent, so it is verified before the compact form
            // is expanded to JSON.
            String content = PayParamCodec.substringBetween(result, "content=", "&sign=");
           
            
            TraceLogger.info("InitActivity"," InitActivity  扫描到的结果 origin="+PayParamCodec.startsWithWaresname(content));
            TraceLogger.info("InitActivity","InitActivity  content [simple  len=]" +content.getBytes().length);
            String sign = PayParamCodec.substringBetween(result, "&sign=", null);
            // This uses a different public key from the transfer-parameter path.
            if(!RsaSignUtil.verify(content,sign,"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1sHirF6rDR3YxguZOb8LGOOu6COhNYozaN28/T/tjX8uuC8tJkIWIXHXmANAf+DzG3+LSYYeAnpqignAquLrhXNKF4m7PziyzAHBgdKkL7WRNB70206rO2VJtvcFkRi39cY7FZxoo6SNGEwZjMlckjdbsHouD/pEv24JilMRtGQIDAQAB")){
            	//验签失败
        		TraceLogger.error("InitActivity", "[initTransferPayParams] sign error");
                return null;
             }
            
            //内容被压缩过时，需要还原为json
            if(!PayParamCodec.startsWithWaresname(content)){
                // Content not starting as startsWithWaresname expects is treated as compact and
                // rebuilt into JSON by PayParamCodec.toJson.
                content = PayParamCodec.toJson(content);
                TraceLogger.info("InitActivity"," InitActivity 有压缩过的  已还原");
                TraceLogger.info("InitActivity"," content [oooooooooooo len=]" +content.getBytes().length);
            }
            result = content;
            
            
        } catch (Exception e) {
            // Any exception in this block, including in decoding or logging, makes the scan count
            // as no result.
            e.printStackTrace();
            return null;
        }
        
        PayInfo payInfo = JsonUtils.fromJson(result, PayInfo.class);

        if(payInfo != null){
        	// Scan payments always use PayId 0 and orientation 1, whatever the QR content held.
        	payInfo.setPayId(0);
        	payInfo.setOrientation(1);
        }

        return payInfo;
    }

    private void fillUserDeviceInfo(PayInfo payInfo) {
        // The channel id defaults to "0" and the server id to "" when nothing is stored. An empty
        // server id later makes checkDeviceId fetch a new one.
        String deviceCode = DeviceInfoHelper.getDeviceCode(context, getContentResolver());
        String deviceId = DeviceInfoHelper.getProductId(context, getContentResolver());
        String channelId = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("DEVICE_CHANNEL_ID", "0");
        String serverId = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("DEVICE_DEVICE_ID", "");
        String atetId = DeviceInfoHelper.getCachedAtetId(context);
        TraceLogger.info("InitActivity", "[fillUserDeviceInfo] deviceCode:" + deviceCode + " deviceId:" + deviceId
                + " channelId:" + channelId + " serverId:" + serverId + " atetId:" + atetId);

        payInfo.setDeviceCode(deviceCode);
        payInfo.setDeviceId(deviceId);
        payInfo.setChannelId(channelId);
        payInfo.setServerId(serverId);
        payInfo.setAtetId(atetId);
    }

    private boolean fillUserInfo(PayInfo payInfo) {
        // An id supplied by the caller is kept, and the user object is not consulted.
        if (payInfo.getUserId() > 0) {
            return true;
        }

        // The object is released after use whether or not the lookup succeeded.
        ATETUser atetUser = new ATETUser(this.getApplicationContext());

        //从内存缓存中获取
        if (atetUser.getUserInfo().getUserId() > 0) {
            try {
                // If the calls throw, the catch falls back to id 0 and the not-logged-in name.
                payInfo.setUserId(atetUser.getUserInfo().getUserId());
                payInfo.setUserName(atetUser.getUserInfo().getUserName());
            } catch (Exception e) {
            	 e.printStackTrace();
            	 payInfo.setUserId(0);
            	 payInfo.setUserName("未登录");
            }
        } else {
            payInfo.setUserId(0);
            payInfo.setUserName("未登录");
        }

        atetUser.releaseResource();

        if (payInfo.getUserId() > 0) {
            return true;
        } else {
            return false;
        }
    }

    //检查设备ID
    private void checkDeviceId() {
        // Without a stored server id, the pay-type request would have no device id to send.
        if (TextUtils.isEmpty(payInfo.getServerId())) {
            requestDeviceId();
        } else {
        	 requestSupportedPayType();
        }
    }

    private void requestDeviceId() {
    	TraceLogger.info("InitActivity", "[getDeviceId] ");
    	// The request sends the device code, product id and current deviceType, with the channel
    	// id always "0".
    	GetDeviceIdReq req = new GetDeviceIdReq();
        req.setDeviceCode(payInfo.getDeviceCode());
        req.setProductId(payInfo.getDeviceId());
        req.setType(Configuration.deviceType);
        req.setChannelId("0");

        String postData = JsonUtils.toJson(req);
        TraceLogger.info("InitActivity","[getDeviceId] postData:" + postData);
        com.galdevik.api.utils.netroid.request.ObjectPostRequest<GetDeviceIdResp> request = new com.galdevik.api.utils.netroid.request.ObjectPostRequest<GetDeviceIdResp>(
                "http://interface.vendor.example:25001/interface/deviceid.do",
                postData, GetDeviceIdResp.class, new DeviceIdCallback(this));
        // The reply is handled by DeviceIdCallback, which may store ids and go on to login or to
        // requestSupportedPayType.
        request.setShouldCache(true);
        RequestQueueHolder.getRequestQueue(context).add(request);
    }

    final void requestSupportedPayType() {
    	TraceLogger.info("InitActivity", "[getSupportedPayType] ");
    	SupportedPayTypeReq req = new SupportedPayTypeReq();
        // Only the server device id is posted. PayTypeCallback turns the reply into pay flags.
        req.setDeviceId(payInfo.getServerId());

        String postData = JsonUtils.toJson(req);

        com.galdevik.api.utils.netroid.request.ObjectPostRequest<SupportedPayTypeResp> request = new com.galdevik.api.utils.netroid.request.ObjectPostRequest<SupportedPayTypeResp>(
                "http://pay.vendor.example:25000/payplatform/paymethod.do",
                postData, SupportedPayTypeResp.class, new PayTypeCallback(this));
        request.setShouldCache(true);
        RequestQueueHolder.getRequestQueue(context).add(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used by every login started for a result here.
        if (requestCode == 1) {
            // Result 2001 means the login screen reported success, but the user id is still
            // re-read. If it is still 0 or less, the flow ends with 2002.
            if (resultCode == 2001) {
                if (fillUserInfo(payInfo)) {
                    checkDeviceId();
                } else {
                    ToastUtils.showToast(context, R.string.pay_request_login_fail);
                    notifyPayEnd(2002);
                }
            } else {
                // Any other result from the login screen, such as a cancel, ends the flow with
                // 2003.
                notifyPayEnd(2003);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // payInfo can be null when onCreate returned early, and it is still passed here.
        PayHelper.setOrientation(this, payInfo);
    }
    /**
     * 检测话费支付金额,如果不是话费对应面额则标记不支持话费支付
     */
    protected final void checkUnicom(){
    	if(payInfo.isUnicom()){
    		// For example, price 50 with quantity 4 gives 200, which is allowed. Price 70 with
    		// quantity 3 gives 210, which is not in the list.
    		int realPrice = payInfo.getPrice() * payInfo.getQuantity();
    		// The pipes on both sides stop partial matches, so a total of 50 does not match 500.
    		boolean enableUnicom = ("|100|200|400|500|600|800|1000|1500|2000|2500|3000|").contains("|" + realPrice + "|");
    		payInfo.setUnicom(enableUnicom);
    	}
    }
}
