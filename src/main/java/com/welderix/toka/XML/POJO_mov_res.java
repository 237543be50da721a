/*
 * Binds a resultadoConsultaMovimientos response whose respuestaMovimientos children sit directly
 * under the root; each becomes a POJO_mov_resp, and getMatches returns them in order.
 */
package com.welderix.toka.XML;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "resultadoConsultaMovimientos", strict = false)
public class POJO_mov_res {

	@ElementList(entry = "respuestaMovimientos", inline = true)
	private List<POJO_mov_resp> respuesta;

	public List<POJO_mov_resp> getMatches() {
		return respuesta;
	}

}
