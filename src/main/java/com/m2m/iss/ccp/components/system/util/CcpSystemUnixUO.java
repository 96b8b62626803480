/*
 * Collects disk, MAC and resource figures on Solaris-style systems by running df, ifconfig -a,
 * prtconf and vmstat through runConsoleCommand and splitting their text into fields. getFreeDisk
 * follows the same last-line, available-column logic as the Linux class. MAC scans look for the
 * "ether" tag. updateResourceUsage combines total memory from prtconf with free memory and idle
 * CPU from vmstat, then adds getDiskUsageByDf. Local and remote MAC lookups reuse the Linux
 * helpers in CcpSystemMacUO.
 */
package com.m2m.iss.ccp.components.system.util;

import com.m2m.iss.ccp.components.system.vo.CcpResourceUsageVO;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * UNIX implementation of {@link ICcpSystemUO}. <li>the executable command
 * samples:<br>
 * - [df]: /usr/sbin/df -k<br>
 * - [ifconfig]: /usr/sbin/ifconfig -a<br>
 * - [prtconf]: /usr/sbin/prtconf<br>
 * - [vmstat]: /usr/bin/vmstat 1 2 <br>
 * 
 */
public class CcpSystemUnixUO extends CcpSystemBaseUtil {

    private static final String CMD_DF = "/usr/sbin/df -k";

    private static final String CMD_IPCONFIG = "/usr/sbin/ifconfig -a"; // unix

    private static final String CMD_PRTCONF = "/usr/sbin/prtconf"; // solaris

    /**
     * Two samples one second apart are printed; the first reports averages since boot, so
     * updateResourceUsage reads the fourth line, the second sample after two header lines.
     */
    private static final String CMD_VMSTAT = "/usr/bin/vmstat 1 2"; // solaris

    /**
     * {@inheritDoc}
     */
    @Override
    public double getFreeDisk(String partition) throws IOException {
        String df = runConsoleCommand(CMD_DF + " " + partition);

        StringTokenizer st = new StringTokenizer(df, HUICHE);
        int linenum = 0;
        int target = 0;
        int lineCount = st.countTokens();
        while (st.hasMoreTokens()) {
            linenum++;
            st.nextToken();
            if (linenum == lineCount - 1) {
                break;
            }
        }

        String result = st.nextToken().trim();
        st = new StringTokenizer(result, KONGGE);

        String total = null;
        // A device name wrapped onto its own line moves the available column to the third field.
        int availField = result.matches("\\d+\\s.*") ? SEPERATE - 2 : SEPERATE - 1;

        // Example: "/dev/dsk/c0t0d0s0 10000 4000 6000 40% /" stops on the fourth field, 6000 KB;
        // the wrapped form "10000 4000 6000 40% /" stops on the third.
        while (st.hasMoreTokens()) {
            total = st.nextToken();

            target++;
            if (target == availField) break;
        }

        return Double.parseDouble(total);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalMacAdd(String localIp) throws IOException {
        // Returns the HWaddr value from "ifconfig -a" output with ':' replaced by '-'.
        return CcpSystemMacUO.getLocalMACInLinux(localIp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getLocalMacAddress() throws IOException {
        String output = runConsoleCommand(CMD_IPCONFIG);

        // A line with "ether" contributes the text one character past the tag; "ether
        // 8:0:20:a1:b2:c3" gives "8:0:20:a1:b2:c3", which passes because groups of one or two hex
        // digits are allowed.
        StringTokenizer st = new StringTokenizer(output, "\n");
        List<String> result = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            String macTag = "ether";
            int startIdx = line.indexOf(macTag);
            if (startIdx < 0) continue;
            // skips the tag and the character following it
            startIdx += macTag.length() + 1;
            String macAddress = line.substring(startIdx).trim();
            if (isUnixMacAddress(macAddress)) {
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
        return CcpSystemMacUO.getRemoteMacInLinux(host);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String parseMacAddress(String output) throws ParseException {
        // Only the first line containing "ether" decides: a valid address is returned, otherwise
        // null; ParseException is thrown only when no line has the tag, and the local IP is not
        // consulted.
        StringTokenizer st = new StringTokenizer(output, CcpSystemProperties.LINE_SPARATOR);
        while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            String macTag = "ether";
            int startIdx = line.indexOf(macTag);
            if (startIdx < 0) continue;
            // skips the tag and the character following it
            startIdx += macTag.length() + 1;
            String macAddress = line.substring(startIdx).trim();
            if (isUnixMacAddress(macAddress)) {
                return macAddress;
            }
            else {
                return null;
            }
        }
        throw new ParseException("Cannot read MAC address from [" + output + "]", 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateResourceUsage(CcpResourceUsageVO usage) throws IOException {
        String prtconf = runConsoleCommand(CMD_PRTCONF);
        String vmstat = runConsoleCommand(CMD_VMSTAT);

        StringTokenizer st = new StringTokenizer(prtconf, CcpSystemProperties.LINE_SPARATOR);

        // Skips the first prtconf line; the second, such as "Memory size: 4096 Megabytes", has the
        // MB total as its third space-separated token.
        st.nextToken();

        String memline = st.nextToken();

        st = new StringTokenizer(memline, " ");
        st.nextToken();
        st.nextToken();
        String total = st.nextToken(); // 得到的单位是MB

        st = new StringTokenizer(vmstat, CcpSystemProperties.LINE_SPARATOR);
        // Skips the two header lines and the first sample, so usageCpuLine is the second sample.
        st.nextToken();
        st.nextToken();
        st.nextToken();
        String usageCpuLine = st.nextToken();

        st = new StringTokenizer(usageCpuLine, " ");
        String cpuUsage = null;
        String memUsage = null;
        int count = 0;
        // the fifth column is the free memory, the last one the idle cpu
        while (st.hasMoreTokens()) {
            cpuUsage = st.nextToken();
            count++;
            if (count == SEPERATE) {
                memUsage = cpuUsage;
            }
        }
        // Example: an idle column of 93 gives CPU usage 7.0.
        double usage2 = 100 - Double.parseDouble(cpuUsage);

        // Free KB against total MB * 1024: 1048576 / (4096 * 1024) = 0.25, giving 75.0. Note the
        // 1024 multiplier, not 1000.
        double usage3 = 100 - (Double.parseDouble(memUsage) / (Double.parseDouble(total) * 1024))
                * ONEHUN;
        usage.setCpuUsage(usage2);
        usage.setMemUsage(usage3);
        // Disk usage comes from a separate df run that sums every listed filesystem.
        usage.setDiskUsage(getDiskUsageByDf(CMD_DF)); // 当前系统所有资源合计

    }

}
