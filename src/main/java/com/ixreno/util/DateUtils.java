package com.ixreno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	public static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 无法解析时返回null */
	public static Date parse(String pattern, String s) {
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/** date加上minute分钟 */
	public static Date minuteDate(Date date, int minute) {
		return new Date(date.getTime() + minute * 60000L);
	}

	/** d1是否晚于d2 */
	public static boolean isDateDiff(Date d1, Date d2) {
		return d1.getTime() > d2.getTime();
	}

	/** 按pattern解析后,s1是否晚于s2 */
	public static boolean isDateDiff(String pattern, String s1, String s2) {
		return isDateDiff(parse(pattern, s1), parse(pattern, s2));
	}
}
