package com.m2m.iss.ccp.components.system.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Tool of getting MAC address.
 * 
 */
public class CcpSystemMacUO {

    /**
     * Runs specified command, and get console output which is as a same
     * condition as it is output in command window. The method to run dir
     * command is as follows:
     * 
     * <pre>
     * String[] windowsCommand = new String[]{&quot;cmd&quot;, &quot;/c&quot;, &quot;dir c:\\temp&quot;};
     * 
     * callCmd(windowsCommand);
     * 
     * </pre>
     * 
     * @param cmd the command to run. It could be array or the name of
     *        executable file
     * @return method result. console output without line separators
     */
    public static String callCmd(String[] cmd) {
        // Output lines are concatenated without separators. Any exception is printed, and whatever
        // was read so far, possibly "", is returned.
        String result = "";
        String line = "";
        Process proc = null;
        BufferedReader br = null;

        try {
            // Array form: each element is passed as one argument and is never re-split on spaces.
            proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            br = new BufferedReader(is);

            while ((line = br.readLine()) != null) {
                result = result + line;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeProcess(proc, br);
        }
        return result;

    }

    private static void closeProcess(Process proc, BufferedReader br) {
        try {
            if (br != null) br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        if (proc != null) proc.destroy();
    }

    /**
     * Runs specified commands in sequence, and get console output which is as a
     * same condition as it is output in command window.
     * 
     * @param cmd1 the first command to run. It could be array or the name of
     *        executable file
     * @param cmd2 the second command to run.
     * @return method result. console output of the second command without
     *         line separators
     * @see CcpSystemMacUO#callCmd(String[])
     */
    public static String callCmd(String[] cmd1, String[] cmd2) {
        String result = "";
        String line = "";
        Process first = null;
        Process proc = null;
        BufferedReader br = null;
        try {
            Runtime rt = Runtime.getRuntime();
            // The first command must finish before the second starts. Its output and exit code are
            // not used.
            first = rt.exec(cmd1);
            first.waitFor();

            proc = rt.exec(cmd2);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            br = new BufferedReader(is);

            while ((line = br.readLine()) != null) {
                result = result + line;
            }
        }
        catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        finally {
            closeProcess(first, null);
            closeProcess(proc, br);
        }
        return result;

    }

    /**
     * Filters out the MAC address of Linux by specified IP.
     * 
     * @param targetIP the IP address for which MAC address is filtered
     * @param strSource the console output when running arp command
     * @return the MAC address for specified IP
     */
    public static String filterLinuxMacAddress(String targetIP, String strSource) {

        String macAddress = null;
        // Null or empty input returns null rather than "".
        if (StringUtils.isEmpty(targetIP) || StringUtils.isEmpty(strSource)) {
            return macAddress;
        }

        Matcher m;

        // Group 1 spans from the bracket before the IP to the end of the MAC. An unescaped '.'
        // matches any character, and the commas inside the classes are literal members.
        Pattern p =
                Pattern.compile("(\\p{Punct}{1}((([0-9]{1,3}.){1,3})[0-9]{1,3})\\p{Punct}{1} at "
                    + "(([0-9,A-F,a-f]{1,2}:){1,5})[0-9,A-F,a-f]{1,2})");

        m = p.matcher(strSource);

        while (m.find()) {

            String ipAddress = m.group(1);

            if (StringUtils.isEmpty(ipAddress)) continue;
            ipAddress = ipAddress.replaceAll("[(]", "");
            ipAddress = ipAddress.replaceAll("[)]", "");

            String[] ipStr = ipAddress.split("at");

            if (ipStr == null || ipStr.length < 2) continue;
            ipStr[0] = ipStr[0].trim();
            ipStr[1] = ipStr[1].trim();
            // The first entry whose IP equals the target wins.
            if (targetIP.equals(ipStr[0])) {
                macAddress = ipStr[1];
                break;
            }
        }
        return macAddress;
    }

    /**
     * Filters out specified MAC address for specified IP. This method is
     * designed for Linux and Windows system.
     * 
     * @param targetIP the IP address for which MAC address is filtered
     * @param strSource the console output when running arp command
     * @param splitor the string used to join MAC address, such as <code>:</code>
     *        or <code>-</code>
     * @return the MAC address for specified IP
     */
    public static String filterMacAddress(String targetIP, String strSource, String splitor) {

        String macAddress = "";
        Matcher m = null;
        // splitor goes into the regex unescaped. ':' and '-' are literal outside a character
        // class.
        String regstr = "((([0-9,A-F,a-f]{1,2}" + splitor + "){1,5})[0-9,A-F,a-f]{1,2})";
        Pattern p = Pattern.compile(regstr);

        m = p.matcher(strSource);

        // For each MAC-like match, stop when the target IP first appears at or before the match's
        // last occurrence; otherwise the last match is kept. A missing IP (indexOf -1) returns "",
        // and no match leaves "".
        if (strSource.indexOf(targetIP) < 0) {
            return macAddress;
        }
        while (m.find()) {

            macAddress = m.group(1);
            int index = strSource.indexOf(targetIP);
            int lastIndex = strSource.lastIndexOf(m.group(1));
            if (index <= lastIndex) {
                break;
            }
            else {
                continue;
            }
        }

        return macAddress;
    }

    /**
     * Gets the MAC address of the local machine.
     * 
     * @param localIp the IP address that the machine must have
     * @return MAC address of local machine
     * @throws IOException if an IO error occurs
     */
    public static String getLocalMACInLinux(String localIp) throws IOException {
        // TODO Solve the problem that a pc have more than 1 NIC
        Runtime rt = Runtime.getRuntime();
        Process p = rt.exec(new String[] { "/bin/sh", "-c", "ifconfig -a" });
        BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = "";

        String result = "", mac = "";
        while ((line = input.readLine()) != null) {
            // The MAC of the interface whose "inet addr:" is localIp is used; otherwise the first
            // line with "HWaddr" after column 0. The +6 below is the tag's length.
            if (line.length() > 0 && !Character.isWhitespace(line.charAt(0))) mac = "";
            int target = line.indexOf("HWaddr");
            if (target > 0) {
                mac = line.substring(target + 6);
                if (result.length() == 0) result = mac;
            }
            else if (mac.length() > 0 && line.indexOf("inet addr:" + localIp + " ") >= 0) {
                result = mac;
                break;
            }
        }
        input.close();
        p.destroy();

        // Separators become '-'. With no HWaddr line the result is "".
        return result.trim().replace(':', '-');
    }

    /**
     * Gets the MAC address of the local machine in Windows, which must have
     * specified IP.
     * 
     * @param localIp the IP address that the machine must have
     * @return MAC address of specified IP
     * @throws SocketException if fails to get network interface by address
     * @throws UnknownHostException if fails to get name of network interface
     */
    public static String getLocalMACInWin(String localIp) throws SocketException,
        UnknownHostException {
        String mac = "";
        StringBuffer sb = new StringBuffer();

        // getByInetAddress returns null when no interface owns the address, and getHardwareAddress
        // can return null. Either makes the following code throw.
        NetworkInterface network = NetworkInterface.getByInetAddress(InetAddress.getByName(localIp));
        // 最後就是顯示的格式、拿到byte[] 後剩下的就簡單了即可。
        byte[] macByte = network.getHardwareAddress();

        for (int i = 0; i < macByte.length; i++) {
            // Masking with 0xFF keeps negative bytes from sign-extending: byte -1 gives "ff", not
            // "ffffffff".
            String str = Integer.toHexString(macByte[i] & 0xFF);

            // Pads to two digits, e.g. 0x0a gives "0a".
            sb.append((str.length() == 1 ? "0" + str : str) + "-");

        }
        mac = sb.toString();
        // Drops the trailing '-' and uppercases: "00-1a-2b-" gives "00-1A-2B". An empty address
        // makes substring(0, -1) throw.
        mac = mac.substring(0, mac.length() - 1).toUpperCase();
        return mac;
    }

    /**
     * Gets the MAC address of specified host in Linux.
     * 
     * @param host the host whose MAC address to get
     * @return MAC address of specified host
     */
    public static String getRemoteMacInLinux(String host) {
        // the host is handed to the shell as a positional parameter, not as script text
        String commands[] = { "/bin/sh", "-c", "ping \"$1\" -c 2", "sh", host };

        // Run after ping so the host is in the ARP cache that "arp -a" lists.
        String commandsSecond[] = { "/bin/sh", "-c", "arp -a" };
        String macAddresses = CcpSystemMacUO.callCmd(commands, commandsSecond);

        macAddresses = CcpSystemMacUO.filterMacAddress(host, macAddresses, ":");

        // filterMacAddress returns "" rather than null when nothing matches, so this branch always
        // runs.
        if (macAddresses != null) {
            macAddresses = macAddresses.toUpperCase().replace(':', '-');
        }
        return macAddresses;
    }

    /**
     * Gets the MAC address of specified host in Windows.
     * 
     * @param host the host whose MAC address to get
     * @return MAC address of specified host
     */
    public static String getRemoteMacInWindows(String host) {

        // ping is started directly so that the host is not parsed by cmd
        String commands[] = { "ping", host };

        // arp runs through cmd, but the host is only given to ping, as a separate argument.
        String commandsSecond[] = { "cmd", "/c", "arp -a" };
        String macAddresses = CcpSystemMacUO.callCmd(commands, commandsSecond);

        macAddresses = CcpSystemMacUO.filterMacAddress(host, macAddresses, "-");

        if (macAddresses != null) {
            macAddresses = macAddresses.toUpperCase();
        }
        return macAddresses;
    }

}
