/*
 * Marker base type; Memento captures fields holding a subclass as nested snapshots.
 */
package utils.comuns;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.xml.bind.annotation.XmlRootElement;

@Embeddable
@XmlRootElement
public abstract class AbstractEmbeddable implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
}
