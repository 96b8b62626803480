package com.m2m.iss.ccp.components.util.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * <br/>物件與byte陣列比較工具類別 
 */
public final class CcpComparableUO {

    /**
     * 建構子 
     */
    protected CcpComparableUO() {
        // Nothing to do
    }

    /**
     * 比較兩個位元陣列 
     * @param vbsTarget the exist byte[]
     * @param vbsFind   the byte[] want to find.
     * @return boolean
     */
    public static boolean compareBytes(final byte[] vbsTarget,
                                       final byte[] vbsFind) {
        // Two nulls compare equal; a null against an array does not.
        return Arrays.equals(vbsTarget, vbsFind);
        
    }
    /**
     * compare by object, using the serialized bytes.
     * @param vObjTarget the exist target object.
     * @param vObjFind   the find object.
     * @return boolean
     * @throws IOException 如讀寫發生錯誤時
     */
    public static boolean compareObject(final Object vObjTarget,
                                        final Object vObjFind) 
                                        throws IOException {
        
        // Equality here means identical serialized bytes, not equals(). Both objects must be
        // serializable or writeObject throws NotSerializableException.
        ByteArrayOutputStream btTarget = new ByteArrayOutputStream();

        (new ObjectOutputStream(btTarget)).writeObject(vObjTarget);
        
        ByteArrayOutputStream btFind = new ByteArrayOutputStream();

        (new ObjectOutputStream(btFind)).writeObject(vObjFind);
        
        return CcpComparableUO.compareBytes(btTarget.toByteArray(), btFind.toByteArray());
    }
}
