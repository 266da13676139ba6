/*
 * An immutable snapshot of whether the device was connected when it was built.
 */
package com.fentenix.network;

/**
 * 网络状态: whether the device had a connection when it was taken
 */
public final class NetworkState {

	private final boolean connected;

	public NetworkState(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}
}
