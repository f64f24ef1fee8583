/*
 * Runs trace conditions through both stages: Q70AnalizadorCondicion parses the text against a list
 * of declared variable names, and Q70EvaluadorCondicion evaluates the parsed form with a map of
 * values. The tests cover single comparisons, AND and OR with parentheses, an empty condition, and
 * malformed text that parsing must reject with Q70ExcepcionAnalizadorCondicion.
 */
package es.solmevo.frmk.infraestructura.traza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Condiciones de traza: analizadas por Q70AnalizadorCondicion y evaluadas por
 * Q70EvaluadorCondicion.
 */
public class Q70CondicionTrazaTest {

	/**
	 * Declares the variables, sets the condition, parses it, and hands the parsed form to a new
	 * evaluator loaded with the two values.
	 */
	private static boolean evaluar(String condicion, String nivel, String usuario) throws Exception {
		Q70AnalizadorCondicion analizador = new Q70AnalizadorCondicion();
		analizador.setVariableNames("NIVEL,ID_USUARIO");
		analizador.setCondition(condicion);
		analizador.parseBoolExpr();
		Map variables = new HashMap();
		variables.put("NIVEL", nivel);
		variables.put("ID_USUARIO", usuario);
		Q70EvaluadorCondicion evaluador = new Q70EvaluadorCondicion();
		evaluador.setVariables(variables);
		return evaluador.evaluateBoolExpr(analizador.getParsedCondition());
	}

	@Test
	public void nivelYComparaciones() throws Exception {
		// "NIVEL = WARN" holds for ERROR and fails for DEBUG, so a level is compared as a minimum,
		// not for equality.
		assertEquals(true, evaluar("NIVEL = WARN", "ERROR", "ana"));
		assertEquals(false, evaluar("NIVEL = WARN", "DEBUG", "ana"));
		assertEquals(true, evaluar("ID_USUARIO != luis", "DEBUG", "ana"));
		// An empty condition is true for any values.
		assertEquals(true, evaluar("", "DEBUG", "ana"));
	}

	@Test
	public void operadoresYParentesis() throws Exception {
		// INFO as a minimum is met by WARN and not by DEBUG, as the next line shows.
		assertEquals(true, evaluar("ID_USUARIO = ana AND NIVEL = INFO", "WARN", "ana"));
		assertEquals(false, evaluar("ID_USUARIO = ana AND NIVEL = INFO", "DEBUG", "ana"));
		assertEquals(true, evaluar("ID_USUARIO = luis OR NIVEL = FATAL", "FATAL", "ana"));
		assertEquals(false, evaluar("ID_USUARIO = luis OR NIVEL = FATAL", "ERROR", "ana"));
		// The parentheses group the OR first, so luis and ana pass with INFO while eva fails.
		assertEquals(true, evaluar("(ID_USUARIO = ana OR ID_USUARIO = luis) AND NIVEL = INFO", "INFO", "luis"));
		assertEquals(false, evaluar("(ID_USUARIO = ana OR ID_USUARIO = luis) AND NIVEL = INFO", "INFO", "eva"));
	}

	@Test
	public void condicionesMalFormadas() throws Exception {
		// One case each: a dangling AND, an undeclared variable, an unknown level, a missing
		// operator, an unclosed parenthesis, and an extra value after a comparison.
		String[] malas = { "ID_USUARIO = ana AND", "OTRA = x", "NIVEL = MEDIO", "ID_USUARIO ana",
				"(ID_USUARIO = ana", "ID_USUARIO = ana luis" };
		for (int i = 0; i < malas.length; i++) {
			try {
				evaluar(malas[i], "INFO", "ana");
				fail("Aceptada: " + malas[i]);
			} catch (Q70ExcepcionAnalizadorCondicion e) {
				// esperada
			}
		}
	}
}
