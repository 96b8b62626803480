/*
 * Runs shell commands on a remote Linux host over SSH with password login. connect must succeed
 * first: it opens the single Connection held in conn and sets isLogin, which exec checks and
 * disConnect clears. Each exec opens a fresh session with a pseudo-terminal and an interactive
 * shell, types the command followed by exit, and waits up to DEFAULT_TIME_OUT ms. It returns
 * standard output with the line breaks removed. Checked IOExceptions are rethrown unchecked
 * through Lombok.
 */
package com.m2m.iss.ccp.components.system.cmd;

import ch.ethz.ssh2.ChannelCondition;
import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.security.sasl.AuthenticationException;

import lombok.Lombok;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 远程调用远程主机，执行命令
 */

public class RemoteCmdLinuxUO implements IRemoteCmdUO {

    public static final char LINUX_SEPARATOR = '/';

    private Connection conn;

    private boolean isLogin = false;

    @Override
    public void connect(String ip, String userName, String password) {
        try {
            // A repeat call while logged in returns at once, keeps the existing connection and
            // ignores the new arguments.
            if (isLogin) {
                return;
            }
            conn = new Connection(ip);
            conn.connect();
            isLogin = conn.authenticateWithPassword(userName, password);
            if (!isLogin) {
                // AuthenticationException is an IOException, so it reaches the catch below, which
                // closes the connection and rethrows it.
                throw new AuthenticationException("Authentication failed.");
            }
        } catch (IOException e) {
            if (conn != null) {
                conn.close();
            }
            // sneakyThrow rethrows the checked exception even though connect declares no throws
            // clause.
            throw Lombok.sneakyThrow(e);
        }
    }

    @Override
    public void disConnect() {
        if (conn != null) {
            conn.close();
        }
        isLogin = false;
    }

    @Override
    public String exec(String cmd) {
        try {
            if (!isLogin) {
                // Thrown only to reach the outer catch and escape unchecked.
                throw new IOException("Authentication failed.");
            }
            Session session = null;
            StreamGobbler out = null;
            StreamGobbler err = null;
            PrintWriter stdin = null;
            try {
                session = conn.openSession();
                session.requestPTY("bash");
                session.startShell();
                out = new StreamGobbler(session.getStdout());
                err = new StreamGobbler(session.getStderr());
                stdin = new PrintWriter(session.getStdin());
                stdin.println(cmd);
                // Typing exit makes the shell end, so stdout reaches end of stream and getLog can
                // stop reading.
                stdin.println("exit");

                stdin.close();
                // The returned condition mask is ignored. getLog afterwards still blocks until
                // stdout ends.
                session.waitForCondition(ChannelCondition.TIMEOUT | ChannelCondition.CLOSED
                    | ChannelCondition.EOF | ChannelCondition.EXIT_STATUS,
                    DEFAULT_TIME_OUT);
                String outTxt = getLog(out);
                if (StringUtils.isNotEmpty(outTxt)) {
                    System.out.println(outTxt);
                }

                session.close();

                return outTxt;
            } finally {
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(err);
                IOUtils.closeQuietly(stdin);
                if (session != null) {
                    session.close();
                }
            }
        } catch (IOException e) {
            throw Lombok.sneakyThrow(e);
        }
    }

    /**
     * @return the conn
     */
    public Connection getConn() {
        return conn;
    }

    /**
     * 按行读取流中的全部内容并拼接（不含换行符）
     * 
     * @param in
     * @return
     * @throws IOException
     */
    protected String getLog(InputStream in) throws IOException {
        // Lines are appended with no separator, so output "a\nb" becomes "ab". Bytes are decoded
        // with the platform default charset.
        StringBuffer out = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line = null;
        while ((line = br.readLine()) != null) {
            out.append(line);
        }
        return out.toString();
    }

    /**
     * @return the isLogin
     */
    public boolean isLogin() {
        return isLogin;
    }

}
