/*
 * Declares a single static showWord method that takes no arguments.
 */
package com.tool;

/**
 * 排版管理器
 *
 */
public class TextViewPaibanManager {
  public static void showWord(){
	  
  }
}
