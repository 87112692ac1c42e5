/*
 * Drives the location-based country policy end to end under Robolectric. Flags and a login with
 * per-MCC rules are installed, and the location wrapper is built on the main looper. Each check
 * then sends a connectivity broadcast, idles the looper, feeds a fix through the shadow location
 * manager if the network provider is on, and reads the single state that the wrapper's listener
 * received. The shadowed geocoder turns the fix's latitude into a country code. The SIM's network
 * operator stays Dutch throughout, so between the first two checks only the located country
 * changes.
 */
package com.oblezo.android.pico.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.LoginState;
import com.oblezo.android.pico.login.SessionState;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The country policy by location: a connectivity change has EventsReceiver refresh the location,
 * and the fix that the host's location manager delivers decides by the MCC of its country, under a
 * login whose rules allow VoIP in MCC 204 (the Netherlands) only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationPolicyTest.CountryGeocoder.class)
public class LocationPolicyTest {

    /** The host's geocoder: France around Paris, the Netherlands around Amsterdam. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Robolectric calls this in place of Geocoder.getFromLocation; max is ignored and exactly
         * one address comes back, so a caller reading the first result always gets a country.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ENGLISH);
            // Latitude alone picks the country: 52.3676 is above 51 and gives NL, while 48.8566 is
            // not and gives FR; longitude plays no part.
            address.setCountryCode(latitude > 51 ? "NL" : "FR");
            return Collections.singletonList(address);
        }
    }

    /**
     * The first vpr rule allows both Wi-Fi and mobile data for MCC 204 with any MNC, and the
     * wildcard rule after it allows neither, so any other country falls to the blocking rule.
     */
    private static final String LOGIN = "{\"attributes\":{},\"acc\":{\"vpr\":["
            + "{\"mcc\":\"204\",\"mnc\":\"*\",\"wifi\":1,\"mobileData\":1},"
            + "{\"mcc\":\"*\",\"mnc\":\"*\",\"wifi\":0,\"mobileData\":0}]}}";

    /**
     * Every LoginState the wrapper's listener reports, in arrival order; it is cleared before each
     * check so fixAfterAChange can demand exactly one decision.
     */
    private final List<Integer> decided = new ArrayList<>();

    @Test
    public void theLocatedCountryDecides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // VariantFlags answers true for exactly these ids, through the set's contains method used
        // as the predicate; every other flag reads as off.
        Set<Integer> flags = Set.of(StringIds.location_policy_enabled, StringIds.locationPolicy,
                StringIds.locationMccEnabled, ResIds.check_country_access);
        VariantFlags.install(app, flags::contains);
        // The login's rules and an active session are in place before the wrapper exists and
        // before any fix arrives.
        LoginManager.applyLoginResult(new BCombinedLoginResultWrapper(new JSONObject(LOGIN)));
        LoginManager.setSessionState(SessionState.ACTIVE);
        ACLocationManagerWrapper.getInstance();
        // The client runs on the main looper's handler, so ShadowLooper.idleMainLooper in
        // fixAfterAChange is what runs its work; the numeric arguments are passed through as
        // given.
        ACLocationManagerWrapper.buildClient(app, new Handler(Looper.getMainLooper()), 60000, 30000, 100);
        ACLocationManagerWrapper.addListener(decided::add);
        // The active network is Wi-Fi and stays so for the whole test; the broadcasts in
        // fixAfterAChange only report the mobile network dropping.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // on a Dutch network all along
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("20408");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider on, fixAfterAChange simulates a fix from it.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // Paris gives FR, whose MCC is not 204, so the wildcard rule blocks; Amsterdam gives NL,
        // MCC 204, so the first rule allows.
        assertEquals(LoginState.BLOCKED, fixAfterAChange(app, 48.8566, 2.3522));
        assertEquals(LoginState.ALLOWED, fixAfterAChange(app, 52.3676, 4.9041));

        // With both providers off, no fix is simulated, yet one decision is still expected:
        // LOCATION_UNAVAILABLE, even though the network operator is still the Dutch 20408.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(LoginState.LOCATION_UNAVAILABLE, fixAfterAChange(app, 52.3676, 4.9041));
    }

    /** The mobile network drops (Wi-Fi stays); the fix, where location is on, then comes. */
    private int fixAfterAChange(Application app, double latitude, double longitude) {
        // Cleared so the size check below counts only this change's decisions.
        decided.clear();
        // The extra is keyed "networkInfo" and describes a disconnected mobile network; the active
        // Wi-Fi set in the test is left untouched.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false)));
        // Runs the receiver and whatever location refresh it posts before the fix is delivered.
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time rather than left at zero.
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (locations.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            shadowOf(locations).simulateLocation(fix);
        }
        // Delivers the simulated fix, or lets the unavailable case finish, before the decisions
        // are counted.
        ShadowLooper.idleMainLooper();
        // Exactly one decision per change: none means nothing was decided, and two means the
        // change was decided twice.
        assertEquals(1, decided.size());
        return decided.get(0);
    }
}
