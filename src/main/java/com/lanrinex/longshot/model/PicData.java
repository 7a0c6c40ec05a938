/*
 * Holds data about one picture: its paths, stored size, rotation, ratio and an optional bitmap,
 * and lets it travel in a Parcel. getPath picks which path to use. The two original-size getters
 * undo a quarter-turn rotation by swapping the stored width and height. writeToParcel and the
 * Parcel constructor must stay in the same field order, and position is not parcelled.
 */
package com.lanrinex.longshot.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class PicData implements Parcelable {
    private static final String TAG = PicData.class.getSimpleName();

    private int position;
    /**
     * Width and height stay at -1 until setSize is called.
     */
    private int width = -1;
    private int height = -1;
    private String customPath = "";
    private String originalPath = "";
    private float ratio = 0.0f;
    private Bitmap bitmap = null;
    private int rotation = 0; // rotation in degrees

    public PicData() {
    }

    public void setCustomPath(String customPath) {
        this.customPath = customPath;
    }

    /**
     * The custom path wins only when it is non-null and non-empty. For example, a custom path of
     * "" falls back to originalPath.
     */
    public String getPath() {
        return (customPath == null || customPath.isEmpty()) ? originalPath : customPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * With a stored size of 1080 by 1920 and rotation 90, this returns 1920. Any rotation other
     * than 0, 90, 180 or 270, such as -90 or 360, gives -1.
     */
    public int getOriginalWidth() {
        switch(rotation){
            case 0:
            case 180:
                return width;

            case 90:
            case 270:
                return height;

            default:
                Log.e(TAG, "getBitmapOriginalWidth() do not support this rotation degree");
                return -1;
        }
    }

    public int getOriginalHeight() {
        switch(rotation){
            case 0:
            case 180:
                return height;

            case 90:
            case 270:
                return width;

            default:
                Log.d(TAG, "getBitmapOriginalHeight() do not support this rotation degree");
                return -1;
        }
    }

    /**
     * The value is stored unchecked, so the original-size getters only work when it is 0, 90, 180
     * or 270.
     */
    public void setRotation(int rotationDegree) {
        this.rotation = rotationDegree;
    }

    public int getRotation() {
        return rotation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them. Position is left out,
        // so a copy read back has position 0.
        dest.writeParcelable(this.bitmap, flags);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeString(this.customPath);
        dest.writeString(this.originalPath);
        dest.writeInt(this.rotation);
        dest.writeFloat(this.ratio);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected PicData(Parcel in) {
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.height = in.readInt();
        this.width = in.readInt();
        this.customPath = in.readString();
        this.originalPath = in.readString();
        this.rotation = in.readInt();
        this.ratio = in.readFloat();
    }

    public static final Parcelable.Creator<PicData> CREATOR = new Parcelable.Creator<PicData>() {
        @Override
        public PicData createFromParcel(Parcel source) {
            return new PicData(source);
        }

        @Override
        public PicData[] newArray(int size) {
            return new PicData[size];
        }
    };
}
