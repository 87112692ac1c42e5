package com.oblezo.android.pico.peerless;

import com.oblezo.android.pico.BasePicoActivity;

/**
 * The Peerless operator's login screen, which the dial pad opens again after a failed silent
 * login (the ERROR extra holds the error code).
 */
public class PeerlessLoginActivity extends BasePicoActivity {
}
