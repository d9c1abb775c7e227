/*
 * Runs one whole pay through the SDK under Robolectric, in a fixed order. A local pay platform
 * server is started and told the app's id. The SDK's service is bound in-process. startPay then
 * runs on a worker thread while the test thread keeps turning the main looper. On each turn the
 * test takes any activity or service intent the SDK recorded and builds or delivers it by hand.
 * The callback's activity name and PayId become the host's own activity start. When the pay screen
 * shows, Back and the exit dialog's confirm button close it, and every screen is printed and drawn
 * to a PNG.
 */
package com.galdevik.api.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.ui.service.AtetPayService;
import com.galdevik.api.pay.ui.service.IPayService;
import com.galdevik.api.pay.ui.service.PayCallbackStub;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import payserver.PayPlatformServer;

/**
 * The host's part, run under Robolectric: a client app binds the pay service, calls startPay on a
 * worker thread and, as the market app does, starts InitActivity from the callback's PayId with a
 * PayInfo extra of its own order. Each screen that opens is printed and saved under target/example/.
 * Run: mvn -B test -Dtest=PayExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PayExample {

    /**
     * The app id appears in three places that must agree: the server registration, the startPay
     * params and the PayInfo JSON.
     */
    static final String APP_ID = "3000001";
    /**
     * Only ever passed through EncryptUtils.mencrypt, at registration and on the PayInfo, so both
     * sides see the same encrypted form.
     */
    static final String APP_KEY = "example-app-key";

    /**
     * Robolectric's application; its shadow serves the bind and records started activities and
     * services for the poll loop to read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counter shared by both show overloads; it is pre-incremented, so the first screen is screen
     * 1, saved as screen1.png.
     */
    private int screens = 0;

    @Test
    public void run() throws Exception {
        // Started before anything else and stopped in the finally, so a failing pay still shuts it
        // down.
        PayPlatformServer server = PayPlatformServer.start();
        try {
            server.registerApp(APP_ID, EncryptUtils.mencrypt(APP_KEY));
            pay();
        } finally {
            server.stop();
        }
    }

    /**
     * Order matters here. The binder is installed before binding, and the looper is idled before
     * startPay. The loop below must keep idling the main looper for as long as startPay blocks the
     * worker.
     */
    private void pay() throws Exception {
        // A TV has no touch screen: its screens start with the focus on their first control.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // The system's part: the service is created and its binder handed to whoever binds it.
        ServiceController<AtetPayService> serviceController = Robolectric.buildService(AtetPayService.class).create();
        Intent bindIntent = new Intent(app, AtetPayService.class);
        // Installs the service's own binder for this component, so the bindService call below
        // connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AtetPayService.class), serviceController.get().onBind(bindIntent));

        // The client app binds the service.
        final AtomicReference<IPayService> payService = new AtomicReference<IPayService>();
        app.bindService(bindIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // In the same process queryLocalInterface returns the service object itself when
                // the descriptor matches; any other string gives null, and startPay then fails on
                // the worker.
                payService.set((IPayService) binder.queryLocalInterface("com.galdevik.api.pay.ui.service.IAtetPayService"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Runs the posted onServiceConnected, so payService is set before the worker reads it.
        shadowOf(Looper.getMainLooper()).idle();

        // The client calls startPay on a worker thread; the call blocks until the pay ends.
        final Handler main = new Handler(Looper.getMainLooper());
        final AtomicReference<String> result = new AtomicReference<String>();
        // startPay blocks, so it runs on this thread, leaving the test thread free to drive the
        // main looper below.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // With APP_ID 3000001 this reads
                // content={"appid":"3000001","waresid":"1"}&sign=unsigned.
                String params = "content={\"appid\":\"" + APP_ID + "\",\"waresid\":\"1\"}&sign=unsigned";
                result.set(payService.get().startPay(params, new PayCallbackStub() {
                    @Override
                    public void onPayResult(String packageName, final String activityName, int resultCode, final Bundle data) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                // getInt gives 0 when the bundle has no PayId.
                                startInitActivity(activityName, data.getInt("PayId"));
                            }
                        });
                    }

                    @Override
                    public IBinder asBinder() {
                        return this;
                    }
                }));
                System.out.println("startPay returned: " + result.get());
            }
        });
        worker.start();

        // Every activity the SDK starts is created and shown, until the pay ends.
        Activity payScreen = null;
        // Caps the loop at 60 s of wall time in case startPay never returns.
        long deadline = System.currentTimeMillis() + 60000;
        while (worker.isAlive() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records startActivity; each loop turn takes at most one intent and
            // builds its activity by hand.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // setup() runs create, start, resume and visible in turn; the class comes from the
                // intent's explicit component, which startInitActivity sets.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(activity);
                // Kept so the Back sequence below can be played on it.
                if (activity.getClass().getSimpleName().equals("MainActivity")) {
                    payScreen = activity;
                }
            }
            // At most one recorded startService intent per turn is delivered as a start command
            // with flags 0 and start id 1.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                // The system delivers the SDK's result to the service.
                serviceController.withIntent(service).startCommand(0, 1);
            }
            // The isFinishing check keeps the Back sequence off a screen that is already closing.
            if (payScreen != null && !payScreen.isFinishing()) {
                // The user leaves the pay screen: Back, then the exit dialog's confirm button.
                Thread.sleep(1500);
                shadowOf(Looper.getMainLooper()).idle();
                show(payScreen);
                        // Both key down and key up are sent, because Activity handles Back on the
                        // key up of a tracked key down.
                        payScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                payScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                shadowOf(Looper.getMainLooper()).idle();
                // Robolectric's most recently created dialog; it is checked to be showing before
                // it is captured and confirmed.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    show(dialog.getWindow().getDecorView(), "exit dialog");
                    dialog.findViewById(R.id.common_dialog_btn_confirm).performClick();
                }
                // Cleared so the Back sequence runs once per pay screen; a later MainActivity sets
                // it again.
                payScreen = null;
            }
            // Paces the poll so the worker and posted work get time between turns.
            Thread.sleep(100);
        }
        // Gives the worker up to 5 s more after the loop; if it is still blocked, the method
        // returns anyway.
        worker.join(5000);
    }

    /**
     * Runs on the main looper from the posted callback; the intent it starts is picked up by the
     * poll loop on its next turn.
     */
    private void startInitActivity(String activityName, int payId) {
        // The host's own order; its app key is the one the pay platform knows for this app.
        PayInfo payInfo = JsonUtils.fromJson("{\"waresname\":\"金币礼包\",\"appid\":\"" + APP_ID + "\","
                + "\"waresid\":\"1\",\"exorderno\":\"EX" + System.currentTimeMillis() + "\",\"price\":500,"
                + "\"quantity\":1,\"gameName\":\"示例游戏\",\"packageName\":\"com.galdevik.api\","
                + "\"cpid\":\"cp01\",\"notifyurl\":\"http://cp.example/notify\"}", PayInfo.class);
        // Replaces any appkey from the JSON with the same encrypted form the server was registered
        // with.
        payInfo.setAppkey(EncryptUtils.mencrypt(APP_KEY));
        // PayId goes both into the PayInfo and in as its own extra below.
        payInfo.setPayId(payId);
        Intent intent = new Intent();
        intent.setClassName(app, activityName);
        intent.putExtra("PayId", payId);
        // PayInfo travels as a Serializable extra, through AutoType.
        intent.putExtra("PayInfo", payInfo);
        // Needed for a start from the application context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * Idles first, so pending layout and posted work are done before the screen is read.
     */
    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        show(activity.getWindow().getDecorView(), activity.getClass().getName());
    }

    private void show(View root, String name) throws Exception {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("screen " + (++screens) + ": " + name + "\n  texts:" + texts);
        File dir = new File("target/example");
        dir.mkdirs();
        // A view that has not been laid out yet has width or height 0, which createBitmap rejects,
        // so it falls back to 1 by 1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Under the native graphics mode set on the class, this draw puts real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        File file = new File(dir, "screen" + screens + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  saved " + file.getPath());
    }

    /**
     * Walks depth-first in child order. A view whose isShown is false cuts off its whole subtree,
     * and empty texts are skipped. Two shown buttons labelled Pay and Back give " [Pay] [Back]".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
