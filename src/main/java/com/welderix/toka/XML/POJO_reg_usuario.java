/*
 * Reads only the Res text from the Table child of a NewDataSet response; the field has no initial
 * value, so a missing Res makes getExito return null.
 */
package com.welderix.toka.XML;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "NewDataSet", strict = false)
public class POJO_reg_usuario {

	@Element(name = "Res", required = false)
	@Path("Table")
	private String exito;

	public String getExito() {
		return exito;
	}

}
