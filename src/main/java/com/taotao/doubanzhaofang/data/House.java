/*
 * Model of one housing listing as returned by the houses endpoint and sent in updates. Gson fills
 * the private fields by name, following the JSON shape in the class comment. The class also
 * implements Parcelable so a listing can move between Android components, and toString gives a
 * multi-line text dump. The Parcel constructor and writeToParcel must handle the twelve fields in
 * one identical order.
 */
package com.taotao.doubanzhaofang.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class House implements Parcelable {
    /*
    {
    "id": "string",
    "userName": "string",
    "userMainPage": "string",
    "userAvatar": "string",
    "housingUrl": "string",
    "housingTitle": "string",
    "housingImg": "string",
    "commentCount": 0,
    "createTime": 0,
    "activeTime": 0,
    "lineStationTags": [
        {
            "line": "string",
            "station": "string"
        }
    ],
    "cityCode": "string"
   }
    */
    private String id;
    private String userName;
    private String userMainPage;
    private String userAvatar;
    private String housingUrl;
    private String housingTitle;
    private String housingImg;
    /**
     * commentCount, createTime and activeTime are primitives, so a missing JSON key leaves them at
     * 0 rather than null.
     */
    private int commentCount;
    private long createTime;
    private long activeTime;
    /**
     * Null when the JSON lacks the key. The getter returns this list itself, so changes made
     * through it change this House.
     */
    private List<LineStationTag> lineStationTags;
    private String cityCode;

    /**
     * id has no setter; only Gson or the Parcel constructor fills it.
     */
    public String getId() {
        return id;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMainPage() {
        return userMainPage;
    }

    public void setUserMainPage(String userMainPage) {
        this.userMainPage = userMainPage;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getHousingUrl() {
        return housingUrl;
    }

    public void setHousingUrl(String housingUrl) {
        this.housingUrl = housingUrl;
    }

    public String getHousingTitle() {
        return housingTitle;
    }

    public void setHousingTitle(String housingTitle) {
        this.housingTitle = housingTitle;
    }

    public String getHousingImg() {
        return housingImg;
    }

    public void setHousingImg(String housingImg) {
        this.housingImg = housingImg;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public List<LineStationTag> getLineStationTags() {
        return lineStationTags;
    }

    public void setLineStationTags(List<LineStationTag> lineStationTags) {
        this.lineStationTags = lineStationTags;
    }


    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    @Override
    public String toString() {
        // Produces lines like cityCode = X and houseTitle = Y; note that the label houseTitle
        // differs from the field name housingTitle. It skips id and createTime and adds no newline
        // after the tag list, which prints through LineStationTag.toString, e.g.
        // [LineStationTag{line='2', station='A'}].
        StringBuilder sb = new StringBuilder();
        sb.append("cityCode").append(" = ").append(getCityCode()).append("\n");
        sb.append("houseTitle").append(" = ").append(getHousingTitle()).append("\n");
        sb.append("housingUrl").append(" = ").append(getHousingUrl()).append("\n");
        sb.append("userName").append(" = ").append(getUserName()).append("\n");
        sb.append("userAvatar").append(" = ").append(getUserAvatar()).append("\n");
        sb.append("userMainPage").append(" = ").append(getUserMainPage()).append("\n");
        sb.append("housingImg").append(" = ").append(getHousingImg()).append("\n");
        sb.append("activeTime").append(" = ").append(getActiveTime()).append("\n");
        sb.append("commentCount").append(" = ").append(getCommentCount()).append("\n");
        sb.append("lineStationTags").append(" = ").append(getLineStationTags());

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, userName, userMainPage, userAvatar, housingUrl, housingTitle,
        // housingImg, commentCount, createTime, activeTime, tags, cityCode. The constructor below
        // reads the same sequence, and any mismatch shifts every later value.
        dest.writeString(this.id);
        dest.writeString(this.userName);
        dest.writeString(this.userMainPage);
        dest.writeString(this.userAvatar);
        dest.writeString(this.housingUrl);
        dest.writeString(this.housingTitle);
        dest.writeString(this.housingImg);
        dest.writeInt(this.commentCount);
        dest.writeLong(this.createTime);
        dest.writeLong(this.activeTime);
        // writeTypedList writes a length of -1 for a null list, which createTypedArrayList reads
        // back as null, so a null tag list survives the round trip.
        dest.writeTypedList(this.lineStationTags);
        dest.writeString(this.cityCode);
    }

    public House() {
    }

    protected House(Parcel in) {
        this.id = in.readString();
        this.userName = in.readString();
        this.userMainPage = in.readString();
        this.userAvatar = in.readString();
        this.housingUrl = in.readString();
        this.housingTitle = in.readString();
        this.housingImg = in.readString();
        this.commentCount = in.readInt();
        this.createTime = in.readLong();
        this.activeTime = in.readLong();
        // Needs LineStationTag.CREATOR to rebuild each element. The result is a new ArrayList, not
        // the list that was written.
        this.lineStationTags = in.createTypedArrayList(LineStationTag.CREATOR);
        this.cityCode = in.readString();
    }

    /**
     * Required by Parcelable: Android looks up this static field to recreate House objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<House> CREATOR = new Parcelable.Creator<House>() {
        @Override
        public House createFromParcel(Parcel source) {
            return new House(source);
        }

        @Override
        public House[] newArray(int size) {
            return new House[size];
        }
    };
}
