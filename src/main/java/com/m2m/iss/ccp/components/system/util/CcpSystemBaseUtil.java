package com.m2m.iss.ccp.components.system.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * The base implementation of {@link ICcpSystemUO}. All those unsupported
 * operations are left to override.
 * 
 */
public abstract class CcpSystemBaseUtil implements ICcpSystemUO {

    /**
     * Sign that ends the number in top's CPU fields, e.g. the "%" in "95.0%id".
     */
    protected static final String BAIFENGHAO = "%"; // 百分号

    protected static final String DOUHAO = ","; // 逗号

    // K
    protected static final String KILO = "k"; // K

    protected static final String KONGGE = " "; // 空格

    protected static final double ONEHUN = 100.0; // 100.0

    protected static final double ONETHOU = 1000.0; // 1000.0

    /**
     * Used as a column count: df parsers take the fourth whitespace field (SEPERATE - 1), and the
     * vmstat parser takes the fifth column.
     */
    protected static final int SEPERATE = 5;

    /**
     * Platform line separator. As a StringTokenizer delimiter each of its characters splits on its
     * own, so on Windows "\r" and "\n" both split and blank lines yield no token.
     */
    protected static final String HUICHE = System.getProperty("line.separator");

    // I.3. The only static field.
    private static CcpSystemBaseUtil instance = createSystemUtil();

    // I.4. constructor is desallowed
    protected CcpSystemBaseUtil() {
    }

    /**
     * Constructs a new <code>CcpSystemBaseUtil</code> instance, in which
     * correct system API is imported.
     * 
     * @return new instance
     * @throws RuntimeException thrown when it does not support current
     *         operation system
     */
    public static CcpSystemBaseUtil createSystemUtil() {
        CcpSystemBaseUtil result;
        // UNKOWN falls to the default branch. Because the static instance is created here when the
        // class loads, an unsupported OS makes class initialisation fail rather than return null.
        switch (CcpSystemProperties.getOSType()) {
            case WINDOWS:
                result = new CcpSystemWinUO();
                break;
            case LINUX:
                result = new CcpSystemLinuxUO();
                break;
            case UNIX:
                result = new CcpSystemUnixUO();
                break;
            default:
                throw new RuntimeException("unsupported operation system: "
                    + CcpSystemProperties.getOSType());
        }
        return result;
    }

    /**
     * Returns the underlying instance.
     * 
     * @return <code>CcpSystemBaseUtil</code> instance
     */
    public static CcpSystemBaseUtil getInstance() {
        return instance;
    }

    /**
     * Sets the underlying instance with the specified instance. For test
     * purpose.
     * 
     * @param instance the <code>CcpSystemBaseUtil</code> instance
     */
    public static void setInstance(CcpSystemBaseUtil instance) {
        // Replaces the object that getInstance returns to every caller from now on.
        CcpSystemBaseUtil.instance = instance;
    }

    /**
     * Returns the percentual of disk usage, that is, (used / total) *100.
     * 
     * @param cmd the df command to run
     * @return disk usage
     * @throws IOException if an IO error occurs
     */
    public double getDiskUsageByDf(String cmd) throws IOException { // DF

        // The command string is split on whitespace by Runtime.exec, so no shell quoting, pipes or
        // globbing apply.
        String df = runConsoleCommand(cmd);

        StringTokenizer st = new StringTokenizer(df, CcpSystemProperties.LINE_SPARATOR);

        // Empty output has no header token, and this call then throws NoSuchElementException.
        st.nextToken(); // 执行命令行命令返回信息时，将标题信息除去
        double total = 0; // 总容量
        double used = 0.0; // 已用容量
        String capacity;
        String usedCapa;
        while (st.hasMoreTokens()) {// 通过循环取得累计容量
            String result = st.nextToken();

            // Runs of spaces give no empty tokens, so columns stay aligned however df pads them.
            StringTokenizer st2 = new StringTokenizer(result, KONGGE);

            st2.nextToken(); // 标题内容
            // A line holding only the first column has its figures on the next line, which is read
            // in its place.
            if (!st2.hasMoreTokens()) {
                if (!st.hasMoreTokens()) break;
                st2 = new StringTokenizer(st.nextToken(), KONGGE);
            }
            // 避免网络磁盘因网络中断引起异常 后面的操作从容量开始
            capacity = st2.nextToken(); // 总容量
            usedCapa = st2.nextToken(); // 已用容量

            // Sums every data line, so the result is the usage across all listed filesystems.
            total = total + Float.parseFloat(capacity);
            used = used + Float.parseFloat(usedCapa);
        }
        int res;

        // keeps one decimal place of the percentage
        res = (int) (used * ONETHOU / total);

        return res / 10.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalHost() throws ParseException {
        try {
            InetAddress local = InetAddress.getLocalHost();
            return local.getHostAddress();
        }
        catch (UnknownHostException e) {
            // The lookup failure is reported as a ParseException at offset 0 to match the declared
            // exception.
            throw new ParseException(e.getMessage(), 0);
        }
    }

    /**
     * Gets the MAC address of the local machine which has the specified IP.
     * 
     * @param localIp the IP address of the local machine
     * @return MAC address
     * @throws IOException if an IO error occurs
     */
    public abstract String getLocalMacAdd(String localIp) throws IOException;

    /**
     * Gets the MAC address of the specified host.
     * 
     * @param host the host whose MAC address to get
     * @return MAC address
     */
    public abstract String getRemoteMacAdd(String host);

    /**
     * Indicates whether specified MAC address can be used in UNIX system. Such
     * 12 hex numbers and 5 colon ':' are expected. Some sample are
     * 2:Ba:12:34:56:C or 86:7:3:4:7:19
     * 
     * @param macAddress the MAC address
     * @return if it is valid
     */
    public boolean isUnixMacAddress(String macAddress) {
        // The pattern requires six runs of one or two hex digits separated by ':'.
        return CcpRegexUO.matchRegex("^[0-9a-fA-F]{1,2}(:[0-9a-fA-F]{1,2}){5}$", macAddress);
    }

    /**
     * Indicates whether specified MAC address can be used in Windows system.
     * Such 12 hex numbers and 5 dash '-' are expected. Some sample are
     * 2-Ba-12-34-56-C or 86-7-3-4-7-19
     * 
     * @param macAddress the MAC address
     * @return if it is valid
     */
    public boolean isWindowsMacAddress(String macAddress) {
        return CcpRegexUO.matchRegex("^[0-9a-fA-F]{1,2}(-[0-9a-fA-F]{1,2}){5}$", macAddress);
    }

    /**
     * Find MAC address from specified output.
     * 
     * @param output the console output
     * @return MAC address
     * @throws ParseException thrown when it fails to parse result
     */
    protected abstract String parseMacAddress(String output) throws ParseException;

    /**
     * Constructs a new process and and run console command. If the output of
     * specified command is really big, it is not effective using
     * {@link Runtime#exec(String)}. In such special case,
     * {@link Process#getInputStream()} should be consumed immediately using
     * <code>BufferInputStream</code> to avoid thread blocking on writing
     * output to output stream buffer.
     * 
     * @param command the command to run
     * @return console output
     * @throws IOException if an IO error occurs
     * @see Runtime#exec(String)
     * @see Process#getInputStream()
     */
    public String runConsoleCommand(String command) throws IOException {
        String result;
        // Standard output is read below. Standard error is drained and discarded on its own thread.
        Process process = Runtime.getRuntime().exec(command);
        final InputStream errstream = process.getErrorStream();
        Thread errDrainer = new Thread() {
            @Override
            public void run() {
                try {
                    while (errstream.read() != -1) {
                        // discard
                    }
                }
                catch (IOException e) {
                    // stream closed
                }
            }
        };
        errDrainer.setDaemon(true);
        errDrainer.start();
        // for some OS, there's buffer to cache output of shell. if output is
        // too big, it is not efficient to use String.
        InputStream outstream = new BufferedInputStream(process.getInputStream());
        try {
            StringBuffer sb = new StringBuffer();
            int b;
            // Each byte becomes one char, so multi-byte encodings are not decoded and every byte
            // maps to U+0000..U+00FF.
            for (;; sb.append((char) b)) {
                b = outstream.read();
                if (b == -1) break;
            }
            result = sb.toString();
            try {
                process.waitFor();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        finally {
            outstream.close();
            errstream.close();
            process.destroy();
        }
        return result;
    }

}
