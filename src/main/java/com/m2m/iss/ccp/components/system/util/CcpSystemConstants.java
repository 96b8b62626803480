package com.m2m.iss.ccp.components.system.util;

/**
 * The constants of system module.
 * 
 */
public class CcpSystemConstants {

    /**
     * Constant <code>DOMAIN_NA_NAME="n.a."</code>.
     */
    public static final String DOMAIN_NA_NAME = "n.a.";

    /**
     * Constant <code>FIFTEEN_ZERO="000000000000000"</code>.
     */
    public static final String FIFTEEN_ZERO = "000000000000000";

    /**
     * Constant <code>LOCALHOST="localhost"</code>.
     */
    public static final String LOCALHOST = "localhost";

    /**
     * Constant <code>WHITE_SPACE=" "</code>.
     */
    public static final String WHITE_SPACE = " ";

    /**
     * Read once when the class loads. On Windows it is the two characters "\r\n".
     */
    public static final String CHANGE_LINE = System.getProperty("line.separator");

    // I.3. private constructor, because it is not static final class.
    private CcpSystemConstants() {

    }
}
