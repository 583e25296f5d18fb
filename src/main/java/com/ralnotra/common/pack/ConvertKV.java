/*
 * Copies every public field of an object into a PackKV under the field's name, and back out again,
 * choosing the pack accessor by the field's type. Nested objects and arrays are handed to the
 * pack's getObj, getObjArray and setObj. Each pass is bracketed by pack.before() and pack.after().
 * The field order comes from Class.getFields, which Java does not define.
 */
package com.ralnotra.common.pack;

import com.ralnotra.common.util.PropConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;

public class ConvertKV extends Convert2Obj {

    PackKV pack;

    public ConvertKV(PackKV kpack) {
        pack = kpack;
    }

    @Override
    public Object toObj(Object obj) throws Exception {

        pack.before();

        Field[] fields = obj.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String name = field.getName();
            Object value = null;
            if (field.getType() == String.class) {
                value = pack.getString(name);
            } else if (field.getType() == String[].class) {
                value = pack.getStringArray(name);
            } else if (field.getType() == int.class
                    || field.getType() == Integer.class) {
                value = pack.getInteger(name);
            } else if (field.getType() == BigDecimal.class) {
                value = pack.getBigDecimal(name);
            } else if (field.getType() == double.class
                    || field.getType() == Double.class) {
                value = pack.getDouble(name);
            } else if (field.getType() == long.class
                    || field.getType() == Long.class) {
                value = pack.getLong(name);
            } else if (field.getType() == boolean.class
                    || field.getType() == Boolean.class) {
                value = pack.getBoolean(name);
            } else if (field.getType().isArray()) {
                value = pack.getObjArray(name, field.getType()
                        .getComponentType());
            }else if(field.getType() == XmlAttr.class){
                value = pack.getStringAttr(name);
            }else if(field.getType() == XmlCdata.class){
                value = pack.getStringCdata(name);
            } else {
                value = pack.getObj(name, field.getType());
            }
            // An absent key gives null, so the field keeps its current or default value rather
            // than being cleared.
            if (value != null) {
                field.set(obj, value);
                PropConfig.getLogger().debug(name + "=to[" + value + "]");
            }
        }
        
        pack.after();

        PropConfig.getLogger().debug("---------print end----------------");

        return obj;
    }

    /**
     * Kept as an alias of put.
     */
    @Deprecated
    public void putObj(Object obj) throws Exception {
        put(obj);
    }

    public void put(Object obj) throws Exception {  
        pack.before();
        
        if(obj == null){
           return ; 
        }
        
        Field[] fields = obj.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            Object val = fields[i].get(obj);
            // Primitive fields box to non-null values, so 0 and false are always written; only
            // null references are skipped.
            if (val != null) {
                if (val instanceof String[]) {
                    pack.set(name, (String[]) val);
                } else if (val instanceof XmlAttr) {
                    pack.set(name, (XmlAttr) val);
                } else if (val instanceof XmlCdata) {
                    pack.set(name, (XmlCdata) val);
                } else if (val instanceof PackObj) {
                    pack.setObj(name, (PackObj) val);
                } else if (val instanceof PackObj[]) {
                    pack.setObj(name, (PackObj[]) val);
                } else if(val instanceof Double || fields[i].getType()==double.class){
                    // With the default fmtDouble of "%1$f", the value 2.5 is stored as the text
                    // "2.500000".
                    pack.set(name, String.format(fmtDouble, val));
                } else {
                    // Other values, such as String, Integer, Long and BigDecimal, go to the Object
                    // overload of set unconverted.
                    pack.set(name, val);
                }
                PropConfig.getLogger().debug(name + "=put[" + val + "]");
            }
        }
            
        pack.after();
        

        PropConfig.getLogger().debug("---------putObj end----------------");
    }

    protected void load(InputStream in) throws Exception {
        pack.load(in);
    }

    public void saveToFile(OutputStream out) throws Exception {

        out.write(pack.toBytes());

    }

}
