package com.jalbevik.acs.common.vo.load;

/**
 * Each scene has a fixed int value used to convert to and from numbers.
 */
public enum AcsSceneEnum {
	
	/**
	 * 注册用户
	 */
	REGISTER_USER(1),
	
	/**
	 * 重置密码
	 */
	RESET_PASSWORD(2),
	
	/**
	 * 重置手机号
	 */
	RESET_PHONE(3),
	
	/**
	 * 未知
	 */
	UNKOWN(-1);
	
	/** 值。 */
	private int iValue = -1;

	/**
	 * 构造函数。
	 * 
	 * @param iValue
	 * 				值。
	 */
	private AcsSceneEnum(int iValue) {
		this.iValue = iValue;
	}

	/**
	 * 转换枚举值。
	 * @param iValue
	 * 				值。
	 * @return
	 * 				枚举值。
	 */
	public static AcsSceneEnum valueOf(int iValue) {
		// A linear scan over all constants. Any value without a match maps to UNKOWN, and so does
		// -1.
		AcsSceneEnum[] enumFds = AcsSceneEnum.values();
		for (AcsSceneEnum e : enumFds) {
			if (iValue == e.getValue()) {
				return e;
			}
		}
		
		return UNKOWN;
	}

	/**
	 * 获得值。
	 * 
	 * @return iValue。
	 * 				值。
	 */
	public int getValue() {
		return iValue;
	}
}
