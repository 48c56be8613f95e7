/*
 * Reads the upload parameters for one filial from the database over the connection BancoDados
 * holds, so the connection must already be open. The constructor loads the single mbbparws row and
 * throws MBBException when none exists. getUrl and getDiretorioArquivos each run their own query
 * on demand. Every Statement is closed before its method returns or throws.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ParamWebService 
{
	private Integer filial;
	private Integer ambiente;
	private String url;
	private String cnpjFabricante;
	private String contaMBB;
	private String nomeUsuarioMBB;
	private String senhaUsuarioMBB;
	/**
	 * Four slots are filled in column order up to the first empty e-mail; the slots after it stay
	 * null.
	 */
	private String[] emails = new String[4];
	private String diretorioArquivos;

	public ParamWebService(Integer filial) throws Exception 
	{
		// abre o cursor com os dados
		MBB.log.info("Parametros do Web Service para a filial [" + filial + "]:");
		this.filial = filial; 			

        Connection conexao = BancoDados.getConexao();
        Statement  stmt    = conexao.createStatement ();
        String     sql     = null;
		
		sql =  
				"select mbbparws.ambiente, " +
				"       mbbparws.cnpj_fabricante, " +
				"       mbbparws.cod_conta_mbb, " +
				"       mbbparws.nome_usuario_mbb, " +
				"       mbbparws.senha_usuario_mbb, " +
				"       mbbparws.email_usuario_1, " +
				"       mbbparws.email_usuario_2, " +
				"       mbbparws.email_usuario_3, " +
				"       mbbparws.email_usuario_4 " +
				"  from mbbparws " +
				" where mbbparws.filial = "+filial.toString();

		ResultSet   rsCursor = stmt.executeQuery( sql ) ;
		
        if (rsCursor.next())
        {
        	// getInt returns 0 for SQL NULL, so a null value selects the training URL in getUrl.
        	this.ambiente = rsCursor.getInt("ambiente");
        	MBB.log.info("- AMBIENTE = " + this.ambiente);        	
        	this.cnpjFabricante = rsCursor.getString("cnpj_fabricante");
        	MBB.log.info("- CNPJ_FABRICANTE = " + this.cnpjFabricante);
        	this.contaMBB = rsCursor.getString("cod_conta_mbb");
        	MBB.log.info("- COD_CONTA_MBB = " + this.contaMBB);
        	this.nomeUsuarioMBB = rsCursor.getString("nome_usuario_mbb");
        	MBB.log.info("- NOME_USUARIO_MBB = " + this.nomeUsuarioMBB);
        	this.senhaUsuarioMBB = rsCursor.getString("senha_usuario_mbb");
        	// The loop stops at the first null or blank column. With email_usuario_1 set,
        	// email_usuario_2 blank and email_usuario_3 set, only slot 0 is filled. Values are
        	// stored untrimmed.
        	for (int i=1; i<=4; i++)
        	{
        		String email = rsCursor.getString("email_usuario_"+i);
        		if ((email != null) && (!email.trim().isEmpty()))
        		{
        			this.emails[i-1] = email;
        			MBB.log.info("- EMAIL_USUARIO_"+i+" = " + this.emails[i-1]);        	
        		}
        		else
        			break;
        	}
        }
        else
        {
        	stmt.close();
        	// MBB strips this exception's class-name prefix and records the remaining message as
        	// an ERRO status.
        	throw new MBB.MBBException("Filial nao parametrizada [MBBN0101]");
        }

        // Closing the Statement also closes its ResultSet.
        stmt.close();
	}
	
	//********************************************************************************************
	public Integer getAmbiente()
	{
		return this.ambiente;
	}

	//********************************************************************************************
	public String getUrl() throws SQLException 
	{
        Connection conexao = BancoDados.getConexao();
        Statement  stmt    = conexao.createStatement ();
        String     sql     = null;
		
		sql =  
				"select cawebser.url_producao, " +
				"       cawebser.url_treino " +
				"  from cawebser " +
				" where cawebser.identificacao = 'WS_MBB'"; 

		ResultSet   rsCursor = stmt.executeQuery( sql ) ;
		
        // With no WS_MBB row, url keeps its previous value, which is null on the first call.
        if (rsCursor.next())
        {
        	// 1 selects production, anything else the training URL. getInt gives 0 for SQL NULL, so
        	// ambiente is null only when no mbbparws row was loaded, and unboxing it then throws
        	// NullPointerException.
        	if (this.ambiente == 1)
        		url = rsCursor.getString("url_producao");
        	else
        		url = rsCursor.getString("url_treino");
        }
        stmt.close();

        return url;
	}

	//********************************************************************************************
	public String getCnpjFabricante()
	{
		return this.cnpjFabricante;
	}
	
	//********************************************************************************************
	public String getContaMBB()
	{
		return this.contaMBB;
	}
	
	//********************************************************************************************
	public String getNomeUsuarioMBB()
	{
		return this.nomeUsuarioMBB;
	}
	
	//********************************************************************************************
	public String getSenhaUsuarioMBB()
	{
		return this.senhaUsuarioMBB;
	}
	
	//********************************************************************************************
	public String[] getEmailsUsuarios()
	{
		// Returns the internal array itself, so a caller's changes affect this object.
		return this.emails;
	}

	//********************************************************************************************
	public String getDiretorioArquivos(String programa) throws SQLException 
	{
        Connection conexao = BancoDados.getConexao();
        String     sql     = null;
		
		sql =  
				"select cadireto.diretorio " +
				 "  from cadireto " +
				" where cadireto.filial = "+this.filial.toString() +
				"   and cadireto.nomeprog = ?";

        // The program name is bound as a parameter and upper-cased first, so "mbbenv" is looked up
        // as "MBBENV".
        PreparedStatement stmt = conexao.prepareStatement( sql );
        stmt.setString( 1, programa.toUpperCase() );
		ResultSet   rsCursor = stmt.executeQuery() ;
		
        if (rsCursor.next())
        {
        	diretorioArquivos = rsCursor.getString("diretorio").trim();
        }
        else
        {
        	// No matching row yields an empty string rather than null.
        	diretorioArquivos = "";
        }
        stmt.close();

        return diretorioArquivos;
	}

}
