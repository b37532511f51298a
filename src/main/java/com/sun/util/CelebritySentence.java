package com.sun.util;

/**
 * Plain holder; fields stay null until assigned.
 */
public class CelebritySentence {

	/** 名人 */
	public String autor;
	/** 句子 */
	public String msg;
	/** 更新时间 */
	public String updateTime;
}
