package com.m2m.iss.ccp.common.util.env;

import com.m2m.iss.ccp.common.util.vo.CcpModuleEnum;

import java.util.Date;

/**
 * 备注: 字符环境辅助操作接口
 */
public interface ICcpEnvUO {

    /**
     * 在指定的date对象上添加指定的天数操作
     * 
     * @param date
     *            指定的date对象
     * @param day
     *            指定的天数
     * @return java.util.Date
     */
    public Date addDate(Date date, long day);

    /**
     * 获取系统当前毫秒数
     * 
     * @return long
     */
    public long currentTimeMillis();

    /**
     * 获取当前系统时间
     *
     * @return Date
     */
    public Date getCurrentDate();

    /**
     * 获取EHOME_HOME路径
     *
     * @return String
     */
    public String getEhomeHome();

    /**
     * 获取imip根路径
     * 
     * @return String
     */
    public String getImipRootPath();

    /**
     * 获取ips配置路径
     * 
     * @return String
     */
    public String getIpsConfPath();

    /**
     * 获取iss配置路径
     * 
     * @return String
     */
    public String getIssConfPath();

    /**
     * 获取iss-ccp各模块指定配置文件(全路径)
     * 
     * @param m
     *            指定的iss-ccp模块
     * @param fileName
     *            指定的文件名称
     * @return java.lang.String
     */
    public String getIssModuleConfFilePath(CcpModuleEnum m, String fileName);

    /**
     * 按指定模块枚举值获取各模块配置路径
     * 
     * @param m
     *            指定模块
     * @return String
     */
    public String getIssModuleConfPath(CcpModuleEnum m);

    /**
     * 获取its配置路径
     * 
     * @return String
     */
    public String getItsConfPath();

    /**
     * 获取JBossHome
     *
     * @return String
     */
    public String getJbossHome();

    /**
     * 获取系统时间Long值,格式: yyyyMMddHHmmss0
     * 
     * @return java.lang.Long
     */
    public Long getSystemTimeLongValue();
}
