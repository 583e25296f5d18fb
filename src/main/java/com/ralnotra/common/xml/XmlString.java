/*
 * Objects implementing this append their own XML to a supplied builder.
 */
package com.ralnotra.common.xml;

/**
 * 方便序列化成XML.
 */
public interface XmlString {

    public void toXml(String indent, StringBuilder sb);
}
