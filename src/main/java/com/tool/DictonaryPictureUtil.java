/*
 * Shows a keyword's picture by building an image URL from keyValue and passing it to GlideUtil,
 * and hides the view if that call throws.
 */
package com.tool;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sun.oxford.R;
import com.sun.util.GlideUtil;

public class DictonaryPictureUtil {
	
	public static void showPictureFromLayout(Context ctx,View layoutView,String keyValue){
		showPicture(ctx, keyValue, layoutView.findViewById(R.id.picture));
	}
	
	public static void showPicture(Context ctx,String keyValue,ImageView pictureView){
		try {
			// keyValue is inserted unencoded.
			String url="http://pictures.example/"+keyValue+".jpg";
			GlideUtil.showImage(ctx, pictureView, url);
		} catch (Exception e) {
			pictureView.setVisibility(View.GONE);
		}
	}
}
