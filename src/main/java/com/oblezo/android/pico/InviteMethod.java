package com.oblezo.android.pico;

/**
 * How the invitations go out: by e-mail or by SMS.
 */
enum InviteMethod {
    EMAIL, SMS
}
