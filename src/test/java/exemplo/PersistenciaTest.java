/*
 * Runs sample entities through JPA to check what the base types do on save, update and load. The
 * version goes from 1 to 2 across two commits. The creation date stays while the update date is
 * replaced. A freshly loaded Cliente reports no change until its address is edited.
 * clearPersistente turns a loaded Pedido into an unsaved copy with a new uuid, which is then
 * stored as a second row.
 */
package exemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.Test;

import utils.comuns.Endereco;

public class PersistenciaTest {

    @Test
    public void savesVersionDatesAndSnapshotUnderJpa() {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("exemplo");
        Cliente cliente = new Cliente();
        cliente.setId(100L);
        cliente.setNome("Ana");
        cliente.setEndereco(new Endereco());
        cliente.getEndereco().setCidade("Recife");
        Pedido pedido = new Pedido();
        pedido.setCliente(cliente);
        // The flag is still false before persist; it is checked again after the commit.
        assertFalse(cliente.isPersistente());

        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        em.persist(cliente);
        em.persist(pedido);
        em.getTransaction().commit();
        assertEquals(Long.valueOf(1), cliente.getVersion());
        assertTrue(cliente.isPersistente());
        Date createDate = cliente.getCreateDate();
        Date updateDate = cliente.getUpdateDate();
        assertTrue(createDate != null && updateDate != null);

        em.getTransaction().begin();
        // cliente is still managed by em, so setting the name inside the transaction is enough for
        // commit to update the row and raise the version.
        cliente.setNome("Bia");
        em.getTransaction().commit();
        assertEquals(Long.valueOf(2), cliente.getVersion());
        assertEquals(createDate, cliente.getCreateDate());
        // assertNotSame only shows the update date is a different object, not that it is later.
        assertNotSame(updateDate, cliente.getUpdateDate());
        em.close();

        em = emf.createEntityManager();
        Cliente lido = em.find(Cliente.class, 100L);
        // A new object reports a change, but one loaded by find starts out unchanged.
        assertFalse(lido.Changed());
        lido.getEndereco().setCidade("Olinda");
        assertTrue(lido.Changed());

        Pedido achado = em.find(Pedido.class, pedido.getUuid());
        assertEquals(pedido, achado);
        // Detaching everything first means the later persist treats achado as a new entity rather
        // than a managed one.
        em.clear();
        achado.clearPersistente();
        assertNotEquals(pedido.getUuid(), achado.getUuid());
        assertFalse(achado.isPersistente());
        assertTrue(achado.getCreateDate() == null && achado.getUpdateDate() == null);
        em.getTransaction().begin();
        em.persist(achado);
        em.getTransaction().commit();
        // Two rows: the original Pedido and the copy saved under its new uuid.
        assertEquals(2L, em.createQuery("select count(p) from Pedido p").getSingleResult());
        em.close();
        emf.close();
    }
}
