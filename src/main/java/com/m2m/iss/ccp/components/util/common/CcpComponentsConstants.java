package com.m2m.iss.ccp.components.util.common;

/**
 * <br/>CcpComponentsConstants 
 * 通用常數類別 
 *
 */
public class CcpComponentsConstants {

   
    /** 
     * The Application Server Home.
     */
    public static final String JBOSS_HOME = "JBOSS_HOME";

    /** 
     * The Application Server Home key of the server.
     */
    public static String JBOSS_SERVER_HOME = "JBOSS_SERVER_HOME";
    /** 
     * int size.
     */
    public static final int INT_SIZE = 4;

    /**
     * long size.
     */
    public static final int LONG_SIZE = 8;
    /**
     * VALUE_FF (-1).
     */
    public static final int VALUE_FF = -1;
    /**
     * ffff.
     */
    public static final int SHORT_FF = 0xFFFF;
    /**
     * INT_FF.
     */
    public static final int INT_FF = 0xFFFFFFFF;
    
    /**
     * byte 0xFF.
     */
    public static final byte BYTE_FF = (byte) (0xFF);

   

    /**
     * 禁止實體化，只能使用常數.
     */
    private CcpComponentsConstants() {
        // Nothing to do
    }
}
