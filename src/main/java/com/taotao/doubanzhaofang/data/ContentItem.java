/*
 * Base type with two variants, plain text and an image with a description. Only ImgContent
 * implements Parcelable, so only it can be written to a Parcel.
 */
package com.taotao.doubanzhaofang.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentItem {
    public static class TextContent extends ContentItem {
        public String text;
    }


    public static class ImgContent extends ContentItem implements Parcelable {
        public String url;
        public String desc;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor must read url and desc in this same order; reordering one
            // side swaps the two values.
            dest.writeString(this.url);
            dest.writeString(this.desc);
        }

        public ImgContent() {
        }

        protected ImgContent(Parcel in) {
            this.url = in.readString();
            this.desc = in.readString();
        }

        /**
         * Android uses this to rebuild ImgContent objects and arrays from a Parcel.
         */
        public static final Parcelable.Creator<ImgContent> CREATOR = new Parcelable.Creator<ImgContent>() {
            @Override
            public ImgContent createFromParcel(Parcel source) {
                return new ImgContent(source);
            }

            @Override
            public ImgContent[] newArray(int size) {
                return new ImgContent[size];
            }
        };
    }
}
