/*
 * Holds total and free disk space as a JNA structure that native updateDiskUsage fills, and
 * reports used space as a percentage.
 */
package com.m2m.iss.ccp.components.system.vo;

import com.sun.jna.Structure;

/**
 * 磁碟使用資訊
 *
 */
public class CcpGlobleDiskUsageVO extends Structure
{
    /** 單例物件 */
    public static final CcpGlobleDiskUsageVO INSTANCE = new CcpGlobleDiskUsageVO();

    /** 磁碟總空間 */
    public double totalSpace;
    /** 磁碟可使用空間 */
    public double freeSpace;

    private CcpGlobleDiskUsageVO() {

    }

    /**
     * 取得磁碟使用量(已使用空間/總空間)
     *
     * @return 磁碟使用量。單位: 百分比
     */
    public double getDiskUsage()
    {
        // Total 500 and free 125 give 375 * 100 / 500 = 75.0.
        return (this.totalSpace - this.freeSpace) * 100 / this.totalSpace;
    }
}
