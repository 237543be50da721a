package com.welderix.toka.model;

/**
 * A row of the notifications list, as read from the notificaciones service.
 */
public class ItemListaNotificaciones {

    private String id;
    private String mensaje;
    private String fecha;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
