package com.oblezo.android.media;

import android.os.RemoteException;

import com.oblezo.android.media.service.IQosCallback;

/**
 * A session's QoS callback at the audio service: it hands each report on to the one UI callback
 * that AudioRTPSession holds, if any.
 */
final class ChannelQosCallback extends IQosCallback.Stub {
	final AudioRTPSession session;

	ChannelQosCallback(AudioRTPSession session) {
		this.session = session;
	}

	@Override
	public void QoSReportWrapperCallback(int channelId, int qualityLevel) throws RemoteException {
		IQosCallback ui = AudioRTPSession.uiQosCallback;
		if (ui != null) {
			ui.QoSReportWrapperCallback(channelId, qualityLevel);
		}
	}
}
