package com.pririra.service.visualars.webview;

import android.os.Parcel;
import android.os.Parcelable;

import app.callflow.StringDecoder;
import app.callflow.WVPayloadDataCreator;
import app.callflow.StringUtil;

public class WVPayloadData implements Parcelable {

    public static final Parcelable.Creator<WVPayloadData> CREATOR = new WVPayloadDataCreator();

    private String title = null;
    private String sender = null;
    private String actionUrl = null;
    private String imageUrl = null;
    private String iconUrl = null;
    private String appName = null;
    private String linkUrl = null;
    private String extra = null;
    private String timestamp = null;
    private String message = null;
    private String category = null;
    private String ticker = null;
    private String iconName = null;
    private String subText = null;
    private String contentText = null;
    private String expireTime = null;
    private String bigText = null;
    private String requestId = null;

    public WVPayloadData() {
    }

    public WVPayloadData(Parcel in) {
        title = in.readString();
        sender = in.readString();
        actionUrl = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        appName = in.readString();
        linkUrl = in.readString();
        extra = in.readString();
        timestamp = in.readString();
        message = in.readString();
        category = in.readString();
        ticker = in.readString();
        iconName = in.readString();
        subText = in.readString();
        contentText = in.readString();
        expireTime = in.readString();
        bigText = in.readString();
        requestId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(sender);
        dest.writeString(actionUrl);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeString(appName);
        dest.writeString(linkUrl);
        dest.writeString(extra);
        dest.writeString(timestamp);
        dest.writeString(message);
        dest.writeString(category);
        dest.writeString(ticker);
        dest.writeString(iconName);
        dest.writeString(subText);
        dest.writeString(contentText);
        dest.writeString(expireTime);
        dest.writeString(bigText);
        dest.writeString(requestId);
    }

    // Getters & Setters
    public String getTitle() {
        return title;
    }

    public String getSender() {
        return sender;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getExtra() {
        return extra;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return StringUtil.isEmpty(message) ? StringDecoder.decode("") : message;
    }

    public String getCategory() {
        return category;
    }

    public String getTicker() {
        return ticker;
    }

    public String getIconName() {
        return iconName;
    }

    public String getSubText() {
        return subText;
    }

    public String getContentText() {
        return contentText;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getBigText() {
        return bigText;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setBigText(String bigText) {
        this.bigText = bigText;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return new StringBuilder().insert(0, StringDecoder.decode("")).append(getAppName()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getTicker()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getTitle()).append(StringDecoder.decode("")).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(getSender()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""))
                .append(getActionUrl()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getIconUrl())
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getLinkUrl())
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getExtra())
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getTimestamp()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getMessage()).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getCategory()).append(StringDecoder.decode("")).append(StringDecoder.decode(""))
                .append(StringDecoder.decode("")).append(getExpireTime()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""))
                .append(getBigText()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getRequestId())
                .toString();
    }
}
