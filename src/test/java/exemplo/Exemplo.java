/*
 * Uses two EntityManagers from the "exemplo" persistence unit in turn. The first saves a new
 * Cliente and its Pedido in one transaction. The second loads the Cliente, edits its address
 * inside a transaction and prints Changed() before and after the edit, then the version and audit
 * dates after commit.
 */
package exemplo;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import utils.comuns.Endereco;

/**
 * Saves a Cliente with its address and a Pedido, loads the Cliente again and shows what the library
 * reports of it.
 */
public class Exemplo {

    public static void main(String[] args) {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("exemplo");

        Endereco endereco = new Endereco();
        endereco.setLogradouro("Rua das Flores");
        endereco.setNumero("10");
        endereco.setCidade("Recife");
        endereco.setCep("50000-000");
        Cliente cliente = new Cliente();
        // Set by hand because Cliente's id is not generated.
        cliente.setId(1L);
        cliente.setNome("Ana");
        cliente.setEndereco(endereco);
        Pedido pedido = new Pedido();
        pedido.setDescricao("Primeiro pedido");
        pedido.setCliente(cliente);

        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        em.persist(cliente);
        // The Pedido holds the owning side of the link, so persisting it is what stores the
        // reference to the Cliente.
        em.persist(pedido);
        em.getTransaction().commit();
        em.close();

        // A fresh EntityManager starts with an empty persistence context, so find reads the row
        // back rather than handing back the object saved above.
        em = emf.createEntityManager();
        Cliente lido = em.find(Cliente.class, 1L);
        System.out.println("Carregado: " + lido + ", Changed() = " + lido.Changed());
        em.getTransaction().begin();
        // lido is managed here, so commit writes this edit without a merge call.
        lido.getEndereco().setNumero("20");
        System.out.println("Número do endereço alterado, Changed() = " + lido.Changed());
        em.getTransaction().commit();
        System.out.println("Salvo: version = " + lido.getVersion() + ", createDate = " + lido.getCreateDate()
                + ", updateDate = " + lido.getUpdateDate());
        em.close();
        emf.close();
    }
}
