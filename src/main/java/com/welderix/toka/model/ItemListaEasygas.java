/*
 * Holds one entry of a list: a name, ciudad, edo, lat, lng and busqueda, all as Strings with plain
 * getters and setters. Every field starts null, and no setter checks or changes its value.
 */
package com.welderix.toka.model;

import java.io.Serializable;

/**
 * With default Java serialization, all six String fields are written as they stand.
 */
public class ItemListaEasygas implements Serializable {

    private String nombre_easygas;
    private String ciudad;
    private String edo;
    /**
     * lat and lng are kept as text, so a caller needing numbers must parse them and handle null or
     * malformed values itself.
     */
    private String lat;
    private String lng;
    private String busqueda;

    public String getNombre_easygas() {
        return nombre_easygas;
    }

    public void setNombre_easygas(String nombre_easygas) {
        this.nombre_easygas = nombre_easygas;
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

    public String getBusqueda() {
        return busqueda;
    }

    public void setBusqueda(String busqueda) {
        this.busqueda = busqueda;
    }
}
