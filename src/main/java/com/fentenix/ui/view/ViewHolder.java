/*
 * Holds a view with an optional menu text and a type, and passes refresh requests on to a
 * listener.
 */
package com.fentenix.ui.view;

import android.view.View;

/**
 * 页面展示的内容
 */
public final class ViewHolder {
	public int type = -1; 	//view类型
	public String text; 	//menu名称，类型为1的时候才用
	public View view;   	//View 对象
	private ViewHolderListener listener = null;

	public ViewHolder() {}

	public ViewHolder(View view) {
		this.view = view;
	}

	/**
	 * Only this constructor sets type to 1; the others leave it at -1.
	 */
	public ViewHolder(View view, String text) {
		this.view = view;
		this.text = text;
		this.type = 1;
	}

	public final void setListener(ViewHolderListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public final void notifyListener() {
		if (listener != null) {
			this.listener.refresh();
		}
	}

}
