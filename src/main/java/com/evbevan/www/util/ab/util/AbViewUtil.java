package com.evbevan.www.util.ab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.evbevan.www.global.BaseApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视图工具
 */
public class AbViewUtil {

	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	public static int dpToPx(Resources res, int dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()) + 0.5f);
	}

	/** Opens the dialer with the number. */
	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Shows every face key ("[xx]" of BaseApplication's face map) in the text as its image, 18dp
	 * square, keeping the text's own spans. The text stays the same.
	 */
	public static CharSequence convertFaceToSpannableString(Context context, CharSequence text) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		Map<String, Integer> faces = BaseApplication.getInstance().getFaceMap();
		int size = dpToPx(context.getResources(), 18);
		Matcher m = FACE.matcher(sb);
		while (m.find()) {
			Integer res = faces.get(m.group());
			if (res == null) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
			if (bitmap != null) {
				sb.setSpan(new ImageSpan(context, Bitmap.createScaledBitmap(bitmap, size, size, true)),
						m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	/** The same for plain text (e.g. what the user typed). */
	public static CharSequence convertNormalStringToSpannableString(Context context, String text) {
		return convertFaceToSpannableString(context, text);
	}
}
