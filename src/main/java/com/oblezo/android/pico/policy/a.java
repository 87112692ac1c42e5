package com.oblezo.android.pico.policy;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.oblezo.android.pico.R;
import com.oblezo.log.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * ACLocationManagerWrapper loads this class by its full name, so renaming or moving it breaks that
 * lookup.
 */
public class a implements GoogleApiClient.OnConnectionFailedListener {
	private static a instance = null;

	private a() {
		LogUtils.logDebug("ACLocationManager", "Constructor");
	}

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
	 */
	private int updateIntervalMs = 1000 * 60 * 60;
	private int fastIntervalMs = 500;
	private int threshold = 20;
	private Object lock = new Object();

	private String clientName = null;
	private Context context;
	private Location lastLocation;

	public static synchronized a getInstance() {
		if (instance == null) {
			instance = new a();
		}
		return instance;
	}

	/**
	 * Keeps the update interval, the fastest interval and the distance threshold for the location
	 * updates.
	 */
	public boolean buildGoogleApiClient(final Context context, final int interval, final int fastInterval,
			final int distance, final Object callbacks) {
		synchronized (lock) {
			this.context = context.getApplicationContext();
			updateIntervalMs = interval;
			fastIntervalMs = fastInterval;
			threshold = distance;
			clientName = callbacks.getClass().getName();
		}
		return true;
	}

	public boolean isLocationEnabled() {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * The country code (MCC) of the country where the last fix lies, by the geocoder's country and
	 * the country_mccs table; "NO_COUNTRY_FOUND" for a place in no country, null before the first
	 * fix or when the geocoder can't answer.
	 */
	public String getMccExternal() {
		final Location location = lastLocation;
		if (location == null) {
			return null;
		}
		try {
			final List<Address> addresses = new Geocoder(context, Locale.ENGLISH)
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			final String country = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getCountryCode();
			if (country != null) {
				for (final String entry : context.getResources().getStringArray(R.array.country_mccs)) {
					if (entry.startsWith(country.toUpperCase(Locale.ROOT) + ":")) {
						return entry.substring(country.length() + 1);
					}
				}
			}
			return "NO_COUNTRY_FOUND";
		} catch (final IOException e) {
			LogUtils.logDebug("ACLocationManager", "geocoder: " + e.getMessage());
			return null;
		}
	}

	/** The country code of the SIM, or null when unknown. */
	public String getMccInternal() {
		return mcc(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
	}

	private static String mcc(final String operator) {
		return operator == null || operator.length() < 3 ? null : operator.substring(0, 3);
	}

	/**
	 * Asks the network provider for one fix; when it comes, the MCC of its country is read again and
	 * the voip policy is applied on the handler's thread.
	 */
	public boolean startLocationUpdates(final Handler handler) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateIntervalMs, threshold,
				new LocationListener() {
					@Override
					public void onLocationChanged(final Location location) {
						manager.removeUpdates(this);
						lastLocation = location;
						LogUtils.logDebug("ACLocationManager", "location " + location.getLatitude() + " " + location.getLongitude());
						handler.post(new Runnable() {
							@Override
							public void run() {
								ACLocationManagerWrapper.readMccExternal();
								ACLocationManagerWrapper.getInstance().applyVoipPolicy();
							}
						});
					}

					@Override
					public void onStatusChanged(final String provider, final int status, final Bundle extras) {
					}

					@Override
					public void onProviderEnabled(final String provider) {
					}

					@Override
					public void onProviderDisabled(final String provider) {
					}
				}, handler.getLooper());
		return true;
	}

	@Override
	public final void onConnectionFailed(final ConnectionResult connectionResult) {
		LogUtils.logDebug("ACLocationManager", "onConnectionFailed");
	}
}
