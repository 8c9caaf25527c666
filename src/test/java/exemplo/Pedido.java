/*
 * A sample entity with no id field of its own. It is stored and found by the uuid from its base
 * type, as PersistenciaTest does with getUuid. It holds a description and the owning side of its
 * link to a Cliente.
 */
package exemplo;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.xml.bind.annotation.XmlRootElement;

import utils.persistencia.dao.ObjetoPersistenteNovo;

/**
 * An entity keyed by its uuid, referring to a Cliente.
 */
@Entity
@XmlRootElement
public class Pedido extends ObjetoPersistenteNovo {

    private String descricao;

    /**
     * Cliente.pedidos names this field in mappedBy, so this side holds the join column.
     */
    @ManyToOne
    private Cliente cliente;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    @Override
    public String getDisplay() {
        return descricao;
    }

    @Override
    public String getValorColunaPrincipal() {
        return descricao;
    }

    @Override
    public String getValorColunaSecundaria() {
        // Returns null when no Cliente is set.
        return cliente == null ? null : cliente.getNome();
    }
}
