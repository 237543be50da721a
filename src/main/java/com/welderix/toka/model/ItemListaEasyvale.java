/*
 * Holds one entry of a list: a name, ciudad, edo, lat and lng as Strings, plus a reference to an
 * ItemGridEasyvale. Getters and setters store and return values unchanged, and every field starts
 * null.
 */
package com.welderix.toka.model;

import java.io.Serializable;

/**
 * Serializing an instance whose establecimiento is non-null succeeds only if that object's class
 * is Serializable too. Otherwise Java throws NotSerializableException.
 */
public class ItemListaEasyvale implements Serializable {

    private String nombre_easyvale_sucursal;
    private String ciudad;
    private String edo;
    private String lat;
    private String lng;
    /**
     * The setter stores the given reference, not a copy, so later changes to that object show
     * through getEstablecimiento.
     */
    private ItemGridEasyvale establecimiento;

    public String getNombre_easyvale_sucursal() {
        return nombre_easyvale_sucursal;
    }


    public void setNombre_easyvale_sucursal(String nombre_easyvale_sucursal) {
        this.nombre_easyvale_sucursal = nombre_easyvale_sucursal;
    }


    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getEdo() {
        return edo;
    }

    public void setEdo(String edo) {
        this.edo = edo;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public ItemGridEasyvale getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(ItemGridEasyvale establecimiento) {
        this.establecimiento = establecimiento;
    }
}
