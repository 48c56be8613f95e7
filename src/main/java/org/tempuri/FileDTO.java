/*
 * Carries one upload request as a JavaBean holding credentials, a file name, an identification, a
 * list of e-mail addresses and the raw file bytes. When the class loads, the static block fills
 * one shared TypeDesc with each field's XML element name in the stub's namespace. getTypeDesc
 * exposes that descriptor so the Axis bean serializer can pair each element with its getter and
 * setter. Element names are the field names with a capital first letter, so renaming a field means
 * changing both its accessors and its campo call.
 */
package org.tempuri;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;

/**
 * Tipo FileDTO do web service de upload do MBB (namespace http://tempuri.org/), como o WSDL2Java do
 * Axis o gera; a descricao de tipo da os nomes dos elementos ao serializador de beans.
 */
public class FileDTO implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private String usuario;
	private String senha;
	private String nomeArquivo;
	private String identificacao;
	private String[] emails;
	private byte[] content;

	/**
	 * campo adds entries to this descriptor, and static initializers run in source order, so this
	 * declaration must stay above the static block or campo would find it null.
	 */
	private static final TypeDesc typeDesc = new TypeDesc(FileDTO.class, true);

	static
	{
		// Uses the same QName as the stub's TIPO_FILEDTO, so the bean mapping and this descriptor
		// name one schema type.
		typeDesc.setXmlType(new QName(UploadArquivoSoapStub.NS, "FileDTO"));
		campo("usuario", "Usuario", Constants.XSD_STRING);
		campo("senha", "Senha", Constants.XSD_STRING);
		campo("nomeArquivo", "NomeArquivo", Constants.XSD_STRING);
		campo("identificacao", "Identificacao", Constants.XSD_STRING);
		// Each array entry becomes a child element named string in the same namespace; for
		// example, two addresses give two string children inside Emails.
		campo("emails", "Emails", Constants.XSD_STRING).setItemQName(new QName(UploadArquivoSoapStub.NS, "string"));
		// Typed as base64Binary, so the byte array travels as Base64 text.
		campo("content", "Content", Constants.XSD_BASE64);
	}

	//********************************************************************************************
	private static ElementDesc campo(String nome, String elemento, QName tipo)
	{
		ElementDesc campo = new ElementDesc();
		campo.setFieldName(nome);
		campo.setXmlName(new QName(UploadArquivoSoapStub.NS, elemento));
		campo.setXmlType(tipo);
		// The element is optional but not nillable, so a null field has no nil form in this schema
		// and fits it only by being left out.
		campo.setMinOccurs(0);
		campo.setNillable(false);
		typeDesc.addFieldDesc(campo);
		// Returned so the caller can refine the descriptor, as the Emails entry does with its item
		// name.
		return campo;
	}

	//********************************************************************************************
	public static TypeDesc getTypeDesc()
	{
		return typeDesc;
	}

	//********************************************************************************************
	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	//********************************************************************************************
	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	//********************************************************************************************
	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	//********************************************************************************************
	public String getIdentificacao() {
		return identificacao;
	}

	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}

	//********************************************************************************************
	public String[] getEmails() {
		return emails;
	}

	public void setEmails(String[] emails) {
		this.emails = emails;
	}

	//********************************************************************************************
	public byte[] getContent() {
		return content;
	}

	/**
	 * The array is kept as given, not copied, so later changes by the caller show up in what gets
	 * serialized.
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}
}
