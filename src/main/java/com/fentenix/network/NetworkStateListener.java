/*
 * Receives the previous and the new connection snapshot, which may report the same value.
 */
package com.fentenix.network;

/**
 * 网络状态变化监听
 */
public interface NetworkStateListener {

	void onNetworkStateChanged(NetworkState oldState, NetworkState newState);
}
