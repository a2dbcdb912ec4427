package com.evbevan.www.util.ab.util;

import com.evbevan.www.bean.Img;

import java.util.Collection;
import java.util.Map;

/**
 * 字符串工具
 */
public class AbStrUtil {

	/** null, or only blanks. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True for null, a blank String/CharSequence, an empty Collection or Map, and an Img without
	 * a thumbnail. Any other object is not empty (the text "null" is not empty either).
	 */
	public static boolean isEmply(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return isEmpty(obj.toString());
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof Img) {
			return isEmpty(((Img) obj).getPicThumbnail());
		}
		return false;
	}

	/** 手机号：11 digits starting with 13-19. */
	public static Boolean isMobileNo(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}
}
