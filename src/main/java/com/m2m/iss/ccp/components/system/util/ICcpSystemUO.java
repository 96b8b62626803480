package com.m2m.iss.ccp.components.system.util;

import com.m2m.iss.ccp.components.system.vo.CcpResourceUsageVO;

import java.io.IOException;
import java.text.ParseException;

/**
 * <br/>後端系統資源查詢工具類
 */
public interface ICcpSystemUO
{
    /**
     * 取得本機TCP/IP格式網址
     *
     * @return 本機TCP/IP格式網址
     * @throws ParseException 發生例外時拋出
     */
    public abstract String getLocalHost() throws ParseException;

    /**
     * 取得本機MAC網址
     *
     * @return MAC網址
     * @throws IOException 發生例外時拋出
     */
    public abstract String[] getLocalMacAddress() throws IOException;

    /**
     * 取得磁碟可用容量
     *
     * @param sWindowsVolName 目錄磁碟代號(Windows專用)
     * @return 磁碟可用容量。單位: Megabytes
     * @throws IOException 發生例外時拋出
     */
    public abstract double getFreeDisk(final String sWindowsVolName) throws IOException;
    
    /**
     * 取得後端硬體的資源使用率
     *
     * @param oCpuInfo
     *            儲存資源使用率資訊(單位: %)
     * @throws IOException
     *            執行過程發生例外時拋出
     */
    public abstract void updateResourceUsage(final CcpResourceUsageVO oCpuInfo) throws IOException;
}
