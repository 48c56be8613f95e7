/**
 * Operation outcomes, each with the numeric code that RegistraStatusOperacao stores.
 */
public enum TStatusOperacao 
{
	ENVIADO (1),
	ERRO(2),
	ADVERTENCIA(3);
	
	private final int valor;
	
	TStatusOperacao(int valorOpcao){
		valor = valorOpcao;
	}
	
	public int getValor(){
		return valor;
	}
}
