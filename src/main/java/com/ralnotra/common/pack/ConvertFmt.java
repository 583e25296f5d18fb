/*
 * Maps an object's public fields to and from a fixed-width record in a BytePack, using a
 * comma-separated list of field names and byte widths. put appends each listed field in list
 * order, and toObj reads the fields back in the same order, so both sides must use the same list.
 * For example, "id,6,name,10" lays out id as six digits followed by ten bytes of name.
 */
package com.ralnotra.common.pack;

import com.ralnotra.common.util.ConvertUtil;
import com.ralnotra.common.util.PropConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;

public class  ConvertFmt extends Convert2Obj {
    BytePack pack;
    private String[] fmtField ;
    public ConvertFmt(BytePack bpack,String fmt){
        pack = bpack;
        // The list must hold name,width pairs. An odd count throws ArrayIndexOutOfBoundsException
        // when the last width is read.
        fmtField = fmt.split(",");
    }

    public void setFmtField(String fmt){
        fmtField = fmt.split(",");
    }

    public void put(Object tran) throws Exception {
        PropConfig.getLogger().info("pack tel(send to tel)");

        Class type = tran.getClass();

        // fmtField holds pairs of field name and length
        for (int i = 0; i < fmtField.length; i++) {
            String name = fmtField[i];
            int len = Integer.parseInt(fmtField[++i]);
            // getField finds only public fields, inherited ones included, and throws
            // NoSuchFieldException for any other name.
            Field f = type.getField(name);

            Object val = f.get(tran);
            PropConfig.getLogger().info(name + ".len" + len + "=[" + val + "]");
            
            // A null field is written as len zero bytes, so later fields keep their place.
            if(val == null){
                pack.appendString("", len);
            }else if (f.getType() == int.class ||
                f.getType() == Integer.class) {
                // The Integer unboxes to the int overload, so the value is written as zero-padded
                // digits. Any type not listed here falls through to toString in the pack encoding.
                pack.appendString((Integer)val, len);
            } else if (f.getType() == long.class
                    || f.getType() == Long.class) {
                pack.appendString((Long) val, len);
            } else if (f.getType() == BigDecimal.class) {
                pack.appendString((BigDecimal)val, len);
            } else {
                pack.appendString(val.toString(), len);
            } 
        }


        PropConfig.getLogger().info("--------obj to bytePack----------------");
    }

    public Object toObj(Object tran) throws Exception {
        Class type = tran.getClass();

        for (int i = 0; i < fmtField.length; i++) {
            String name = fmtField[i];
            int len = Integer.parseInt(fmtField[++i]);
            Field f = type.getField(name);
            Object value = null;
            if (f.getType() == int.class ||
                    f.getType() == Integer.class) {
                value = pack.getStr2Int(len);
            } else if (f.getType() == long.class
                    || f.getType() == Long.class) {
                value = pack.getStr2Long(len);
            } else if (f.getType() == BigDecimal.class) {
                value = pack.getStr2Decimal(len);
            } else {
                // Strings are read up to the first zero byte and are not trimmed, so trailing
                // space padding stays in the value. Numbers, by contrast, are trimmed and parsed.
                value = pack.getCString(len);
            }                
            
            // A blank numeric field gives null, and the object's field then keeps its current
            // value.
            if(value!=null){            
                PropConfig.getLogger().info(name + ".len" + len + "=[" + value + "]");
                f.set(tran, value);
            }
            
        }

        PropConfig.getLogger().info("--------bytePack to obj-----------------");

        return tran;
    }

    protected void load(InputStream in) throws Exception {
        byte[] tmp = ConvertUtil.readAll(in);
        pack.append(tmp,tmp.length);
    }

    public void saveToFile(OutputStream out) throws Exception {
        out.write(pack.toBytes());
    }



}
