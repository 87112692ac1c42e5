package com.oblezo.android.media.customsocket;

/**
 * The loopback ports through which the engine exchanges a channel's RTP with CustomSocketManager:
 * the engine receives on engineReceivePort and sends to engineSendPort.
 */
public class CustomSocketInfo {
	public final int engineReceivePort;
	public final int engineSendPort;

	CustomSocketInfo(int engineReceivePort, int engineSendPort) {
		this.engineReceivePort = engineReceivePort;
		this.engineSendPort = engineSendPort;
	}
}
