package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UC game SDK. Sign-in answers at once with a session id "sid_<account>", where
 * the account name is the system property "uc.account" (default "demo"); the config host's
 * VerifySessionTest.php turns it back into that account id. Billing answers unpaid: the order is
 * created (event 7), then the user leaves (event 8); nothing here records a payment. Events are
 * delivered on their own thread, so a call never blocks its caller.
 */
public class UCGameSdk {
	static final UCGameSdk sdk = new UCGameSdk();
	final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
	boolean init;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	public synchronized void registerSDKEventReceiver(SDKEventReceiver r) {
		if (!receivers.contains(r))
			receivers.add(r);
	}

	/**
	 * Marks the SDK ready and answers event 1. An app start (a new test in the same JVM) drops the
	 * receivers an earlier start registered, as a new process would.
	 */
	public synchronized void initSdk(Activity activity, SDKParams params)
			throws AliLackActivityException {
		if (activity == null)
			throw new AliLackActivityException();
		init = true;
		receivers.clear();
		post(new int[] { 1 }, null);
	}

	/** The user signs in: event 4 with the session id. */
	public void login(Activity activity, SDKParams params) throws AliLackActivityException,
			AliNotInitException {
		check(activity);
		post(new int[] { 4 }, "sid_" + System.getProperty("uc.account", "demo"));
	}

	/** The order is created (event 7), then the user leaves unpaid (event 8). */
	public void pay(Activity activity, SDKParams params) throws AliLackActivityException,
			AliNotInitException {
		check(activity);
		OrderInfo o = new OrderInfo(String.valueOf(params.get("cpOrderId")),
				Float.parseFloat(String.valueOf(params.get("amount"))));
		post(new int[] { 7, 8 }, o);
	}

	/** Role report; the stand-in keeps nothing. */
	public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException,
			AliNotInitException {
		check(activity);
	}

	void check(Activity activity) throws AliLackActivityException, AliNotInitException {
		if (!init)
			throw new AliNotInitException();
		if (activity == null)
			throw new AliLackActivityException();
	}

	/** Calls, in order, every receiver method subscribed to each event, on a new thread. */
	void post(final int[] events, final Object arg) {
		final List<SDKEventReceiver> rs;
		synchronized (this) {
			rs = new ArrayList<SDKEventReceiver>(receivers);
		}
		Thread t = new Thread() {
			@Override
			public void run() {
				for (int ev : events)
					for (SDKEventReceiver r : rs)
						for (Method m : r.getClass().getDeclaredMethods()) {
							Subscribe s = m.getAnnotation(Subscribe.class);
							if (s == null || s.event() != ev)
								continue;
							try {
								m.setAccessible(true);
								if (m.getParameterTypes().length == 0)
									m.invoke(r);
								else
									m.invoke(r, arg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
