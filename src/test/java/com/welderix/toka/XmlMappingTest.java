/*
 * Checks that the XML POJO classes map service replies as expected, reading literal XML strings
 * with Simple XML's Persister. The first test reads single records from nested elements, including
 * what a getter gives when its element is absent; the second reads repeated sibling elements into
 * lists. Most assertions join several getters with spaces so one comparison checks many fields.
 */
package com.welderix.toka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welderix.toka.XML.*;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

import java.util.List;

/** The XML/POJO_* classes read service XML with Simple XML. */
public class XmlMappingTest {

    /**
     * A new Persister for each read; any exception it throws on XML that does not fit the class
     * fails the test.
     */
    private static <T> T read(Class<T> type, String xml) throws Exception {
        return new Persister().read(type, xml);
    }

    @Test
    public void readsChildrenThroughPathsWithTheirDefaults() throws Exception {
        // This XML has no Res element, yet getExito gives "OK"; with Res present, its text
        // replaces that, as the next read shows.
        POJO_card card = read(POJO_card.class, "<NewDataSet><Table><tarjeta>4111111111111234</tarjeta><etiqueta>Nomina</etiqueta>"
                + "<nombreEmbosar>ANA PRUEBA</nombreEmbosar><Marca>Visa</Marca></Table></NewDataSet>");
        assertEquals("4111111111111234 Nomina ANA PRUEBA OK",
                String.join(" ", card.getTarjeta(), card.getEtiqueta(), card.getNombreEmbosar(), card.getExito()));
        assertEquals("ERROR", read(POJO_card.class, "<NewDataSet><Table><Res>ERROR</Res></Table></NewDataSet>").getExito());
        assertEquals("ERROR EXISTE", read(POJO_reg_usuario.class, "<NewDataSet><Table><Res>ERROR EXISTE</Res></Table></NewDataSet>").getExito());
        // Unlike POJO_card, POJO_reg_usuario gives null when Res is absent.
        assertNull(read(POJO_reg_usuario.class, "<NewDataSet><Table><id>3</id></Table></NewDataSet>").getExito());
        // The empty celular element must still parse; only the five joined getters are checked.
        POJO_usuario user = read(POJO_usuario.class, "<NewDataSet><Table><id>7</id><nombre>Ana</nombre><apellidos>Prueba</apellidos>"
                + "<correo>ana@toka.mx</correo><clave>x1</clave><celular /><celularValidado>1</celularValidado></Table></NewDataSet>");
        assertEquals("7 Ana Prueba ana@toka.mx x1",
                String.join(" ", user.getId(), user.getNombre(), user.getApellidos(), user.getCorreo(), user.getClave()));
        assertEquals("SUCCESS", read(POJO_add_card.class, "<Data><Result>SUCCESS</Result></Data>").getResult());
        // The saldo is read from two levels down, under return.
        assertEquals("1500.00", read(POJO_saldo_carnet.class, "<getCreditLimitAndAvailableDataResponse><return>"
                + "<AVAILABLE_FOR_PURCHASE_LIMIT>1500.00</AVAILABLE_FOR_PURCHASE_LIMIT></return></getCreditLimitAndAvailableDataResponse>").getSaldo());
    }

    @Test
    public void readsInlineLists() throws Exception {
        // The Table elements sit directly under NewDataSet with no wrapper element; the second one
        // has no Marca, so its getter gives null, shown as "null" by String.valueOf.
        List<POJO_card_Table> cards = read(POJO_card_NewDataSet.class, "<NewDataSet><Table><tarjeta>1</tarjeta><Marca>Visa</Marca></Table>"
                + "<Table><tarjeta>2</tarjeta><etiqueta>Gas</etiqueta><nombreEmbosar>EVA</nombreEmbosar></Table></NewDataSet>").getMatches();
        assertEquals(2, cards.size());
        assertEquals("1 Visa", cards.get(0).getTarjeta() + " " + cards.get(0).getMarca());
        assertEquals("2 Gas EVA null", String.join(" ", cards.get(1).getTarjeta(), cards.get(1).getEtiqueta(),
                cards.get(1).getNombreEmbosar(), String.valueOf(cards.get(1).getMarca())));

        // Getter names differ from element names here: getConcepto reads descripcionComercio and
        // getDocumento reads documento1. The second record holds only monto.
        List<POJO_mov_resp> movs = read(POJO_mov_res.class, "<resultadoConsultaMovimientos><respuestaMovimientos><fecha>2024-01-02</fecha>"
                + "<descripcionComercio>OXXO</descripcionComercio><monto>50.5</monto><tipo>C</tipo><documento1>9</documento1>"
                + "</respuestaMovimientos><respuestaMovimientos><monto>10</monto></respuestaMovimientos></resultadoConsultaMovimientos>").getMatches();
        assertEquals(2, movs.size());
        POJO_mov_resp m = movs.get(0);
        assertEquals("2024-01-02 OXXO 50.5 C 9", String.join(" ", m.getFecha(), m.getConcepto(), m.getMonto(), m.getTipo(), m.getDocumento()));
        assertEquals("10", movs.get(1).getMonto());

        // The listTransaction elements repeat inside return; DATE, AMOUNT_LC and MERCHANT come
        // back through getFecha, getMonto and getConcepto.
        List<POJO_mov_res_carnet_listTransaction> tx = read(POJO_mov_res_carnet.class, "<getMovementBetweenTwoDatesResponse><return>"
                + "<listTransaction><DATE>2024-01-02</DATE><AMOUNT_LC>99.90</AMOUNT_LC><MERCHANT>PEMEX</MERCHANT></listTransaction>"
                + "<listTransaction><MERCHANT>OXXO</MERCHANT></listTransaction></return></getMovementBetweenTwoDatesResponse>").getMatches();
        assertEquals(2, tx.size());
        assertEquals("2024-01-02 99.90 PEMEX", String.join(" ", tx.get(0).getFecha(), tx.get(0).getMonto(), tx.get(0).getConcepto()));
        assertEquals("OXXO", tx.get(1).getConcepto());
    }
}
