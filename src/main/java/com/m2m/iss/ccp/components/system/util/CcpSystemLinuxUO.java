/*
 * Gathers disk, MAC and resource-usage figures on Linux by running df, ifconfig and top through
 * the inherited runConsoleCommand and picking fields out of their text with StringTokenizer.
 * getFreeDisk reads the last line of "df -k" for one partition. getLocalMacAddress and
 * parseMacAddress scan ifconfig lines for the "HWaddr " tag and keep values that pass
 * isUnixMacAddress. updateResourceUsage parses the second top report and then adds the summed disk
 * usage from getDiskUsageByDf. Local and remote MAC lookups are delegated to CcpSystemMacUO, and
 * every call starts fresh processes with no state kept between calls.
 */
package com.m2m.iss.ccp.components.system.util;

import com.m2m.iss.ccp.components.system.vo.CcpResourceUsageVO;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Linux implementation of {@link ICcpSystemUO}. <li>the executable command
 * samples:<br>
 * - [df]: /bin/df -k <br>
 * - [ifconfig]: /sbin/ifconfig <br>
 * - [top]: /usr/bin/top -bn2 <br>
 * 
 */
public class CcpSystemLinuxUO extends CcpSystemBaseUtil {

    // 命令
    private static final String CMD_DF = "/bin/df -k"; // linux

    private static final String CMD_IFCONFIG = "/sbin/ifconfig";

    /**
     * "-bn2" runs top in batch mode for two iterations; updateResourceUsage reads only the second
     * report's "Cpu(s)" block.
     */
    private static final String CMD_TOP = "/usr/bin/top -bn2"; // linux

    // 寻找标记
    private static final String INDEX_TOP = "Cpu(s)";

    /**
     * {@inheritDoc}
     */
    @Override
    public double getFreeDisk(String partition) throws IOException {
        String df = runConsoleCommand(CMD_DF + " " + partition);
        StringTokenizer st = new StringTokenizer(df, HUICHE);

        int lineCount = st.countTokens();
        int linenum = 0;
        int target = 0;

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

        // Stops at the available column of "df -k", in KB: the fourth field, or the third when the
        // device name was wrapped onto its own line. A line with fewer fields yields its last field.
        int availField = result.matches("\\d+\\s.*") ? SEPERATE - 2 : SEPERATE - 1;
        // Example: for "/dev/sda1 10000 4000 6000 40% /" availField is 4 and the loop stops on
        // 6000, returned as KB.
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
        // The helper runs "ifconfig -a" and returns the address with ':' replaced by '-'.
        return CcpSystemMacUO.getLocalMACInLinux(localIp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getLocalMacAddress() throws IOException {
        String output = runConsoleCommand(CMD_IFCONFIG);

        // Each line holding "HWaddr " contributes the rest of the line only if all of it matches
        // the six-group colon pattern; addresses keep ifconfig order, and none found gives an
        // empty array.
        StringTokenizer st = new StringTokenizer(output, "\n");

        List<String> result = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            String macTag = "HWaddr ";
            int startIdx = line.indexOf(macTag);
            if (startIdx < 0) {
                continue;
            }
            startIdx += macTag.length();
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
        String localIp = getLocalHost();
        StringTokenizer st = new StringTokenizer(output, CcpSystemProperties.LINE_SPARATOR);
        String result = null;
        while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            int idx = line.indexOf(localIp);
            if (idx > 0 && result != null) {
                return result;
            }
            String macTag = "HWaddr ";
            int startIdx = line.indexOf(macTag);
            if (startIdx <= 0) {
                continue;
            }
            startIdx += macTag.length();
            String macAddress = line.substring(startIdx).trim();
            if (isUnixMacAddress(macAddress)) {
                result = macAddress;
            }
        }
        throw new ParseException("Cannot read MAC address from [" + output + "]", 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateResourceUsage(CcpResourceUsageVO usage) throws IOException {
        String top = runConsoleCommand(CMD_TOP);

        // 对于linux来说，top命令执行后取最后的cpu值。Cpu(s)
        top = top.substring(top.indexOf(INDEX_TOP, top.indexOf(INDEX_TOP) + 1));

        // top now starts at the second "Cpu(s)" (the search begins one past the first), so this
        // token is the CPU line of the second report and the next is its memory line; without a
        // second occurrence, indexOf gives -1 and substring throws.
        StringTokenizer st = new StringTokenizer(top, CcpSystemProperties.LINE_SPARATOR);
        String cpuLine = st.nextToken(); // cpu key line

        StringTokenizer cpuSt = new StringTokenizer(cpuLine, DOUHAO);
        // The fourth comma field is the idle share: "Cpu(s): 2.0%us, 1.0%sy, 0.0%ni, 96.5%id, ..."
        // yields " 96.5%id", the text before '%' parses as 96.5, and CPU usage is 3.5.
        cpuSt.nextToken();
        cpuSt.nextToken();
        cpuSt.nextToken();
        String noneUsage = cpuSt.nextToken();
        double cpuUsage =
                100 - Double.parseDouble(noneUsage.substring(0, noneUsage.indexOf(BAIFENGHAO)));

        // 使用内存信息取得
        String memLine = st.nextToken(); // memory key line
        StringTokenizer memSt = new StringTokenizer(memLine, DOUHAO);
        String total = memSt.nextToken();
        String avail = memSt.nextToken();
        // For "Mem: 2048000k total, 1024000k used, ..." the text between the first space and 'k'
        // gives 2048000 and 1024000; parseDouble ignores the leading space, so memory usage is
        // 50.0.
        String totalData = total.substring(total.indexOf(KONGGE), total.indexOf(KILO));
        String usageMem = avail.substring(avail.indexOf(KONGGE), avail.indexOf(KILO));
        double memUsage = (Double.parseDouble(usageMem) / Double.parseDouble(totalData)) * 100;

        usage.setCpuUsage(cpuUsage);
        usage.setMemUsage(memUsage);

        // 通过以下代码取得磁盘信息
        usage.setDiskUsage(getDiskUsageByDf(CMD_DF)); // 当前系统所有资源合计

    }

}
