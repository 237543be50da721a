/*
 * Reads one card record from a NewDataSet response, taking tarjeta, etiqueta, nombreEmbosar and
 * Res from its Table child. Because strict is false, elements not mapped here are skipped instead
 * of failing the parse.
 */
package com.welderix.toka.XML;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "NewDataSet", strict = false)
public class POJO_card {

	@Element(name = "tarjeta", required = false)
	@Path("Table")
	private String tarjeta;

	@Element(name = "etiqueta", required = false)
	@Path("Table")
	private String etiqueta;

	@Element(name = "nombreEmbosar", required = false)
	@Path("Table")
	private String nombreEmbosar;

	/**
	 * Starts as OK, so when the response has no Res element getExito still returns OK rather than
	 * null.
	 */
	@Element(name = "Res", required = false)
	@Path("Table")
	private String exito = "OK";

	public String getExito() {
		return exito;
	}

	public String getTarjeta() {
		return tarjeta;
	}

	public String getEtiqueta() {
		return etiqueta;
	}

	public String getNombreEmbosar() {
		return nombreEmbosar;
	}

}
