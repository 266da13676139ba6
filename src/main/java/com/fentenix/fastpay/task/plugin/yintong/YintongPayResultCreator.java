/*
 * Parcelable creator for YintongPayResultParcel: it rebuilds one from a Parcel and allocates typed
 * arrays of them.
 */
package com.fentenix.fastpay.task.plugin.yintong;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 连连支付结果
 * 
 */
final class YintongPayResultCreator implements Parcelable.Creator
{
	public Object[] newArray(int size)
	{
		// The array's runtime type is YintongPayResultParcel[], so callers may cast it to that
		// type.
		return new YintongPayResultParcel[size];
	}

	public Object createFromParcel(Parcel source)
	{
		return new YintongPayResultParcel(source);
	}
}
