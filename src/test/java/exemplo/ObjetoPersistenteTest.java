/*
 * Exercises the library base types through the sample entities without a database. It covers
 * change tracking against saved snapshots across references, lists and a reference cycle, and
 * equality, hash code, ordering and toString for the id-keyed and uuid-keyed bases. It also checks
 * a JAXB round trip of a Cliente with its address.
 */
package exemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

import utils.comuns.Endereco;

public class ObjetoPersistenteTest {

    /** A Pedido holding other Pedidos, so two of them can hold each other. */
    static class Grupo extends Pedido {
        /**
         * There is no accessor for this list, yet a.Changed() reacts to an edit of b below, so the
         * tracking reads this field directly.
         */
        private List<Pedido> pedidos = new ArrayList<>();
    }

    @Test
    public void tracksChangesThroughReferencesAndLists() {
        Cliente cliente = new Cliente();
        cliente.setNome("Ana");
        cliente.setEndereco(new Endereco());
        Pedido pedido = new Pedido();
        pedido.setCliente(cliente);
        cliente.getPedidos().add(pedido);
        // Objects that were never given a snapshot with saveMemento report a change.
        assertTrue(cliente.Changed());
        assertTrue(pedido.Changed());

        cliente.saveMemento();
        pedido.saveMemento();
        assertFalse(cliente.Changed());
        assertFalse(pedido.Changed());

        pedido.setDescricao("Primeiro");
        // Editing the Pedido shows in the Cliente because the Pedido sits in its pedidos list.
        assertTrue(cliente.Changed());
        pedido.saveMemento();
        cliente.getEndereco().setCidade("Recife");
        // The link is followed the other way too: the address edit on the referenced Cliente shows
        // in pedido.Changed() even though the Pedido's own snapshot was just saved.
        assertTrue(pedido.Changed());

        Grupo a = new Grupo();
        Grupo b = new Grupo();
        a.pedidos.add(b);
        b.pedidos.add(a);
        a.saveMemento();
        b.saveMemento();
        // Changed() returns on the cycle a, b, a, and both are unchanged right after their
        // snapshots.
        assertFalse(a.Changed());
        b.setDescricao("Segundo");
        assertTrue(a.Changed());
    }

    @Test
    public void objetoPersistenteIsEqualByUuidThenById() {
        Cliente a = new Cliente();
        Cliente b = new Cliente();
        // Two new objects get different uuids, so they are unequal while both ids are still null.
        assertNotEquals(a, b);
        b.setUuid(a.getUuid());
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        a.setId(1L);
        b.setId(2L);
        // Once ids are set, they decide equality and order even though a and b share a uuid: 1 and
        // 2 differ, and 1 sorts first.
        assertNotEquals(a, b);
        assertTrue(a.compareTo(b) < 0);
        Cliente c = new Cliente();
        c.setId(1L);
        // c has its own uuid but the same id, so it equals a, hashes the same and compares as 0.
        assertEquals(a, c);
        assertEquals(a.hashCode(), c.hashCode());
        assertEquals(0, a.compareTo(c));
        // toString shows the class name and uuid, not the id.
        assertEquals("Instância de exemplo.Cliente (Uuid: " + a.getUuid() + ")", a.toString());
    }

    @Test
    public void objetoPersistenteNovoIsEqualByUuidOnly() {
        Pedido p = new Pedido();
        Pedido q = new Pedido();
        assertNotEquals(p, q);
        // Order between uuid-keyed objects follows the order of their uuid strings.
        assertEquals(Integer.signum(p.getUuid().compareTo(q.getUuid())), Integer.signum(p.compareTo(q)));
        q.setUuid(p.getUuid());
        assertEquals(p, q);
        assertEquals(p.hashCode(), q.hashCode());
        assertEquals(0, p.compareTo(q));
        assertEquals("Instância de exemplo.Pedido (Uuid: " + p.getUuid() + ")", p.toString());

        Cliente c = new Cliente();
        c.setUuid(p.getUuid());
        // A Cliente and a Pedido with the same uuid are unequal, checked in both directions.
        assertNotEquals(c, p);
        assertNotEquals(p, c);
    }

    @Test
    public void writesAndReadsXml() throws Exception {
        Cliente cliente = new Cliente();
        cliente.setId(7L);
        cliente.setNome("Ana");
        cliente.setEndereco(new Endereco());
        cliente.getEndereco().setLogradouro("Rua das Flores");
        cliente.getEndereco().setCep("50000-000");

        JAXBContext context = JAXBContext.newInstance(Cliente.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(cliente, xml);
        Cliente lido = (Cliente) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));

        // The uuid survives the round trip along with the id and fields.
        assertEquals(cliente.getUuid(), lido.getUuid());
        assertEquals(cliente.getId(), lido.getId());
        assertEquals("Ana", lido.getNome());
        assertEquals("Rua das Flores", lido.getEndereco().getLogradouro());
        assertEquals("50000-000", lido.getEndereco().getCep());
    }
}
