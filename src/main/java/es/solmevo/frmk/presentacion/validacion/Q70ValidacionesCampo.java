package es.solmevo.frmk.presentacion.validacion;

import org.apache.struts.validator.FieldChecks;

/**
 * Validaciones de campo que usa <code>Q70ValidacionesGenericas</code>: son las
 * de <code>org.apache.struts.validator.FieldChecks</code> de Struts 1.1, cuyas
 * firmas coinciden con las llamadas.
 */
public class Q70ValidacionesCampo extends FieldChecks {
}
