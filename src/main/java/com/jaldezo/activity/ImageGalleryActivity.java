/*
 * Shows a list of image URLs as pages of a ScrollLayout, one ImageView per URL, loaded through
 * FinalBitmap. The list comes from the PARAM extra, and launche always passes a one-element list.
 * When the cancel flag is false, which is the default, the option button saves the first image to
 * disk and adds it to the media library. When the flag is true, leaving the screen returns the URL
 * list as an OK result. The layout gets the handler so it can send message 1, which moves back to
 * the first page.
 */
package com.jaldezo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.hanyingdb.DBConnecter;
import com.sun.oxford.R;
import com.sun.util.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ImageGalleryActivity extends BaseActivity
{
	public static final String PARAM = "data";
	public static final String PARAM_POSITION = "position";
	public static final String PARAM_CANCLE = "cancle";
	public static final int REQUEST_CODE = 12202;
	ScrollLayout scroll_layouyt;
	ArrayList<String> imageUrls;
	FinalBitmap mFinalBitmap;
	boolean cancleable = true;
	List<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * ctx must be an Activity, because it is cast to one before the screen is started.
	 */
	public static void launche(Context ctx, String url)
	{
		Intent intent = new Intent();
		intent.setClass(ctx, ImageGalleryActivity.class);
		ArrayList<String> dataList = new ArrayList<String>();
		dataList.add(url);
		intent.putStringArrayListExtra(PARAM, dataList);
		((Activity) ctx).startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imggallery);
		mFinalBitmap = FinalBitmap.create(this);
		scroll_layouyt = (ScrollLayout) findViewById(R.id.scroll_layouyt);
		scroll_layouyt.setHandler(handler);
		imageUrls = getIntent().getStringArrayListExtra(PARAM);
		cancleable = getIntent().getBooleanExtra(PARAM_CANCLE, false);
		findViewById(R.id.layout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						onBack();
					}
				});
		if (!cancleable)
		{
			((TextView) findViewById(R.id.option)).setText("保存");
			findViewById(R.id.option).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onSave();
				}
			});
		}
		loadData();
	}

	private void onSave()
	{
		if (imageUrls==null||imageUrls.size()==0)
		{
			return;
		}
		String url=imageUrls.get(0);
		final FinalHttp fh = new FinalHttp();
		final File file = new File(DBConnecter.DB_BASE_PATH + File.separator + "img");
		// mkdir makes only the last directory, so DB_BASE_PATH must already exist for the save to
		// work.
		if (!file.exists() || !file.isDirectory())
			file.mkdir();
		// The file name is the text after the URL's last slash. Two URLs ending in the same name
		// share one file, and the second is reported as saved without a download.
		String picName=url.substring(url.lastIndexOf("/") + 1);
		final String pathName=file.getAbsolutePath() + File.separator + picName;
		File pic=new File(pathName);
		if (pic==null||!pic.exists()||pathName.length()<=0)
		{
			fh.download(url, pathName, new AjaxCallBack<File>()
			{

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					Toast.makeText(ImageGalleryActivity.this,
							"保存失败，请检查网络是否已连接", Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void onStart()
				{
					super.onStart();

				}

				@Override
				public void onSuccess(File t)
				{
					super.onSuccess(t);
					Toast.makeText(ImageGalleryActivity.this,
							"文件保存成功:" + file.getPath(), Toast.LENGTH_LONG)
							.show();
					scanFile(t.getAbsolutePath());
				}
			});
		}
		else{
			Toast.makeText(ImageGalleryActivity.this,
					"文件保存成功:" + file.getPath(), Toast.LENGTH_LONG)
					.show();
		}
			
	
	}
	

	private void scanFile(String filePath)
	{//刷新媒体库，使下载的图片可以在相册中直接看到
		MediaScannerConnection.scanFile(this, new String[] { filePath }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					public void onScanCompleted(String path, Uri uri) {
						Log.i("TAG", "Finished scanning " + path);
					}
				});
	}



	private void onBack()
	{
		// Only a cancelable gallery sets a result; otherwise the caller gets the default canceled
		// result.
		if (cancleable)
		{
			Intent intent = new Intent();
			intent.putStringArrayListExtra(PARAM, imageUrls);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed()
	{
		onBack();
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
				scroll_layouyt.setToScreen(0);
		}
	};

	private void loadData()
	{
		// imageUrls must be non-null here. Pages are added in list order, so each page's index
		// matches its URL's index.
		for (String url : imageUrls)
		{
			ImageView image = new ImageView(this);
			imageViews.add(image);
			scroll_layouyt.addView(image);
			mFinalBitmap.display(image, url);
		}
	}

}
