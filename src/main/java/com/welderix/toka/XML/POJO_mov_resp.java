/*
 * Holds one respuestaMovimientos entry. descripcionComercio is exposed as concepto and documento1
 * as documento, while fecha, monto and tipo keep their element names. Every value stays a raw
 * string and is null when its element is missing.
 */
package com.welderix.toka.XML;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "respuestaMovimientos", strict = false)
public class POJO_mov_resp {

	@Element(name = "fecha", required = false)
	private String fecha;

	@Element(name = "descripcionComercio", required = false)
	private String concepto;

	@Element(name = "monto", required = false)
	private String monto;

	@Element(name = "tipo", required = false)
	private String tipo;

	@Element(name = "documento1", required = false)
	private String documento;

	public String getConcepto() {
		return concepto;
	}

	public String getDocumento() {
		return documento;
	}

	public String getFecha() {
		return fecha;
	}

	public String getMonto() {
		return monto;
	}

	public String getTipo() {
		return tipo;
	}

}
