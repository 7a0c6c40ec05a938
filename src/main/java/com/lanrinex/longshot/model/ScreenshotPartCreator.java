/*
 * Rebuilds ScreenshotPart objects from a Parcel for the Parcelable framework and makes typed
 * arrays of them; it is package-private and reached through ScreenshotPart.CREATOR.
 */
package com.lanrinex.longshot.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 截图Part创建提供类
 */
final class ScreenshotPartCreator implements Parcelable.Creator<ScreenshotPart> {
	@Override
	public ScreenshotPart createFromParcel(Parcel in) {
		return new ScreenshotPart(in);
	}
	
	@Override
	public ScreenshotPart[] newArray(int size) {
		return new ScreenshotPart[size];
	}
}
