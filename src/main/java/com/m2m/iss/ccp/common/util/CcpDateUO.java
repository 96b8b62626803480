package com.m2m.iss.ccp.common.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * Extends DateUtils so its static helpers are reachable through this class.
 */
public class CcpDateUO extends DateUtils {
	
	private static CcpDateUO instance = new CcpDateUO();
	
	private CcpDateUO() {
		super();
	}
	
	// ////////////////////////////////////
	/**
	 * get instance
	 * 
	 * @param None
	 * @return instance CcpDateUO
	 * */
	// ////////////////////////////////////
	public static CcpDateUO getInstance() {
		return instance;
	}
	
	// ////////////////////////////////////
	/**
	 * convert timestamp to string
	 * 
	 * @param timestamp Timestamp
	 * @return String
	 * */
	// ////////////////////////////////////
	public String convert(Timestamp timestamp) {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe and this
		// instance is shared.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(timestamp);
	}
	
	// ////////////////////////////////////
	/**
	 * convert string (yyyy-MM-dd HH:mm:ss) to timestamp
	 * 
	 * @param timestamp String
	 * @return Timestamp
	 * */
	// ////////////////////////////////////
	public Timestamp convert(String timestamp) {
		// Expects yyyy-[m]m-[d]d hh:mm:ss[.f...]. Other text throws IllegalArgumentException.
		return Timestamp.valueOf(timestamp);
	}	
	
	// ////////////////////////////////////
	/**
	 * format date to a pre-defined pattern
	 * 
	 * @param date Date
	 * @param pattern String
	 * @return String
	 * */
	// ////////////////////////////////////
	public String format(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}
	
}
