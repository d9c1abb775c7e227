package com.galdevik.api.pay.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The service other apps bind to pay or log in. Each call waits in a PayTransaction until the pay
 * or login screen sends its result back here with startService: the "PayId" extra names the
 * transaction and "PayResult" or "LoginResult" holds the result string.
 */
public class AtetPayService extends Service {
	/** True from onCreate to onDestroy; the pay screens close themselves when it is false. */
	public static volatile boolean running = false;

	final Object lock = new Object();

	/** Pending transactions by pay id. Guarded by lock. */
	final Map<Integer, PayTransaction> transactions = new HashMap<Integer, PayTransaction>();

	private int lastId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new PayServiceImpl(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int payId = intent.getIntExtra("PayId", 0);
			String result = intent.getStringExtra("PayResult");
			if (result == null) {
				result = intent.getStringExtra("LoginResult");
			}
			PayTransaction trans;
			synchronized (lock) {
				// Removed so a second result for the same id finds nothing to wake.
				trans = transactions.remove(payId);
			}
			if (trans != null) {
				trans.setResult(result);
				trans.unblock();
			}
		}
		// Only the bindings keep the service alive; a result delivery does not.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	/**
	 * Returns the next pay id, always positive (0 means "no pay id" to the screens). Called with
	 * lock held.
	 */
	int nextId() {
		lastId = (lastId == Integer.MAX_VALUE) ? 1 : lastId + 1;
		return lastId;
	}
}
