/*
 * Base for one-shot background jobs: a subclass writes only work(), and its return value goes
 * unchanged to the callback on the main thread. Both AsyncTask hooks are final, and like any
 * AsyncTask an instance can execute once.
 */
package com.fentenix.interfaces;

import android.os.AsyncTask;

/**
 * Runs work() on a worker thread and hands its result to the callback on the main thread.
 */
public abstract class AbstractAsyncTask extends AsyncTask<Void, Void, Object> {

	public interface Callback {
		void onCallback(Object back);
	}

	private final Callback callback;

	protected AbstractAsyncTask(Callback callback) {
		this.callback = callback;
	}

	protected abstract Object work();

	@Override
	protected final Object doInBackground(Void... params) {
		return work();
	}

	@Override
	protected final void onPostExecute(Object result) {
		callback.onCallback(result);
	}
}
