/*
 * Carries one CDATA section value, parsed through PackString's typed getters.
 */
package com.ralnotra.common.pack;

public class XmlCdata extends PackString {

	public XmlCdata(String val) {
		super(val);
	}
}
