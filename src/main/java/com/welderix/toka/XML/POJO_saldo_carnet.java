/*
 * Extracts AVAILABLE_FOR_PURCHASE_LIMIT from the return child of a
 * getCreditLimitAndAvailableDataResponse reply as an unparsed string, or null when it is absent.
 */
package com.welderix.toka.XML;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "getCreditLimitAndAvailableDataResponse", strict = false)
public class POJO_saldo_carnet {

	@Path("return")
	@Element(name = "AVAILABLE_FOR_PURCHASE_LIMIT", required = false)
	private String saldo;

	public String getSaldo() {
		return saldo;
	}

}
