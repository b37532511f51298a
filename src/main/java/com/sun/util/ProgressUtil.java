/*
 * Keeps one spinner dialog in a static field. showProgressBar creates and shows a new one with the
 * message, and dismissProgressBar closes it only while it is showing, then clears the field.
 */
package com.sun.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtil {
static ProgressDialog bar;
	
	public static void showProgressBar(Context context,String title,String message){
			bar=new ProgressDialog(context);
			bar.setMax(100);
			bar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			bar.setMessage(message);
			bar.setIndeterminate(false);
			bar.setCancelable(true);
			bar.show();
		return;
	}
	public static void dismissProgressBar(){
		if(bar!=null && bar.isShowing()){
			bar.dismiss();
			bar=null;
		}
	}
	
}
