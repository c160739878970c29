/*
 * Static helpers that turn a second count into a "minutes.seconds" string and a byte count into a
 * size string with a binary unit.
 */
package com.example.jumper_health_international.fetalheart.utils.voice;

import java.text.DecimalFormat;

public class TimeUtils {
	/**
	 * @Title: getMins
	 * @Description: 将时间转换为分钟
	 * @param second
	 * @return String
	 */
	public static String getMins(long second) {
		long m = 0, s = 0;
		// Only counts above 3600 drop whole hours. For example, 3725 leaves rest 125 and gives
		// "2.5", while exactly 3600 falls to the else branch and gives "60.0".
		long rest = second % 3600;
		if (second > 3600) {
			if (rest != 0) {
				if (rest >= 60) {
					m = rest /60;
					s = rest % 60;
					if (s == 0) {
						s = 0;
					}
				} else {
					m = 0;
					s = rest;
				}
			} else {
				m = 0;
				s = 0;
			}
		} else {
			m = second / 60;
			s = second % 60;
			if (s == 0) {
				s = 0;
			}
		}
		return m + "." + s;

	}
	/**
	 * @Title: formatFileSize
	 * @Description: 格式化文件的大小
	 * @param size
	 * @see java.text.DecimalFormat
	 * @return String
	 */
	public static String formatFileSize(long size) {
		String strUnit = "B";
		String strAfterComma = "";
		String strFileSize = "";
		int intDivisor = 1;

		// Picks the largest unit the size reaches, so 1536 stops at K, and float division with two
		// decimals then makes "1.50 K".
		if (size / (1024 * 1024 * 1024) >= 1) {
			strUnit = "G";
			intDivisor = 1024 * 1024 * 1024;
	    } else if (size / (1024 * 1024) >= 1) {
			strUnit = "M";
			intDivisor = 1024 * 1024;
	    } else if (size / 1024 >= 1) {
			strUnit = "K";
			intDivisor = 1024;
	    } else {
			// Below 1024 bytes the raw count is returned with B and trailing spaces, without
			// decimals.
			return size + " " + strUnit + "   ";
		}

		DecimalFormat df = new DecimalFormat("0.00");
		strAfterComma = df.format((float) size / intDivisor);
		strFileSize = strAfterComma + " " + strUnit;
		return strFileSize;
	}
}
