package com.m2m.iss.ccp.components.system.vo;

/**
 * <br/>作業系統列舉型別
 *
 */
public enum CcpOsEnum
{
    /** Windows類型作業系統 */
    WINDOWS(1),
    /** Linux類型作業系統 */
    LINUX(2),
    /** Unix類型作業系統 */
    UNIX(3),
    /** 不知名作業系統 */
    UNKOWN(-1);

    /** 作業系統類型值 */
    private int iValue;

    /**
     * 列舉型別建構子
     *
     * @param pValue 作業系統類型值
     */
    CcpOsEnum(final int pValue)
    {
        this.iValue = pValue;
    }

    /**
     * 由指定作業系統類型值傳回作業系統列舉型別
     *
     * @param pValue 作業系統類型值
     * @return 指定作業系統類型值所對應的作業系統列舉型別。預設: UNKOWN
     */
    public static CcpOsEnum valueOf(final int pValue)
    {
        // Overloads the generated valueOf(String). This int form never throws, and any value
        // without a match, such as 0, maps to UNKOWN.
        for(CcpOsEnum e : CcpOsEnum.values())
        {
            if(pValue == e.getValue())
            {
                return e;
            }
        }
        return UNKOWN;
    }

    /**
     * 取得列舉值對應的數字
     *
     * @return 作業系統型態對應的整數值
     */
    public int getValue()
    {
        return this.iValue;
    }
}
