/*
 * Holds state shared across a processing run: a status code, a body flag, four key-value scopes
 * (env, request, session, temp) and a public list of collected records. Values are read per scope,
 * or through getValue, which picks the scope from a key prefix. clean and initializat reset
 * different subsets, so the caller decides which scopes survive between steps.
 */
package com.ralnotra.common.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Context {
    /**
     * Untyped map filled from Properties; putAll copies every entry, so a later load overwrites
     * any keys that repeat.
     */
    private Map env = new HashMap();

    public void loadProperties(Properties properties) {
        this.env.putAll(properties);
    }

    private boolean need2DoBody = false;

    public boolean isNeed2DoBody() {
        return this.need2DoBody;
    }

    public void setNeed2DoBody() {
        this.need2DoBody = true;
    }

    /**
     * Starts at HEAD_LINE; setStatus accepts any int, not only the four constants below.
     */
    private int status = HEAD_LINE;

    public static final int BODY_START_FLAG_LINE = 1;

    public static final int BODY_LINE = 2;

    public static final int BODY_END_FLAG_LINE = 3;

    public static final int HEAD_LINE = 4;

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private Map<String, Object> request = new HashMap();

    private Map<String, Object> session = new HashMap();

    private Map<String, Object> temp = new LinkedHashMap();

    public void putTemp(String key, Object value) {
        this.temp.put(key, value);
    }

    public void putSession(String key, Object value) {
        this.session.put(key, value);
    }

    public void putRequest(String key, Object value) {
        this.request.put(key, value);
    }

    public Object getTemp(String key) {
        return this.temp.get(key);
    }

    /**
     * Returns defaultvalue both when the key is absent and when it is mapped to null.
     */
    public Object getTemp(String key, Object defaultvalue) {
        Object obj = this.temp.get(key);
        if (obj == null)
            return defaultvalue;
        return obj;
    }

    public Object getSession(String key) {
        return this.session.get(key);
    }

    public Object getRequest(String key) {
        return this.request.get(key);
    }

    /**
     * Routes by prefix and strips it: "session.user" reads session key "user", "env.x" reads env
     * key "x", "temp.y" reads temp key "y"; any other key, prefixed or not, is looked up whole in
     * request.
     */
    public Object getValue(String abskey) {
        Object obj = null;
        if (abskey.startsWith("session.")) {
            obj = this.session.get(abskey.substring("session.".length()));
        } else if (abskey.startsWith("env.")) {
            obj = this.env.get(abskey.substring("env.".length()));
        } else if (abskey.startsWith("temp.")) {
            obj = this.temp.get(abskey.substring("temp.".length()));
        } else {
            obj = this.request.get(abskey);
        }
        return obj;
    }

    public List<DataRecord> dataRecords = new ArrayList();

    /**
     * Clears only request and the body flag; session, temp, env, status and dataRecords keep their
     * contents.
     */
    public void clean() {
        this.request.clear();
        this.need2DoBody = false;
    }

    /**
     * Also clears session, but temp, env, status and dataRecords still survive.
     */
    public void initializat() {
        this.request.clear();
        this.session.clear();
        this.need2DoBody = false;
    }
}
