/*
 * Takes a reflective snapshot of an object's private, non-static, non-final fields across its
 * whole class hierarchy, then compares it with a later snapshot to report which fields changed.
 * The constructor sorts each field into one bucket: plain values; persistent references and
 * all-persistent lists reduced to uuids; embeddables as nested snapshots; maps and mixed lists as
 * text; and nulls. Changed walks each bucket of this (old) snapshot against the new one, recursing
 * into nested snapshots and asking referenced persistent objects whether they changed. Buckets are
 * keyed by Field, so both snapshots must come from the same classes for lookups to match.
 */
package utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlRootElement;

import utils.comuns.AbstractEmbeddable;
import utils.comuns.Endereco;
import utils.persistencia.dao.ObjetoPersistente;
import utils.persistencia.dao.ObjetoPersistenteNovo;

@XmlRootElement
public class Memento<T> {

	/**
	 * The live object, not a copy, so comparisons that read fields from it see its state at call
	 * time rather than at capture time.
	 */
	private T object;
	
	private Class<T> classe;
	
	/**
	 * Holds the field's reference, so a mutable value changed in place later still equals itself
	 * here.
	 */
	private Map<Field, Object> values = new HashMap<>();
	
	/**
	 * Persistent references stored as their uuid, and lists of persistent objects as a uuid list.
	 */
	private Map<Field, Object> valuesOthers = new HashMap<>();

	/**
	 * One nested Memento per field holding an AbstractEmbeddable.
	 */
	private Map<Field, Object> valuesObjects = new HashMap<>();

	/**
	 * toString text of maps and of lists containing a non-persistent element.
	 */
	private Map<Field, Object> valuesMaps = new HashMap<>();

	/**
	 * Fields that were null at capture time; their later value is looked up in the other
	 * snapshot's values, valuesOthers, valuesObjects and valuesMaps.
	 */
	private List<Field> valuesNulls = new ArrayList<>();

	/**
	 * Names found changed by the last Changed call; a name can appear more than once.
	 */
	private List<String> lastFieldsChange = new ArrayList<>();
	
	public Memento() {
		
	}
	
	public Memento(T object, Class<T> classe) throws IllegalArgumentException, IllegalAccessException {
		super();
		this.object = object;
		this.classe = classe;
		Class currentSubClass = this.classe;

		// getDeclaredFields returns only one class's own fields, so the loop climbs superclasses
		// up to Object.
		do {
			for(Field field : currentSubClass.getDeclaredFields() ) {
				
				// Package-private, protected and public fields are never tracked.
				if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers()) || !Modifier.isPrivate(field.getModifiers()))
					continue;
		
				// Required to read private fields; the same Field instances are later used as keys
				// and read again in Changed.
				field.setAccessible(true);
				// Se for não colocar os campos no map values
				if ( (field.get(object) instanceof ObjetoPersistente) ||
					 (field.get(object) instanceof ObjetoPersistenteNovo) || 
					 (field.get(object) instanceof List) ||
					 (field.get(object) instanceof Map) ||
					 (field.get(object) instanceof Memento) ) {
					
					// A field holding a Memento lands in no bucket at all.
					if ( !(field.get(object) instanceof Memento) ) {
						if ( field.get(object) == null )
							valuesOthers.put(field, null);
						else if ( field.get(object) instanceof ObjetoPersistente ) {
							String uuid = ((ObjetoPersistente)field.get(object)).getUuid();
							valuesOthers.put(field, uuid);
						} else if ( field.get(object) instanceof ObjetoPersistenteNovo ) {
							String uuid = ((ObjetoPersistenteNovo)field.get(object)).getUuid();
							valuesOthers.put(field, uuid);
						} else if ( field.get(object) instanceof List ) {
							List<String> listUuids = new ArrayList<>();
							for(Object o : (List)field.get(object) ) {
								// Example: persistent items with uuids "a" and "b" give ["a","b"].
								// An empty list gives an empty uuid list.
								if ( !(o instanceof ObjetoPersistente) && !(o instanceof ObjetoPersistenteNovo) ) {
									// One non-persistent element makes the whole list untracked by
									// uuid; it is kept as text in valuesMaps instead.
									listUuids = null;
									break;
								}
								String uuid = null;
								if ( o instanceof ObjetoPersistente)
									uuid = ((ObjetoPersistente)o).getUuid();
								else
									uuid = ((ObjetoPersistenteNovo)o).getUuid();
								listUuids.add(uuid);
							}
							if ( listUuids == null )
								valuesMaps.put(field,field.get(object).toString());
							else
								valuesOthers.put(field,listUuids);
						} else if ((field.get(object) instanceof Map)) {
							// Maps, like lists of non-persistent values, are compared by their
							// toString text, so entry order affects the result.
							valuesMaps.put(field,field.get(object).toString());
						}
					}
				} else if (field.get(object) == null)
					valuesNulls.add(field);
				else {
					Object value = field.get(object);
					// The nested snapshot starts its hierarchy walk from the value's runtime
					// class, not the declared field type.
					if ( value instanceof AbstractEmbeddable ) {
						valuesObjects.put(field, new Memento(field.get(object), value.getClass()));
					} else
						values.put(field, field.get(object));

				}
			}
			
			// Object's superclass is null, which ends the walk.
			currentSubClass = currentSubClass.getSuperclass();
		} while (currentSubClass != null);

	}
	
	/**
	 * Compares this snapshot (old) against memento (new), records changed field names in
	 * lastFieldsChange and returns whether any changed. parent is skipped when met as a reference
	 * or in a list, to avoid recursing back into the owner.
	 */
	public Boolean Changed( Memento memento, Object parent) throws IllegalArgumentException, IllegalAccessException {
		
		// Collects names of changed fields; the list loops below can add the same name once per
		// mismatch.
		List<String> fields = new ArrayList<>();
		Boolean changed = Boolean.FALSE;
		for(Entry<Field,Object> entry : this.getValues().entrySet() ) {
			Field key = entry.getKey();
			// Fields named updateDate, version or createDate are never reported from this bucket
			// or from valuesNulls.
			if (key.getName().equals("updateDate") || key.getName().equals("version") || key.getName().equals("createDate") )
				continue;
			Object value = entry.getValue();
			// A field that became null is absent from the new snapshot's values, so newValue is
			// null and counts as changed.
			Object newValue = memento.getValues().get(key);
			if ( (value == null && newValue != null) || (value != null && newValue == null) ||
				 (value != null && newValue !=null && !value.equals(newValue)) ) {
				// BigDecimal.equals also compares scale, so 1.0 and 1.00 differ by equals;
				// compareTo returns 0 for them, so they count as unchanged.
				if (value instanceof BigDecimal && newValue instanceof BigDecimal) {
					BigDecimal bValue = (BigDecimal)value;
					BigDecimal bNewValue = (BigDecimal) newValue;
					if (bValue.compareTo(bNewValue) == 0 )
						continue;
				}
				changed = Boolean.TRUE;
				fields.add(key.getName());
			}
		}

		for(Entry<Field,Object> entry : this.getValuesObjects().entrySet() ) {
			Field key = entry.getKey();
			Object value = entry.getValue();
			// The new value is read live from the new snapshot's object, not from its
			// valuesObjects.
			Object newValue = key.get(memento.getObject());
			if ( (value == null && newValue != null) || (value != null && newValue == null) ) {
				changed = Boolean.TRUE;
				fields.add(key.getName());
			} else {
				// The new value is cast to Endereco, so an embeddable of any other type fails here
				// with ClassCastException.
				Memento<Endereco> fieldCurrent = new Memento((Endereco) newValue, Endereco.class);
				Memento<Endereco> fieldMemento = (Memento<Endereco>)value;
				if (fieldMemento.Changed(fieldCurrent, parent)) {
					changed = Boolean.TRUE;
					fields.add(key.getName());
				}
			}
		}
		
		for(Entry<Field,Object> entry : this.getValuesOthers().entrySet() ) {
			Field key = entry.getKey();
			Object value = entry.getValue();
			key.setAccessible(true);
			Object newValue = null;
			try {
				newValue = key.get(memento.getObject());
			} catch (IllegalArgumentException | IllegalAccessException ex) {
				// A failed read is logged and leaves newValue null, which counts as a change when
				// the old value was non-null.
				Logger.getLogger(Memento.class.getName()).log(Level.SEVERE, null, ex);
			}
			if ( (value == null && newValue != null) || (value != null && newValue == null) ) {
				changed = Boolean.TRUE;
				fields.add(key.getName());
				continue;
			} else if (value != null && newValue != null ) {
				if ( newValue instanceof ObjetoPersistente) {
					// A reference equal to parent is skipped, so a child pointing back to its
					// owner is neither reported nor traversed again.
					if (parent != null && parent instanceof ObjetoPersistente) {
						if (newValue.equals(parent))
							continue;
					}
					String uuid = ((ObjetoPersistente)newValue).getUuid();
					// Unchanged only when the uuid matches and the referenced object reports no
					// change of its own; this snapshot's object is passed as that call's parent.
					Boolean change = ((ObjetoPersistente)newValue).Changed(this.getObject());
					if (value.equals(uuid) && !change)
						continue;
					changed = Boolean.TRUE;
					fields.add(key.getName());
				} else if ( newValue instanceof ObjetoPersistenteNovo) {
					if (parent != null && parent instanceof ObjetoPersistenteNovo) {
						if (newValue.equals(parent))
							continue;
					}
					String uuid = ((ObjetoPersistenteNovo)newValue).getUuid();
					Boolean change = ((ObjetoPersistenteNovo)newValue).Changed(this.getObject());
					if (value.equals(uuid) && !change)
						continue;
					changed = Boolean.TRUE;
					fields.add(key.getName());
				} else if ( newValue instanceof List){
					List newList = (List)newValue;
					if (value == null) {
						changed = Boolean.TRUE;
						fields.add(key.getName());
					}
					else {
						List<String> oldList = (List<String>)value;
						// Lists are compared by size, then uuid by position. Example: old
						// ["a","b"] against new [B("b"), A("a")] mismatches at both positions, so
						// the name is added twice.
						if (oldList.size() != newList.size()) {
							changed = Boolean.TRUE;
							fields.add(key.getName());
						} else {
							for(int i = 0; i < oldList.size(); i++ ) {
								String oldUuid = oldList.get(i);
								String newUuid = null;
								// A non-persistent element at position i ends the uuid comparison
								// there.
								if ( newList.get(i) instanceof ObjetoPersistente)
									newUuid = ((ObjetoPersistente)newList.get(i)).getUuid();
								else if ( newList.get(i) instanceof ObjetoPersistenteNovo)
									newUuid = ((ObjetoPersistenteNovo)newList.get(i)).getUuid();
								else
									break;
								if (!oldUuid.equals(newUuid)) {
									changed = Boolean.TRUE;
									fields.add(key.getName());
								}
							}
						}
					}
					// Every persistent element is also asked whether it changed, skipping parent;
					// the scan stops at the first non-persistent element.
					for (Object o : newList  ) {
						if ( o instanceof ObjetoPersistente) {
							ObjetoPersistente op = (ObjetoPersistente) o;
							if (!op.equals(parent) && op.Changed(this.getObject())) {
								changed = Boolean.TRUE;
								fields.add(key.getName());
							}
						} else if ( o instanceof ObjetoPersistenteNovo) {
							ObjetoPersistenteNovo op = (ObjetoPersistenteNovo) o;
							if (!op.equals(parent) && op.Changed(this.getObject())) {
								changed = Boolean.TRUE;
								fields.add(key.getName());
							} 
						} else
							break;
					}
				} else if ( newValue instanceof Object && value instanceof Memento) {
					Memento<Object> fieldCurrent = new Memento(newValue, Object.class);
					Memento<Object> fieldMemento = (Memento<Object>)value;
					changed = fieldMemento.Changed(fieldCurrent, null);
					fields.add(key.getName());
				}
			
			}
			
		}
		
		// Compared as toString text of the live new value, so the same entries in a different
		// iteration order count as changed.
		for(Entry<Field,Object> entry : this.getValuesMaps().entrySet() ) {
			Field key = entry.getKey();
			Object value = entry.getValue();
			key.setAccessible(true);
			Object newValue = null;
			try {
				Object mapValue = key.get(memento.getObject());
				newValue = mapValue == null ? null : mapValue.toString();
			} catch (IllegalArgumentException | IllegalAccessException ex) {
				Logger.getLogger(Memento.class.getName()).log(Level.SEVERE, null, ex);
			}
			if ( (value == null && newValue != null) || (value != null && newValue == null) ) {
				changed = Boolean.TRUE;
				fields.add(key.getName());
				continue;
			} else if (value != null && newValue != null ) {
				if ( !value.equals(newValue) ) {
					changed = Boolean.TRUE;
					fields.add(key.getName());
				}
			}
		}

		
		// A field null at capture counts as changed when the new snapshot holds it in values, or
		// holds a non-null entry for it in another bucket.
		for(Field key : this.getValuesNulls()) {
			if (key.getName().equals("updateDate") || key.getName().equals("version") || key.getName().equals("createDate"))
				continue;
			Object newValue = memento.getValues().get(key);
			
			if ( newValue != null ) {
				changed = Boolean.TRUE;
				fields.add(key.getName());
			}
			
			newValue = memento.getValuesOthers().get(key);
			// A null entry in valuesOthers falls through to the next bucket, so a field that is
			// still null is not reported.
			if ( newValue == null )
				newValue = memento.getValuesObjects().get(key);
			if ( newValue == null )
				newValue = memento.getValuesMaps().get(key);
			
			if ( newValue != null ) {
				changed = Boolean.TRUE;
				fields.add(key.getName());
			}
			
		}
		// Replaces the previous list rather than appending to it.
		setLastFieldsChange(fields);
		return changed;
		
	}
	
	public List<String> getLastFieldsChange() {
		// Returns the stored list itself; it is empty until Changed runs.
		return lastFieldsChange;
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public Class<T> getClasse() {
		return classe;
	}

	public void setClasse(Class<T> classe) {
		this.classe = classe;
	}

	/**
	 * Changed reads the other snapshot's buckets through these getters, so content replaced by a
	 * setter is what gets compared.
	 */
	public Map<Field, Object> getValues() {
		return values;
	}

	public void setValues(Map<Field, Object> values) {
		this.values = values;
	}

	public Map<Field, Object> getValuesOthers() {
		return valuesOthers;
	}

	public void setValuesOthers(Map<Field, Object> valuesOthers) {
		this.valuesOthers = valuesOthers;
	}

	public Map<Field, Object> getValuesObjects() {
		return valuesObjects;
	}

	public void setValuesObjects(Map<Field, Object> valuesObjects) {
		this.valuesObjects = valuesObjects;
	}

	public Map<Field, Object> getValuesMaps() {
		return valuesMaps;
	}

	public void setValuesMaps(Map<Field, Object> valuesMaps) {
		this.valuesMaps = valuesMaps;
	}

	public List<Field> getValuesNulls() {
		return valuesNulls;
	}

	public void setValuesNulls(List<Field> valuesNulls) {
		this.valuesNulls = valuesNulls;
	}

	public void setLastFieldsChange(List<String> lastFieldsChange) {
		this.lastFieldsChange = lastFieldsChange;
	}
	
}
