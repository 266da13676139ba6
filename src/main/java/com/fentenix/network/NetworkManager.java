/*
 * Process-wide network state. init() builds the single instance on the application context and
 * registers a connectivity receiver. Each broadcast replaces the stored NetworkState and passes
 * the old and new states to every listener. start() resolves the configured hosts on a new thread,
 * so the host setters must be called before it. The listener list is static, so listeners can be
 * added before init().
 */
package com.fentenix.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fentenix.net.HostResolver;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络层: the servers' host names (primary, then secondary) are resolved when it starts; the
 * connectivity broadcasts are turned into NetworkState changes for the listeners.
 */
public final class NetworkManager {

	private static NetworkManager instance;

	/**
	 * Guarded by its own monitor in both addListener and onConnectivityChanged.
	 */
	private static final List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

	private final Context context;
	private String primaryHost;
	private String secondaryHost;
	private NetworkState state;

	private NetworkManager(Context context) {
		this.context = context;
		// Read once here, so state holds a value before the first broadcast.
		state = new NetworkState(NetworkUtil.isNetworkConnected(context));
	}

	/**
	 * Once per process: later calls keep the first instance.
	 */
	public static synchronized void init(Context context) {
		if (instance != null) {
			return;
		}
		// The application context outlives any activity, so the receiver stays registered across
		// screens; instance is assigned before registration because the receiver reads it.
		instance = new NetworkManager(context.getApplicationContext());
		instance.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				instance.onConnectivityChanged();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static NetworkManager getInstance() {
		// Null until init() has run.
		return instance;
	}

	public static void addListener(NetworkStateListener listener) {
		synchronized (listeners) {
			// Adding the same listener twice has no effect.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void setPrimaryHost(String host) {
		primaryHost = host;
	}

	public void setSecondaryHost(String host) {
		secondaryHost = host;
	}

	/**
	 * Resolves the hosts in the background, the primary first, and logs the one in reach.
	 */
	public void start() {
		new Thread("NetworkManager") {
			@Override
			public void run() {
				// The secondary is looked up only if the primary fails. The address itself is
				// discarded and only the chosen name is logged, or null when neither resolves or
				// neither was set.
				String host = HostResolver.getInstance().resolve(primaryHost) != null ? primaryHost
						: HostResolver.getInstance().resolve(secondaryHost) != null ? secondaryHost : null;
				DebugLogger.log("NetworkManager", "start()", "host: " + host);
			}
		}.start();
	}

	void onConnectivityChanged() {
		NetworkState old = state;
		state = new NetworkState(NetworkUtil.isNetworkConnected(context));
		List<NetworkStateListener> copy;
		synchronized (listeners) {
			// Dispatch runs on a copy, so a listener can call addListener during the loop without
			// a ConcurrentModificationException.
			copy = new ArrayList<NetworkStateListener>(listeners);
		}
		for (NetworkStateListener listener : copy) {
			// old and new can be equal: two broadcasts while connected give connected to
			// connected.
			listener.onNetworkStateChanged(old, state);
		}
	}
}
