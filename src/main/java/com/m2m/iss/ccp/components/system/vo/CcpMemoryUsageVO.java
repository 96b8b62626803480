/*
 * Holds the memory status fields that kernel32 GlobalMemoryStatus fills through JNA into the
 * shared INSTANCE, and computes the share of physical memory in use.
 */
package com.m2m.iss.ccp.components.system.vo;

import com.sun.jna.Structure;

/**
 * <br/>儲存記憶體使用量
 *
 */
public class CcpMemoryUsageVO extends Structure
{
    private CcpMemoryUsageVO() {

    }

    /** 結構長度 */
    public int dwLength;
    /** 記憶體使用百分比，0%到100%，0表示空閒，100表示完全佔用 */
    public int dwMemoryLoad;
    /** 實體記憶體總量 */
    public int dwTotalPhys;
    /** 實體記憶剩餘量 */
    public int dwAvailPhys;
    /** 頁面檔案總量 */
    public int dwTotalPageFile;
    /** 頁面檔案可用量 */
    public int dwAvailPageFile;
    /** 虛擬記憶體總量 */
    public int dwTotalVirtual;
    /** 虛擬記憶剩餘量 */
    public int dwAvailVirtual;

    /** 單例物件 */
    public static final CcpMemoryUsageVO INSTANCE = new CcpMemoryUsageVO();

    /**
     * 取得記憶體使用量(總量 - 可用量)
     *
     * @return 記憶體使用量。單位: 百分比
     */
    public double getMemoryUsage()
    {
        // Casting the difference to double first keeps the multiplication by 100 out of int range;
        // total 8000 and available 2000 give 75.0.
        return (double) (this.dwTotalPhys - this.dwAvailPhys) * 100 /
            (double) this.dwTotalPhys;
    }
}
