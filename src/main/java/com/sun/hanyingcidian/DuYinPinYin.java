/*
 * Plain data holder with two public string fields and no behavior.
 */
package com.sun.hanyingcidian;

public class DuYinPinYin {
    public String DuYin;
    public String ShengDiao;
}
