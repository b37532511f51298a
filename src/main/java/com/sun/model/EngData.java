/*
 * Entity mapped by afinal's @Table annotation to the EngData table. It holds one entry's English
 * and Chinese text, image, tts and detail URLs, date and a playing flag, each with a plain getter
 * and setter.
 */
package com.sun.model;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "EngData")
public class EngData {

    public int id;

    public String imgUrl;

    public String engdata;

    public String chndata;
    public String ttsUrl;
    /**
     * The date is kept as a String, so any ordering by it is textual.
     */
    public String date;
    public boolean isPlaying; // 用于标示是否播放
    public String detailUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getEngdata() {
        return engdata;
    }

    /**
     * The parameter is named data, but it is stored in engdata.
     */
    public void setEngdata(String data) {
        this.engdata = data;
    }

    public String getChndata() {
        return chndata;
    }

    public void setChndata(String chndata) {
        this.chndata = chndata;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public void setTtsUrl(String ttsUrl) {
        this.ttsUrl = ttsUrl;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The JavaBean boolean naming makes the property "playing", backed by the isPlaying field.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

}
