package com.m2m.iss.ccp.components.util.common;

import com.m2m.iss.ccp.components.system.util.CcpRegexUO;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * <br/>CcpCommonUO
 * 一般共用工具類別 
 *
 */
public class CcpCommonUO {

    /** the map of fields.*/
    private static final Map<Class<?>, Map<String, Field>>
                                FIELDS_MAP = new ConcurrentHashMap<Class<?>, Map<String, Field>>();
    /** 單例物件 */
    private static CcpCommonUO ccpCommonUO = new CcpCommonUO();
    
    /**
     * 禁止外部產生實體
     */
    private CcpCommonUO() {
        // Nothing to do
    }

    /**
     * 單例模式
     * @return CcpCommonUO
     */
    public static CcpCommonUO getInstance() {
        return ccpCommonUO;
    }

    /**
     * 單例模式
     * @param ccpCommonUO CcpCommonUO
     */
    public static void setInstance(CcpCommonUO ccpCommonUO) {
        CcpCommonUO.ccpCommonUO = ccpCommonUO;
    }

    /**
     * Retrieve the declared fields of a class in a map, cached per class.
     *
     * @param vclazz the class.
     * @return Map<String,Field>
     */
    protected Map<String, Field> getFieldMap(final Class<?> vclazz) {
        if (vclazz == null) {
            return null;
        }

        // Cached per class and never evicted. The map holds only fields declared on that class,
        // excluding inherited ones but including static ones, all made accessible once.
        Map<String, Field> map =
            CcpCommonUO.FIELDS_MAP.get(vclazz);
        if (map == null) {
            Field[] fields = vclazz.getDeclaredFields();
            map = new HashMap<String, Field>();
            for (Field field : fields) {
                field.setAccessible(true);
                map.put(field.getName(), field);
            }
            CcpCommonUO.FIELDS_MAP.put(vclazz, map);
        }
        return map;
    }

    /**
     * Get the IP .
     *
     * @param vsFriendlyName the friendly name.
     * @return String
     * @throws UnknownHostException if the host cannot be resolved
     */
    public String getIpAddress(final String vsFriendlyName) throws UnknownHostException {
        // A literal address needs no lookup, but a host name may.
        InetAddress inetAddress = InetAddress.getByName(vsFriendlyName);
        return inetAddress.getHostAddress();
    }
    
    /**
     * Retrieve long from a ip string.
     *
     * @param vsIP the ip string.
     * @return Long
     */
    public Long ipToLong(final String vsIP) {
        // Null or empty returns null, and text failing the dotted-quad pattern throws
        // IllegalArgumentException.
        if (StringUtils.isEmpty(vsIP)) {
            return null;
        }
        //檢查參數格式正確性
        String strRegex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}";
               strRegex += "(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        if (!CcpRegexUO.matchRegex(strRegex, vsIP)) {
            throw new IllegalArgumentException();
        }

        Long liResult = 0L;

        StringTokenizer st = new StringTokenizer(vsIP, ".");

        Long liTmp = liResult + (Long.parseLong(st.nextToken())   << 24);
        liTmp += (Long.parseLong(st.nextToken())   << 16);
        liTmp += (Long.parseLong(st.nextToken())   << 8);
        liTmp += Long.parseLong(st.nextToken());
        return liTmp;
    }

    /**
     * Return a ip string from a long.
     *
     * @param vlIPlong the long number.
     * @return String
     */
    public String longToIp(final Long vlIPlong) {
        if (null == vlIPlong) {
            return null;
        }
        // Expects 0 to 4294967295. The first part is not masked, so a larger value prints above
        // 255. Example: 3232235786 gives 192.168.1.10.
        return (vlIPlong >>> 24) + "."
                + ((vlIPlong & 0xFFFFFFl) >>> 16) + "."
                + ((vlIPlong & 0xFFFFl) >>> 8) + "."
                + (vlIPlong & 0xFFl);
    }

    /**
     * reset the object's value for user required.
     *
     * @param voOldClass the old instance.
     * @param voNewClass the new instance.
     * @throws IllegalAccessException if a field cannot be accessed
     */
    public void resetValue(final Object voOldClass, final Object voNewClass) throws IllegalAccessException {
        if (voOldClass == null || voNewClass == null) {
            return;
        }
        
        // Only fields declared on each runtime class take part, so superclass fields are not
        // copied.
        Map<String, Field> vclassFieldsMap = getFieldMap(voOldClass.getClass());
        Map<String, Field> newclassFieldsMap = getFieldMap(voNewClass.getClass());
        
        for (String key : vclassFieldsMap.keySet()) {
            // 排除 serialVersionUID
            if ("serialVersionUID".equals(key)) {
                continue;
            }
            
            // 只複製小寫字母開頭且新物件也有的欄位
            char c = key.toCharArray()[0];
            // Skips names starting below 'a', which covers uppercase letters, '_' and '$', and
            // also names the new object lacks or holds as static final fields.
            if (c < 'a' || !newclassFieldsMap.containsKey(key)
                    || (newclassFieldsMap.get(key).getModifiers() & (Modifier.STATIC | Modifier.FINAL))
                        == (Modifier.STATIC | Modifier.FINAL)) {
                    continue;
            }
            // A value whose type the target field cannot take makes set throw
            // IllegalArgumentException.
            newclassFieldsMap.get(key).set(voNewClass, 
                                            vclassFieldsMap.get(key).get(voOldClass));
        }
    }
}
