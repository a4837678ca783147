/*
 * Carries the scan screen's five options across an intent as a Parcelable, writing each boolean as
 * one byte and the label as a string.
 */
package com.xsyx.scanlibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the scan screen offers and looks for.
 */
public class ScanParam implements Parcelable {
    public final boolean isFlashLight;
    public final boolean isPhotoAlbum;
    public final String navBarRightBtnText;
    public final boolean isBarcode;
    public final boolean isQrCode;

    public ScanParam(boolean isFlashLight, boolean isPhotoAlbum, String navBarRightBtnText,
                     boolean isBarcode, boolean isQrCode) {
        this.isFlashLight = isFlashLight;
        this.isPhotoAlbum = isPhotoAlbum;
        this.navBarRightBtnText = navBarRightBtnText;
        this.isBarcode = isBarcode;
        this.isQrCode = isQrCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel, or fields land in
        // the wrong slots.
        dest.writeByte((byte) (isFlashLight ? 1 : 0));
        dest.writeByte((byte) (isPhotoAlbum ? 1 : 0));
        // May be null; readString gives the null back.
        dest.writeString(navBarRightBtnText);
        dest.writeByte((byte) (isBarcode ? 1 : 0));
        dest.writeByte((byte) (isQrCode ? 1 : 0));
    }

    public static final Creator<ScanParam> CREATOR = new Creator<ScanParam>() {
        @Override
        public ScanParam createFromParcel(Parcel in) {
            // Arguments are read in write order, which is also the constructor's parameter order;
            // any non-zero byte counts as true.
            return new ScanParam(in.readByte() != 0, in.readByte() != 0, in.readString(),
                    in.readByte() != 0, in.readByte() != 0);
        }

        @Override
        public ScanParam[] newArray(int size) {
            return new ScanParam[size];
        }
    };
}
