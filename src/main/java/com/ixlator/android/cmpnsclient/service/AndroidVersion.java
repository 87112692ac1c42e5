/*
 * Transport modes that CmpnsService.initService branches on to choose between cloud registration
 * and its socket path.
 */
package com.ixlator.android.cmpnsclient.service;

public enum AndroidVersion 
{
	OS_2_1_AND_DOWN, 
	OS_2_2_AND_UP;
}
