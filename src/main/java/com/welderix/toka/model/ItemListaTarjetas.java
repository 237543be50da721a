package com.welderix.toka.model;

import java.io.Serializable;

/**
 * A card row of ListaTarjetasAdapter. Serializable, so it can travel in a Bundle to the edit
 * screen.
 */
public class ItemListaTarjetas implements Serializable {

    private String alias;
    private String numero;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
}
