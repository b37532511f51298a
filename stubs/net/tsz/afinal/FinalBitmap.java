// Replacement for afinal's FinalBitmap: images are loaded and shown by Glide.
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FinalBitmap {

	private final Context ctx;

	private FinalBitmap(Context ctx) {
		this.ctx = ctx;
	}

	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap(ctx);
	}

	public void display(ImageView imageView, String uri) {
		Glide.with(ctx).load(uri).into(imageView);
	}
}
