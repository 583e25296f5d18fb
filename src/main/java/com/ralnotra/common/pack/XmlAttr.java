/*
 * Carries one XML attribute value, parsed through PackString's typed getters.
 */
package com.ralnotra.common.pack;

public class XmlAttr extends PackString {

	public XmlAttr(String val) {
		super(val);
	}

}
