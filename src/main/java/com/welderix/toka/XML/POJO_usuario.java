/*
 * Maps a NewDataSet response describing one user: correo, apellidos, nombre, clave and id are all
 * read as strings from the Table child. Each is optional, so a partial reply gives nulls for the
 * missing fields instead of a parse failure.
 */
package com.welderix.toka.XML;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "NewDataSet", strict = false)
public class POJO_usuario {

	@Element(name = "correo", required = false)
	@Path("Table")
	private String correo;

	@Element(name = "apellidos", required = false)
	@Path("Table")
	private String apellidos;

	@Element(name = "nombre", required = false)
	@Path("Table")
	private String nombre;

	@Element(name = "clave", required = false)
	@Path("Table")
	private String clave;

	/**
	 * id is kept as text, not a number, so parsing never performs a numeric conversion that could
	 * fail.
	 */
	@Element(name = "id", required = false)
	@Path("Table")
	private String id;

	public String getClave() {
		return clave;
	}

	public String getCorreo() {
		return correo;
	}

	public String getNombre() {
		return nombre;
	}

	public String getApellidos() {
		return apellidos;
	}

	public String getId() {
		return id;
	}

}
