package es.solmevo.frmk.infraestructura.traza;

/**
 * Elemento inmutable de una condición de traza en notación postfija. Lo crea
 * <code>Q70AnalizadorCondicion</code> y lo recorre
 * <code>Q70EvaluadorCondicion</code>. Tipos: 1 variable, 2 valor, 3 operador.
 */
public class Q70Token {

	/**
	 * Tipo del elemento
	 */
	private final int tipo;

	/**
	 * Texto del elemento
	 */
	private final String valor;

	/**
	 * Crea un elemento del tipo y valor indicados.
	 */
	public Q70Token(int tipo, String valor) {
		this.tipo = tipo;
		this.valor = valor;
	}

	/**
	 * Devuelve el tipo del elemento.
	 */
	public int getTipo() {
		return tipo;
	}

	/**
	 * Devuelve el texto del elemento.
	 */
	public String getValor() {
		return valor;
	}
}
