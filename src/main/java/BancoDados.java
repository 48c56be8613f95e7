import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds one shared connection for the whole process; IniciaConexao replaces it and FechaConexao
 * closes it, so callers must not close the Connection from getConexao themselves.
 */
public class BancoDados {

	private static Connection conexao = null;
	
	//********************************************************************************************
	public static void IniciaConexao() throws Exception 
	{
		String usuario        = null;
		String senha          = null;
		String host           = null;
		String porta          = null;
		String servico        = null;
		String linha;
		String informixServer = null;
		String[] partes;
		
		MBB.log.info("Estabelecendo conexao com a base de dados");

		// obtem o nome do SERVIDOR a partir do ambiente
    	informixServer = System.getenv("INFORMIXSERVER");
    	// INFORMIXSERVER is needed on both paths, since it goes into the connection string even
    	// when AMBTESTE is "sim".
    	if (informixServer == null) throw new Exception("Variavel INFORMIXSERVER nao definida");

    	// obtem o tipo de ambiente
    	String ambTeste = System.getenv("AMBTESTE");
    	// Only the exact value "sim" selects the test setup; an unset or any other value follows
    	// the normal lookup.
    	if (ambTeste == null) ambTeste = "nao";
    	
    	// se NAO e AMBIENTE DE TESTE segue a logica normal
    	if (!ambTeste.equals("sim"))
    	{
			/* obtem informacoes a partir do arquivo %INFORMIXDIR%\etc\sqlhosts:
		 	   - INFORMIXSERVER | TIPO | HOST | SERVICO */
			String informixDir = System.getenv("INFORMIXDIR");
			if (informixDir == null) throw new Exception("Variavel INFORMIXDIR nao definida");
			
			BufferedReader sqlhosts = new BufferedReader(new FileReader(informixDir+"/etc/sqlhosts"));
			while ((linha = sqlhosts.readLine()) != null) 
			{
				// Matches by prefix, so a server name that is a prefix of another entry takes
				// whichever line comes first.
				if (linha.startsWith(informixServer))	
				{
					// Assumes at least four columns; a shorter matching line throws
					// ArrayIndexOutOfBoundsException. A line with leading whitespace would give an
					// empty partes[0] and shift the columns.
					partes = linha.split("\\s+");	// divide a linha usando espaços em branco como delimitadores
					host = partes[2];				// partes[0] (INFORMIXSERVER), partes[1] (TIPO), partes[2] (HOST), partes[3] (SERVICO)
					servico = partes[3];
					break;
				}
			}
			sqlhosts.close();
			// host stays null only when no line matched, so this reports a missing server entry.
			if (host == null) 
				throw new Exception(informixServer + " nao encontrado em "+informixDir+"/etc/sqlhosts");
	    	
			// obtem credenciais do Banco de Dados (informados como parametros de chamada)
			usuario = MBB.getUsuarioBD();
			senha = MBB.getSenhaBD();
			porta = MBB.getPortaBD(); 
			
			// obtem a PORTA (quando nao definida como parametro de chamada)
	    	if ((porta == null) || (porta.equals("")))
	    	{
	    		// obtem a PORTA a partir da variavel de ambiente INFORMIXPORT...
	    		porta = System.getenv("INFORMIXPORT");
	    		// An empty INFORMIXPORT is kept as the port; only a missing variable falls through
	    		// to /etc/services.
	    		if (porta == null)
	    		{
	    			// ... ou a partir do arquivo /etc/services: ID_SERVICO porta/protocolo
	    			BufferedReader services = new BufferedReader(new FileReader("/etc/services"));
	    			while ((linha = services.readLine()) != null) 
	    			{
	    				if (linha.startsWith(servico))	
	    				{
	    					partes = linha.split("\\s+");	// usando espaco em branco como delimitador
	    					// For a line such as "svc 1526/tcp", partes[1] is "1526/tcp" and the
	    					// port becomes "1526".
	    					porta = partes[1].split("/")[0];// partes[0] (ID_SERVICO), partes[1] (PORTA/PROTOCOLO)
	    					break;
	    				}
	    			}
	    			services.close();
	    		}
	    	}
	    	if (porta == null) 
	    		throw new Exception(servico + " nao encontrado em "+"/etc/services");

	    	// obtem USUARIO e SENHA (quando nao definidos como parametros de chamada)
	    	if ((usuario == null) || (usuario.equals("")))
	    	{
				/* obtem as credenciais do usuario a partir do arquivo /usr/local/tomcat/conf/context.xml,
				   lendo os atributos username, password e url do Resource cujo INFORMIXSERVER
				   corresponde ao ambiente atual */
				usuario = null;
				senha = null;
				// Parses context.xml line by line, so each attribute must start its own line
				// (after trim) as name="value"; attributes sharing one line are not seen.
				BufferedReader context = new BufferedReader(new FileReader("/usr/local/tomcat/conf/context.xml"));
				while ((linha = context.readLine()) != null) 
				{
					linha = linha.trim();
					if (linha.startsWith("username"))	// pega USUARIO (validado ao encontrar a url)
					{
						/* apos o split 	
						 - position[0] = username
						 - position[1] = "xxxxxxxx */
						partes = linha.split("=");
						// Splitting on "=" keeps only the text up to the next "="; a value
						// containing "=" is cut there.
						usuario = partes[1];
						usuario = usuario.replace('\"',' ');
						usuario = usuario.trim();
					}
					if (linha.startsWith("password")) 
					{
						/* apos o split 	
						 - position[0] = password
						 - position[1] = "xxxxxxxx */
						partes = linha.split("=");
						senha = partes[1];
						senha = senha.replace('\"',' ');
						senha = senha.trim();
					}
					if (linha.startsWith("url"))// caso o INFORMIXSERVER seja o mesmo, isto e, ambiente apontado, paramos a procura
					{	/* apos o split 	
						 - position[0] = url
						 - position[1] = "jdbc:informix-sqli//{HOST}:{PORT}/sisdia:INFORMIXSERVER
						 - position[2] = {servico}"*/
						partes = linha.split("=");
						// Takes the text after the second "=", which expects a url ending in
						// informixserver=NAME; a url without it throws
						// ArrayIndexOutOfBoundsException.
						String instanciaTeste = partes[2];								
						if (instanciaTeste.startsWith(informixServer)) break;
						// A non-matching Resource clears the credentials read so far, so only the
						// username/password that come before the matching url survive.
						usuario = null;
						senha = null;
					}
				}
				context.close();
	    	}	
	    	// Credentials given as parameters skip the file, but a null password with a non-empty
	    	// user still fails here.
	    	if ((usuario == null) || (senha == null))
	    		throw new Exception(usuario + " nao encontrado em "+"/usr/local/tomcat/conf/context.xml");
    	}
    	else // se e AMBIENTE DE TESTE usa valores fixos
    	{
    		usuario = "tomcat";
			senha = "CHANGE_ME";
			host = "srv-bd-teste.example";
			porta = "40093";
    	}
    	
    	MBB.log.info("Dados da conexao a base:");
    	MBB.log.info("- AMBTESTE = [" + ambTeste + "]");
    	MBB.log.info("- INFORMIXSERVER = [" + informixServer + "]");
    	MBB.log.info("- HOST = [" + host + "]");
    	MBB.log.info("- PORTA = [" + porta + "]");
    	MBB.log.info("- SERVICO = [" + servico + "]");
    	MBB.log.info("- USUARIO = [" + usuario + "]");
    	// se e AMBIENTE DE TESTE indica a SENHA (mascarada)
    	if (ambTeste.equals("sim"))
    		MBB.log.info("- SENHA = [********]");
    	
		String stringConexao = String.format("jdbc:informix-sqli://%s:%s/%s:informixserver=%s", 
											 host, porta, "sisdia", informixServer);
		
    	MBB.log.info("- STRING_CONEXAO = [" + stringConexao + "]");
    	
        conexao = null;
        final String driver = "com.informix.jdbc.IfxDriver";
        Class.forName(driver); 
        conexao = DriverManager.getConnection(stringConexao, usuario, senha);
        // getConnection throws on failure, so the "NAO" branch is reached only if the driver
        // returns a connection already closed.
        if (conexao.isClosed() == true)
        	MBB.log.info("Conexao NAO estabelecida");
        else
        	MBB.log.info("Conexao estabelecida");
    }

    //********************************************************************************************
	public static void FechaConexao() throws SQLException 
	{
		// Throws NullPointerException if IniciaConexao never completed.
		conexao.close();
        MBB.log.info("Conexao encerrada");
	}

    //********************************************************************************************
	public static Connection getConexao() 
	{
		return conexao;
	}
}
