/*
 * Value type for a line and station pair, compared by both fields, serialized by Gson by field
 * name and passed through Parcels.
 */
package com.taotao.doubanzhaofang.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LineStationTag implements Parcelable {
    public String line;
    public String station;

    public LineStationTag() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LineStationTag that = (LineStationTag) o;

        if (line != null ? !line.equals(that.line) : that.line != null) return false;
        return station != null ? station.equals(that.station) : that.station == null;

    }

    @Override
    public int hashCode() {
        // Consistent with equals: line "a" with station null gives 97 * 31 + 0 = 3007, and both
        // null gives 0.
        int result = line != null ? line.hashCode() : 0;
        result = 31 * result + (station != null ? station.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LineStationTag{" +
                "line='" + line + '\'' +
                ", station='" + station + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads line then station; keep the two orders identical.
        dest.writeString(this.line);
        dest.writeString(this.station);
    }

    protected LineStationTag(Parcel in) {
        this.line = in.readString();
        this.station = in.readString();
    }

    public static final Parcelable.Creator<LineStationTag> CREATOR = new Parcelable.Creator<LineStationTag>() {
        @Override
        public LineStationTag createFromParcel(Parcel source) {
            return new LineStationTag(source);
        }

        @Override
        public LineStationTag[] newArray(int size) {
            return new LineStationTag[size];
        }
    };
}
