/*
 * Holds the four text fields of an address as a value stored inside its owning entity and written
 * to XML. It has only plain getters and setters, so an edit to any field counts as a change to the
 * entity that holds it.
 */
package utils.comuns;

import javax.persistence.Embeddable;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Embedded address; Memento compares it through a nested snapshot of its fields.
 */
@Embeddable
@XmlRootElement
public class Endereco extends AbstractEmbeddable{
	
	private static final long serialVersionUID = 1L;
	
	private String logradouro;
	
	private String numero;
	
	private String cidade;
	
	/**
	 * Kept as text, so a value such as 50000-000 keeps its dash.
	 */
	private String cep;

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

}
