package ocrreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.oxford.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Takes a picture with the camera app and reads the QR code in it. The text goes back to the
 * caller as the "result" extra with RESULT_OK; without a code the user can take another picture
 * or go back.
 */
public class DetectMainActivity extends Activity {

	public static final int REQUEST_CODE = 2222;
	private static final int REQUEST_CAPTURE = 1;

	/** ctx must be an Activity: it receives the result in onActivityResult. */
	public static void launche(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, DetectMainActivity.class);
		((Activity) ctx).startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect);
		findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		if (savedInstanceState == null) {
			takePicture();
		}
	}

	public void back(View v) {
		finish();
	}

	private void takePicture() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
		} catch (ActivityNotFoundException | SecurityException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null
				|| data.getExtras() == null) {
			return;
		}
		// Without EXTRA_OUTPUT the camera app returns the picture as a small bitmap in "data".
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		String text = bitmap == null ? null : decodeQRCode(bitmap);
		if (text == null) {
			Toast.makeText(this, "没有识别到二维码，请重新拍照", Toast.LENGTH_LONG).show();
			return;
		}
		Intent result = new Intent();
		result.putExtra("result", text);
		setResult(RESULT_OK, result);
		finish();
	}

	/** The text of the QR code in the bitmap, or null when there is none. */
	private static String decodeQRCode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
