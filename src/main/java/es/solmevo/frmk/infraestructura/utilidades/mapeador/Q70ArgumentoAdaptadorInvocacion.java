package es.solmevo.frmk.infraestructura.utilidades.mapeador;

import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;
import es.solmevo.frmk.negocio.operacioninterna.Q70InformacionInvocacion;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

/**
 * Esta clase hereda del Q70InformacionInvocacion y es usada nada más se entra a
 * la capa de negocio para serializar la información que se inyact&aacute; en
 * las listas de acuerdo a la información que se pasa en la Q70InformacionInvocacion.
 * 
 */
public class Q70ArgumentoAdaptadorInvocacion extends Q70InformacionInvocacion {

    private Object[] objParametros = null;
    private Class[] classTipoParametros = null;
    int numArgumentos = 0;
    int indexElementos = 0;
    

	/**
	 * Leaves both arrays null, so addElement and getElements throw NullPointerException on an
	 * instance built this way.
	 */
	public  Q70ArgumentoAdaptadorInvocacion() {
	        super();
	    }
	    
    /**
     * Both arrays are sized to the node count, and addElement fills them from slot 0. The parent
     * gets its own empty arrays here and only sees these ones after the first addElement.
     */
    public  Q70ArgumentoAdaptadorInvocacion(NodeList nodlArgumentosGrupoInvocacion) {
                super();
				numArgumentos= nodlArgumentosGrupoInvocacion.getLength();
				objParametros = new Object[numArgumentos];
				classTipoParametros = new Class[numArgumentos];
				this.setParametros(new Object[numArgumentos]);
				this.setTipoParametros(new Class[numArgumentos]);
    }

    /**
     * @param objInformacionInvocacion
     */
    public Q70ArgumentoAdaptadorInvocacion(Q70InformacionInvocacion objInformacionInvocacion) {
        super();
   		this.classTipoParametros = objInformacionInvocacion.getTipoParametros();
    	this.objParametros = objInformacionInvocacion.getParametros();
		this.setParametros(objInformacionInvocacion.getParametros());
		this.setTipoParametros(objInformacionInvocacion.getTipoParametros());

   		try
    	{
   			// With 3 parameters, numArgumentos is 3 and indexElementos is 2. An empty array gives
   			// 0 and 0.
   			numArgumentos = objInformacionInvocacion.getParametros().length;
   			indexElementos = objInformacionInvocacion.getParametros().length - 1;
			
   			if (numArgumentos<=0) {
   				numArgumentos=0;
   			}
   			if (indexElementos<=0) {
				indexElementos=0;
			}
    	}
   		catch (Exception e) 
   		{
   			// Reached when the source has no parameter array. Both this object and the parent get
   			// fresh one-slot arrays.
   			numArgumentos =1;
			indexElementos=0;
			objParametros = new Object[1];
			classTipoParametros = new Class[1];
			this.setParametros(objParametros);
			this.setTipoParametros(classTipoParametros);
   		}
   		
    }

    /**
     * Método que permite cargar un nuevo elemento a la clase
     * @param objElemento
     * @param classElemento
     * @throws Q70UtilidadesExcepcion
     */
    public synchronized void addElement(Object objElemento, Class classElemento) throws Q70UtilidadesExcepcion {
		if (objParametros.length != classTipoParametros.length) {
	    	throw Q70GenerarUtilidadesExcepcion.createUtilityException("UTILIDADES_MAPEADOR",
						  "Q70ArgumentoAdaptadorInvocacion",
						  "addElement",
						  "El número de objectos del Q70ArgumentoAdaptadorInvocacion no coincide con el número de nombres"); 
		}
        // Each call fills the slot at indexElementos in both arrays. Once that index reaches the
        // array length, the next call throws ArrayIndexOutOfBoundsException rather than
        // Q70UtilidadesExcepcion.
        objParametros[indexElementos] = objElemento;
        classTipoParametros[indexElementos] = classElemento;
        indexElementos++;
		super.setParametros(objParametros);
		super.setTipoParametros(classTipoParametros);
    }
    
    /**
     * metodo que devuelve una lista con todos los elementos cuyo classElemento es igual a classFindTipoParametro
     * @param classFindTipoParametro
     * @return
     * @throws Q70UtilidadesExcepcion
     */
    public ArrayList getElements(Class classFindTipoParametro) throws Q70UtilidadesExcepcion{
		ArrayList<Object> vectorNuevos = new ArrayList<Object>();
		
		// Only the first numArgumentos slots are scanned, and classes are compared by identity, so
		// a subclass never matches its superclass.
		for (int arg=0; arg < numArgumentos; arg++) {
			if (classTipoParametros[arg] == classFindTipoParametro) {
				vectorNuevos.add(objParametros[arg]);
				}	
		}
    	return vectorNuevos;
    		
    }

}
