/*
 * Checks which fields Memento reports as changed on a plain nested class. Each test takes a
 * snapshot with guardar, edits the shared Ficha, and mudancas compares a fresh snapshot against
 * the stored one. mudancas never replaces the stored snapshot, so a field changed earlier in a
 * test keeps being reported until it is put back or guardar runs again.
 */
package exemplo;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import utils.Memento;
import utils.comuns.Endereco;

public class MementoTest {

    /**
     * One field of each kind the tests touch. updateDate starts null and is expected to be ignored
     * when compared.
     */
    static class Ficha {
        private String nome = "Ana";
        private Endereco endereco = new Endereco();
        private Map<String, String> mapa = new HashMap<>();
        private List<String> telefones = new ArrayList<>(Arrays.asList("1"));
        private BigDecimal valor = new BigDecimal("1.0");
        private Date updateDate;
    }

    /**
     * JUnit 4 builds a new MementoTest for each test method, so each test starts from a fresh
     * Ficha.
     */
    private final Ficha ficha = new Ficha();
    private Memento<Ficha> antes;

    private void guardar() throws IllegalAccessException {
        antes = new Memento<>(ficha, Ficha.class);
    }

    /** Compares the last snapshot with one taken now and returns the fields it reports. */
    private List<String> mudancas() throws IllegalAccessException {
        // The assertion ties the boolean result to the field list, so every call also checks that
        // Changed is true exactly when some field is listed.
        boolean changed = antes.Changed(new Memento<>(ficha, Ficha.class), null);
        assertEquals(changed, !antes.getLastFieldsChange().isEmpty());
        return antes.getLastFieldsChange();
    }

    @Test
    public void reportsWhichFieldsChanged() throws IllegalAccessException {
        guardar();
        assertEquals(Collections.emptyList(), mudancas());
        ficha.nome = "Bia";
        assertEquals(Arrays.asList("nome"), mudancas());
    }

    @Test
    public void ignoresBigDecimalScaleAndAuditFields() throws IllegalAccessException {
        guardar();
        // 1.0 and 1.00 differ in scale but not in value and are not reported; 2 differs in value
        // and is.
        ficha.valor = new BigDecimal("1.00");
        ficha.updateDate = new Date();
        assertEquals(Collections.emptyList(), mudancas());
        ficha.valor = new BigDecimal("2");
        assertEquals(Arrays.asList("valor"), mudancas());
    }

    @Test
    public void comparesEnderecoByItsFields() throws IllegalAccessException {
        guardar();
        ficha.endereco.setCidade("Recife");
        assertEquals(Arrays.asList("endereco"), mudancas());
        ficha.endereco.setCidade(null);
        ficha.nome = "Bia";
        assertEquals(Arrays.asList("nome"), mudancas());
        ficha.endereco = null;
        // The expected order follows Ficha's declaration order, nome before endereco.
        assertEquals(Arrays.asList("nome", "endereco"), mudancas());
        guardar();
        ficha.endereco = new Endereco();
        // The snapshot holds a null endereco, so an Endereco with every field null still counts as
        // a change.
        assertEquals(Arrays.asList("endereco"), mudancas());
    }

    @Test
    public void comparesMapsAndPlainListsByText() throws IllegalAccessException {
        guardar();
        ficha.mapa.put("chave", "valor");
        assertEquals(Arrays.asList("mapa"), mudancas());
        // The map is empty again, as in the snapshot, so only telefones is listed.
        ficha.mapa.clear();
        ficha.telefones.add("2");
        assertEquals(Arrays.asList("telefones"), mudancas());
        ficha.mapa = null;
        guardar();
        ficha.mapa = new HashMap<>();
        // A null map and an empty map are reported as different.
        assertEquals(Arrays.asList("mapa"), mudancas());
    }
}
