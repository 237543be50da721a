/*
 * Maps a Data response and keeps only its optional Result text; strict false makes the parser
 * ignore every other element.
 */
package com.welderix.toka.XML;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Data", strict = false)
public class POJO_add_card {

	@Element(name = "Result", required = false)
	private String result;

	public String getResult() {
		return result;
	}

}
