package com.m2m.iss.ccp.components.util.common;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <br/>byte與其他型態間轉換UO
 *
 */
public class CcpByteUO
{
    /**
     * boolean長度
     */
    public static final int BOOLEAN_LENGTH = 1;

    /**
     * LONG長度
     */
    public static final int LONG_LENGTH = 8;
    /**
     * 位移1
     */
    private static final int OFFSET_ONE = 1;
    /**
     * 位移3
     */
    private static final int OFFSET_THREE = 3;
    /**
     * 位移2
     */
    private static final int OFFSET_TWO = 2;
    /**
     * 位移0
     */
    private static final int OFFSET_ZERO = 0;
    /**
     * unsigned16長度
     */
    public static final int UNSIGNED16_LENGTH = 2;
    /**
     * unsigned32長度
     */
    public static final int UNSIGNED32_LENGTH = 4;

    /**
     * 預設建構子
     */
    protected CcpByteUO()
    {
        // Nothing to do
    }

    /**
     * 轉換boolean至byte
     *
     * @param b boolean
     * @return byte
     */
    public static byte[] booleanToByte(final boolean b)
    {
        // Encodes true as 1 and false as 0 in a single byte.
        byte[] bs = new byte[1];
        bs[0] = (byte) (b ? 0x01 : 0);
        return bs;
    }

    /**
     * 轉換byte至boolean
     *
     * @param bs byte
     * @return boolean
     */
    public static boolean byteToBoolean(final byte[] bs)
    {
        // Only the last byte counts: {1, 0} reads false, any non-zero last byte reads true, and an
        // empty array reads false.
        int idx = bs.length - 1;
        boolean b = false;
        if (idx >= 0)
        {
            b = (bs[idx] == 0) ? false : true;
        }
        return b;
    }

    /**
     * byte 轉換為IPV4網址
     *
     * @param pbsIpv4 含有IPv4 Address之位元陣列
     * @return IPv4網址字串;失敗時為空字串
     */
    public static String byteToIpv4(final byte[] pbsIpv4)
    {
        String sIpv4;
        try
        {
            // getByAddress takes 4 or 16 bytes, so a 16-byte array gives IPv6 text, and other
            // lengths end in the empty string.
            sIpv4 = InetAddress.getByAddress(pbsIpv4).getHostAddress();
        }
        catch (UnknownHostException ex)
        {
            sIpv4 = "";
        }
        return sIpv4;
    }

    /**
     * 轉換byte至long
     *
     * @param src byte
     * @return long
     */
    public static long byteToLong(final byte[] src)
    {
        // Big-endian: src[0] is the most significant byte. The 0xff masks stop sign extension, and
        // + acts as | because the shifted bytes never overlap. Needs at least 8 bytes. Example:
        // {0,0,0,0,0,0,1,2} gives 258.
        long l = (((long) src[0] & 0xff) << 56) +
                 (((long) src[1] & 0xff & 0xff) << 48) +
                 (((long) src[2] & 0xff & 0xff) << 40) +
                 (((long) src[3] & 0xff & 0xff) << 32) +
                 (((long) src[4] & 0xff & 0xff) << 24) +
                 (((long) src[5] & 0xff & 0xff) << 16) +
                 (((long) src[6] & 0xff & 0xff) << 8) +
                 (((long) src[7] & 0xff & 0xff) << 0);
        return l;
    }

    /**
     * 轉換byte至long
     *
     * @param src byte array
     * @param pos int
     * @return long
     */
    public static long byteToLong(final byte[] src, final int pos)
    {
        // Same as above, reading src[pos] through src[pos + 7].
        long l = (((long) src[0 + pos] & 0xff) << 56) +
                 (((long) src[1 + pos] & 0xff & 0xff) << 48) +
                 (((long) src[2 + pos] & 0xff & 0xff) << 40) +
                 (((long) src[3 + pos] & 0xff & 0xff) << 32) +
                 (((long) src[4 + pos] & 0xff & 0xff) << 24) +
                 (((long) src[5 + pos] & 0xff & 0xff) << 16) +
                 (((long) src[6 + pos] & 0xff & 0xff) << 8) +
                 (((long) src[7 + pos] & 0xff & 0xff) << 0);
        return l;
    }

    /**
     * 轉換byte至字串
     *
     * @param bs byte
     * @return 字串
     */
    public static String byteToString(byte[] bs)
    {
        // Decodes with the platform default charset, so non-ASCII results can differ between
        // machines.
        String s = new String(bs);
        return s;
    }

    /**
     * 轉換byte至字串
     *
     * @param  data byte
     * @param  dataLen 字串長度
     * @return 字串
     */
    public static String byteToString(byte[] data, final int dataLen)
    {
        // Uses only the first dataLen bytes; a dataLen above data.length throws.
        byte[] tempbyte = new byte[dataLen];
        
        System.arraycopy(data, 0, tempbyte, 0, dataLen);
        String s = new String(tempbyte, 0, dataLen);
        return s;
    }
    
    /**
     * 轉換byte至int
     *
     * @param  pbsInputBytes Byte陣列
     * @return int
     */
    public static int fourByteToInt(final byte[] pbsInputBytes)
    {
        // Big-endian over the first four bytes. {0,0,1,0} gives 256, and a leading byte of 0x80 or
        // more gives a negative int.
        return (pbsInputBytes[0] & 0xFF) << 24 | (pbsInputBytes[1] & 0xFF) << 16 | 
        (pbsInputBytes[2] & 0xFF) << 8 | (pbsInputBytes[3] & 0xFF) << 0;
    }
    

    /**
     * 轉換byte至int
     *
     * @param bs byte array
     * @param pos int
     * @return int
     */
    public static int fourByteToInt(final byte[] bs, final int pos)
    {
        // Same, reading bs[pos] through bs[pos + 3].
        int i = (bs[pos] & 0xFF) << 24 |
                (bs[pos + 1] & 0xFF) << 16 |
                (bs[pos + 2] & 0xFF) << 8 |
                (bs[pos + 3] & 0xFF) << 0;
        return i;
    }

    /**
     * 取得ByteBuffer，並將byte資料填入
     *
     * @param bufferSize byte大小
     * @param b byte
     * @param order ByteOrder可區分LITTLE_ENDIAN及BIG_ENDIAN
     * @return ByteBuffer
     */
    public static ByteBuffer getBuf(final int bufferSize,
                                    final byte b,
                                    final ByteOrder order) {
        
        // The absolute put(i, b) below never moves the position, so flip leaves a limit of 0. The
        // limit call after it restores the full length for reading.
        ByteBuffer buf = ByteBuffer.allocate(bufferSize);
        buf.order(order);
        // 填入指定的byte
        for (int i = 0; i < buf.capacity(); i++)
        {
            buf.put(i, b);
        }

        // 設定位置，讀取需從頭，並指定範圍
        ((Buffer) buf).flip();
        ((Buffer) buf).limit(bufferSize);
        return buf;
    }

    /**
     * 取得byte長度，其值為0xFF
     *
     * @param bufferSize byte大小
     * @param order ByteOrder
     * @return ByteBuffer
     */
    public static ByteBuffer getFfBuf(final int bufferSize, final ByteOrder order)
    {
        // Same buffer setup as getBuf, with every byte set to 0xFF.
        ByteBuffer buf = ByteBuffer.allocate(bufferSize);
        buf.order(order);
        // 填下0xff
        for (int i = 0; i < buf.capacity(); i++)
        {
            buf.put(i, CcpComponentsConstants.BYTE_FF);
        }

        // 設定位置，讀取需從頭，並指定範圍
        ((Buffer) buf).flip();
        ((Buffer) buf).limit(bufferSize);
        return buf;
    }

    /**
     * 依據指定位移和長度自原始byte陣列取得子byte陣列
     *
     * @param b 原始byte陣列
     * @param offset 位移
     * @param len 長度
     * @return 子byte陣列
     */
    public static byte[] getSubBytes(final byte[] b, final int offset, final int len)
    {
        // Throws if len is negative or offset + len runs past the end of b.
        byte[] bs = new byte[len];
        System.arraycopy(b, offset, bs, 0, len);
        return bs;
    }

    /**
     * 將One Large int 轉換為Four Byte
     *
     * @param pi One Large int
     * @return Four Byte
     */
    public static byte[] intToBytes(final int pi)
    {
        // Big-endian, the inverse of fourByteToInt: 258 gives {0,0,1,2}.
        byte abyte0[] = new byte[4];
        abyte0[0] = (byte) (pi >>> 24 & 0xff);
        abyte0[1] = (byte) (pi >>> 16 & 0xff);
        abyte0[2] = (byte) (pi >>> 8 & 0xff);
        abyte0[3] = (byte) (pi >>> 0 & 0xff);
        return abyte0;
    }

    /**
     * 將字串IP轉換為4 Bytes
     *
     * @param pi 字串IP
     * @return 存放4 Bytes之位元陣列
     */
    public static byte[] ipToBytes(final String pi)
    {
        byte abyte0[] = null;
        try
        {
            // getByName also accepts host names and may do a lookup. An IPv6 address gives 16
            // bytes, and failure gives an empty array rather than null.
            abyte0 = InetAddress.getByName(pi).getAddress();
        }
        catch (UnknownHostException ex)
        {
            abyte0 = new byte[0];
        }
        return abyte0;
    }

    /**
     * 將long轉換為byte
     *
     * @param pli long
     * @return byte
     */
    public static byte[] longToBytes(final long pli)
    {
        byte abyte0[] = new byte[8];
        abyte0[0] = (byte) (pli >>> 56 & 0xffL);
        abyte0[1] = (byte) (pli >>> 48 & 0xffL);
        abyte0[2] = (byte) (pli >>> 40 & 0xffL);
        abyte0[3] = (byte) (pli >>> 32 & 0xffL);
        abyte0[4] = (byte) (pli >>> 24 & 0xffL);
        abyte0[5] = (byte) (pli >>> 16 & 0xffL);
        abyte0[6] = (byte) (pli >>> 8 & 0xffL);
        abyte0[7] = (byte) (pli >>> 0 & 0xffL);
        return abyte0;
    }

    /**
     * 計算出符合四位元的長度
     *
     * @param len 長度
     * @return 符合四位元的長度
     */
    public static int snapTo4Offset(final int len)
    {
        int iFourOffset = len;
        int iOffset = 4;

        // Rounds up to a multiple of 4: 5 gives 8, and 8 stays 8. A negative len leaves a negative
        // remainder, hits default and comes back unchanged.
        switch (len % iOffset)
        {
            case 1: // 不足三個位元
                iFourOffset += 3;
                break;
            case 2:
                iFourOffset += 2;
                break;
            case 3: // 不足一個位元
                iFourOffset++;
                break;
            default:
                break;
        }
        return iFourOffset;
    }

    /**
     * 轉換字串至4-bytes
     *
     * @param s 字串
     * @return byte
     */
    public static byte[] stringTo4Bytes(final String s)
    {
        byte[] tmpByte = s.getBytes();
        int iSLen = tmpByte.length;

        // Pads with zero bytes to a multiple of 4 based on the encoded length, so "abcde" gives 8 bytes.
        // The padded cases copy all the encoded bytes.
        switch (iSLen % 4)
        {
            case 1: // 不足三個位元
                byte[] addByte3 = new byte[3];
                byte[] returnByte3 = new byte[iSLen + 3];
                System.arraycopy(tmpByte, 0, returnByte3, 0, iSLen);
                System.arraycopy(addByte3, 0, returnByte3, iSLen, addByte3.length);
                return returnByte3;
            case 2:
                byte[] addByte = new byte[2];
                byte[] returnByte = new byte[iSLen + 2];
                System.arraycopy(tmpByte, 0, returnByte, 0, iSLen);
                System.arraycopy(addByte, 0, returnByte, iSLen, addByte.length);
                return returnByte;
            case 3: // 不足一個位元
                byte[] addByte2 = new byte[1];
                byte[] returnByte2 = new byte[iSLen + 1];
                System.arraycopy(tmpByte, 0, returnByte2, 0, iSLen);
                System.arraycopy(addByte2, 0, returnByte2, iSLen, addByte2.length);
                return returnByte2;
            case 0: // 剛好四個
                return tmpByte;
            // Not reached: a string length is never negative, so the remainder is always 0 to 3.
            default:
                return null;
        }
    }

    /**
     * 轉換字串至byte
     *
     * @param s 字串
     * @return byte
     */
    public static byte[] stringToBytes(final String s) {
        return s.getBytes();
    }

    /**
     * 轉換byte至int
     *
     * @param bs byte
     * @return int
     */
    public static int twoByteToInt(final byte[] bs)
    {
        // Unsigned big-endian 16-bit, 0 to 65535: {1, 0} gives 256.
        int i = (bs[0] & 0xFF) << 8 |
                (bs[1] & 0xFF) << 0;
        return i;
    }

    /**
     * 轉換byte至int
     *
     * @param bs byte
     * @param pos int
     * @return int
     */
    public static int twoByteToInt(final byte[] bs, final int pos)
    {
        int i = (bs[pos] & 0xFF) << 8 |
                (bs[pos + 1] & 0xFF) << 0;
        return i;
    }

    /**
     * 轉換unsingedShort至byte
     *
     * @param i 整數數值
     * @return byte
     */
    public static byte[] unsingedShortToBytes(final int i)
    {
        // Keeps only the low 16 bits, the inverse of twoByteToInt: 65536 gives {0, 0}.
        byte abyte0[] = new byte[2];
        abyte0[0] = (byte) (i >>> 8 & 0xff);
        abyte0[1] = (byte) (i >>> 0 & 0xff);
        return abyte0;
    }
}
