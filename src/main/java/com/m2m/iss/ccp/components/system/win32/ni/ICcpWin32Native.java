package com.m2m.iss.ccp.components.system.win32.ni;

import com.m2m.iss.ccp.components.system.vo.CcpCpuUsageVO;
import com.m2m.iss.ccp.components.system.vo.CcpGlobleDiskUsageVO;
import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * <br/>封裝Win32 sysjavainterface.dll動態連接函數庫函數
 *
 */
public interface ICcpWin32Native extends Library
{
    /** 系統原生函數庫名稱 */
    public static final String SYSTEM_NATIVE_LIBRARY = "sysjavainterface";

    /**
     * Native Interface Library
     */
    ICcpWin32Native INSTANCE = Native.loadLibrary(
            SYSTEM_NATIVE_LIBRARY, ICcpWin32Native.class);

    /**
     * 更新CPU使用資訊
     *
     * @param wo CPU使用資訊
     * @return 原生函數的回傳值
     */
    int updateCpuUsage(CcpCpuUsageVO wo);

    /**
     * 更新磁碟使用資訊
     *
     * @param wo
     *            磁碟使用資訊
     */
    void updateDiskUsage(CcpGlobleDiskUsageVO wo);
}
