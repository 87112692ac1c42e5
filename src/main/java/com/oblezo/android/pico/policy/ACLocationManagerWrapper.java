/*
 * Reaches a location manager class, loaded by name, through reflection and turns its answers into
 * a calling policy. getInstance must run first: it loads that class and keeps its singleton in the
 * static manager, which every other method calls into. buildClient must run before refreshLocation
 * so that the static handler is set. refreshLocation sets updating and asks the manager for a
 * location update. When the update comes, the manager reads the country code again and calls
 * applyVoipPolicy on the handler's thread. applyVoipPolicy stores the dialpad preference and
 * either notifies listeners itself or leaves that to an UpdateClientStatusTask.
 */
package com.oblezo.android.pico.policy;

import android.content.Context;
import android.os.Handler;

import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginState;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class ACLocationManagerWrapper {
	/**
	 * Loaded by Class.forName in getInstance, so it must name the manager class exactly; a class
	 * that can't be found makes getInstance throw PolicyException.
	 */
	private static final String ACLOCATION_MANAGER_CLASS_NAME = "com.oblezo.android.pico.policy.a";

	private static ACLocationManagerWrapper instance = null;
	private static String mccExternal = null;
	/**
	 * The manager's singleton, set by getInstance. Until then every reflective call below
	 * dereferences null, which lands in the final catch and yields false or null.
	 */
	private static Object manager = null;
	/**
	 * Set by buildClient and handed to startLocationUpdates, whose listener posts the policy work
	 * to this handler's thread.
	 */
	private static Handler handler = null;
	/**
	 * Guards refreshLocation against overlapping runs. It is cleared by applyVoipPolicy, by
	 * UpdateClientStatusTask.onPostExecute, or when starting location updates throws.
	 */
	static boolean updating = false;
	private static LocationCallbacks callbacks = new DefaultLocationCallbacks();
	/**
	 * Both applyVoipPolicy and UpdateClientStatusTask.onPostExecute walk this list with a cast to
	 * PolicyListener, so it must hold only PolicyListener objects.
	 */
	public static ArrayList listeners = new ArrayList();

	private ACLocationManagerWrapper() {
	}

	public static void addListener(final PolicyListener listener) {
		listeners.add(listener);
	}

	/**
	 * Passes the context and i, j, k to the manager's buildGoogleApiClient, which keeps them, in
	 * that order, as the update interval in milliseconds, the fastest interval and the distance
	 * threshold, with the class name of callbacks. Reflection errors and exceptions thrown inside
	 * the manager become PolicyException; anything else, such as a null manager, is logged and
	 * returns false. The handler is stored before the call, so it is kept even when the call
	 * fails.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized boolean buildClient(final Context context,
			final Handler handler, final int i, final int j, final int k) {
		boolean ret = false;
		ACLocationManagerWrapper.handler = handler;
		try {
			// The parameter list must match the manager's method exactly, or NoSuchMethodException
			// turns into PolicyException.
			final Method method = manager.getClass().getDeclaredMethod("buildGoogleApiClient", new Class[]{
					Context.class, int.class, int.class, int.class, Object.class});
			ret = (Boolean) method.invoke(
					manager,
					new Object[]{context, i, j, k, callbacks});
			LogUtils.logDebug("ACLocationManagerWrapper", "buildGoogleApiClient: " + ret);
		} catch (final NoSuchMethodException e) {
			throw new PolicyException();
		} catch (final InvocationTargetException e) {
			throw new PolicyException();
		} catch (final IllegalAccessException e) {
			throw new PolicyException();
		} catch (final Exception e) {
			LogUtils.logDebug("ACLocationManagerWrapper", "oops: " + e.getMessage());
			ret = false;
		}
		return ret;
	}

	public static ACLocationManagerWrapper getInstance() {
		if (instance == null) {
			instance = new ACLocationManagerWrapper();
			try {
				final Class clazz = Class.forName(ACLOCATION_MANAGER_CLASS_NAME);
				final Method method = clazz.getDeclaredMethod("getInstance");
				// The target and the arguments are null because the manager's getInstance is
				// static and takes none.
				manager = method.invoke((Object) null, (Object[]) null);
				LogUtils.logDebug("ACLocationManagerWrapper", "getInstance: " + manager);
			} catch (final ClassNotFoundException e) {
				throw new PolicyException();
			} catch (final NoSuchMethodException e) {
				throw new PolicyException();
			} catch (final InvocationTargetException e) {
				throw new PolicyException();
			} catch (final IllegalAccessException e) {
				throw new PolicyException();
			} catch (final Exception e) {
				LogUtils.logDebug("ACLocationManagerWrapper", "oops: " + e.getMessage());
			}
		}
		return instance;
	}

	public static void removeListener(final PolicyListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Asks the manager whether the GPS or the network provider is on; refreshLocation uses the
	 * answer to decide whether to wait for a location update at all.
	 */
	public static boolean isLocationEnabled() {
		boolean locationEnabled = false;
		try {
			final Method method = manager.getClass().getDeclaredMethod("isLocationEnabled");
			locationEnabled = ((Boolean) method.invoke(manager, (Object[]) null)).booleanValue();
			LogUtils.logDebug("ACLocationManagerWrapper", "isLocationEnabled: " + locationEnabled);
		} catch (final NoSuchMethodException e) {
			throw new PolicyException();
		} catch (final InvocationTargetException e) {
			throw new PolicyException();
		} catch (final IllegalAccessException e) {
			throw new PolicyException();
		} catch (final Exception e) {
			LogUtils.logDebug("ACLocationManagerWrapper", "oops: " + e.getMessage());
			locationEnabled = false;
		}
		return locationEnabled;
	}

	/**
	 * Reads the country code of the country where the last location lies and caches it for
	 * getLastKnownMcc. The manager answers null before any location has come or when its geocoder
	 * fails, and the string NO_COUNTRY_FOUND for a place in no country.
	 */
	public static String readMccExternal() {
		String mccExt = null;
		try {
			LogUtils.logDebug("ACLocationManagerWrapper", "getMccExternal ");
			final Method method = manager.getClass().getDeclaredMethod("getMccExternal");
			mccExt = (String) method.invoke(manager, (Object[]) null);
			LogUtils.logDebug("ACLocationManagerWrapper", "getMccExternal: " + mccExt);
			// Only a successful call updates the cache, even with null; the catch paths below
			// leave the earlier value in place.
			mccExternal = mccExt;
		} catch (final NoSuchMethodException e) {
			throw new PolicyException();
		} catch (final InvocationTargetException e) {
			throw new PolicyException();
		} catch (final IllegalAccessException e) {
			throw new PolicyException();
		} catch (final Exception e) {
			LogUtils.logDebug("ACLocationManagerWrapper", "oops: " + e.getMessage());
			mccExt = null;
		}
		return mccExt;
	}

	/**
	 * The value that readMccExternal cached last, or null before its first success.
	 */
	public static String getLastKnownMcc() {
		return mccExternal;
	}

	/**
	 * Reads the SIM's country code: the first three characters of the SIM operator string, or null
	 * when that string is shorter than three. Unlike readMccExternal, nothing is cached.
	 */
	public static String readMccInternal() {
		String mccInt = null;
		try {
			LogUtils.logDebug("ACLocationManagerWrapper", "getMccInternal: ");
			final Method method = manager.getClass().getDeclaredMethod("getMccInternal");
			mccInt = (String) method.invoke(manager, (Object[]) null);
			LogUtils.logDebug("ACLocationManagerWrapper", "getMccInternal: " + mccInt);
		} catch (final NoSuchMethodException e) {
			throw new PolicyException();
		} catch (final InvocationTargetException e) {
			throw new PolicyException();
		} catch (final IllegalAccessException e) {
			throw new PolicyException();
		} catch (final Exception e) {
			LogUtils.logDebug("ACLocationManagerWrapper", "oops: " + e.getMessage());
			mccInt = null;
		}
		return mccInt;
	}

	/**
	 * Chooses by the country access that ConnectionPolicy reports and sets whether the dialpad
	 * button is enabled. When access is blocked or location is unavailable while the in preference
	 * is on, status 2 is sent by an UpdateClientStatusTask and the method returns early; that task
	 * later clears updating and notifies listeners. In every other case, including an unknown
	 * access value, both happen here.
	 */
	public final void applyVoipPolicy() {
		int callingAccess;
		callingAccess = ConnectionPolicy.getCountryAccess(false);
		boolean inEnabled;
		inEnabled = Prefs.getBoolean(PrefKey.PELEPHONE_IN_ENABLED);

		switch (callingAccess) {
			case LoginState.ALLOWED:
				Prefs
						.setBoolean(
								PrefKey.PELEPHONE_IN_DIALPAD_BUTTON_ENABLED,
								true);

				LogUtils.logDebug("ACLocationManagerWrapper", "Voip policy allowed");
				break;
			case LoginState.BLOCKED:
				Prefs
						.setBoolean(
								PrefKey.PELEPHONE_IN_DIALPAD_BUTTON_ENABLED,
								false);
				if (inEnabled) {
					LogUtils.logDebug("ACLocationManagerWrapper", "Updating client status to:  IN_STATUS_FALSE");
					// The task sends status 2; on success its onPostExecute stores the in
					// preference as false.
					new UpdateClientStatusTask(this)
							.execute(new Integer[]{Integer.valueOf(2)});
					// Returning skips the reset and the notification below, so each happens once,
					// after the server answers.
					return;
				}
				LogUtils.logDebug("ACLocationManagerWrapper", "Voip policy not allowed");
				break;
			case LoginState.LOCATION_UNAVAILABLE:
				Prefs
						.setBoolean(
								PrefKey.PELEPHONE_IN_DIALPAD_BUTTON_ENABLED,
								false);
				if (inEnabled) {
					LogUtils
							.logDebug("ACLocationManagerWrapper", "Updating client status to:  IN_STATUS_FALSE");
					new UpdateClientStatusTask(this)
							.execute(new Integer[]{Integer.valueOf(2)});
					return;
				}
				LogUtils.logDebug("ACLocationManagerWrapper", "Voip policy disabled");
				break;
			// An unknown access value leaves the preference unchanged but still clears updating
			// and notifies listeners.
			default:
				break;
		}
		// Cleared before notifying, so a listener that calls refreshLocation starts a new run
		// instead of being ignored.
		updating = false;
		for (final PolicyListener listener : (ArrayList<PolicyListener>) listeners) {
			listener.onPolicyChanged(callingAccess);
		}
	}

	/**
	 * Only one refresh runs at a time. With location disabled the policy is applied at once;
	 * otherwise updates start with the handler given to buildClient, and any exception is logged
	 * and clears updating.
	 */
	public final void refreshLocation() {
		if (updating) {
			LogUtils.logDebug("ACLocationManagerWrapper", "update already on progress");
		} else {
			// Set first, so that a second call made while an update is pending only logs.
			updating = true;
			if (!isLocationEnabled()) {
				LogUtils.logDebug("ACLocationManagerWrapper", "No need for location updates");
				applyVoipPolicy();
			} else {
				try {
					// In the manager this asks the network provider for updates with the interval
					// and threshold from buildClient, and removes the listener after the first one
					// arrives.
					final Method method = manager.getClass().getDeclaredMethod("startLocationUpdates", Handler.class);
					final boolean result = ((Boolean) method.invoke(manager, new Object[]{handler}))
							.booleanValue();
					LogUtils.logDebug("ACLocationManagerWrapper", "startLocationUpdates: " + result);
				} catch (final Exception e) {
					LogUtils.logDebug("ACLocationManagerWrapper", "oops: " + e.getMessage());
					updating = false;
				}
			}
		}
	}
}
