/*
 * Payment screen for TV with up to three vertical tabs (bank card, phone bill and Unicom), each
 * backed by a TabBaseFragment held in a fixed array indexed by the tab constants. Tab tags carry
 * those indices, so clicks and focus changes both lead to selectTabSilently and then showFragment,
 * which adds or shows the fragment in the detail container. Key presses are turned into clicks,
 * routed to the exit dialog when the tabs have focus, or passed to the current fragment.
 * Separately, startQueryOrder begins polling the order status through QueryOrderTask and
 * QueryOrderCallback until the order resolves or the activity is destroyed.
 */
package com.galdevik.api.pay.ui.tv.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galdevik.api.R;
import com.galdevik.api.pay.ui.common.activity.BaseActivity;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;
import com.galdevik.api.pay.ui.service.AtetPayService;
import com.galdevik.api.pay.ui.tv.customview.CommonDialog;
import com.galdevik.api.pay.ui.tv.fragment.BankCardPayFragment;
import com.galdevik.api.pay.ui.tv.fragment.PhonePayFragment;
import com.galdevik.api.pay.ui.tv.fragment.UnicomPayFragment;
import com.galdevik.api.utils.KeyCodeUtil;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.ToastUtils;

public class MainActivity extends BaseActivity implements OnClickListener, OnFocusChangeListener {

    private RadioGroup tabGroup;

    private RadioButton bankCardTab;
    private RadioButton phonePayTab;
    private RadioButton unicomPayTab;

    /**
     * Slots are filled in onCreate for every tab, visible or not, and onKeyDown reads them by
     * currentTab, so currentTab must stay in 0..2.
     */
    private TabBaseFragment fragments[] = new TabBaseFragment[3];
    /**
     * Rebuilt on each first Back press while the tabs hold focus.
     */
    private CommonDialog confirmDialog;
    private FragmentManager fragmentManager;

    private Drawable drawable = null;
    private Bitmap tabBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap qrBitmap;
    private Bitmap payBitmap;
    private boolean resumed;
    /**
     * Created along with the activity on the main thread, so queued QueryOrderTask runs happen
     * there.
     */
    private Handler handler = new Handler();
    private boolean queryStarted;

    /**
     * 银行卡支付Tab索引
     */
    public final int bankCardIndex = 0;
    /**
     * 话费支付Tab索引
     */
    public final int phonePayIndex = 1;
    /**
     * 联通支付Tab索引
     */
    public final int unicomPayIndex = 2;

    /**
     * 初始化选中银行卡支付Tab
     */
    public int currentTab = bankCardIndex;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without pay info the screen is never built. initialized is set so any later postQuery
        // does nothing, and the early return leaves tabGroup null, which onDestroy checks.
        if (payInfo == null) {
            ToastUtils.showToast(context, R.string.pay_request_init_fail);
            initialized = true;
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity_tv);

        boolean hasBankcard = payInfo.isBankcard();
        boolean hasUnicom = payInfo.isUnicom();

        tabGroup = (RadioGroup) findViewById(R.id.main_activity_tab_radiogroup);
        bankCardTab = (RadioButton) findViewById(R.id.main_activity_tab_bank_card);
        phonePayTab = (RadioButton) findViewById(R.id.main_activity_tab_phone_pay);
        unicomPayTab = (RadioButton) findViewById(R.id.main_activity_tab_unicom_pay);

        // The tag holds the tab index that onClick and onFocusChange read back with an Integer
        // cast.
        bankCardTab.setOnClickListener(this);
        bankCardTab.setOnFocusChangeListener(this);
        bankCardTab.setTag(bankCardIndex);
        phonePayTab.setOnClickListener(this);
        phonePayTab.setOnFocusChangeListener(this);
        phonePayTab.setTag(phonePayIndex);
        unicomPayTab.setOnClickListener(this);
        unicomPayTab.setOnFocusChangeListener(this);
        unicomPayTab.setTag(unicomPayIndex);

        // Down and up links chain the tabs in the order bank card, phone bill, Unicom.
        bankCardTab.setNextFocusDownId(R.id.main_activity_tab_phone_pay);
        phonePayTab.setNextFocusUpId(R.id.main_activity_tab_bank_card);
        phonePayTab.setNextFocusDownId(R.id.main_activity_tab_unicom_pay);
        unicomPayTab.setNextFocusUpId(R.id.main_activity_tab_phone_pay);

        if (hasBankcard) {
            bankCardTab.setVisibility(View.VISIBLE);
        } else {
            bankCardTab.setVisibility(View.GONE);
        }

        // The phone bill tab is always shown; the other two depend on payInfo.
        phonePayTab.setVisibility(View.VISIBLE);

        if (hasUnicom) {
            unicomPayTab.setVisibility(View.VISIBLE);
        } else {
            unicomPayTab.setVisibility(View.GONE);
        }

        fragments[bankCardIndex] = new BankCardPayFragment(this);
        fragments[phonePayIndex] = new PhonePayFragment(this);
        fragments[unicomPayIndex] = new UnicomPayFragment(this);
    }


    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        resumed = false;
        // 初始化失败时视图未创建
        if (tabGroup != null) {
            // Tabs are made unfocusable before clearFocus, so clearing focus cannot land on a tab
            // and trigger onFocusChange during teardown.
            bankCardTab.setFocusable(false);
            bankCardTab.setFocusableInTouchMode(false);
            phonePayTab.setFocusableInTouchMode(false);
            phonePayTab.setFocusable(false);
            unicomPayTab.setFocusableInTouchMode(false);
            unicomPayTab.setFocusable(false);
            tabGroup.clearFocus();
        }
        super.onDestroy();
        if (tabBitmap != null) {
            tabBitmap.recycle();
            tabBitmap = null;
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // Marks the activity as gone, so any QueryOrderTask still queued on the handler returns
        // without sending a request.
        initialized = true;
    }

    public final void selectTab(int index) {
        // currentTab is set before the switch, so callers must pass one of the three constants;
        // any other value would later index past the fragment array in onKeyDown.
        currentTab = index;
        switch (index) {
            case bankCardIndex:
                bankCardTab.requestFocus();
                bankCardTab.setChecked(true);
                showFragment(bankCardIndex);
                break;
            case phonePayIndex:
                phonePayTab.requestFocus();
                phonePayTab.setChecked(true);
                showFragment(phonePayIndex);
                break;
            case unicomPayIndex:
                unicomPayTab.requestFocus();
                unicomPayTab.setChecked(true);
                showFragment(unicomPayIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Same as selectTab but without requestFocus; it is used from onFocusChange and onClick, where
     * the tab already has or is taking focus.
     */
    private void selectTabSilently(int index) {
        currentTab = index;
        switch (index) {
            case bankCardIndex:
                bankCardTab.setChecked(true);
                showFragment(bankCardIndex);
                break;
            case phonePayIndex:
                phonePayTab.setChecked(true);
                showFragment(phonePayIndex);
                break;
            case unicomPayIndex:
                unicomPayTab.setChecked(true);
                showFragment(unicomPayIndex);
                break;
            default:
                break;
        }
    }

    private void showFragment(int index) {
        currentTab = index;
        // Once the pay has ended no transaction is committed, though currentTab is already
        // updated.
        if (payEnded) {
            return;
        }
        // If the pay service has stopped, the screen closes rather than showing a tab.
        if (!AtetPayService.running) {
            Log.e("MainActivity", "Pay service destroyed");
            finish();
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // An already added fragment is only shown; otherwise replace puts it in the detail
        // container and removes whatever fragment was there. commitAllowingStateLoss avoids the
        // exception that commit throws after the state has been saved.
        if (fragments[index].isAdded()) {
            fragmentManager.beginTransaction().show(fragments[index]).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction()
                    .replace(R.id.main_activity_pay_detail_fragment, fragments[index])
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int index = (Integer) v.getTag();
        // Losing focus does nothing; gaining it selects that tab, so moving with the D-pad
        // switches tabs.
        if (hasFocus) {
            selectTabSilently(index);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        selectTabSilently(index);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        // 确认键转为对当前焦点控件的按下与抬起事件，即一次点击
        if (KeyCodeUtil.isButtonA(keyCode) || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Event time and coordinates are zero. When nothing has focus, the key falls through
            // to the checks below.
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
            View v = getCurrentFocus();
            if (v != null) {
                v.onTouchEvent(down);
                v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                return true;
            }
        }
        if (tabGroup.hasFocus()) {
            if (KeyCodeUtil.isBackKey(keyCode)) {
                // Only the first event of a held Back key builds the dialog; repeats are consumed
                // as well.
                if (event.getRepeatCount() == 0) {
                    confirmDialog = new CommonDialog(MainActivity.this);
                    confirmDialog.setConfirmListener(new ExitConfirmListener(MainActivity.this));
                    confirmDialog.setCancelListener(new ExitCancelListener(MainActivity.this));
                    confirmDialog.setTitle("确定退出支付？");
                }
                return true;
            }
        }
        if (KeyCodeUtil.isBackKey(keyCode)) {
            if (fragments[currentTab].handleKeyCode(keyCode, event)) {
                return true;
            }
        }
        // Any key not consumed above goes to the current tab's fragment before the default
        // activity handling.
        if (fragments[currentTab].handleKeyCode(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final Drawable getDrawable() {
        return drawable;
    }

    public final void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public final Bitmap getTabBitmap() {
        return tabBitmap;
    }

    public final void setTabBitmap(Bitmap resources) {
        this.tabBitmap = resources;
    }

    public final Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public final void setBackgroundBitmap(Bitmap resources) {
        this.backgroundBitmap = resources;
    }

    final void postQuery() {
        TraceLogger.info("MainActivity", "[postQuery] ");
        // initialized is true after onDestroy or a failed onCreate, so no new query is scheduled
        // then.
        if (initialized) {
            TraceLogger.warn("MainActivity", "[postQuery] destroyed");
            return;
        }
        // Example: startQueryOrder at time t sends the first query at t plus 6 s. Each time
        // QueryOrderCallback.onFinish sees an unresolved order, the next query follows 6 s later.
        handler.postDelayed(new QueryOrderTask(this), 6000L);
    }

    public final void startQueryOrder() {
        // Repeated calls are ignored, so at most one polling chain starts per activity.
        if (queryStarted) {
            return;
        }
        queryStarted = true;
        TraceLogger.info("MainActivity", "[startQueryOrder] ");
        postQuery();
    }

    /**
     * A tab's pay finished: the pay ends with its result code.
     */
    public final void onPayResult(int code) {
        notifyPayEnd(code);
    }

    public final void setQrBitmap(Bitmap bitmap) {
        qrBitmap = bitmap;
    }

    public final void setPayBitmap(Bitmap bitmap) {
        payBitmap = bitmap;
    }
}
