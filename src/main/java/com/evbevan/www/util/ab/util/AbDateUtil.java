package com.evbevan.www.util.ab.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class AbDateUtil {

	/**
	 * Chat-style time of an epoch-millisecond value: "今天 HH:mm", "昨天 HH:mm", "前天 HH:mm",
	 * "M月d日 HH:mm" within this year, else "yyyy-MM-dd HH:mm".
	 */
	public static String getChatTime(long timesamp) {
		Date date = new Date(timesamp);
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return "今天 " + hm;
			} else if (days == 1) {
				return "昨天 " + hm;
			} else if (days == 2) {
				return "前天 " + hm;
			}
			return new SimpleDateFormat("M月d日 HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
