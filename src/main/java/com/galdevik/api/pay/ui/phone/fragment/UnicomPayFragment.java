/*
 * Order screen for paying through a bound phone number. onCreate reads the order from the hosting
 * MainActivity and computes the total, onCreateView fills the order fields, and onStart calls
 * refreshBindState, which sets phoneNo and the button texts from the saved binding. The pay button
 * either opens the phone number screen or starts a payment guarded by the paying field. The unbind
 * button builds a two-button dialog whose confirm listener clears the binding.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.BindUnicomInfo;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.UnicomPayHelper;
import com.galdevik.api.pay.core.callback.ProgressCallback;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;
import com.galdevik.api.pay.ui.phone.activity.MainActivity;
import com.galdevik.api.pay.ui.phone.activity.PhoneNumberManagerActivity;
import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.TraceLogger;

public class UnicomPayFragment extends TabBaseFragment implements OnClickListener {

	private Button detailButton;
	private LinearLayout detailLayout;
    /**
     * True while the order details are shown; starts true to match onResume, which reapplies the
     * shown state.
     */
    private boolean detailExpanded = true;
    
    /**
     * Pixel heights for the details' parent, read in onCreateView; collapsedHeight is used while
     * the details show and expandedHeight while they are hidden.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private TextView priceText;
    private TextView userText;
    private TextView productText;
    
    private TextView boundPhoneText;
	private Button unbindButton;
	private Button payButton;
	
	private PayInfo payInfo;
	private float totalPrice;
	/**
	 * Bound phone number, or null when none is bound; set by refreshBindState and cleared by
	 * UnbindConfirmClickListener. The pay button branches on it.
	 */
	String  phoneNo;
      MainActivity  activity;
	    /**
	     * 0 when idle, 1 while a payment runs; set in onClick and reset by UnicomPayCallback.
	     */
	    int paying = 0;
        Context  context; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cast requires the host to be a MainActivity; any other activity throws
		// ClassCastException here.
		activity=(MainActivity)getActivity();
		context=activity;
		payInfo = ((MainActivity)getActivity()).getPayInfo();
		
		// Price times quantity divided by 100; for price 150 and quantity 2 the total is 3.0.
		totalPrice = payInfo.getPrice()* payInfo.getQuantity()/ 100.0f;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.unicompay_fragment_layout, container,
				false);
		
		 detailButton = (Button) rootView.findViewById(R.id.common_customer_view_btn_show_detail);
		 detailLayout = (LinearLayout) rootView.findViewById(R.id.common_customer_view_linlayout_detail);
		 
		 priceText=(TextView) rootView.findViewById(R.id.common_customer_view_tv_price_content);
		 userText=(TextView) rootView.findViewById(R.id.common_customer_view_tv_user_content);
		 productText=(TextView) rootView.findViewById(R.id.common_customer_view_tv_product_content);
		 payButton = (Button) rootView.findViewById(R.id.unicompay_fragment_btn_sure_pay);
	     unbindButton  =(Button)rootView.findViewById(R.id.unicompay_fragment_btn_unbind);
		 boundPhoneText = (TextView) rootView.findViewById(R.id.binded_phone_tv);
	
		 payButton.setOnClickListener(this);
		 unbindButton.setOnClickListener(this);
		 
	        collapsedHeight = (int) (getActivity().getResources().
	                getDimension(R.dimen.common_customer_view_include_show_detail_order_h));
	        expandedHeight = (int) (getActivity().getResources().
	                getDimension(R.dimen.common_customer_view_include_show_order_h));

	     detailButton.setOnClickListener(this);
	  
	     priceText.setText(totalPrice+"");
	     userText.setText(payInfo.getUserName());
		 productText.setText(payInfo.getWaresname());
	
		 
		return rootView;
	}
	
    /**
     * 设置订单区域的高度
     */
      private void setDetailHeight(View view, boolean expand) {
    	  // Requires the view's parent to be a LinearLayout; the view gets expandedHeight when
    	  // expand is true, otherwise collapsedHeight.
    	  LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) view
				.getLayoutParams();
    	  
          if (expand) {
        	  lllp.height = expandedHeight;
          } else {
        	  lllp.height = collapsedHeight;
          }
          view.setLayoutParams(lllp);
      }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_customer_view_btn_show_detail) { // 点击查看或者不查看详情
            // The flag flips first, so the branch below handles the new state: false hides the
            // details and gives their parent expandedHeight, true does the reverse.
            detailExpanded = !detailExpanded;
            if (!detailExpanded) {
                detailLayout.setVisibility(View.GONE);
                setDetailHeight((View)detailLayout.getParent(), true);
                detailButton.setBackgroundDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.common_customer_view_btn_down));
            } else {
            	setDetailHeight((View)detailLayout.getParent(), false);
            	detailLayout.setVisibility(View.VISIBLE);
                detailButton.setBackgroundDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.common_customer_view_btn_up));
            }
        } else if (id == R.id.unicompay_fragment_btn_sure_pay) {
             // Nothing bound: open the phone number screen with the order under request code 33;
             // onStart reloads the binding when this fragment shows again.
             if (phoneNo == null) { // 未绑定
            	 Intent intent = new Intent();
                 intent.setClass(getActivity(), PhoneNumberManagerActivity.class);
                 intent.putExtra("PayInfo", payInfo);
                 startActivityForResult(intent, 33);
              }else{
            	  // Guard against a second tap while a payment runs: paying stays 1 until
            	  // UnicomPayCallback reports a state change.
            	  if (paying != 0) {
    		            TraceLogger.warn("UnicomPayFragment", "[doUnicomPay] working");
    		            return;
    		        }
            	  paying = 1;
            	  PayHolder payHolder =new PayHolder(activity, payInfo, payCallback);
      			  UnicomPayHelper.startUnicomPay(payHolder );
              }
            
        } else if (id == R.id.unicompay_fragment_btn_unbind) {
        	
    		// Both buttons have weight 1, so they split the row equally; margins are raw pixels,
    		// 20 left on Cancel and on both sides of OK.
    		Button btnCancel= new  Button(context);
            btnCancel.setText(R.string.pay_dialog_cancel);
            btnCancel.setBackgroundResource(R.drawable.select_btn_goon);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,1);
            lp.setMargins(20, 0, 0, 0);
            btnCancel.setLayoutParams(lp);
    		btnCancel.setOnClickListener(new UnbindCancelClickListener(this));
    		
    		Button btnOk= new  Button(context);
    		btnOk.setText(R.string.pay_dialog_ok);
    		btnOk.setBackgroundResource(R.drawable.select_btn_back);
    		lp = new LinearLayout.LayoutParams(
    		        LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,1);
    		lp.setMargins(20, 0, 20, 0);
    		btnOk.setLayoutParams(lp);
    		btnOk.setOnClickListener(new UnbindConfirmClickListener(this));
    		
    		// DialogUtils shows the two buttons with the unbind title and message; both listeners
    		// close it again through DialogUtils.dismissDialog.
    		DialogUtils.showDialog(context,new Button[]{btnCancel,btnOk},
    				context.getString(R.string.pay_request_unicom_dialog_unbind_phone),context
    				.getString(R.string.pay_request_unicom_dialog_unbind_phone_msg));
    		
    		
        }
		
	}

    /**
     * Created with this during construction, before any lifecycle call, and shared by every
     * payment started from this fragment.
     */
    private ProgressCallback payCallback = new UnicomPayCallback(this);
	@Override
	public void onStart() {
		super.onStart();
		
		
		// Runs on each start, including the return from the phone number screen, so the bound
		// state is reloaded then; needs the views from onCreateView.
		refreshBindState();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		  if (detailExpanded) {
			    setDetailHeight((View)detailLayout.getParent(), false);
            	detailLayout.setVisibility(View.VISIBLE);
            	detailButton.setBackgroundDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.common_customer_view_btn_up));
              
              }
	}

    /**
     * A saved binding counts only when its phone number is non-empty and its user id equals the
     * order's; a number saved under another user id shows the unbound text and hides the unbind
     * button.
     */
    final void refreshBindState() {
        BindUnicomInfo bindUnicomInfo =UnicomPayHelper.loadBindUnicomInfo(context);

        if (!TextUtils.isEmpty(bindUnicomInfo.getPhoneNo()) && payInfo.getUserId() == bindUnicomInfo.getUserId()) {   
            phoneNo = bindUnicomInfo.getPhoneNo();// 已绑定手机号
            boundPhoneText.setText(EncryptUtils.maskMiddle(bindUnicomInfo.getPhoneNo()));
            unbindButton.setVisibility(View.VISIBLE);
            payButton.setText(R.string.pay_request_unicom_confirm_to_pay);
        } else {                                                                    // 尚未绑定
            boundPhoneText.setText(R.string.pay_request_unicom_unbind);
            unbindButton.setVisibility(View.GONE);
            payButton.setText(R.string.pay_request_unicom_bind_phone);
        }
    }
}
