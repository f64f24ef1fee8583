/*
 * Checked exception the condition parser throws on malformed or incomplete expressions.
 */
package es.solmevo.frmk.infraestructura.traza;

public class Q70ExcepcionAnalizadorCondicion extends Exception
{
	public Q70ExcepcionAnalizadorCondicion (String message)
	{
		super (message) ;
	}
}
