/*
 * Lists the application's error outcomes, each pairing a numeric code with a message for the user.
 * AcsException carries one of these constants as its error, and fromCode maps a received integer
 * back to its constant. Codes group by leading hex digit: 0x1xxx for account, verification,
 * network and membership failures, 0x2xxx for placement, wall-size and loading rules, and 0x999x
 * for storage permission and log configuration.
 */
package app.error;

public enum ErrorCode {
    /**
     * Zero marks success; it is an ordinary constant, so fromCode(0) returns it like any other.
     */
    ERROR_SUCCESS(0,"操作成功."),//成功
    ERROR_ACS_INTERNAL(0x1001,"操作失败."),//系统内部错误
    ERROR_ACS_VERSION_UNDER_FIVE(0x1002,"系统版本低于5.0，请升级."),
    ERROR_ACS_NETWORE_CONNECT_FIAL(0x1004,"网络连接失败."),//网络没有连接
    ERROR_ACS_CAMERA_CONNECT_FIAL(0x1005,"打开权限:桌面-设置-应用管理-家炫-权限-相机"),//获取相机失败
    ERROR_ACS_USER_NOT_LOGIN(0x1007,"用户未登录，请登录."),//用户未登录
    ERROR_ACS_USER_LOGIN_FAIL(0x1008,"用户登录失败."),//用户登录失败
    ERROR_ACS_USER_NAME_CANNOT_EMPTY(0x1009,"用户名不能为空."),
    ERROR_ACS_USER_PASSWD_CANNOT_EMPTY(0x100A,"密码不能为空."),//密码为空
    ERROR_ACS_USER_VERIFICATION_CANNOT_EMPTY(0x100B,"验证码不能为空."),//验证码为空
    ERROR_ACS_VERIFIED_TIMES_EXCEED_MAX(0x100C,"验证码已超出发送次数."),//验证码超出发送次数
    ERROR_ACS_VERIFIED_CODE_NOT_EXIST(0x100D,"验证码错误."),//验证码错误
    ERROR_ACS_USER_IS_BLACK_LIST(0x100E,"已被加入黑名单."),
    ERROR_ACS_PASSWORD_LENGTH_LESS_6(0x100F,"密码长度小于6."),

    ERROR_ACS_VERIFIED_SENT_ALREADY(0x10A0,"验证码已发送过,请15分钟后再试."),//验证码已发送过
    ERROR_ACS_USER_REGISTER_FAIL(0x10A1,"用户注册失败."),//用户注册失败
    ERROR_ACS_VERIFIED_CODE_SEND_FAIL(0x10A2,"验证码发送失败."),
    ERROR_ACS_USER_NAME_ALREADY_EXIST(0x10A3,"用户名已经存在."),
    ERROR_ACS_USER_NOT_EXIST(0x10A4,"用户名不存在."),
    ERROR_ACS_PASSWORD_NOT_EXIST(0x10A5,"密码有误."),

    /**
     * The 0x102x entries cover channel, membership period and payment states.
     */
    ERROR_ACS_CHANNEL_DISABLE(0x1027, "Channel未使能."),
    ERROR_ACS_MEMBER_NOT_IN_PERIOD(0x1029, "会员不在使用限期内."),
    ERROR_ACS_MEMBER_PAY_FAIL(0x102A, "支付失败."),
    ERROR_ACS_USER_LOGIN_MEIDI_FAIL(0x102B,"用户登录美的商场失败."),

    /**
     * The ONLY entries reject every surface but the named one, while 0x200B to 0x200D each reject
     * one named surface.
     */
    ERROR_ACS_INSTALL_TO_FLOOR_ONLY(0x2001,"只能安放在地面上."),//只能安放在地面
    ERROR_ACS_INSTALL_TO_WALL_IN_ROOM_ONLY(0x2002,"只能安装在房间内的墙上."),//只能安放在墙上
    ERROR_ACS_INSTALL_TO_CEILING_ONLY(0x2003,"只能安装在天花板上."),//只能安放在天花板上
    ERROR_ACS_WEALTHBOX_IS_FULL(0x2004,"百宝箱已满."),//百宝箱已满
    ERROR_ACS_HOUSE_SAVED_NOT_EXIST(0x2005,"可保存的房间不存在."), //可保存的房间不存在
    ERROR_ACS_HOUSE_DETAIL_NOT_EXIST(0x2006,"可展示的房间不存在."),
    ERROR_ACS_3D_LOAD_ERROR(0x2007,"3D模型加载失败."),
    ERROR_ACS_LOADING(0x2008,"正在加载,请稍候操作."),
    ERROR_ACS_HTML_IS_INVALID(0x2009, "无效链接."),

    ERROR_ACS_TIME_OUT(0x200A,"等待超时."),
    ERROR_ACS_CANNOT_INSTALL_TO_FLOOR(0x200B,"不能安装在地上."),//不能安放在地面
    ERROR_ACS_CANNOT_INSTALL_TO_WALL(0x200C,"不能安装在墙上."),//不能安放在墙
    ERROR_ACS_CANNOT_INSTALL_TO_CEILING(0x200D,"不能安装在天花板上."),//不能安放在天花板上
    ERROR_ACS_WALL_CANNOT_CROSSED(0x200E,"墙体不能相交."),//墙体不能相交
    ERROR_ACS_NODE_IS_EXIST(0x200F,"节点已存在."),//节点已存在
    ERROR_ACS_OBJECT_POSITION_EXCEED_CEILING(0x2010,"对象的位置不能高于天花板."),//对象安装的位置超过天花板的位置
    ERROR_ACS_WALL_OUT_WIDTH_IS_NOT_EMPITY(0x2011,"外墙厚度不能为空."),//墙的外层厚度不能为空
    ERROR_ACS_WALL_IN_WIDTH_IS_NOT_EMPITY(0x2012,"内墙厚度不能为空."),//墙的内层的厚度不能为空
    ERROR_ACS_WALL_HEIGHT_WIDTH_IS_NOT_EMPITY(0x2013,"墙高度不能为空."),//墙的高度也不能为空
    ERROR_ACS_WALL_OUT_LITTLER_THAN_WALL_IN(0x2014,"外墙厚度不能小于内墙."), //外层厚度不能小于内层厚度
    ERROR_ACS_SCREEN_CAPTURE(0x2015,"截屏失败."),
    ERROR_ACS_INSTALL_TO_BAY_BACK_ONLY(0x2016,"只能安装飘窗背面."),//不能安装在底拖飘窗的侧面
    ERROR_ACS_NO_PERMISSION(0x2017,"没有操作权限."),


    /**
     * The message tells the user where to grant media and file permission when a sandbox operation
     * fails.
     */
    ERROR_ACS_EXTERNAL_STORAGE_OPERATION_FIAL(0x9997,"打开权限：桌面/设置/应用和服务/权限限管理/媒体和文件."),//沙盒操作失败
    ERROR_LOG_CFG_NOT_EXIST(0x9998, "日志配置文件不存在"),

    /**
     * Fallback that fromCode returns for any integer with no match; its own code is -1, so
     * fromCode(-1) also ends here.
     */
    ERROR_UNKOWN(-1,"未知类型"),
    ;

    /**
     * Every constant has a distinct code, so fromCode's first match is the only match.
     */
    private int code;
    private String description;

    private ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Scans values() in declaration order and compares codes. For example, fromCode(0x100A), which
     * is 4106, returns ERROR_ACS_USER_PASSWD_CANNOT_EMPTY, while fromCode(0x1003) matches nothing
     * and returns ERROR_UNKOWN. Each call allocates a new array from values().
     */
    public static ErrorCode fromCode(int code) {
        for(ErrorCode field : ErrorCode.values()) {
            if(code == field.getCode())
                return field;
        }
        return ERROR_UNKOWN;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Text for display, which is separate from the constant name that AcsException uses as its
     * exception message.
     */
    public String getDescription() {
        return this.description;
    }
}
