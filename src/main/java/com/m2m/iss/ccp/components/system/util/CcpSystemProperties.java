package com.m2m.iss.ccp.components.system.util;

import com.m2m.iss.ccp.components.system.vo.CcpOsEnum;

/**
 * System properties.
 * 
 */
public class CcpSystemProperties {

    // prevent from utility class from initialization
    private CcpSystemProperties() {

    }

    private static final String LINE_SPARATOR_PROPERTY = "line.separator";

    private static final String OS_LINUX_PREFIX = "Linux";

    private static final String OS_NAME_PROPERTY = "os.name";

    /**
     * Only os.name values starting with "SunOS" map to UNIX. Other Unix systems fall to UNKOWN.
     */
    private static final String OS_UNIX_PREFIX = "SunOS";

    private static final String OS_WINDOWS_PREFIX = "Windows";

    /**
     * Constant <code>OS_NAME</code>.
     */
    public static final String OS_NAME = System.getProperty(OS_NAME_PROPERTY);

    // for C language source, such functions as fgets() will correctly recognize
    // that an end of line occurs only when the associated system's line
    // separator sequence is encountered.
    /**
     * Constant <code>LINE_SPARATOR</code>.
     */
    public static final String LINE_SPARATOR = System.getProperty(LINE_SPARATOR_PROPERTY);

    // I. Util methods

    /**
     * Gets associate {@link CcpOsEnum} instance by current operation system.
     * Currently, it supports three kinds of operation systems, Windows, Linux
     * and SunOS.
     * 
     * @return {@link CcpOsEnum} instance
     * @see System#getProperty(String)
     */
    public static CcpOsEnum getOSType() {
        // Prefixes are tested in order and case-sensitively against os.name as read at class load.
        if (OS_NAME.startsWith(OS_WINDOWS_PREFIX)) {
            return CcpOsEnum.WINDOWS;
        }
        else if (OS_NAME.startsWith(OS_LINUX_PREFIX)) {
            return CcpOsEnum.LINUX;
        }
        else if (OS_NAME.startsWith(OS_UNIX_PREFIX)) {
            return CcpOsEnum.UNIX;
        }
        else {
            return CcpOsEnum.UNKOWN;
        }
    }
}
