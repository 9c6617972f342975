package com.pririra.service.visualars.textview;

import android.os.Parcel;
import android.os.Parcelable;

import app.callflow.TVPayloadCreator;

public class TVPayloadData implements Parcelable {

    public static final Parcelable.Creator<TVPayloadData> CREATOR = new TVPayloadCreator();

    private String title = null;
    private String summary = null;
    private String body = null;
    private String footer = null;
    private String imageUrl = null;
    private String linkUrl = null;
    private String buttonLabel = null;
    private String category = null;
    private String timestamp = null;
    private String sender = null;
    private String priority = null;
    private String channel = null;
    private String subText = null;
    private String contentText = null;

    // PayloadData 디폴트 생성자
    public TVPayloadData() {}

    // Parcel로 부터 PayloadData 객체로 복원
    public TVPayloadData(Parcel src) {
        // 디패킹
        title = src.readString();
        summary = src.readString();
        body = src.readString();
        footer = src.readString();
        imageUrl = src.readString();
        linkUrl = src.readString();
        buttonLabel = src.readString();
        category = src.readString();
        timestamp = src.readString();
        sender = src.readString();
        priority = src.readString();
        channel = src.readString();
        subText = src.readString();
        contentText = src.readString();
    }

    // Object가 내부적으로 가지는 special object들에 대한 설명이 필요한 경우 사용함, FileDescriptor가 대표적인 케이스라고함
    @Override
    public int describeContents() {
        return 0;
    }

    // Object 를 Parcel 로 변환
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 패킹
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(body);
        dest.writeString(footer);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(buttonLabel);
        dest.writeString(category);
        dest.writeString(timestamp);
        dest.writeString(sender);
        dest.writeString(priority);
        dest.writeString(channel);
        dest.writeString(subText);
        dest.writeString(contentText);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubText(String subText) { this.subText = subText; }

    public void setContentText(String contentText) { this.contentText = contentText; }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getBody() {
        return body;
    }

    public String getFooter() {
        return footer;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public String getCategory() {
        return category;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public String getPriority() {
        return priority;
    }

    public String getChannel() {
        return channel;
    }

    public String getSubText() { return subText; }

    public String getContentText() { return contentText; }
}
