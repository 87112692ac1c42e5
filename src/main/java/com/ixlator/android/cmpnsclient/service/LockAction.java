/*
 * Two values, LOCK and UNLOCK, naming a lock action.
 */
package com.ixlator.android.cmpnsclient.service;

public enum LockAction 
{
	LOCK,
	UNLOCK;
}
