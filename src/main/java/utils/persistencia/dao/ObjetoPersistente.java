/*
 * Base mapped superclass for entities keyed by a Long id that the subclass supplies, carrying a
 * generated uuid, an optimistic-lock version and audit timestamps. After a load, the PostLoad hook
 * snapshots the object into a Memento, and Changed later compares a fresh snapshot against it.
 * Before insert or update, Auditoria stamps the dates. Equality uses the id once both sides have
 * one.
 */
package utils.persistencia.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlRootElement;

import utils.Memento;

@MappedSuperclass
@XmlRootElement
@Embeddable
public abstract class ObjetoPersistente implements IObjetoPersistente, IObjetoPersistenteNovo, Serializable
{

    /**
     * Static, so it is shared by all instances of this class; it holds the uuid generated most
     * recently, which gerarUUID checks against.
     */
    private static String lastUuid;
    private static final long serialVersionUID = 1L;

    @Basic
    private String uuid;

    /**
     * Draws random uuids until one differs from the last generated value, then records it; only
     * that one previous value is checked.
     */
    private void gerarUUID()
    {
        do
        {
            uuid = UUID.randomUUID().toString();
        }
        while (lastUuid != null && lastUuid.equals(uuid));

        lastUuid = uuid;
    }

    public ObjetoPersistente()
    {
        gerarUUID();
    }

    /**
     * Rebuilds a known object from its stored version and uuid without drawing a new uuid, then
     * snapshots it at once so later Changed calls compare against this state.
     */
    public ObjetoPersistente(Long version, String uuid)
    {
        this.uuid = uuid;
        this.version = version;

        PostLoad();
    }

    /**
     * Copies identity, version, dates and the snapshot reference, so the copy equals the source
     * when both are the same class.
     */
    public ObjetoPersistente(ObjetoPersistente objetoPersistente)
    {
        this.uuid = objetoPersistente.uuid;
        this.version = objetoPersistente.version;
        this.createDate = objetoPersistente.createDate;
        this.updateDate = objetoPersistente.updateDate;
        this.memento = objetoPersistente.memento;
    }

    @Transient
    private Memento memento;

    /**
     * Reflection failures are only logged, and memento keeps its previous value, which is null if
     * no snapshot was ever taken.
     */
    public void saveMemento()
    {
        try
        {
            memento = new Memento(this, this.getClass());
        }
        catch (IllegalArgumentException ex)
        {
            Logger.getLogger(ObjetoPersistente.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex)
        {
            Logger.getLogger(ObjetoPersistente.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @PostLoad
    public void PostLoad()
    {
        saveMemento();
    }

    @Version
    private Long version;

    @PrePersist
    @PreUpdate
    void Auditoria()
    {

        // The creation date is set only when it is still null, and its column is not updatable.
        if (getCreateDate() == null)
        {
            setCreateDate(new Date());
        }

        setUpdateDate(new Date());
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(insertable = true, updatable = false)
    private Date createDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(insertable = true, updatable = true)
    private Date updateDate;

    @Override
    public Boolean Changed()
    {
        try
        {
            // With no snapshot, or on a reflection failure, control falls through to true, so an
            // object never loaded or snapshotted counts as changed.
            Memento current = new Memento(this, this.getClass());
            if (memento != null)
            {
                return memento.Changed(current, null);
            }
        }
        catch (IllegalArgumentException | IllegalAccessException ex)
        {
            Logger.getLogger(ObjetoPersistente.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    @Override
    public Boolean Changed(Object parent)
    {

        try
        {
            Memento current = new Memento(this, this.getClass());

            if (memento != null)
            {
                return memento.Changed(current, parent);
            }
        }
        catch (IllegalArgumentException | IllegalAccessException ex)
        {
            Logger.getLogger(ObjetoPersistente.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    @Override
    public abstract Long getId();

    public abstract void setId(Long id);

    @Override
    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    @Override
    public Long getVersion()
    {
        return version;
    }

    @Override
    public void setVersion(Long version)
    {
        this.version = version;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Objects of different concrete classes are never equal, even with the same id.
        if (obj == null || !getClass().equals(obj.getClass()))
        {
            return false;
        }

        ObjetoPersistente o = (ObjetoPersistente) obj;

        //Sem id (ainda não salvo), compara pelo uuid.
        if (getId() == null || o.getId() == null)
        {
            return getUuid().equals(o.getUuid());
        }

        // With both ids present the uuids are ignored, so two instances with id 5 are equal even
        // if their uuids differ.
        return getId().equals(o.getId());
    }

    @Override
    public int hashCode()
    {
        int hash = 0;
        // Only the id feeds the hash, so every instance without an id hashes to 0, which agrees
        // with the uuid fallback in equals.
        hash += (getId() != null ? getId().hashCode() : 0);
        return hash;
    }

    /**
     * Requires both ids to be non-null; a null id on either side throws NullPointerException.
     */
    public int compareTo(ObjetoPersistente o)
    {
        return this.getId().compareTo(o.getId());
    }

    public Date getUpdateDate()
    {
        return this.updateDate;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate)
    {
        this.updateDate = updateDate;
    }

    @Override
    public boolean isPersistente()
    {
        // A version of null or 0 means not persisted. For example, a fresh or cleared object has a
        // null version and returns false, while version 1 returns true.
        return getVersion() != null && getVersion() != 0;
    }

    @Override
    public String toString()
    {
        return "Instância de " + this.getClass().getName() + " (Uuid: " + this.getUuid() + ")";
    }

    @Override
    public void clearPersistente()
    {
        // A new uuid plus null dates and version make the instance read as unsaved; the memento is
        // left unchanged.
        gerarUUID();
        setCreateDate(null);
        setUpdateDate(null);
        version = null;
    }

}
