package com.m2m.iss.ccp.common.util.vo;

/**
 * 备注: 国家语种代码
 */
public class CcpLanguageCode {

    /**
     * 备注: 英文
     */
    public static final int EN = 0;

    /**
     * 备注: 简体中文
     */
    public static final int ZH_CN = 33;
}
