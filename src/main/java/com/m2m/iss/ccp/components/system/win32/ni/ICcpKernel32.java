package com.m2m.iss.ccp.components.system.win32.ni;

import com.m2m.iss.ccp.components.system.vo.CcpMemoryUsageVO;
import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

/**
 * <br/>封裝Win32 Kernel32.dll動態連接內函數庫函數
 *
 */
public interface ICcpKernel32 extends StdCallLibrary
{
    /**
     * Native Interface Library
     */
    ICcpKernel32 INSTANCE = Native.loadLibrary("kernel32", ICcpKernel32.class);

    /**
     * <br/>取得記憶體資訊
     *
     * @param pwoMemUseInfo 儲存記憶體資訊
     */
    void GlobalMemoryStatus(CcpMemoryUsageVO pwoMemUseInfo);
}
