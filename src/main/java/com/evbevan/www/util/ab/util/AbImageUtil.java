package com.evbevan.www.util.ab.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class AbImageUtil {

	/** 应用存储根目录 on external storage. */
	public static final String ZHONG_KAI = Environment.getExternalStorageDirectory().getPath() + File.separator + "evbevan";

	/** Host of the image paths that the server gives without one. */
	public static final String IMG_HOST = "http://img.example";

	/**
	 * Absolute URL of an image path: an http(s) URL stays as it is (so applying this twice is
	 * harmless), a path gets IMG_HOST in front, and null or blank gives "".
	 */
	public static String getImgUrl(String url) {
		if (AbStrUtil.isEmpty(url)) {
			return "";
		}
		url = url.trim();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return IMG_HOST + (url.startsWith("/") ? "" : "/") + url;
	}

	/** Folder for saved pictures (created if missing). */
	public static String downImagePath() {
		File dir = new File(ZHONG_KAI, "image");
		dir.mkdirs();
		return dir.getPath();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Decodes the image at the uri, halved until neither side exceeds 1280 px; null when it is
	 * not an image.
	 */
	public static Bitmap revitionUriSize(Uri uri, Context context) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sample = 1;
		while (options.outWidth / sample > 1280 || options.outHeight / sample > 1280) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
