/*
 * JPA static metamodel class for AbstractEmbeddable; it declares no attributes.
 */
package utils.comuns;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AbstractEmbeddable.class)
public abstract class AbstractEmbeddable_ {

}
