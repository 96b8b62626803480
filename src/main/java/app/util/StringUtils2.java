/*
 * Singleton string helpers: a display-width estimate, a blank test and a digit-only test.
 */
package app.util;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 *
 */
public class StringUtils2 {
	
	private static StringUtils2 instance = new StringUtils2();
	
	private StringUtils2() {
	}

	public static StringUtils2 getInstance() {
		return instance;
	}

	/**
	 * 按照显示宽度计算
	 * 
	 * @param value
	 * @return int[0] 字符的数量, int[1] 中文字的数量
	 */
	private int[] countByWidth(String value) {
		int[] result = new int[2];
		for(int i = 0; i < value.length(); i++) {
			int ch = value.charAt(i);
			// Any char above 255 counts as wide and the rest as narrow, so a surrogate pair counts
			// as two wide chars.
			if(ch > 255) {
				result[1] += 1;
			} else {
				result[0] += 1;
			}
		}
		return result;
	}

	/**
	 * 获取显示长度
	 */
	public float getDisplayWidth(String value) {
		int[] result = countByWidth(value);
		// Narrow chars weigh 0.6 and wide ones 1, so ab中 gives 2*0.6 + 1 = 2.2.
		return result[0] * 3 / 5f + result[1];
	}

	/**
	 * 是否空字符串
	 */
	public boolean isBlank(String str) {
		if(str == null) {
			return true;
		}
		// trim strips all characters up to space, so a string of tabs and newlines counts as
		// blank.
		if(str.trim().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否数字串
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {
		if(str == null) {
			return false;
		}
		// The star also matches the empty string, so "" counts as numeric. Only ASCII 0-9 qualify,
		// with no sign or decimal point.
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}

}
