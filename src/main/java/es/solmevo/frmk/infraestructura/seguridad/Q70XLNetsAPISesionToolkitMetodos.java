/*
 * Names the methods of the XL-Net session API toolkit as a fixed set of constants in typesafe-enum
 * style, each instance holding one method name that its toString returns.
 */
package es.solmevo.frmk.infraestructura.seguridad;

/**
 * <p>Enum de todos los metodos del toolkit APISesion de XL-Net</p>
 */
public class Q70XLNetsAPISesionToolkitMetodos {
    private final String name;
    
    /**
     * Private, so the static finals below are the only instances, and they can be compared by
     * reference.
     */
    private Q70XLNetsAPISesionToolkitMetodos(String s){
        name=s;
    }
    public String toString(){
        return name;
    }
    
    /**
     * Each constant's text is the same as its field name, e.g. n38APISesionCrearApp.toString()
     * returns n38APISesionCrearApp.
     */
    public static final Q70XLNetsAPISesionToolkitMetodos n38APISesionCrearApp           = new Q70XLNetsAPISesionToolkitMetodos("n38APISesionCrearApp");
    public static final Q70XLNetsAPISesionToolkitMetodos n38APISesionCrearUP  		    = new Q70XLNetsAPISesionToolkitMetodos("n38APISesionCrearUP");
    public static final Q70XLNetsAPISesionToolkitMetodos n38APISesionCrearCert  		= new Q70XLNetsAPISesionToolkitMetodos("n38APISesionCrearCert");
    public static final Q70XLNetsAPISesionToolkitMetodos n38APISesionCreartoken         = new Q70XLNetsAPISesionToolkitMetodos("n38APISesionCreartoken");
    public static final Q70XLNetsAPISesionToolkitMetodos n38APISesionDestruir  		    = new Q70XLNetsAPISesionToolkitMetodos("n38APISesionDestruir");
    public static final Q70XLNetsAPISesionToolkitMetodos n38APISesionCambioPassword  	= new Q70XLNetsAPISesionToolkitMetodos("n38APISesionCambioPassword");
    public static final Q70XLNetsAPISesionToolkitMetodos n38APISesionValida             = new Q70XLNetsAPISesionToolkitMetodos("n38APISesionValida");
    public static final Q70XLNetsAPISesionToolkitMetodos n38APIResolverDominio          = new Q70XLNetsAPISesionToolkitMetodos("n38APIResolverDominio");

    
}
