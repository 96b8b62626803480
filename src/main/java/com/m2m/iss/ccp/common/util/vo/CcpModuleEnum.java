package com.m2m.iss.ccp.common.util.vo;

/**
 * 备注: iss-ccp模块标识
 */
public enum CcpModuleEnum {

    CCP(0),

    CCF(1),

    DCF(2),

    FCF(3),

    PCF(4),

    VCF(5),

    CMF(6),

    DMF(7),

    UCF(8),

    /**
     * 备注: 未知模块标识
     */
    UNKNOWN(-1);

    /**
     * 备注: 模块标识值
     */
    private int iValue;

    private CcpModuleEnum(int iValue) {
        this.iValue = iValue;
    }

    /**
     * 按指定模块标识值获得模块类型, 非法值获得UNKNOWN<br>
     *
     * @param v
     *            模块标识值
     * @return 有效则为相应枚举, 否则为UNKNOWN
     */
    public static CcpModuleEnum valueOf(int v) {
        for (CcpModuleEnum e : CcpModuleEnum.values()) {
            if (v == e.getValue()) {
                return e;
            }
        }
        return UNKNOWN;
    }

    /**
     * @return 获取属性: iValue
     */
    public int getValue() {
        return iValue;
    }
}
