/*
 * Callback that receives a processed image as both a file and a bitmap.
 */
package com.evbevan.www.util;

import android.graphics.Bitmap;

import java.io.File;

/** 
 * <p>Description: CropImageUtil回调使用</p> 
 */
public interface CropImageUtilInterface {
	public void imageResultCallBack(File file, Bitmap bitmap);
}
