/**
 * Command-line entry point. It needs a filial and a file name and prints usage otherwise. Optional
 * third to fifth arguments give the database user, password and port, which stay null when absent.
 * A non-numeric filial makes parseInt throw. The order is MBB construction (which connects),
 * enviaArquivo, then finaliza; an exception skips finaliza.
 */
public class WsMBB
{	
	public static void main(String[] args) throws InterruptedException, Exception
	{
		MBB mbb = null;		
		
		if (args.length < 2)
		{
			System.out.println("===============");
			System.out.println("Web Service MBB - (c) Fornecedor Exemplo");
			System.out.println("===============");
			System.out.println("Parametros invalidos: sintaxe 'WsMBB <filial> <nome_arquivo> <usuario_banco> <senha_banco> <porta>'");
			System.out.println("\t\tOnde: <usuario_banco>, <senha_banco> e <porta> são opcionais (se nao informados serao");
			System.out.println("\t\t      obtidos em arquivos de configuracao do ambiente).");
			return;
		}
		else
		{
			String usuarioBD = null;
			String senhaBD   = null;
			String portaBD   = null;
			if (args.length > 2)
				usuarioBD = args[2];
			if (args.length > 3)
				senhaBD = args[3];
			if (args.length > 4)
				portaBD = args[4];
			mbb = new MBB(Integer.parseInt(args[0]), 
					      args[1], 
					      usuarioBD, 
					      senhaBD,
					      portaBD 
						  );
		}
		
		mbb.enviaArquivo();
		mbb.finaliza();
	}
	
	
}
