/*
 * A sample entity keyed by an id the caller assigns, with a name, an embedded address and the
 * orders that point at it. It supplies the id accessors and the three display values that its
 * library base type asks for. The tests use it to check change tracking, equality and XML round
 * trips.
 */
package exemplo;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.xml.bind.annotation.XmlRootElement;

import utils.comuns.Endereco;
import utils.persistencia.dao.ObjetoPersistente;

/**
 * An entity keyed by a numeric id, as a caller of the library writes it.
 */
@Entity
@XmlRootElement
public class Cliente extends ObjetoPersistente {

    /**
     * The id is never generated, so the caller must set it before persisting, as Exemplo and
     * PersistenciaTest do.
     */
    @Id
    private Long id;

    private String nome;

    @Embedded
    private Endereco endereco;

    /**
     * Inverse side of the link: Pedido.cliente owns it, so adding to this list by itself stores
     * nothing in the database.
     */
    @OneToMany(mappedBy = "cliente")
    private List<Pedido> pedidos = new ArrayList<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }

    public List<Pedido> getPedidos() {
        return pedidos;
    }

    public void setPedidos(List<Pedido> pedidos) {
        this.pedidos = pedidos;
    }

    @Override
    public String getDisplay() {
        return nome;
    }

    @Override
    public String getValorColunaPrincipal() {
        return nome;
    }

    @Override
    public String getValorColunaSecundaria() {
        // Returns null rather than throwing when no address is set.
        return endereco == null ? null : endereco.getCidade();
    }
}
