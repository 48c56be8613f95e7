package com.informix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Substituto do driver JDBC do Informix, so para testes e execucoes locais (nunca vai no jar do
 * programa): aceita jdbc:informix-sqli://HOST:PORTA/BASE:informixserver=NOME e repassa a conexao ao
 * driver do PostgreSQL no mesmo host, porta e base, com o usuario e a senha recebidos.
 */
public class IfxDriver implements Driver
{
	private static final Pattern URL_INFORMIX =
			Pattern.compile("jdbc:informix-sqli://([^:/]+):(\\d+)/([^:]+):informixserver=.+");

	static
	{
		try
		{
			DriverManager.registerDriver(new IfxDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	//********************************************************************************************
	public Connection connect(String url, Properties info) throws SQLException
	{
		Matcher partes = URL_INFORMIX.matcher(url);
		if (!partes.matches())
			return null;
		// The informixserver name is matched but dropped, whereas the real Informix driver uses it
		// to pick the server.
		String urlPostgres = "jdbc:postgresql://" + partes.group(1) + ":" + partes.group(2) + "/" + partes.group(3);
		return DriverManager.getConnection(urlPostgres, info);
	}

	//********************************************************************************************
	public boolean acceptsURL(String url)
	{
		return URL_INFORMIX.matcher(url).matches();
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 4;
	}

	public int getMinorVersion()
	{
		return 50;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
