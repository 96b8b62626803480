/*
 * Membership periods, each with an int code from 1 to 5, plus UNKOWN at -1.
 */
package com.jalbevik.acs.common.vo.load;

/**会员周期
 * 
 *
 */
public enum AcsMemberPeriodEnum {

	DAY(1),
	WEEK(2),
	MONTH(3),
	QUARTER(4),
	YEAR(5),
	UNKOWN(-1),;
	private int iValue = 1;
	
	private AcsMemberPeriodEnum(int iValue) {
		this.iValue = iValue;
	}
	
	public int getValue() {
		return iValue;
	}
	
	/**
	 * Looks up a constant by its code, and any unmatched code, such as 0 or 6, maps to UNKOWN.
	 */
	public static AcsMemberPeriodEnum valueOf(int iValue) {
		for ( AcsMemberPeriodEnum rt : AcsMemberPeriodEnum.values() ) {
			if ( iValue == rt.getValue() ) {
				return rt;
			}
		}
		return AcsMemberPeriodEnum.UNKOWN;
	}
}
