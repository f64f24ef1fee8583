/*
 * Reuses the Struts ValidatorPlugIn behaviour unchanged and adds one string property, i18nKey,
 * which holds null until its setter is called.
 */
package es.solmevo.frmk.presentacion.validacion;

import org.apache.struts.validator.ValidatorPlugIn;

/**
 *
 * The default <code>PlugIn</code> for the Q70ValidacionesGenericas
 */

public class Q70ValidacionesGenericasPlugIn extends ValidatorPlugIn {

    // ----------------------------------------------------- Instance Variables

    private String i18nKey = null;
    
	public String getI18nKey() {
		return i18nKey;
	}

	public void setI18nKey(String i18nKey) {
		this.i18nKey = i18nKey;
	}



}
