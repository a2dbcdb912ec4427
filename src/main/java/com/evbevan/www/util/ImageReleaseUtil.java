package com.evbevan.www.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片资源释放
 */
public class ImageReleaseUtil {

	/**
	 * Detaches the image from the view so it can be collected. The bitmap is not recycled: an
	 * image from resources is shared through the resource cache.
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		imageView.setImageDrawable(null);
	}
}
