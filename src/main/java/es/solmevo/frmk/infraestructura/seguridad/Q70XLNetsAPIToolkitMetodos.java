/*
 * Holds the method names of the XL-Net API toolkit as constants of this class. The private
 * constructor limits instances to the static finals declared here, so each name exists once and
 * can be compared by reference. Callers obtain the stored text through toString.
 */
package es.solmevo.frmk.infraestructura.seguridad;

/**
 * <p>Clase con todos los metodos del toolkit del API de XL-Net.</p> 
 */
public class Q70XLNetsAPIToolkitMetodos {
    
    /**
     * Set once by the constructor and never changed afterwards.
     */
    private final String name;
    private Q70XLNetsAPIToolkitMetodos(String s){
        name=s;
    }
    /**
     * Returns the text exactly as it was passed to the constructor.
     */
    public String toString(){
        return name;
    }
    /**
     * Each constant wraps the text given on its own line, and toString gives back that text, not
     * the field name.
     */
    public static final Q70XLNetsAPIToolkitMetodos n38ItemOrganizacion  		    = new Q70XLNetsAPIToolkitMetodos("n38ItemOrganizacion");
	public static final Q70XLNetsAPIToolkitMetodos n38ItemObtenerPersonas	 		= new Q70XLNetsAPIToolkitMetodos("n38ItemObtenerPersonas ");
	public static final Q70XLNetsAPIToolkitMetodos n38ItemObtenerPuestos 	    	= new Q70XLNetsAPIToolkitMetodos("n38ItemObtenerPuestos ");
	public static final Q70XLNetsAPIToolkitMetodos n38ItemObtenerEdificios 	    	= new Q70XLNetsAPIToolkitMetodos("n38ItemObtenerEdificios");
    public static final Q70XLNetsAPIToolkitMetodos n38ItemGrupoPuestos    			= new Q70XLNetsAPIToolkitMetodos("n38ItemGrupoPuestos");
    public static final Q70XLNetsAPIToolkitMetodos n38ItemPuestoGrupos    			= new Q70XLNetsAPIToolkitMetodos("n38ItemPuestoGrupos");
    public static final Q70XLNetsAPIToolkitMetodos N38ItemObtenerAutorizacion	    = new Q70XLNetsAPIToolkitMetodos("N38ItemObtenerAutorizacion ");
    public static final Q70XLNetsAPIToolkitMetodos n38ItemRecursos        	    	= new Q70XLNetsAPIToolkitMetodos("n38ItemRecursos");
    public static final Q70XLNetsAPIToolkitMetodos n38ItemSeguridad	        		= new Q70XLNetsAPIToolkitMetodos("n38ItemSeguridad");
    /**
     * Names the same toolkit call that Q70InformacionSeguridadUsuario makes on N38API to load the
     * session document.
     */
    public static final Q70XLNetsAPIToolkitMetodos n38ItemSesion	        	 	= new Q70XLNetsAPIToolkitMetodos("n38ItemSesion ");
    public static final Q70XLNetsAPIToolkitMetodos n38LogonAnonimo                  = new Q70XLNetsAPIToolkitMetodos("n38LogonAnonimo"); 
    public static final Q70XLNetsAPIToolkitMetodos n38ItemDiccionario               = new Q70XLNetsAPIToolkitMetodos("n38ItemDiccionario");    
    public static final Q70XLNetsAPIToolkitMetodos N38ItemConfiguracion             = new Q70XLNetsAPIToolkitMetodos("N38ItemConfiguracion");  

}
