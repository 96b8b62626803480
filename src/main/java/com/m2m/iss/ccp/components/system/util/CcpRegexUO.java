package com.m2m.iss.ccp.components.system.util;

import java.util.regex.Pattern;

/**
 * 备注: 正则表达式辅助操作
 */
public class CcpRegexUO {

    /**
     * 整串匹配; 任一参数为null时不匹配
     * 
     * @param regex
     *            正则表达式
     * @param input
     *            待匹配的字符串
     * @return boolean
     */
    public static boolean matchRegex(String regex, String input) {
        if (regex == null || input == null) {
            return false;
        }
        return Pattern.matches(regex, input);
    }
}
