package utils.persistencia.dao;

/**
 * What an entity shows of itself in lists and lookups.
 */
public interface IObjetoPersistenteNovo {

    String getDisplay();

    /**
     * Cliente and Pedido return the same text here as getDisplay.
     */
    String getValorColunaPrincipal();

    String getValorColunaSecundaria();

}
