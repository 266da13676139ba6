/*
 * Parcelable holding one result string. The constructor reads exactly what writeToParcel writes,
 * and CREATOR builds instances from a Parcel.
 */
package com.fentenix.fastpay.task.plugin.yintong;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 连连支付结果: the SDK's result text, carried in a Parcel.
 */
public final class YintongPayResultParcel implements Parcelable {

	public static final Parcelable.Creator CREATOR = new YintongPayResultCreator();

	String result;

	YintongPayResultParcel(Parcel source) {
		result = source.readString();
	}

	/**
	 * No file descriptors are carried, so the flags are 0.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
	}
}
