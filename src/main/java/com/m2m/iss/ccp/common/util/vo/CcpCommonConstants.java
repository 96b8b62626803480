/*
 * Holds shared constants: separators, configuration and license file names, folder paths, time and
 * flux units, and default values. CcpEnvUO reads IMIP_HOME and IMIP_ISS_CONF from here to build a
 * path. Nothing here is computed at run time except the constant arithmetic in a few unit values,
 * and the class cannot be instantiated.
 */
package com.m2m.iss.ccp.common.util.vo;

/**
 * 工具类常量定义（字符标识，文件路径等）
 */

public class CcpCommonConstants {

    /**
     * These int constants are named after the values they hold.
     */
    public static final int INT_TWENTY = 20;

    public static final int INT_23 = 23;
    
    public static final int INT_59 = 59;
    
    public static final int INT_ZERO = 0;

    public static final String COLON = ":"; 
    
    public static final String SEMICOLON = ";";

    public static final String CHARACTER_SPACE = " ";

    public static final String CHARACTER_ZERO = "0";

    public static final String CHARACTER_SHARP = "#";

   
    /**
     * 备注: 转义反斜杠
     */
    public static final String CHARACTER_SLASH = "\\";
    /**
     * Holds a forward slash, the separator CcpEnvUO writes between IMIP_HOME and the relative
     * configuration folders.
     */
    public static final String CHARACTER_BACKSLASH = "/";
    public static final String UNDERLINE = "_";

    public static final String CHILD_ACCOUNT_MARK_KEY = "ChildAccountMarkKey";

    /**
     * Default name and id, defined next to each other.
     */
    public static final String STRINT_DEFAULTNAME = "default1" ;

    public static final int INT_DEFAULTID = 99 ;
    
    public static final String CCP_SERVICE_CLUSTER = "ccp_service_cluster.conf";
    public static final String CCP_SERVICE_SPECIAL = "ccp_service_special.conf";
    
    public static final String MBEAN_CONF_NOTIRY = "iss-ccp-mbean-notify.conf";
    public static final String MBEAN_CONF_INIT = "iss-ccp-mbean-init.conf";
    public static final String MBEAN_CONF_SINGLE = "iss-ccp-mbean-single.conf";
    public static final String TIMER_CONF_DELAY = "iss-ccp-start-timer-delay.conf";
    public static final String EMPTY_STRING = "";
    public static final String STAR = "*";
    /**
     * Fifteen nines, the largest 15-digit value. That is one digit more than the 14 characters of
     * DATETIME_PATTERN.
     */
    public static final Long MAX_DATE = 999999999999999L;
   
    /**
     * 1024 * 1024 = 1,048,576 KB in one GB. FLUX_MB is 1024 KB, so flux values using these are
     * counted in KB.
     */
    public static final int FLUX_GB = 1024 * 1024; // KB表示1GB的流量
    public static final int FLUX_MB = 1024; // KB表示1MB的流量
     
    // 切分符号
    public static final String CHARACTER_COMMA = ","; // 逗号

    // 数据库配置文件
    public static final String DB_CONFIG_FILE_PRIFIX = "imip-iss-";
    public static final String DB_CONFIG_FILE_SUFFIX = "-hibernate.cfg.xml";
    
    // 控制连接数据库配置文件
    public static final String DB_CONF = "iss-ccp-db.conf";

    // 集群配置文件
    public static final String CLSUTER_CONF = "iss-cluster.conf";
    // JCA配置文件
    public static final String RA_CONF = "iss-ccp-jca.conf";

    // 环境变量与配置路径相关
    public static final String IMIP_HOME = "IMIP_HOME";
    /**
     * These relative paths have no leading slash, so a caller must add the "/" between them and
     * IMIP_HOME, as getIssConfPath does.
     */
    public static final String IMIP_ITS_CONF = "farm/imip/its/conf";
    public static final String IMIP_IPS_CONF = "farm/imip/ips/conf";
    public static final String IMIP_ISS_CONF = "farm/imip/iss/conf";
    public static final String IMIP_ISS_DBBACKUP = "dbbackup";

    public static final String EHOME_HOME = "EHOME_HOME";



    public static final String JAR_SUFFIX = ".jar";

    // 分割符
    public static final String VERTICAL_SLASH = "|";
    public static final String LEFT_BRACKET = "(";
    public static final String RIGHT_BRACKET = ")";
    public static final String EQUAL = "=";
    public static final String DATETIME_PATTERN = "yyyyMMddHHmmss"; // 时间类型
    public static final String DATETIME_PATTERN_CN = "yyyy-MM-dd HH:mm:ss"; // 中文时间类型
    /**
     * Fifteen zeros, the same width as MAX_DATE.
     */
    public static final String FIFTEEN_ZERO = "000000000000000";

    // -- 以下定义值的常量 --

    public static final int DEFAULT_QUOTA_VALUE_OFF = -1;

    /**
     * -1 is the marker for an invalid int, the same value as DEFAULT_QUOTA_VALUE_OFF.
     */
    public static final int INVALID_INT = -1;
    /**
     * Milliseconds per day: 24 * 60 * 60 * 1000 = 86,400,000. This is evaluated in int arithmetic,
     * which fits below Integer.MAX_VALUE, then widened to long.
     */
    public static final long TIME_DAY = 24 * 60 * 60 * 1000;
    /**
     * TIME_HOUR (3600) and TIME_MINUTE (60) count seconds, unlike TIME_DAY, which counts
     * milliseconds.
     */
    public static final int TIME_HOUR = 60 * 60;
    public static final int TIME_MINUTE = 60;
    public static final int DEFAULT_DYN_QUOTA = -10000;

    public static final int DEFAULT_SMTP_PORT = 25; // 默认SMTP端口

    // -- 以下定义固定值的常量 --
    public static final String NULL = "NULL"; // 使用NULL标识字段为空，仅大写体有效
    public static final String NO_ITEM = "NO_ITEM";
    public static final String HYPHEN = "-";
    public static final String POINT = ".";
    
    public static final String PLATFORM_NAME = "PLATFORM"; //系统大平台名称
    public static final String LOCAL_ADDRESS = "127.0.0.1"; // 本地回路地址

    public static final String SMS_FOLDER = "sms/"; // 短信文件夹路径
    public static final String SMS_MSSS_CONFIG = "iss-ccp-components-sms.conf"; // 短信组件配置文件
    public static final String SMS_CONFIG = "app.xml"; // 短信配置文件

    /**
     * The folder constants end with "/", so a file name can be appended directly. For example,
     * LICENSE_FOLDER + LICENSE gives "license/licensefile/license.lc".
     */
    public static final String LICENSE_FOLDER = "license/licensefile/"; // license文件夹路径
    public static final String LICENSE = "license.lc"; // license文件
    public static final String PUBLIC_KEY = "publicKey.cer"; // 公钥文件
    public static final String VERIFY_KEY = "verify.dat";
    // license配置文件
    public static final String LICENSE_CONF = "iss-ccp-common-util-license.conf";

    public static final String LICENSE_CONF_FOLDER = "license/config/"; // license配置路径
    public static final String VERIFY_FOLDER = "license/verify/"; // verify路径
    public static final String PUBLIC_KEY_FOLDER = "license/publickey/"; // publickey路径

    /**
     * Default IP address and mask strings, defined as a pair.
     */
    public static final String DEFAULT_IP = "0.0.0.0";
    public static final String DEFAULT_IP_MASK = "255.255.255.255";

    public static final int DEFAULT_BANDWIDTH = 10000;

    public static final String ENUM_ERROR_DESC = "No enum const";


    /**
     * A private constructor means no instance can be created. The class only serves its static
     * fields.
     */
    private CcpCommonConstants() {
        super();
    }


}
