/*
 * Loads an image with Glide, from a resource id such as a local GIF or from a URL string, into the
 * given ImageView, with the request tied to the Context.
 */
package com.sun.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtil {

    public static void showLocalGif(Context context, int id,
                                    ImageView imageView) {
        Glide.with(context).load(id).into(imageView);
    }

    public static void showImage(Context context, ImageView imageView,
                                 String imageUrl) {
        Glide.with(context).load(imageUrl).into(imageView);
    }
}
