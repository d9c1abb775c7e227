/*
 * Shows an order summary (price, user name, product name) in a collapsible panel and starts a
 * payment through AliPayHelper when the confirm button is tapped. onCreate reads the PayInfo from
 * the hosting MainActivity, works out the displayed price and wraps the order and payCallback in a
 * PayHolder. onCreateView then binds the views and fills the text. The busy flag blocks a second
 * payment until resetBusy clears it. notifyPayResult hands a result code back to
 * MainActivity.onPayResult.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.AliPayHelper;
import com.galdevik.api.pay.core.callback.HandlerProvider;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;
import com.galdevik.api.pay.ui.phone.activity.MainActivity;
import com.galdevik.api.utils.TraceLogger;

public class AliPayFragment extends TabBaseFragment implements OnClickListener{
	
	private Context context;
	
	private Button btnDetail;
	private LinearLayout orderInfoLayout;
	/**
	 * The panel starts expanded, and onResume applies that state to the layout.
	 */
	private boolean isExpand=true;
	private TextView priceText;
	private TextView userText;
	private TextView productText;
	
	/**
	 * Both heights are read from dimension resources in onCreateView and truncated to whole
	 * pixels.
	 */
	private int orderInfoHeight;
	private int detailOrderInfoHeight;
	
	private PayInfo payInfo;
	private PayHolder payHolder;
	private float price;
	
	private Button btnSurePay;
	MainActivity activity;
	
	int busy = 0; // 1 while a payment request is running
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		activity = (MainActivity)getActivity();
		context = activity;
		payInfo = ((MainActivity)getActivity()).getPayInfo();
		// The product of price and quantity is divided by 100 as a float, e.g. price 150 and
		// quantity 2 give 300 / 100.0F = 3.0, which initListenerAndText shows as "3.0".
		price = payInfo.getPrice()*payInfo.getQuantity()/100.0F;
		
		// payCallback is a field initializer, so it is already set when onCreate builds the
		// PayHolder here.
		payHolder = new PayHolder(activity, payInfo, payCallback);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mainView = inflater.inflate(R.layout.alipay_fragment_layout, container, false);
		
		btnDetail = (Button) mainView.findViewById(R.id.common_customer_view_btn_show_detail);
		orderInfoLayout = (LinearLayout) mainView.findViewById(R.id.common_customer_view_linlayout_detail);
		
		priceText = (TextView) mainView.findViewById(R.id.common_customer_view_tv_price_content);
		userText = (TextView) mainView.findViewById(R.id.common_customer_view_tv_user_content);
		productText = (TextView) mainView.findViewById(R.id.common_customer_view_tv_product_content);
		
		btnSurePay = (Button) mainView.findViewById(R.id.alipay_fragment_btn_sure_pay);
		
		btnSurePay.setOnClickListener(this);
		
		initListenerAndText();
		orderInfoHeight = (int) getActivity().getResources().getDimension(R.dimen.common_customer_view_include_show_order_h);
		detailOrderInfoHeight = (int) getActivity().getResources().getDimension(R.dimen.common_customer_view_include_show_detail_order_h);
		
		return mainView;
	}
	
	private void initListenerAndText(){
		btnDetail.setOnClickListener(this);
		
		priceText.setText(price+"");
		userText.setText(payInfo.getUserName());
		productText.setText(payInfo.getWaresname());
	}
	
	/**
	 * Resizes the parent of the detail layout, whose layout params must be
	 * LinearLayout.LayoutParams or the cast fails. Collapsing passes true and gets
	 * orderInfoHeight; expanding passes false and gets detailOrderInfoHeight.
	 */
	private void setOpenDetailHeight(View view , boolean isOpen){
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if(isOpen){
			params.height = orderInfoHeight;
		}else{
			params.height = detailOrderInfoHeight;
		}
		view.setLayoutParams(params);
		
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.common_customer_view_btn_show_detail){
			isExpand = !isExpand;
			// When collapsing, the details are hidden before the parent shrinks. When expanding,
			// the parent grows before they are shown again, and the arrow drawable is swapped to
			// match.
			if(!isExpand){
				orderInfoLayout.setVisibility(View.GONE);
				setOpenDetailHeight((View) orderInfoLayout.getParent(), true);
				btnDetail.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.common_customer_view_btn_down));
				
			}else{
				setOpenDetailHeight((View) orderInfoLayout.getParent(), false);
				orderInfoLayout.setVisibility(View.VISIBLE);
				btnDetail.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.common_customer_view_btn_up));
				
			}
		} else if(id == R.id.alipay_fragment_btn_sure_pay){
			
			// busy is set before startPay and cleared only by resetBusy, so repeated taps during a
			// running request are logged and dropped.
			if(busy != 0){
				TraceLogger.warn("AliPayFragment", "[doAliPay] working");
				return;
			}
			
			busy = 1;
			AliPayHelper.startPay(payHolder);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the expanded state is reapplied on resume. A collapsed panel keeps the height set
		// by the last toggle.
		if(isExpand){
			setOpenDetailHeight((View) orderInfoLayout.getParent(), false);
			orderInfoLayout.setVisibility(View.VISIBLE);
			btnDetail.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.common_customer_view_btn_up));
			
		}
		
	};
	
	/**
	 * Package-private, so only code in this package can release the payment guard.
	 */
	void resetBusy(){
		busy = 0;
	}
	
	void notifyPayResult(int result){
		activity.onPayResult(result);
	}
	
	/**
	 * Callback handed to the PayHolder
	 */
	private HandlerProvider payCallback = new AliPayCallback(AliPayFragment.this);
	Handler handler = new Handler(); 

}
