/*
 * Binds a getMovementBetweenTwoDatesResponse reply by collecting the listTransaction elements
 * inside its return child into POJO_mov_res_carnet_listTransaction objects.
 */
package com.welderix.toka.XML;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "getMovementBetweenTwoDatesResponse", strict = false)
public class POJO_mov_res_carnet {

	/**
	 * Path points the inline list at return, so listTransaction entries placed directly under the
	 * root would not be read.
	 */
	@Path("return")
	@ElementList(entry = "listTransaction", inline = true)
	private List<POJO_mov_res_carnet_listTransaction> respuesta;

	public List<POJO_mov_res_carnet_listTransaction> getMatches() {
		return respuesta;
	}

}
