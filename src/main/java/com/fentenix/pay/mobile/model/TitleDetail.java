/*
 * Serializable pair of title and detail text with getters; toString shows both.
 */
package com.fentenix.pay.mobile.model;

import java.io.Serializable;

public final class TitleDetail implements Serializable {

	public String title;
	public String detail;

	public String getTitle() {
		return this.title;
	}

	public String getDetail() {
		return this.detail;
	}

	@Override
	public String toString() {
		return ("Title:" + this.title + " Detail:" + this.detail);
	}
}
