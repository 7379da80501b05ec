/*
 * Formats times for display. Two overloads parse a pattern string as UTC and reformat it in the
 * device's zone. Two build relative labels such as minutes, hours or days ago, and fall back to an
 * absolute pattern for older times. Each call creates its own SimpleDateFormat, and a blank
 * pattern is replaced by a default.
 */
package com.lanlerio.rr.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化工具类
 */
public class DateFormatUtil {

	public static String formatTimeString(String strTime, String srcPatten,
			String dstPatten) {
		if (srcPatten == null || srcPatten.trim().equals("")) {
			srcPatten = "yyyy-MM-dd HH:mm:sss";
		}
		if (dstPatten == null || dstPatten.trim().equals("")) {
			dstPatten = "yy-MM-dd HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(srcPatten,
				Locale.getDefault());
		// The input is read as UTC and written in the default zone, so 10:00 UTC comes out as
		// 18:00 on a device set to UTC+8.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// 构造Date对象
		Date date = null;
		try {
			date = sdf.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure yields an empty string here, while formatTimeDifferential returns
			// the unparsed input instead.
			return "";
		}

		sdf.setTimeZone(TimeZone.getDefault());
		sdf.applyPattern(dstPatten);
		return sdf.format(date);
	}
	
	/**
	 * The epoch millis are formatted directly in the device's default zone, with no UTC step.
	 */
	public static String formatTimeString(long time, String dstPatten) {
		if (dstPatten == null || dstPatten.trim().equals("")) {
			dstPatten = "yy-MM-dd HH:mm";
		}
		
		Date date = new Date(time);
		//上面完成了Date的初始化，下面对Date进行格式化
		SimpleDateFormat sdf = new SimpleDateFormat(dstPatten,
				Locale.getDefault());
		String ret = sdf.format(date);
		return ret;
	}

	public static String formatTimeDifferential(String timeString,String srcFormate,String dstFormate) {
		if (srcFormate == null || srcFormate.trim().equals("")) {
			srcFormate = "yyyy-MM-dd HH:mm:sss";
		}
		if (dstFormate == null || dstFormate.trim().equals("")) {
			dstFormate = "yy-MM-dd HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(srcFormate, Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// 构造Date对象
		Date date = null;
		try {
			date = sdf.parse(timeString);
		} catch (ParseException e) {
			e.printStackTrace();
			return timeString;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Changing the Calendar's zone after setTime keeps the same instant, so getTimeInMillis
		// still equals date's millis.
		c.setTimeZone(TimeZone.getDefault());

		// 当前时间与c时间的秒差
		long dis = (System.currentTimeMillis() - c.getTimeInMillis()) / 1000;
		String ret;
		// 一分钟内
		if (dis < 60) {
			ret = "刚刚";
		}
		// 60分钟内
		else if (dis < 60 * 60) {
			ret = (dis / (60)) + "分钟前";
		}
		// 一天内
		else if (dis < 60 * 60 * 24) {
			ret = (dis / (60 * 60)) + "小时前";
		}
		// 七天内
		else if (dis < 60 * 60 * 24 * 7) {
			ret = (dis / (60 * 60 * 24)) + "天前";
		}
		// 其他
		else {
			SimpleDateFormat formatter;
			formatter = new SimpleDateFormat(dstFormate,Locale.getDefault());
			// Seven days or more: absolute text in the default zone.
			ret = formatter.format(date);
		}
		return ret;
	}

	/**
	 * Unlike the string overload, there is no day bucket: anything a day old or more is printed
	 * absolutely, and the default pattern includes a four-digit year.
	 */
	public static String formatTimeDifferential(long time, String dstFormate) {
		if (dstFormate == null || dstFormate.trim().equals("")) {
			dstFormate = "yyyy-MM-dd HH:mm";
		}
		
		Date date = new Date(time);

		// 当前时间与time的秒差
		long dis = (System.currentTimeMillis() - time) / 1000;
		String ret;
		// 一分钟内
		if (dis < 60) {
			ret = "刚刚";
		}
		// 60分钟内
		else if (dis < 60 * 60) {
			ret = (dis / (60)) + "分钟前";
		}
		// 一天内
		else if (dis < 60 * 60 * 24) {
			ret = (dis / (60 * 60)) + "小时前";
		}
		// 其他
		else {
			SimpleDateFormat sdf = new SimpleDateFormat(dstFormate,
					Locale.getDefault());
			ret = sdf.format(date);
		}
		return ret;
	}
}
