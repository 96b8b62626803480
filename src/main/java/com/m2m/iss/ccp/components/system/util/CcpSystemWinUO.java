/*
 * Reports free disk, MAC addresses and resource usage on Windows. getFreeDisk parses the summary
 * line of a dir listing produced by the private runDirCommand, which builds the cmd argument array
 * itself. Local MACs come from "ipconfig /all" text via the inherited runConsoleCommand, and
 * remote MACs from ping plus arp in CcpSystemMacUO. updateResourceUsage reads no console output at
 * all: it fills shared value objects through native calls exposed by ICcpWin32Native and
 * ICcpKernel32 and copies their figures.
 */
package com.m2m.iss.ccp.components.system.util;

import com.m2m.iss.ccp.components.system.vo.CcpCpuUsageVO;
import com.m2m.iss.ccp.components.system.vo.CcpGlobleDiskUsageVO;
import com.m2m.iss.ccp.components.system.vo.CcpMemoryUsageVO;
import com.m2m.iss.ccp.components.system.vo.CcpResourceUsageVO;
import com.m2m.iss.ccp.components.system.win32.ni.ICcpKernel32;
import com.m2m.iss.ccp.components.system.win32.ni.ICcpWin32Native;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Windows implementation of {@link ICcpSystemUO}. <li>the executable command
 * samples:<br>
 * - [dir]: cmd /c dir<br>
 * - [ipconfig]: ipconfig /all <br>
 * 
 */
public class CcpSystemWinUO extends CcpSystemBaseUtil {

    // 命令

    public static final String CMD_DIR = "cmd /c dir ";// windows

    public static final String CMD_IPCONFIG = "ipconfig /all";

    /**
     * {@inheritDoc}
     */
    @Override
    public double getFreeDisk(String partition) throws IOException {
        // Forward slashes are turned into backslashes so a path such as "C:/data" reaches dir as
        // "C:\data".
        String result = runDirCommand(partition.replace("/", "\\"));
        StringTokenizer st = new StringTokenizer(result, HUICHE);
        int linenum = 0;
        int count = st.countTokens();

        while (st.hasMoreTokens()) {
            linenum++;
            st.nextToken();
            if (linenum == count - 1) {
                break;
            }
        }
        String avail = st.nextToken().trim();
        st = new StringTokenizer(avail, KONGGE);

        String total = null;
        int target = 0;
        while (st.hasMoreTokens()) {
            total = st.nextToken();

            target++;
            // The third token is the byte count: "12,345,678" loses its commas to become 12345678.
            if (target == 3) {
                // removes the thousands separators
                String[] keys = total.split(DOUHAO);
                total = "";
                for (int i = 0; i < keys.length; i++) {
                    total = total.concat(keys[i]);
                }
                break;
            }
        }
        double capa = Double.parseDouble(total);

        // Bytes divided by 1024 give KB, the unit the df-based classes return: 12345678 / 1024 is
        // about 12056.3.
        return capa / 1024.0;
    }

    /**
     * Runs the dir command for the specified path, passing the path to cmd as
     * a single quoted argument, and returns its console output.
     * 
     * @param path the path to list
     * @return console output
     * @throws IOException if an IO error occurs or the path is not a valid
     *         Windows path
     */
    private String runDirCommand(String path) throws IOException {
        // A double quote or control character is rejected because the path is wrapped in quotes
        // below and must not close that argument; an empty path lists the current directory.
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '"' || c < ' ') {
                throw new IOException("invalid partition: " + path);
            }
        }
        String[] command = path.length() == 0
                ? new String[] { "cmd", "/c", "dir" }
                : new String[] { "cmd", "/c", "dir", "\"" + path + "\"" };
        Process process = Runtime.getRuntime().exec(command);
        InputStream outstream = new BufferedInputStream(process.getInputStream());
        try {
            StringBuffer sb = new StringBuffer();
            int b;
            // Each byte becomes one char, which is enough for the ASCII digits and separators
            // parsed by getFreeDisk.
            while ((b = outstream.read()) != -1) {
                sb.append((char) b);
            }
            return sb.toString();
        }
        finally {
            outstream.close();
            process.getErrorStream().close();
            process.destroy();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalMacAdd(String localIp) throws SocketException, UnknownHostException {

        // Resolves the interface bound to localIp and returns its hardware address as upper-case,
        // dash-separated, two-digit hex.
        return CcpSystemMacUO.getLocalMACInWin(localIp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getLocalMacAddress() throws IOException {
        String output = runConsoleCommand(CMD_IPCONFIG);

        // Each line's text after its first colon is kept if it matches the dash pattern; "Physical
        // Address. . . : 00-1A-2B-3C-4D-5E" yields 00-1A-2B-3C-4D-5E, while IP and name lines fail
        // the pattern.
        StringTokenizer st = new StringTokenizer(output, "\n");
        List<String> result = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            String macTag = ":";
            int startIdx = line.indexOf(macTag);
            if (startIdx < 0) continue;
            startIdx += macTag.length();
            String macAddress = line.substring(startIdx).trim();
            if (isWindowsMacAddress(macAddress)) {
                result.add(macAddress);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRemoteMacAdd(String host) {
        return CcpSystemMacUO.getRemoteMacInWindows(host);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String parseMacAddress(String output) throws ParseException {
        // Keeps the latest valid MAC and returns it when a later line ends with the local IP,
        // tying the address to the adapter block that owns this host's IP; a colon at column 0 is
        // skipped, and reaching the end throws ParseException.
        String localIp = getLocalHost();
        StringTokenizer st = new StringTokenizer(output, CcpSystemProperties.LINE_SPARATOR);
        String result = null;
        while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            if (line.endsWith(localIp) && result != null) {
                return result;
            }
            String macTag = ":";
            int startIdx = line.indexOf(macTag);
            if (startIdx <= 0) continue;
            startIdx += macTag.length();
            String macAddress = line.substring(startIdx).trim();
            if (isWindowsMacAddress(macAddress)) {
                result = macAddress;
            }
        }
        throw new ParseException("Cannot read MAC address from [" + output + "]", 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateResourceUsage(CcpResourceUsageVO usage) {
        // Each call refills the same static INSTANCE objects through the native calls before
        // reading them, so their values reflect only the most recent update; no IOException can
        // arise here.
        ICcpWin32Native winNative = ICcpWin32Native.INSTANCE;
        CcpCpuUsageVO cpu = CcpCpuUsageVO.INSTANCE;
        winNative.updateCpuUsage(cpu);

        CcpGlobleDiskUsageVO disk = CcpGlobleDiskUsageVO.INSTANCE;
        winNative.updateDiskUsage(disk);

        ICcpKernel32 kernel32 = ICcpKernel32.INSTANCE;
        CcpMemoryUsageVO memory = CcpMemoryUsageVO.INSTANCE;
        kernel32.GlobalMemoryStatus(memory);

        usage.setCpuUsage(cpu.getCpuUsage());
        usage.setDiskUsage(disk.getDiskUsage());
        usage.setMemUsage(memory.getMemoryUsage());
    }
}
