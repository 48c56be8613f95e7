import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Substituto do web service de upload do MBB, para testes e execucoes locais: um servidor SOAP 1.1
 * em localhost que responde TestWebService com o proprio estado e EnviarArquivo gravando o conteudo
 * recebido com o nome do FileDTO na pasta dada e respondendo com o que recebeu.
 * Uso: java -cp target/test-classes ServidorMBB <porta> <pasta>
 */
public class ServidorMBB
{
	private static final String NS = "http://tempuri.org/";

	private final File pasta;
	private int recebidos = 0;

	private ServidorMBB(File pasta)
	{
		this.pasta = pasta;
	}

	//********************************************************************************************
	public static void main(String[] args) throws IOException
	{
		HttpServer servidor = inicia(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Servico MBB (substituto) em http://localhost:" + servidor.getAddress().getPort() + "/UploadArquivo.asmx");
	}

	//********************************************************************************************
	public static HttpServer inicia(int porta, File pasta) throws IOException
	{
		pasta.mkdirs();
		final ServidorMBB servico = new ServidorMBB(pasta);
		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
		servidor.createContext("/", troca -> servico.atende(troca));
		servidor.start();
		return servidor;
	}

	//********************************************************************************************
	private synchronized void atende(HttpExchange troca) throws IOException
	{
		String resposta;
		int codigo = 200;
		try
		{
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			Document requisicao = fabrica.newDocumentBuilder().parse(troca.getRequestBody());
			Element corpo = (Element) requisicao.getElementsByTagNameNS("*", "Body").item(0);
			// The operation comes from the first element in Body and the SOAPAction header is
			// ignored, unlike an ASMX service, which routes on SOAPAction by default.
			String operacao = corpo.getElementsByTagName("*").item(0).getLocalName();
			String resultado;
			if (operacao.equals("TestWebService"))
				resultado = "Servico MBB (substituto) ativo na porta " + troca.getLocalAddress().getPort()
						  + ", " + recebidos + " arquivo(s) recebido(s) em " + pasta;
			else if (operacao.equals("EnviarArquivo"))
				resultado = recebe(corpo);
			else
				throw new IllegalArgumentException("Operacao desconhecida: " + operacao);
			resposta = "<" + operacao + "Response xmlns=\"" + NS + "\"><" + operacao + "Result>"
					 + escapa(resultado) + "</" + operacao + "Result></" + operacao + "Response>";
		}
		catch (Exception e)
		{
			codigo = 500;
			resposta = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escapa(e.toString())
					 + "</faultstring></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					 + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					 + resposta + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		troca.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		troca.sendResponseHeaders(codigo, bytes.length);
		OutputStream saida = troca.getResponseBody();
		saida.write(bytes);
		saida.close();
	}

	//********************************************************************************************
	private String recebe(Element corpo) throws IOException
	{
		String nome = texto(corpo, "NomeArquivo");
		byte[] conteudo = Base64.getMimeDecoder().decode(texto(corpo, "Content"));
		OutputStream arquivo = new FileOutputStream(new File(pasta, new File(nome).getName()));
		arquivo.write(conteudo);
		arquivo.close();
		recebidos++;

		StringBuilder emails = new StringBuilder();
		NodeList itens = ((Element) corpo.getElementsByTagNameNS(NS, "Emails").item(0)).getElementsByTagNameNS(NS, "string");
		for (int i = 0; i < itens.getLength(); i++)
		{
			String email = itens.item(i).getTextContent();
			if (!email.isEmpty())
				emails.append(emails.length() == 0 ? "" : ";").append(email);
		}
		return "Arquivo " + nome + " recebido: conta " + texto(corpo, "Identificacao") + ", usuario "
			 + texto(corpo, "Usuario") + ", emails " + emails + ", " + conteudo.length + " bytes";
	}

	//********************************************************************************************
	private static String texto(Element corpo, String elemento)
	{
		return corpo.getElementsByTagNameNS(NS, elemento).item(0).getTextContent();
	}

	//********************************************************************************************
	private static String escapa(String texto)
	{
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
