package com.ralnotra.common.xml.arbor;

/**
 * 已经初始化之后反映的生命周期
 */
public interface LifecycleListener {

    /**
     * 当一个对象的属性设定和结束标签已经结束调用方法.
     */
    public void finished() throws Exception;
}
