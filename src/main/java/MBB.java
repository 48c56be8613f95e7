/*
 * Drives one upload run. The constructor stores the call parameters, configures log4j from
 * WsMBB.properties and opens the shared database connection through BancoDados. enviaArquivo then
 * loads the filial's parameters, reads the whole file and posts it through the Axis SOAP stub,
 * recording the outcome with RegistraStatusOperacao. finaliza closes the connection. The database
 * user, password and port sit in static fields so that BancoDados can read them while connecting,
 * which is why the constructor sets them before calling IniciaConexao.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.sql.SQLException;
import java.text.Normalizer;

import org.apache.axis.client.Service;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.tempuri.FileDTO;
import org.tempuri.UploadArquivoSoapStub;

public class MBB {

	/**
	 * Shared logger that every class here writes to; its appenders exist only after
	 * PropertyConfigurator runs in the constructor.
	 */
	public static final Logger log = Logger.getLogger("mbb");
	
	private String VERSAO = "1.2.0 (25/04/2018)";
	private Integer filial;
	private String nomeArquivo;
	/**
	 * Static so BancoDados can read it through the static getter; each new MBB overwrites the
	 * value.
	 */
	private static String usuarioBD;
	private static String senhaBD;
	private static String portaBD;
	private String nomeArqPropLog  = "WsMBB.properties";
	/**
	 * Set only after IniciaConexao returns normally, so finaliza never calls close on a connection
	 * that was not opened.
	 */
	private boolean conexaoAtiva = false;

	//********************************************************************************************
	public MBB(Integer filial, 
			   String nomeArquivo,
			   String usuarioBD,
			   String senhaBD,
			   String portaBD
			   ) throws Exception, InterruptedException 
	{
		setFilial(filial);
		setNomeArquivo(nomeArquivo);
		setUsuarioBD(usuarioBD);
		setSenhaBD(senhaBD);
		setPortaBD(portaBD);
		
		// The properties file is resolved against the working directory. Without it the process
		// exits with code 1, printing to stdout because log4j is not yet configured.
		File file = new File(nomeArqPropLog);
        if (!file.exists())
        {
        	System.out.println("Arquivo [" + nomeArqPropLog + "] nao encontrado!");
        	System.exit(1);
        }
        PropertyConfigurator.configure(nomeArqPropLog);

    	log.info("");
    	log.info("===============");
    	log.info("Web Service MBB - (c) Fornecedor Exemplo");
    	log.info("Versao: "+ this.VERSAO);
    	log.info("===============");
    	log.info("Parametros de chamada:");
        log.info("- Filial: "+getFilial());
        log.info("- Arquivo: "+getNomeArquivo());
        log.info("- Usuario (BD): "+getUsuarioBD());
        // The password is masked; an absent one is logged as "null".
        log.info("- Senha (BD): "+(getSenhaBD() == null ? null : "********"));
        log.info("- Porta (BD): "+getPortaBD());
        
        try 
        {
        	//estabelece a conexao com a base para leitura dos parametros
        	BancoDados.IniciaConexao();
        	conexaoAtiva = true;
		}
        catch (Exception e) 
        {
        	// The exact class comparison excludes subclasses of MBBException. Accents are stripped
        	// before the message is logged or stored.
        	String mensagem = removerAcentos(e.toString());
        	if (e.getClass() == MBBException.class)
        	{
        		// toString yields "<class name>: <message>", and +2 skips the ": ". Example:
        		// "MBB$MBBException: Filial nao parametrizada [MBBN0101]" becomes "Filial nao
        		// parametrizada [MBBN0101]".
        		mensagem = mensagem.substring(MBBException.class.getName().length()+2, mensagem.length());
        		log.error("ERRO: "+ mensagem);
        		// registra o erro ocorrido neste estagio
                new RegistraStatusOperacao( getFilial(), 
                			   				getNomeArquivo(), 
                			   				TStatusOperacao.ERRO,
                			   				mensagem );        		
           	}
        	else
        	{
        		log.error("ERRO: "+ mensagem);
        		e.printStackTrace();
        	}
        	// Rethrown so main stops before enviaArquivo runs.
        	throw e;
		}
	}
		
	public void finaliza() throws SQLException
	{
		if (conexaoAtiva == true)
		{
			log.info("Finalizando conexao");
			BancoDados.FechaConexao();
		}
	}
			
    //********************************************************************************************
	private void setFilial(Integer filial) {
		this.filial = filial;
	}

	//********************************************************************************************
	private Integer getFilial()
	{
		return filial;
	}
	
    //********************************************************************************************
	private void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	//********************************************************************************************
	private String getNomeArquivo()
	{
		return nomeArquivo;
	}

    //********************************************************************************************
	private void setUsuarioBD(String usuBD) {
		MBB.usuarioBD = usuBD;
	}

	public static String getUsuarioBD() {
		return usuarioBD;
	}

    //********************************************************************************************
	private void setSenhaBD(String senBD) {
		MBB.senhaBD = senBD;
	}

	public static String getSenhaBD() {
		return senhaBD;
	}

    //********************************************************************************************
	private void setPortaBD(String porBD) {
		MBB.portaBD = porBD;
	}

	public static String getPortaBD() {
		return portaBD;
	}

    //********************************************************************************************
	public static class MBBException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public MBBException(String message) 
		{
			super(message);
		}
	}

	//********************************************************************************************
	private Boolean isMBBC3000()
	{
		// Case-insensitive suffix test, e.g. "/dados/varejobi.txt" matches.
		return nomeArquivo.toUpperCase().endsWith("VAREJOBI.TXT");
	}
	
	//********************************************************************************************
	private Boolean isMBBC3001()
	{
		return nomeArquivo.toUpperCase().endsWith("VAREJAUT.TXT");
	}

	//********************************************************************************************
	public static String removerAcentos(String str) 
	{
		// NFD splits an accented letter into its base letter plus a combining mark, and the regex
		// drops every non-ASCII character. "execução" becomes "execucao", while characters with no
		// ASCII base vanish.
		return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}

	//********************************************************************************************
	public void enviaArquivo() throws Exception 
	{
		log.info("Iniciando processamento do arquivo");

		// Steps run in order: parameters, file check, service URL, connectivity test, request,
		// upload, then status record.
		try 
        {
        	//obtem os parametros do servico
        	ParamWebService paramWS = new ParamWebService(getFilial());
        	
        	// checa se arquivo existe
        	File file = new File(nomeArquivo);
            if (file.exists())
            	log.info("Arquivo encontrado");
            else
            {
            	// A missing file is recorded as ERRO and the process exits with code 1, so control
            	// never returns to main and finaliza is skipped.
            	log.error("Arquivo nao encontrado");
            	new RegistraStatusOperacao( getFilial(), 
 							   				getNomeArquivo(), 
 							   				TStatusOperacao.ERRO, 
					   						"Arquivo nao encontrado" );        		
	            System.out.println("Arquivo nao encontrado!");
	            System.exit(1);
            }

		    // processamento do arquivo 
        	log.info("Processando arquivo");
			// getUrl picks the production or training URL from cawebser according to the filial's
			// ambiente.
			URL url = new URL(paramWS.getUrl());
			Service service = new Service();
			UploadArquivoSoapStub UploadArquivo = new UploadArquivoSoapStub(url, service);
			// Only logged; the upload goes ahead whatever this returns.
			String testeWebservice = UploadArquivo.testWebService();
			log.info("Status do Web Service: "+testeWebservice);
			
			FileDTO fileDTO = new FileDTO();
			// obtem dados para montagem da requisicao
			fileDTO.setUsuario(paramWS.getNomeUsuarioMBB());
			fileDTO.setSenha(paramWS.getSenhaUsuarioMBB());
	    	// VAREJOBI is tested first, and any name matching neither suffix is sent as "RRP-ARQ".
	    	if (isMBBC3000()) // arquivo VAREJOBI.TXT
	    	{
	    		fileDTO.setNomeArquivo("VAREJOBI");
	    	}
	    	else if (isMBBC3001()) // arquivo VAREJAUT.TXT
	    	{
	    		fileDTO.setNomeArquivo("VAREJAUT");
	    	}
	    	else // demais arquivos
	    	{
	    		fileDTO.setNomeArquivo("RRP-ARQ");
	    	}
			fileDTO.setIdentificacao(paramWS.getContaMBB());
			fileDTO.setEmails(paramWS.getEmailsUsuarios());

			// obtem o arquivo
			RandomAccessFile fileRnd = new RandomAccessFile(nomeArquivo, "r");
			// A Java array is indexed by int, so a file longer than Integer.MAX_VALUE bytes cannot
			// be held in one array.
			if (fileRnd.length() > Integer.MAX_VALUE)
			{
				  fileRnd.close();
				  throw new IOException("Tamanho do arquivo excede o limite!");
			}
			byte[] byteArq = new byte[(int)fileRnd.length()];
			fileRnd.readFully(byteArq);
			// readFully fills exactly the array or throws EOFException, so this check catches a
			// file that grew while it was being read.
			if (fileRnd.getFilePointer() != fileRnd.length())
			{
				fileRnd.close();
				throw new IOException("Tamanho do arquivo alterado durante a execução!");
			}
			fileRnd.close();
			
			fileDTO.setContent(byteArq);
			
			// envia a requisicao
			log.info("Enviando arquivo");
			// The credentials travel both inside the DTO and as separate call arguments.
			String resultado = UploadArquivo.enviarArquivo(fileDTO, fileDTO.getUsuario(), fileDTO.getSenha());
			log.info("Resultado do envio: "+resultado);
			log.info("Arquivo enviado");
			
			// registra que o envio foi efetuado
            new RegistraStatusOperacao( getFilial(), 
		   				getNomeArquivo(), 
		   				TStatusOperacao.ENVIADO, removerAcentos(resultado));        		

        }
        catch (Exception e) 
        {
        	String mensagem = removerAcentos(e.toString());
        	// Same handling as in the constructor: only MBBException messages are written to the
        	// status table, and other errors get a stack trace instead.
        	if (e.getClass() == MBBException.class)
        	{
        		mensagem = mensagem.substring(MBBException.class.getName().length()+2, mensagem.length());
        		log.error("ERRO: "+ mensagem);
        		// registra que ocorreu ERRO no processo
                new RegistraStatusOperacao( getFilial(), 
                			   				getNomeArquivo(), 
                			   				TStatusOperacao.ERRO,
                			   				mensagem );        		
           	}
        	else
        	{
        		log.error("ERRO: "+ mensagem);
        		e.printStackTrace();
        	}
        	throw e;
		}
	}
	
}
