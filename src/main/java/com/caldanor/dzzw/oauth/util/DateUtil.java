/*
 * Formats the current time by a SimpleDateFormat pattern; LDAP_DATE_FORMAT gives fourteen digits,
 * year through second.
 */
package com.caldanor.dzzw.oauth.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static final String LDAP_DATE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * 按格式返回当前时间
	 */
	public static String getCurrentStringDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
