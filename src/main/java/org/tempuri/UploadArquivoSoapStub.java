/*
 * A hand-written Axis 1 client for two document/literal wrapped SOAP 1.1 operations, both of which
 * return a string. Each public method describes its input parameters and passes them, with the
 * values, to chama. chama builds a fresh OperationDesc and Call on every invocation. The endpoint
 * and Service given to the constructor are the only state shared between calls. NS is
 * package-visible so that FileDTO names its elements in the same namespace.
 */
package org.tempuri;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;

/**
 * Cliente Axis 1.4 do web service de upload do MBB (servico .NET, namespace http://tempuri.org/,
 * document/literal, SOAP 1.1), no formato do WSDL2Java e so com as operacoes que MBB chama.
 */
public class UploadArquivoSoapStub extends org.apache.axis.client.Stub
{
	/**
	 * Also the SOAPAction prefix and the namespace of the wrapper, parameter and result elements.
	 */
	static final String NS = "http://tempuri.org/";
	private static final QName TIPO_FILEDTO = new QName(NS, "FileDTO");

	//********************************************************************************************
	public UploadArquivoSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault
	{
		// chama reads this field on every call as the target address.
		super.cachedEndpoint = endpointURL;
		super.service = service;
		((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
	}

	//********************************************************************************************
	public String testWebService() throws RemoteException
	{
		// With no parameters, wrapped style sends an empty TestWebService element and reads back
		// TestWebServiceResult.
		return chama("TestWebService", new ParameterDesc[0], new Object[0]);
	}

	//********************************************************************************************
	public String enviarArquivo(FileDTO arquivo, String usuario, String senha) throws RemoteException
	{
		// Axis pairs descriptors with values by position, so this order must match the Object
		// array passed below: arquivo, usuario, senha.
		ParameterDesc[] parametros = {
				parametro("arquivo", TIPO_FILEDTO, FileDTO.class),
				parametro("usuario", Constants.XSD_STRING, String.class),
				parametro("senha", Constants.XSD_STRING, String.class) };
		return chama("EnviarArquivo", parametros, new Object[] {arquivo, usuario, senha});
	}

	//********************************************************************************************
	private static ParameterDesc parametro(String nome, QName tipo, Class<?> classe)
	{
		// An IN parameter whose element is in namespace NS; the two false flags keep it in the
		// body rather than in a SOAP header.
		return new ParameterDesc(new QName(NS, nome), ParameterDesc.IN, tipo, classe, false, false);
	}

	//********************************************************************************************
	private String chama(String operacao, ParameterDesc[] parametros, Object[] valores) throws RemoteException
	{
		// Built anew for each call, so no descriptor state carries over between operations.
		OperationDesc oper = new OperationDesc();
		oper.setName(operacao);
		for (ParameterDesc parametro : parametros)
			oper.addParameter(parametro);
		oper.setReturnType(Constants.XSD_STRING);
		oper.setReturnClass(String.class);
		// For example, EnviarArquivo expects its string inside an EnviarArquivoResult element.
		oper.setReturnQName(new QName(NS, operacao + "Result"));
		// Wrapped literal style puts the parameters as children of an element named after the
		// operation.
		oper.setStyle(Style.WRAPPED);
		oper.setUse(Use.LITERAL);

		Call call;
		try
		{
			call = super._createCall();
		}
		catch (ServiceException e)
		{
			// Wrapped in an AxisFault, which is a RemoteException, so callers handle a single
			// exception type.
			throw new AxisFault("Falha ao criar a chamada", e);
		}
		call.setEncodingStyle(null);
		call.registerTypeMapping(FileDTO.class, TIPO_FILEDTO,
								 BeanSerializerFactory.class, BeanDeserializerFactory.class);
		call.setTargetEndpointAddress(super.cachedEndpoint);
		call.setOperation(oper);
		call.setUseSOAPAction(true);
		// For example, EnviarArquivo is sent with NS followed by EnviarArquivo as its SOAPAction.
		call.setSOAPActionURI(NS + operacao);
		// Keeps xsi:type attributes off the elements, and the next line sends every value inline
		// instead of as multi-ref references.
		call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
		call.setOperationName(new QName(NS, operacao));
		// The cast relies on setReturnClass(String.class) above.
		return (String) call.invoke(valores);
	}
}
