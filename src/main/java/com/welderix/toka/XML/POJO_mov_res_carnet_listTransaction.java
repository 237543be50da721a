/*
 * Holds one listTransaction entry, mapping the upper-case DATE, AMOUNT_LC and MERCHANT elements
 * onto fecha, monto and concepto, so it offers the same getter names as POJO_mov_resp.
 */
package com.welderix.toka.XML;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "listTransaction", strict = false)
public class POJO_mov_res_carnet_listTransaction {

	@Element(name = "DATE", required = false)
	private String fecha;

	/**
	 * Kept as text, so callers must parse the amount themselves.
	 */
	@Element(name = "AMOUNT_LC", required = false)
	private String monto;

	@Element(name = "MERCHANT", required = false)
	private String concepto;

	public String getFecha() {
		return fecha;
	}

	public String getMonto() {
		return monto;
	}

	public String getConcepto() {
		return concepto;
	}

}
