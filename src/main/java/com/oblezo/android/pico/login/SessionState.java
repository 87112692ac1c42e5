/*
 * Lists the login session states; goToMain in the login activity sets ACTIVE.
 */
package com.oblezo.android.pico.login;

public enum SessionState {
  CLOSED,
  CRUSHED,
  LOGOUT,
  ACTIVE
}
