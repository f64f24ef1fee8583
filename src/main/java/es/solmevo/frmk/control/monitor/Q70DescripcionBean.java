/*
 * Declares an empty public class with no fields or methods.
 */
package es.solmevo.frmk.control.monitor;

public class Q70DescripcionBean {

}
