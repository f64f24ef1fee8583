/*
 * Extends the beanutils DynaBean contract with a context identifier accessor.
 */
package es.solmevo.frmk.presentacion.sesiondatos;

import org.apache.commons.beanutils.DynaBean;

public interface Q70ContextoEJIE
    extends DynaBean
{

  String getIdContexto();
  
}
