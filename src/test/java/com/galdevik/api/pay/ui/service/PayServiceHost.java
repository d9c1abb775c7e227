package com.galdevik.api.pay.ui.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The system's and a client app's part around AtetPayService in the service tests: the created
 * service and its binder, client calls on worker threads, and a loop that runs the main looper,
 * creates each activity the SDK starts and delivers each started service to the service.
 */
final class PayServiceHost {
	final Application app = RuntimeEnvironment.getApplication();
	final ServiceController<AtetPayService> service = Robolectric.buildService(AtetPayService.class).create();
	final IBinder binder = service.get().onBind(new Intent(app, AtetPayService.class));
	final IPayService pay = (IPayService) binder.queryLocalInterface("com.galdevik.api.pay.ui.service.IAtetPayService");
	Activity top;
	private int startId;

	/**
	 * A client's blocked startPay or startLogin on its own thread, made on the binder itself or,
	 * when remote, as a client in another process makes it: through transact with Parcels.
	 */
	final class Call extends Thread {
		final boolean login, remote;
		final String params;
		final Function<Bundle, Bundle> client;
		volatile Bundle data;
		volatile String result;

		/** The client's callback; no local interface, as a binder from another process has none. */
		final PayCallbackStub callback = new PayCallbackStub() {
			@Override
			public void onPayResult(String packageName, final String activityName, int resultCode, final Bundle d) {
				data = d;
				if (client != null) {
					new Handler(Looper.getMainLooper()).post(() -> {
						Intent intent = new Intent().setClassName(app, activityName).putExtras(client.apply(d));
						app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					});
				}
			}

			@Override
			public IBinder asBinder() {
				return this;
			}

			@Override
			public android.os.IInterface queryLocalInterface(String descriptor) {
				return null;
			}
		};

		/** client gives the extras the client app starts InitActivity with; null starts nothing. */
		Call(boolean login, boolean remote, String params, Function<Bundle, Bundle> client) {
			this.login = login;
			this.remote = remote;
			this.params = params;
			this.client = client;
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				result = remote ? transact(login, params, callback)
						: login ? pay.startLogin(params, callback) : pay.startPay(params, callback);
			} catch (Exception e) {
				result = "failed: " + e;
			}
		}
	}

	/** The client process's side of the binder call. */
	String transact(boolean login, String params, IBinder callback) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.galdevik.api.pay.ui.service.IAtetPayService");
			data.writeString(params);
			data.writeStrongBinder(callback);
			binder.transact(IBinder.FIRST_CALL_TRANSACTION + (login ? 1 : 0), data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/** Runs the app until done holds or ms pass. */
	void runUntil(BooleanSupplier done, long ms) throws InterruptedException {
		long deadline = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				try {
					top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null) {
				service.withIntent(started).startCommand(0, ++startId);
			}
			Thread.sleep(50);
		}
	}
}
