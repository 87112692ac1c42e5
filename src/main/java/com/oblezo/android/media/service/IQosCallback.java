package com.oblezo.android.media.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback for per-channel call quality. This service only sends levels 0 to 3.
 */
public interface IQosCallback extends IInterface {
   void QoSReportWrapperCallback(int channelId, int qualityLevel) throws RemoteException;
}
