/*
 * Splits the moment captured when the object is created into day, month and year, each call
 * building a default Calendar in the default time zone.
 */
package app.floorplan;

import java.util.Calendar;
import java.util.Date;

public class DateParts {
	private Date date = new Date(System.currentTimeMillis());

	public int getDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 
	 * @return value between 1 and 12.
	 */
	public int getMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.MONTH counts from 0, so January reads 0 and is returned as 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}
}
