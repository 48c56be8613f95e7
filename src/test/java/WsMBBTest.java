/*
 * Each test launches WsMBB in a child JVM that uses the test classpath, inside a temporary folder.
 * It then checks the exit code, the merged console output and the rows the run left in a local
 * PostgreSQL database. The helpers write parameter rows, clear status rows and read back the
 * status and message of one file. enviaArquivos also starts ServidorMBB in this JVM and points the
 * cawebser rows at it. Tests share the database through filial numbers, and each test resets the
 * rows of the filial it uses before running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Roda o WsMBB como um usuario, num processo java a parte, contra a base substituta de stubs/banco.sh.
 */
public class WsMBBTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * The exit status of the most recent child, set by rodaEm, so each assertion on it refers to
	 * the roda call just before it.
	 */
	private int codigo;

	//********************************************************************************************
	private static Connection banco() throws Exception
	{
		// Every helper opens its own connection with these fixed credentials and closes it through
		// try-with-resources.
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/sisdia", "mbb", "mbb");
	}

	private static void sql(String sql, Object... valores) throws Exception
	{
		try (Connection conexao = banco(); PreparedStatement stmt = conexao.prepareStatement(sql))
		{
			// Parameters are bound by position starting at 1, so sql("... where filial = ?", 901)
			// puts 901 in the first marker, and setObject lets the driver choose the SQL type.
			for (int i = 0; i < valores.length; i++)
				stmt.setObject(i + 1, valores[i]);
			stmt.executeUpdate();
		}
	}

	private static void limpa(int filial) throws Exception
	{
		// Clears both tables so a later status read finds only the row written by the next run.
		sql("delete from mbbparws where filial = ?", filial);
		sql("delete from mbbstenv where filial = ?", filial);
	}

	private static void parametriza(int filial, int ambiente) throws Exception
	{
		limpa(filial);
		// Ten values in table column order; for example, filial 903 gets account C903 and user
		// u903, which enviaArquivos expects to see in the service's reply.
		sql("insert into mbbparws values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", filial, ambiente, "12345678000199",
			"C" + filial, "u" + filial, "senha", "a@mbb.com", "b@mbb.com", "", "d@mbb.com");
	}

	/** status e mensagem da linha de mbbstenv da filial */
	private static List<String> status(int filial, String arquivo) throws Exception
	{
		try (Connection conexao = banco();
			 PreparedStatement stmt = conexao.prepareStatement("select status, mensagem from mbbstenv where filial = ? and arquivo = ?"))
		{
			stmt.setInt(1, filial);
			stmt.setString(2, arquivo);
			ResultSet rs = stmt.executeQuery();
			// Fails with a message when the run wrote no row; only the first matching row is read.
			assertTrue("sem linha em mbbstenv", rs.next());
			return Arrays.asList(rs.getString(1), rs.getString(2));
		}
	}

	/** roda o WsMBB numa pasta com WsMBB.properties; um valor null em ambiente remove a variavel */
	private String roda(Map<String, String> ambiente, String... args) throws Exception
	{
		File pasta = temp.newFolder();
		// The relative path resolves against the test JVM's working directory, so tests must run
		// where WsMBB.properties exists.
		Files.copy(Paths.get("WsMBB.properties"), pasta.toPath().resolve("WsMBB.properties"));
		return rodaEm(pasta, ambiente, args);
	}

	private String rodaEm(File pasta, Map<String, String> ambiente, String... args) throws Exception
	{
		// The child gets the same classpath as the test JVM, so it loads the same classes the test
		// run sees.
		List<String> comando = new ArrayList<>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), "WsMBB"));
		comando.addAll(Arrays.asList(args));
		File saida = new File(pasta, "saida.log");
		// stdout and stderr are merged into saida.log inside the run folder and read back once the
		// child exits.
		ProcessBuilder pb = new ProcessBuilder(comando).directory(pasta).redirectErrorStream(true).redirectOutput(saida);
		// Removed first so values from the parent environment never reach the child; the ambiente
		// map applied next can set them again.
		pb.environment().remove("INFORMIXPORT");
		pb.environment().remove("AMBTESTE");
		for (Map.Entry<String, String> var : ambiente.entrySet())
			if (var.getValue() == null)
				pb.environment().remove(var.getKey());
			else
				pb.environment().put(var.getKey(), var.getValue());
		// Blocks until the child ends, which is why the output is read from the file afterwards.
		codigo = pb.start().waitFor();
		// Decoded with the platform default charset.
		return new String(Files.readAllBytes(saida.toPath()));
	}

	/**
	 * Takes alternating names and values, so an odd count throws on the last name; for example,
	 * ambiente("INFORMIXPORT", "1") gives {INFORMIXPORT=1}, and a null value later means removal.
	 */
	private static Map<String, String> ambiente(String... pares)
	{
		Map<String, String> mapa = new HashMap<>();
		for (int i = 0; i < pares.length; i += 2)
			mapa.put(pares[i], pares[i + 1]);
		return mapa;
	}

	//********************************************************************************************
	@Test
	public void usoESemConfiguracaoDeLog() throws Exception
	{
		// Given only one argument, the child prints the usage message and still exits with 0.
		String saida = roda(ambiente(), "1");
		assertTrue(saida, saida.contains("Parametros invalidos: sintaxe 'WsMBB <filial> <nome_arquivo>"));
		assertEquals(0, codigo);

		// A fresh empty folder has no WsMBB.properties, so the run ends with exit code 1.
		saida = rodaEm(temp.newFolder(), ambiente(), "1", "arquivo.txt");
		assertTrue(saida, saida.contains("Arquivo [WsMBB.properties] nao encontrado!"));
		assertEquals(1, codigo);
	}

	//********************************************************************************************
	@Test
	public void registraErros() throws Exception
	{
		parametriza(901, 1);
		roda(ambiente(), "901", "nao-existe.txt", "mbb", "mbb", "5432");
		assertEquals(1, codigo);
		assertEquals(Arrays.asList("2", "Arquivo nao encontrado"), status(901, "nao-existe.txt"));

		// Filial 902 is left with no parameter row.
		limpa(902);
		roda(ambiente(), "902", "arquivo.txt", "mbb", "mbb", "5432");
		assertEquals(1, codigo);
		assertEquals(Arrays.asList("2", "Filial nao parametrizada [MBBN0101]"), status(902, "arquivo.txt"));
	}

	//********************************************************************************************
	@Test
	public void encontraBanco() throws Exception
	{
		parametriza(901, 1);
		// The explicit port argument 5432 takes precedence over INFORMIXPORT=1.
		String saida = roda(ambiente("INFORMIXPORT", "1"), "901", "nao-existe.txt", "mbb", "mbb", "5432");
		assertTrue(saida, saida.contains("- PORTA = [5432]") && saida.contains("Conexao estabelecida"));

		// With no port argument, INFORMIXPORT=1 is used and no connection is made.
		saida = roda(ambiente("INFORMIXPORT", "1"), "901", "nao-existe.txt", "mbb", "mbb");
		assertTrue(saida, saida.contains("- PORTA = [1]") && !saida.contains("Conexao estabelecida"));

		// sem porta nem INFORMIXPORT: o servico postgresql de /etc/services
		saida = roda(ambiente(), "901", "nao-existe.txt", "mbb", "mbb");
		assertTrue(saida, saida.contains("- PORTA = [5432]") && saida.contains("Conexao estabelecida"));

		// A null value removes the variable from the child's environment in rodaEm.
		saida = roda(ambiente("INFORMIXSERVER", null), "901", "nao-existe.txt", "mbb", "mbb");
		assertTrue(saida, saida.contains("Variavel INFORMIXSERVER nao definida"));
		saida = roda(ambiente("INFORMIXDIR", null), "901", "nao-existe.txt", "mbb", "mbb");
		assertTrue(saida, saida.contains("Variavel INFORMIXDIR nao definida"));
		saida = roda(ambiente("INFORMIXSERVER", "outro"), "901", "nao-existe.txt", "mbb", "mbb");
		assertTrue(saida, saida.contains("outro nao encontrado em " + System.getenv("INFORMIXDIR") + "/etc/sqlhosts"));
		// Checks only the exit code of the last run above.
		assertEquals(1, codigo);
	}

	//********************************************************************************************
	@Test
	public void enviaArquivos() throws Exception
	{
		File recebidos = temp.newFolder();
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer servidor = ServidorMBB.inicia(0, recebidos);
		String url = "http://localhost:" + servidor.getAddress().getPort() + "/UploadArquivo.asmx";
		// Stored in the second URL column; production goes through url and training through this
		// address until the swap further down.
		String inativo = "http://localhost:1/UploadArquivo.asmx";
		try
		{
			sql("delete from cawebser");
			sql("insert into cawebser values (?, ?, ?)", "WS_MBB", url, inativo);
			parametriza(903, 1);
			File pasta = temp.newFolder();
			// Each pair is the local file name and the name the service is expected to store the
			// file under; case does not matter, and a name that matches neither pattern gives
			// RRP-ARQ.
			String[][] casos = { {"LOJA1VAREJOBI.TXT", "VAREJOBI"}, {"loja1varejaut.txt", "VAREJAUT"}, {"outro.txt", "RRP-ARQ"} };
			for (String[] caso : casos)
			{
				File arquivo = new File(pasta, caso[0]);
				// Latin-1 bytes including ç and ã are compared byte for byte with the saved file,
				// so any re-encoding along the way fails the test.
				byte[] conteudo = ("conteudo de " + caso[0] + " \u00e7\u00e3\n").getBytes("ISO-8859-1");
				Files.write(arquivo.toPath(), conteudo);
				String saida = roda(ambiente(), "903", arquivo.getPath(), "mbb", "mbb");
				assertEquals(saida, 0, codigo);
				assertTrue(saida, saida.contains("Status do Web Service: Servico MBB (substituto) ativo"));
				assertTrue(Arrays.equals(conteudo, Files.readAllBytes(new File(recebidos, caso[1]).toPath())));
				// This is the text ServidorMBB.recebe returns, as stored in the status row; the
				// byte count is the length of the Latin-1 content.
				assertEquals(Arrays.asList("1", "Arquivo " + caso[1] + " recebido: conta C903, usuario u903, emails a@mbb.com;b@mbb.com, "
								+ conteudo.length + " bytes"), status(903, arquivo.getPath()));
			}

			// ambiente diferente de 1 usa url_treino
			sql("update cawebser set url_producao = ?, url_treino = ?", inativo, url);
			// With production now pointing at port 1, an exit code of 0 shows that ambiente 2
			// reached the server through url_treino.
			sql("update mbbparws set ambiente = ? where filial = ?", 2, 903);
			roda(ambiente(), "903", new File(pasta, "outro.txt").getPath(), "mbb", "mbb");
			assertEquals(0, codigo);
		}
		finally
		{
			// Placed in finally so the port is released even when an assertion fails.
			servidor.stop(0);
		}
	}

	//********************************************************************************************
	@Test
	public void diretorioArquivos() throws Exception
	{
		parametriza(904, 1);
		sql("delete from cadireto where filial = ?", 904);
		// The padded value and upper-case key check that the lookup trims the result and ignores
		// case, while an unknown key gives an empty string.
		sql("insert into cadireto values (?, ?, ?)", 904, "WSMBB", "  /dados/mbb  ");
		// ParamWebService is used only while this MBB instance exists, and finaliza runs even when
		// an assertion fails.
		MBB mbb = new MBB(904, "arquivo.txt", "mbb", "mbb", "5432");
		try
		{
			ParamWebService paramWS = new ParamWebService(904);
			assertEquals("/dados/mbb", paramWS.getDiretorioArquivos("wsmbb"));
			assertEquals("", paramWS.getDiretorioArquivos("outro"));
		}
		finally
		{
			mbb.finaliza();
		}
	}
}
