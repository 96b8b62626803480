/*
 * Singleton that builds the iss configuration directory by joining the IMIP_HOME environment
 * variable, a slash and a fixed relative folder.
 */
package com.m2m.iss.ccp.common.util.env;

import com.m2m.iss.ccp.common.util.vo.CcpCommonConstants;

/**
 * 备注: 字符环境辅助操作，根路径取自环境变量 IMIP_HOME
 */
public class CcpEnvUO {

    private static final CcpEnvUO instance = new CcpEnvUO();

    private CcpEnvUO() {
    }

    public static CcpEnvUO getInstance() {
        return instance;
    }

    /**
     * 获取iss配置路径: IMIP_HOME + "/farm/imip/iss/conf"
     * 
     * @return String
     */
    public String getIssConfPath() {
        // If IMIP_HOME is unset, getenv returns null and string concatenation yields
        // "null/farm/imip/iss/conf".
        return System.getenv(CcpCommonConstants.IMIP_HOME) + "/" + CcpCommonConstants.IMIP_ISS_CONF;
    }
}
