/*
 * Implements the key-value pack over an org.json JSONObject, so ConvertKV can turn objects into
 * JSON text and back. Setters put keys into the object, and getters return null for keys that are
 * absent or JSON null. Nested objects and arrays are converted by wrapping the sub-value in a new
 * JSONPack and running its Converter(). load replaces the whole object with one parsed from the
 * stream, and saveToFile writes the pretty-printed form from formatJSON. The static helpers
 * toJSON, toJSONArray and toObjArray convert whole objects and arrays without a pack in hand.
 */
package com.ralnotra.common.pack;

import com.ralnotra.common.util.ConvertUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONPack extends PackKV {

    JSONObject json = null;
    public JSONPack(String jsonString) throws Exception{
        json = new JSONObject(jsonString);
    }
    public JSONPack(JSONObject jsonObj)  {
        json = jsonObj;
    }
    
    public JSONPack() {
        json = new JSONObject();
    }
    

    @Override
    public String toString() {        
        return json.toString();
    }
    public String toFmtString() {        
        return formatJSON(json.toString());
    }
    
    public JSONObject getJSONObject() {
        return json;
    }
    
    /**
     * Pretty-prints by characters alone: a newline after each {, [ and comma, and one tab per
     * depth. A quoted string, with its backslash escapes, is copied as it stands.
     * {"a":[1,2]} becomes six lines: {, then "a":[ at one tab, then 1, and 2 at two tabs, then ]
     * at one tab, then }.
     */
    public static String formatJSON(String jsonStr) { 
        
        int level = 0; 
        
        boolean inQuote = false, escape = false; 
            
        StringBuffer jsonForMatStr = new StringBuffer(); 
            
        for(int i=0;i<jsonStr.length();i++){ 
            
            char c = jsonStr.charAt(i); 
            
            // Indentation is added lazily, before the first character after a newline, so it uses
            // the depth in force at that moment. For example, {} comes out as "{", then a line
            // holding just one tab, then "}", because the tab is written before } adds its own
            // newline.
            if(level>0&&'\n'==jsonForMatStr.charAt(jsonForMatStr.length()-1)){ 
                
                jsonForMatStr.append(getLevelStr(level)); 
                
            } 
            
            // Inside a quote every character is copied, brackets and commas included. The escape
            // flag keeps the character after a backslash from ending the quote, so a
            // backslash-quote inside a string does not close it.
            if(inQuote||c=='"'){ 
                
                jsonForMatStr.append(c); 
                
                if(escape) escape = false; 
                else if(c=='\\') escape = true; 
                else if(c=='"') inQuote = !inQuote; 
                
                continue; 
                
            } 
            
            switch (c) { 
                
                case '{': 
                    
                case '[': 
                    
                    jsonForMatStr.append(c+"\n"); 
                    
                    level++; 
                    
                    break; 
                    
                case ',': 
                    
                    jsonForMatStr.append(c+"\n"); 
                    
                    break; 
                    
                case '}': 
                    
                case ']': 
                    
                    jsonForMatStr.append("\n"); 
                    
                    // With more closers than openers the depth goes negative, and getLevelStr then
                    // returns no tabs.
                    level--; 
                    
                    jsonForMatStr.append(getLevelStr(level)); 
                    
                    jsonForMatStr.append(c); 
                    
                    break; 
                    
                default: 
                    
                    jsonForMatStr.append(c); 
                    
                    break; 
                    
            } 
            
        } 
            
        return jsonForMatStr.toString(); 
            
        } 
        
        
        
        private static String getLevelStr(int level){ 
            
            StringBuffer levelStr = new StringBuffer(); 
            
            for(int levelI = 0;levelI<level ; levelI++){ 
                
                levelStr.append("\t"); 
                
            } 
            
            return levelStr.toString(); 
            
        } 
    
    protected void load(InputStream in) throws Exception {
        byte[] tmp = ConvertUtil.readAll(in);
        // The stream is decoded whole with the pack encoding and replaces any keys set before.
        json = new JSONObject(new String(tmp,getEncoding()));
    }

    public void saveToFile(OutputStream out) throws Exception {
        // The output is the indented text from formatJSON, not the compact toString form.
        out.write(toFmtString().getBytes(getEncoding()));
    }

    @Override
    public void set(String key, String value) throws Exception {        
        json.put(key, value);
    }
    @Override
    public void set(String name, String[] val) throws Exception{
        JSONArray ja = new JSONArray();
        // The elements keep the order of val.
        for(int i=0; i<val.length; ++i){
            ja.put(val[i]);
        }
        set(name, ja);
    }
    
    @Override
    protected void setObj(String name, PackObj val) throws Exception{
        JSONObject jsonObj = toJSON(val).getJSONObject();
        set(name, jsonObj);
    }

    @Override
    protected void setObj(String name, PackObj[] val) throws Exception{
        if (val == null) return;
        
        JSONArray ja = toJSONArray(val);
        set(name, ja);
    }
    
    @Override
    public void set(String key, Object value) throws Exception{
        json.put(key, value);
    }

    @Override
    public String getString(String name) throws Exception {
        
        // isNull is true both for a missing key and for an explicit JSON null, so both read as
        // null.
        if(json.isNull(name)){
            return null;
        }
        return json.getString(name);
    }
    
    @Override
    protected String[] getStringArray(String name) throws Exception{
        if(json.isNull(name)){
            return null;
        }
        
        JSONArray ja = json.getJSONArray(name);
        String[] vals = new String[ja.length()];
        for(int i=0; i<ja.length(); ++i){
            vals[i] = ja.getString(i);
        }
        return vals;
    }
    
    @Override
    protected <T> T getObj(String name, Class<T> type) throws Exception{
        if(json.isNull(name)){
            return null;
        }
        // The sub-value is read as a string and parsed again as a JSON object, and its fields are
        // then converted into a new instance of type.
        JSONPack pack = new JSONPack(json.getString(name));
        T obj = pack.Converter().toObj(type);
        
        return obj;
    }
    

    @Override
    protected <T> T[] getObjArray(String name, Class<T> type)
            throws Exception {
        
        JSONArray ja = getJSONArray(name);
        if(ja == null){
            return null;
        }
            
        // Array.newInstance builds a real type[], so the result can be assigned to the field's
        // array type.
        T[] trans = (T[]) Array.newInstance(type, ja.length());
        for(int i=0; i<trans.length; ++i){
            // Each element is likewise read as a string and reparsed. toObjArray, by contrast,
            // takes each element as a JSONObject directly.
            JSONPack pack = new JSONPack(ja.getString(i));
            trans[i] = pack.Converter().toObj(type);
        }
        return trans;
    }

    public JSONArray getJSONArray(String name)
            throws Exception {
        
        if(json.isNull(name)){
            return null;
        }
        
        JSONArray ja = json.getJSONArray(name);

        return ja;
    }

    
    
    
    public static <T> T[] toObjArray(JSONArray ja,Class<T> type) throws Exception{
        JSONPack pack = null;
        if(ja == null){
            return null;
        }
            
        T[] trans = (T[]) Array.newInstance(type, ja.length());
        for(int i=0; i<ja.length(); ++i){
            pack = new JSONPack(ja.getJSONObject(i));
            
            // Each element type needs an accessible no-argument constructor.
            trans[i] = type.newInstance();
            pack.Converter().toObj(trans[i]);
        }
        
        return trans;
    }
    public static JSONArray toJSONArray(Object[] trans) throws Exception {   
        JSONPack pack = null;
        if(trans == null){
            return null;
        }
        JSONArray jsonArr = new JSONArray();
        for(int i=0; i<trans.length; ++i){
            // Each element becomes a JSON object of its public fields through toJSON.
            pack = JSONPack.toJSON(trans[i]);
            jsonArr.put(pack.getJSONObject());
        }
        
        return jsonArr;
    }
    public static JSONObject toJSONObject(Object trans) throws Exception {        
        return JSONPack.toJSON(trans).getJSONObject();
     }

    static JSONPack toJSON(Object trans) throws Exception {   
        JSONPack pack = null;
        // A null object gives null instead of an empty pack.
        if(trans == null){
            return null;
        }
        pack = new JSONPack();
             // The new pack starts empty, so the result holds only what put writes from trans.
             pack.Converter().put(trans);
        return pack;
    }
    
    
}
