/*
 * Lets the user pick the local connection policy with three switches: automatic, Wi-Fi and third
 * generation. onCreate attaches one shared NetworkSwitchListener to all three switches and turns a
 * stored NONE policy into AUTOMATIC. It then shows the stored policy through applyMode.
 * selectedMode maps the switch states back to a NetworkSelection, and the static selectedMode and
 * applyMode act on the switches of the activity they are given.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.oblezo.android.pico.login.NetworkSelection;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.ui.ACSwitch;

public class NetworkSettingsActivity extends BasePicoActivity
{
    static String TAG = "NetworkSettingsActivity";
    ACSwitch automaticSwitch;
    ACSwitch wifiSwitch;
    ACSwitch thirdGenSwitch;
    /**
     * Used by selectedMode to settle the case where both network switches are off; the constructor
     * starts it at BOTH_NETWORKS.
     */
    NetworkSelection currentMode;

    public NetworkSettingsActivity() {
	super();
	this.currentMode = NetworkSelection.BOTH_NETWORKS;
    }

    /**
     * Reads the mode selected by the switches. When neither network is
     * switched on, the network other than the current single one is chosen.
     */
    static NetworkSelection selectedMode(NetworkSettingsActivity activity) {
	NetworkSelection mode;
	if (activity.automaticSwitch.isChecked()) {
	    mode = NetworkSelection.AUTOMATIC;
	} else {
	    // Entered unless both network switches are checked. Example: Wi-Fi on and third generation
	    // off gives WIFI_ONLY. Both off with currentMode WIFI_ONLY gives THIRD_GENARATION_ONLY,
	    // and both off with BOTH_NETWORKS or AUTOMATIC falls through.
	    if (!activity.wifiSwitch.isChecked() || !activity.thirdGenSwitch.isChecked()) {
		if (activity.wifiSwitch.isChecked()) {
		    return NetworkSelection.WIFI_ONLY;
		}
		if (activity.thirdGenSwitch.isChecked()) {
		    return NetworkSelection.THIRD_GENARATION_ONLY;
		}
		switch (activity.currentMode) {
		case WIFI_ONLY:
		    return NetworkSelection.THIRD_GENARATION_ONLY;
		case THIRD_GENARATION_ONLY:
		    return NetworkSelection.WIFI_ONLY;
		default:
		    break;
		}
	    }
	    // Reached when both network switches are checked, or when both are off and currentMode is
	    // not a single-network mode.
	    mode = NetworkSelection.BOTH_NETWORKS;
	}
	return mode;
    }

    /**
     * Sets all three switches to show the given mode. In AUTOMATIC the network switches are
     * cleared and disabled. In the other modes both stay enabled and only their checked state
     * differs. A value with no case, such as NONE, leaves the switches as they are.
     */
    private void applyMode(NetworkSelection mode) {
	switch (mode) {
	case AUTOMATIC:
	    this.automaticSwitch.setChecked(true);
	    this.wifiSwitch.setChecked(false);
	    this.wifiSwitch.setEnabled(false);
	    this.thirdGenSwitch.setChecked(false);
	    this.thirdGenSwitch.setEnabled(false);
	    break;

	case BOTH_NETWORKS:
	    this.automaticSwitch.setChecked(false);
	    this.wifiSwitch.setChecked(true);
	    this.wifiSwitch.setEnabled(true);
	    this.thirdGenSwitch.setChecked(true);
	    this.thirdGenSwitch.setEnabled(true);
	    break;

	case WIFI_ONLY:
	    this.automaticSwitch.setChecked(false);
	    this.wifiSwitch.setChecked(true);
	    this.wifiSwitch.setEnabled(true);
	    this.thirdGenSwitch.setChecked(false);
	    this.thirdGenSwitch.setEnabled(true);
	    break;

	case THIRD_GENARATION_ONLY:
	    this.automaticSwitch.setChecked(false);
	    this.wifiSwitch.setChecked(false);
	    this.wifiSwitch.setEnabled(true);
	    this.thirdGenSwitch.setChecked(true);
	    this.thirdGenSwitch.setEnabled(true);
	    break;

	default:
	    break;
	}
    }

    static void applyMode(NetworkSettingsActivity activity, NetworkSelection mode) {
	activity.applyMode(mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(LayoutRes.network_settings);

        automaticSwitch = ((ACSwitch) findViewById(IdRes.automatic_switch));
        wifiSwitch = ((ACSwitch) findViewById(IdRes.wifi_switch));
        thirdGenSwitch = ((ACSwitch) findViewById(IdRes.third_generation_switch));
	NetworkSwitchListener adaptor = new NetworkSwitchListener(this);
	automaticSwitch.setOnCheckedChangeListener(adaptor);
	wifiSwitch.setOnCheckedChangeListener(adaptor);
	thirdGenSwitch.setOnCheckedChangeListener(adaptor);
	// A stored NONE is replaced first, so the screen opens in automatic mode rather than with a
	// value applyMode has no case for.
	if (AppPrefs.getLocalConnectionPolicy() == NetworkSelection.NONE) {
	    AppPrefs.setLocalConnectionPolicy(NetworkSelection.AUTOMATIC);
	}

	NetworkSelection policy = AppPrefs.getLocalConnectionPolicy();
	applyMode(policy);
        LinearLayout exposeWifiSetting = (LinearLayout) findViewById(IdRes.expose_wifi_layout);
	boolean exposeWifi = FeatureFlags.isResourceTrue(ResIds.expose_wifi_setting);
	exposeWifiSetting.setVisibility(exposeWifi ? LinearLayout.VISIBLE : LinearLayout.GONE);

	displayInformationBar();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

	// Key code 4 finishes the activity, and the event is still passed on to the superclass
	// handler.
	if (keyCode == 4) {
	    finish();
	}

	return super.onKeyDown(keyCode, event);

    }

};
