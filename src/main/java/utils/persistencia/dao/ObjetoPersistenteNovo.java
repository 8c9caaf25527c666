/*
 * Base mapped superclass whose primary key is the generated uuid itself, with an optimistic-lock
 * version and audit timestamps. The constructor draws a uuid, the PostLoad hook snapshots the
 * object into a Memento, and Changed compares a fresh snapshot with it. Auditoria stamps the dates
 * before insert or update. Because the uuid is the key, equals, hashCode and compareTo all rely on
 * it alone.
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
import javax.persistence.Id;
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
public abstract class ObjetoPersistenteNovo implements IObjetoPersistenteNovo, IObjetoPersistente, Serializable {

    /**
     * Static per class and separate from the field in ObjetoPersistente; it remembers the last
     * uuid generated by any instance of this class.
     */
    private static String lastUuid;
    private static final long serialVersionUID = 1L;

    /**
     * The uuid is assigned at construction, so the key already exists and equals works on new
     * objects before any insert.
     */
    @Id
    @Basic
    protected String uuid;

    @Version
    protected Long version;

    public ObjetoPersistenteNovo() {
        gerarUUID();
    }

    /**
     * Retries only while the new value matches the immediately previous one, then records it for
     * the next call.
     */
    private void gerarUUID() {
        do {
            uuid = UUID.randomUUID().toString();
        } while (lastUuid != null && lastUuid.equals(uuid));

        lastUuid = uuid;
    }

    /**
     * Restores a known object from stored values without drawing a uuid, then snapshots it so
     * later Changed calls compare against exactly these values.
     */
    public ObjetoPersistenteNovo(Date createDate, Date updateDate, Long version, String uuid) {
        this.uuid = uuid;
        this.version = version;
        this.createDate = createDate;
        this.updateDate = updateDate;

        PostLoad();
    }

    /**
     * Shares the source's uuid and snapshot reference, so the copy equals the source when both are
     * the same class.
     */
    public ObjetoPersistenteNovo(ObjetoPersistenteNovo objetoPersistente) {
        this.uuid = objetoPersistente.uuid;
        this.createDate = objetoPersistente.createDate;
        this.updateDate = objetoPersistente.updateDate;
        this.version = objetoPersistente.version;
        this.memento = objetoPersistente.memento;
    }

    @Transient
    private Memento memento;

    public void saveMemento() {
        try {
            memento = new Memento(this, this.getClass());
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(ObjetoPersistenteNovo.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ObjetoPersistenteNovo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @PostLoad
    public void PostLoad() {
        saveMemento();
    }

    @PrePersist
    @PreUpdate
    void Auditoria() {

        // createDate is filled only once and its column is not updatable, while updateDate is
        // refreshed on every persist or update.
        if (getCreateDate() == null) {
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
    public Boolean Changed() {
        try {
            // Returns true when no snapshot exists or reflection fails, so an object never loaded
            // counts as changed; otherwise the Memento comparison decides.
            Memento current = new Memento(this, this.getClass());
            if (memento != null) {
                return memento.Changed(current, null);
            }
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            Logger.getLogger(ObjetoPersistenteNovo.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    @Override
    public Boolean Changed(Object parent) {
        try {
            Memento current = new Memento(this, this.getClass());

            if (memento != null) {
                return memento.Changed(current, parent);
            }
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            Logger.getLogger(ObjetoPersistenteNovo.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    @Override
    public abstract String getDisplay();

    @Override
    public abstract String getValorColunaPrincipal();

    @Override
    public abstract String getValorColunaSecundaria();

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public void setVersion(Long version) {
        this.version = version;
    }

    public Date getUpdateDate() {
        return this.updateDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    @Override
    public Long getId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public boolean isPersistente() {
        // A version of null or 0 means not persisted; for example, version 3 returns true.
        return getVersion() != null && getVersion() != 0;
    }

    @Override
    public void clearPersistente() {
        // Replacing the uuid also replaces the primary key and changes equals and hashCode, so a
        // cleared instance already held in a hash-based collection is no longer found under its
        // old hash.
        gerarUUID();
        setCreateDate(null);
        setUpdateDate(null);
        version = null;
    }

    @Override
    public String toString() {
        return "Instância de " + this.getClass().getName() + " (Uuid: " + this.getUuid() + ")";
    }

    @Override
    public boolean equals(Object obj) {
        // Different concrete classes are never equal, even when their uuids match.
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }

        ObjetoPersistenteNovo o = (ObjetoPersistenteNovo) obj;

        return getUuid().equals(o.getUuid());//Id já está mapeado no uuid
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both use only the uuid; a null uuid set through setUuid or
        // the restoring constructor throws NullPointerException here.
        return getUuid().hashCode();
    }

    /**
     * Orders lexically by the random uuid string, so the order does not follow creation sequence.
     */
    public int compareTo(ObjetoPersistenteNovo o) {
        return this.getUuid().compareTo(o.getUuid());//Id já está mapeado no uuid
    }

}
