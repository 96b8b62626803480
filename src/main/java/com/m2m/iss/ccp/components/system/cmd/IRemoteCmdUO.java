package com.m2m.iss.ccp.components.system.cmd;

import java.io.IOException;
import java.nio.charset.Charset;

public interface IRemoteCmdUO {
    public static final String DEFAULT_CHARSET = Charset.defaultCharset()
        .toString();

    public static final int DEFAULT_FLUX_BYTE = 1024;

    public static final int DEFAULT_TIME_OUT = 3000;

    /**
     * 登陆远程主机
     * 
     * @param ip
     * @param userName
     * @param password
     */
    public void connect(String ip, String userName, String password);

    /**
     * 断开连接
     */
    public void disConnect();

    /**
     * 执行指定命令
     * 
     * @param cmd
     *        需要执行的命令，如：ping
     * @return cmd命令执行的结果
     * @throws IOException
     */
    public String exec(String cmd) throws IOException;

}
