package com.m2m.iss.ccp.components.system.vo;

import java.io.Serializable;

/**
 * <br/>儲存後端機器的資源使用率
 *
 */
public class CcpResourceUsageVO implements Serializable
{
    /**
     * 序列化UID
     */
    private static final long serialVersionUID = -3631808796251198141L;

    /** 後端機器的CPU使用率 */
    private double cpuUsage = 0.0;
    /** 後端機器的記憶體使用率 */
    private double memUsage = 0.0;
    /** 後端機器的磁碟使用率 */
    private double diskUsage =0.0;

    /** 單例物件 */
    public static final CcpResourceUsageVO INSTANCE = new CcpResourceUsageVO();

    /**
     * 單例模式建構子
     */
    private CcpResourceUsageVO()
    {
        //Nothing to do
    }

    /**
     * 取得CPU使用率
     *
     * @return CPU使用率。單位: %
     */
    public double getCpuUsage()
    {
        // All three values start at 0.0, so a zero here can also mean the value was never set.
        return cpuUsage;
    }

    /**
     * 取得磁碟使用率
     *
     * @return 磁碟使用率。單位: %
     */
    public double getDiskUsage()
    {
        return diskUsage;
    }

    /**
     * 取得記憶體使用率
     *
     * @return 記憶體使用率。單位: %
     */
    public double getMemUsage()
    {
        return memUsage;
    }

    /**
     * 設置CPU使用率
     *
     * @param cpuUsage CPU使用率。單位: %
     */
    public void setCpuUsage(double cpuUsage)
    {
        // Setters store any value unchecked, so nothing limits the percentages to 0 to 100.
        this.cpuUsage = cpuUsage;
    }

    /**
     * 設置磁碟使用率
     *
     * @param diskUsage 磁碟使用率。單位: %
     */
    public void setDiskUsage(double diskUsage)
    {
        this.diskUsage = diskUsage;
    }

    /**
     * 設置記憶體使用率
     *
     * @param memUsage 記憶體使用率。單位: %
     */
    public void setMemUsage(double memUsage)
    {
        this.memUsage = memUsage;
    }
    
}
