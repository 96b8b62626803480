/*
 * Holds CPU timing values as a JNA structure that native updateCpuUsage fills, then turns them
 * into a usage percentage.
 */
package com.m2m.iss.ccp.components.system.vo;

import com.sun.jna.Structure;

/**
 * <br/>儲存CPU參數值
 *
 */
public class CcpCpuUsageVO extends Structure
{
    private CcpCpuUsageVO() {

    }

    /** 系統閒置時間 */
    public double dbIdleTime;
    /** 系統CPU之執行時間 */
    public double dbSystemTime;
    /** 系統所使用的CPU個數 */
    public double numberProcessors;

    /** 單例物件 */
    public static final CcpCpuUsageVO INSTANCE = new CcpCpuUsageVO();

    /**
     * 取得CPU使用量，並將結果存回dbIdleTime
     *
     * @return CPU使用量。單位: 百分比
     */
    public double getCpuUsage()
    {
        // Overwrites dbIdleTime with the result, so values must be refreshed before each call:
        // idle 150, system 200 and 2 processors give 63.0.
        this.dbIdleTime = 100 - this.dbIdleTime / this.dbSystemTime * 100 / this.numberProcessors + 0.5;
        return this.dbIdleTime;
    }
}
