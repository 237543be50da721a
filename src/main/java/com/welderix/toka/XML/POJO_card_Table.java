/*
 * Holds one Table row of a card list, reading the tarjeta, etiqueta, Marca and nombreEmbosar
 * elements as plain strings. Each is optional, so a missing element leaves its field null.
 */
package com.welderix.toka.XML;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Table", strict = false)
public class POJO_card_Table {

	@Element(name = "tarjeta", required = false)
	private String tarjeta;

	@Element(name = "etiqueta", required = false)
	private String etiqueta;

	/**
	 * Note the capitalised Marca, unlike its siblings; XML names are case-sensitive, so a
	 * lower-case marca would not be read.
	 */
	@Element(name = "Marca", required = false)
	private String marca;

	@Element(name = "nombreEmbosar", required = false)
	private String nombreEmbosar;

	public String getTarjeta() {
		return tarjeta;
	}

	public String getNombreEmbosar() {
		return nombreEmbosar;
	}

	public String getEtiqueta() {
		return etiqueta;
	}

	public String getMarca() {
		return marca;
	}

}
