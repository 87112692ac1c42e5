/*
 * Two values, LOCK and UNLOCK, naming a lock mode.
 */
package com.ixlator.android.cmpnsclient.service;

public enum LockMode 
{
	LOCK,
	UNLOCK;
}
