/*
 * Runs commands on a remote Windows host through Telnet on port 23. connect walks the login dialog
 * in order: wait for "login:", send the user name, wait for "password:", send the password, then
 * scan the reply for the ">" prompt or "Login Failed". All reads share one GBK reader over the
 * Telnet input, so connect must run before exec or either readUntil. exec writes one command and
 * returns the text read up to the next prompt, echo included. IOExceptions from connect escape
 * unchecked through Lombok.
 */
package com.m2m.iss.ccp.components.system.cmd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Locale;

import javax.security.sasl.AuthenticationException;

import lombok.Lombok;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * 远程调用远程主机，执行命令
 */

public class RemoteCmdWinUO implements IRemoteCmdUO {
    private static final int TELNET_DEFAULT_PORT = 23;

    public final static char WINDOW_SEPARATOR = '\\';

    public final static String prompt = ">";

    private boolean isLogin = false;

    /** 用于执行取到结果 */
    private InputStream in;

    private InputStreamReader reader;

    /** 输出命令 */
    private PrintStream out;

    /**
     * Created once with terminal type VT220. disConnect and later connect calls reuse this same
     * client.
     */
    private TelnetClient telnet = new TelnetClient("VT220");

    /**
     * 读取登录后的输出：出现提示符则认证成功，出现"Login Failed"则认证失败
     **/
    private boolean authenticateWithPassword() {
        boolean isAuthenticated = false;
        char promptChar = prompt.charAt(0);
        String failed = "Login Failed";
        // Only this last character of the failure text triggers the full-buffer search, just as
        // only the prompt character triggers the success check.
        char failedChar = failed.charAt(failed.length() - 1);

        StringBuffer cmd = new StringBuffer(100);
        InputStreamReader r;
        char ch;
        try {
            r = reader;
            while (true) {
                int i = r.read();
                if (i == -1) {
                    return isAuthenticated;
                }
                ch = (char) i;
                cmd.append(ch);
                if (ch == promptChar) {
                    // trim drops surrounding whitespace before the suffix test.
                    if (cmd.toString().trim().endsWith(prompt)) {
                        return true;
                    }
                } else {
                    if (ch == failedChar) {
                        // The shared reader has already decoded the input as GBK. Here the chars
                        // are encoded back to bytes as ISO-8859-1, decoded as GBK again, and then
                        // searched without regard to case.
                        String value = new String(cmd.toString().getBytes("iso8859-1"), "GBK");
                        if (value.toUpperCase(Locale.ENGLISH)
                            .indexOf(failed.toUpperCase(Locale.ENGLISH)) != -1) {
                            // Failure text, end of stream and a caught exception all give false.
                            // Only a trailing prompt gives true.
                            return isAuthenticated;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAuthenticated;
    }

    @Override
    public void connect(String ip, String userName, String password) {
        try {
            if (isLogin) {
                return;
            }
            telnet.connect(ip, TELNET_DEFAULT_PORT);
            in = telnet.getInputStream();
            // Every later read in this class decodes through this GBK reader.
            reader = new InputStreamReader(in, "GBK");
            out = new PrintStream(telnet.getOutputStream());
            // readUntil returns null at end of stream instead of throwing, so the dialog continues
            // and authenticateWithPassword then reports false.
            readUntil("login:");
            sendCmd(userName);
            readUntil("password:");
            sendCmd(password);

            isLogin = authenticateWithPassword();
            if (!isLogin) {
                // AuthenticationException is an IOException, so the catch below disconnects and
                // rethrows it unchecked.
                throw new AuthenticationException(
                    "Windows Authentication failed.");
            }
        } catch (IOException e) {
            // Resets isLogin so a later connect tries again rather than returning early.
            disConnect();
            throw Lombok.sneakyThrow(e);
        }
    }

    @Override
    public void disConnect() {
        try {
            if (telnet != null) {
                telnet.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even when disconnect threw, so isLogin is false after any disConnect.
        isLogin = false;
    }

    @Override
    public String exec(String cmd) throws IOException {
        if (!isLogin) {
            throw new IOException("Window Authentication failed.");
        }
        out.println(cmd);
        out.flush();
        // With the one-character pattern the suffix test passes at the first '>' read, so the
        // result ends at the first '>' in the echo or output.
        String echo = readUntil(prompt);
        return echo;
    }

    /**
     * @return the isLogin
     */
    public boolean isLogin() {
        return isLogin;
    }

    /**
     * 读取全部输出直至流结束
     * @return
     */
    public String readUntil() {
        // Blocks until the server closes the stream, copying each character to standard output.
        // Returns null if reading fails.
        try {
            StringBuffer cmd = new StringBuffer(100);
            BufferedReader r = new BufferedReader(reader);
            int i = 0;
            while ((i = r.read()) != -1) {
                char ch = (char) i;
                cmd.append(ch);
                System.out.print(ch);
            }

            return cmd.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取输出直至出现指定结尾
     * @param pattern
     * @return
     */
    public String readUntil(String pattern) {
        try {
            char lastChar = pattern.charAt(pattern.length() - 1);
            StringBuffer cmd = new StringBuffer(100);
            InputStreamReader r = reader;
            char ch;
            while (true) {
                int i = r.read();
                if (i == -1) {
                    return null;
                }
                ch = (char) i;
                cmd.append(ch);
                if (ch == lastChar) {
                    // The buffer is only tested when the pattern's last character arrives. For
                    // "login:" that means at each ':'. Matched text is printed and returned with
                    // everything before it.
                    if (cmd.toString().trim().endsWith(pattern)) {
                        String value = cmd.toString();
                        System.out.print(value);
                        return value;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void sendCmd(String cmd) {
        // Does nothing before connect has created the output stream.
        if (out == null) {
            return;
        }
        out.println(cmd);
        out.flush();
    }

}
