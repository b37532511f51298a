/*
 * Entity mapped by afinal's @Table annotation to the WordDaily table. It holds an id, a word, an
 * image source, tts and detail URLs and a playing flag.
 */
package com.sun.model;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "WordDaily")
public class WordDaily {

    public int id;
    /**
     * word and img_src have no accessors, so callers read and write these public fields directly.
     */
    public String word;

    public String img_src;
    public String ttsUrl;
    public boolean isPlaying; // 用于标示是否播放
    public String detailUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public void setTtsUrl(String ttsUrl) {
        this.ttsUrl = ttsUrl;
    }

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
