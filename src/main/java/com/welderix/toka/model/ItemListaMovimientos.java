/*
 * Holds one movement as four strings, each set on its own; nothing here parses or checks them.
 */
package com.welderix.toka.model;

/**
 * A movement row. Amounts are held as text, so any numeric use needs parsing first.
 */
public class ItemListaMovimientos {

    private String fecha;
    private String concepto;
    /**
     * CardsTest passes amounts such as "1234.5", "" and "n/d"; the movement adapters show the
     * first as "$1,234.50" and the other two unchanged.
     */
    private String consumo;
    private String abono;

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public String getConsumo() {
        return consumo;
    }

    public void setConsumo(String consumo) {
        this.consumo = consumo;
    }

    public String getAbono() {
        return abono;
    }

    public void setAbono(String abono) {
        this.abono = abono;
    }
}
