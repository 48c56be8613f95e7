/*
 * Writes one status row into mbbstenv over the shared connection. All the work happens in the
 * constructor, so callers create the object only for its side effect. Columns are bound by
 * position as 0, filial, today's date, file name, numeric status code and message.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

public class RegistraStatusOperacao 
{
	//******************************
	public RegistraStatusOperacao(Integer filial, 
								  String arquivo,
								  TStatusOperacao status, 
								  String mensagem) throws Exception 
	{
		MBB.log.info("Registrando execucao do servico: status = [" + status + "] - descricao = [" + mensagem + "]");
		
		Date hoje = new Date();

		// java.sql.Date carries the current instant; setDate is used, so only the date is meant to
		// be kept.
		java.sql.Date dataSql = new java.sql.Date(hoje.getTime());

		Connection conexao 				= BancoDados.getConexao();
    	PreparedStatement	pstmtSts 	= conexao.prepareStatement( "insert into mbbstenv values (?, ?, ?, ?, ?, ?)" );
    	pstmtSts.setInt( 1, 0 );
    	pstmtSts.setInt( 2, filial );
    	pstmtSts.setDate( 3, dataSql );
    	pstmtSts.setString( 4, arquivo );
    	// Stored as text of the numeric code, e.g. ERRO becomes "2".
    	pstmtSts.setString( 5, String.valueOf(status.getValor()) );
    	pstmtSts.setString( 6, mensagem );
    	MBB.log.info("Filial: "+filial);
    	MBB.log.info("Data: "+dataSql);
    	MBB.log.info("Mensagem: "+mensagem);
        pstmtSts.executeUpdate();
    	pstmtSts.close();
		MBB.log.info("Registrado execucao do servico");
	}
}
