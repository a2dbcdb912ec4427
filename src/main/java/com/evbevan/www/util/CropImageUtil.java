package com.evbevan.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照/相册选图并裁剪
 * Request codes: 5001 camera, 5002 album, 5003 crop. imageUpload handles only these three and
 * ignores every other request, so it may be given all activity results.
 */
public class CropImageUtil {

	private static final int CAMERA = 5001;
	private static final int ALBUM = 5002;
	private static final int CROP = 5003;

	/**
	 * Where the camera writes the photo taken by openCameraImage.
	 */
	public static Uri imageUriFromCamera;
	/**
	 * Where the cropper writes the image cut by cropImage.
	 */
	public static Uri cropImageUri;

	/**
	 * 拍照 (result 5001)
	 */
	public static void openCameraImage(Activity activity, String name) {
		imageUriFromCamera = Uri.fromFile(creatFile(activity, "camera_" + name));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, CAMERA);
	}

	/**
	 * 从相册选择 (result 5002, the image in data.getData())
	 */
	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, ALBUM);
	}

	/**
	 * 裁剪 uri, a square of 400x400 written to cropImageUri (result 5003)
	 */
	public static void cropImage(Activity activity, Uri uri, String name) {
		cropImageUri = Uri.fromFile(creatFile(activity, "crop_" + name));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, CROP);
	}

	/**
	 * The file name in the app's (external) cache directory.
	 */
	public static File creatFile(Context context, String name) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * Drives pick → crop → result: 5001 and 5002 start the crop, 5003 saves the cropped image as
	 * fileName (PNG when the name ends in .png, else JPEG) and hands the file and bitmap to
	 * callBack. Cancelled results and other request codes do nothing.
	 */
	public static void imageUpload(Activity activity, int requestCode, int resultCode,
			String fileName, Intent data, CropImageUtilInterface callBack) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA:
			if (imageUriFromCamera != null) {
				cropImage(activity, imageUriFromCamera, fileName);
			}
			break;
		case ALBUM:
			if (data != null && data.getData() != null) {
				cropImage(activity, data.getData(), fileName);
			}
			break;
		case CROP:
			if (cropImageUri == null) {
				break;
			}
			Bitmap bitmap = decode(activity, cropImageUri);
			if (bitmap == null) {
				break;
			}
			File file = creatFile(activity, fileName);
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			callBack.imageResultCallBack(file, bitmap);
			break;
		default:
			break;
		}
	}

	private static Bitmap decode(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
}
