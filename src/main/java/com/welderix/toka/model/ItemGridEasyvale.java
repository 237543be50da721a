package com.welderix.toka.model;

import java.io.Serializable;

/**
 * An establishment of the Easyvale grid. Serializable, so it can travel in a Bundle and inside
 * ItemListaEasyvale.
 */
public class ItemGridEasyvale implements Serializable {

    private String imagen;
    private String nombreEstablecimiento;
    private String idEstablecimiento;

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getNombreEstablecimiento() {
        return nombreEstablecimiento;
    }

    public void setNombreEstablecimiento(String nombreEstablecimiento) {
        this.nombreEstablecimiento = nombreEstablecimiento;
    }

    public String getIdEstablecimiento() {
        return idEstablecimiento;
    }

    public void setIdEstablecimiento(String idEstablecimiento) {
        this.idEstablecimiento = idEstablecimiento;
    }
}
