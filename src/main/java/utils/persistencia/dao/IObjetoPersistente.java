package utils.persistencia.dao;

/**
 * Identity, version and change tracking shared by ObjetoPersistente and ObjetoPersistenteNovo.
 */
public interface IObjetoPersistente
{

    Long getId();

    String getUuid();

    Long getVersion();

    void setVersion(Long version);

    boolean isPersistente();

    /**
     * A test sees this give a new uuid and clear both audit dates.
     */
    void clearPersistente();

    Boolean Changed();

    Boolean Changed(Object parent);

}
