/*
 * Entity that afinal's @Table annotation maps to the OnlineSentense table. It holds one sentence's
 * English text, Chinese text and tts value with an int id, each exposed through a plain getter and
 * setter.
 */
package com.sun.model;

import net.tsz.afinal.annotation.sqlite.Table;

//定义表名
@Table(name = "OnlineSentense")
public class OnlineSentense {

    public int id;
    public String stc_en_txt;
    public String tts;
    public String stc_cn_txt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStc_en_txt() {
        return stc_en_txt;
    }

    public void setStc_en_txt(String stc_en_txt) {
        this.stc_en_txt = stc_en_txt;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public String getStc_cn_txt() {
        return stc_cn_txt;
    }

    public void setStc_cn_txt(String stc_cn_txt) {
        this.stc_cn_txt = stc_cn_txt;
    }

}
