/*
 * Holds one part of a screenshot, can be written to a Parcel, and reports its size according to
 * its rotation. The default constructor marks the size unknown with -1 and leaves path and uri
 * empty. Parceling writes the bitmap, height, width, uri, path, rotation and scale, and the Parcel
 * constructor reads them back in that order. Index is not parceled, so it is 0 after a round trip.
 */
package com.lanrinex.longshot.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * 截图分段的数据模型
 */
public class ScreenshotPart implements Parcelable {

	private static final String TAG = "c";
	/**
	 * 当前Part的原始宽度
	 */
	private int       rawWidth;
	/**
	 * 当前Part的原始高度
	 */
	private int       rawHeight;
	/**
	 * 当前Part的路径
	 */
	private String    path;
	/**
	 * 当前Part的uri
	 */
	private String    uri;
	/**
	 * 缩放比例
	 */
	private float     scale;
	/**
	 * Part的Bitmap数据
	 */
	private Bitmap    bitmap;
	/**
	 * 序号
	 */
	private int       index;
	/**
	 * 旋转角度（0、90、180、270）
	 */
	private int    rotation;

	/**
	 * The Parcelable framework looks this up by the CREATOR field name; it builds parts through
	 * the protected Parcel constructor.
	 */
	public static final Creator<ScreenshotPart> CREATOR = new ScreenshotPartCreator();

	public ScreenshotPart() {
		this.bitmap = null;
		rawWidth = -1;
		this.rawHeight = -1;
		this.path = "";
		this.uri = "";
		this.scale = 0;
		this.rotation = 0;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every later value.
	 */
	protected ScreenshotPart(Parcel in) {
		this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
		this.rawHeight = in.readInt();
		this.rawWidth = in.readInt();
		this.uri = in.readString();
		this.path = in.readString();
		this.rotation = in.readInt();
		this.scale = in.readFloat();
	}
	
	/**
	 * Example: raw 1080x2400 at rotation 90 reports a height of 1080. Rotations other than 0, 90,
	 * 180 or 270 give -1, as does a size that was never set.
	 */
	public int getOriginalHeight() {
		switch (rotation) {
		case 0:
		case 180:
			return rawHeight;
		case 90:
		case 270:
			return rawWidth;
		default:
			Log.d(TAG, "getBitmapOriginalHeight() do not support this rotation degree");
			return -1;
		}
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setRawSize(int rawWidth, int rawHeight) {
		this.rawWidth = rawWidth;
		this.rawHeight = rawHeight;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null bitmap, the default, is written as null and read back as null.
		dest.writeParcelable(this.bitmap, flags);
		dest.writeInt(this.rawHeight);
		dest.writeInt(this.rawWidth);
		dest.writeString(this.uri);
		dest.writeString(this.path);
		dest.writeInt(this.rotation);
		dest.writeFloat(this.scale);
	}
	
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	public int getOriginalWidth() {
		switch (rotation) {
		case 0:
		case 180:
			return rawWidth;
		case 90:
		case 270:
			return rawHeight;
		default:
			Log.e(TAG, "getBitmapOriginalWidth() do not support this rotation degree");
			return -1;
		}
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	/**
	 * Prefers a non-empty uri and otherwise falls back to path, which is empty by default.
	 */
	public String getSource() {
		if (uri != null && !uri.isEmpty()) {
			return uri;
		} else {
			return path;
		}
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getRotation() {
		return rotation;
	}
}
