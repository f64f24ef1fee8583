/*
 * Delegates each standard Struts field check to FieldChecks with the same arguments and returns
 * its result unchanged, adding logging when a field is rejected. On rejection, writeIncLog records
 * the field's key under one component label in two independent sinks: the shared trace singleton
 * and the incidence log singleton. Checks that return a boolean count false as a rejection. Checks
 * that convert the value (Byte through Date, and the credit card Long) count a null result as one.
 * Every member is static, so no instance state is shared between calls.
 */
package es.solmevo.frmk.presentacion.validacion;

import es.solmevo.frmk.infraestructura.logs.incidencias.Q70LogIncidencias;
import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.io.Serializable;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.validator.FieldChecks;

/**
 * Validaciones genéricas.
 * Se incluyen logs de incidencias y trazas.
 */
public class Q70ValidacionesGenericas implements Serializable {

    /**
     * Label given to both the trace and the incidence log, tagging every entry this class writes
     * to either sink.
     */
    private static final String COMPONENTE = "VALIDACIONES_GEN";


	/**
	 * Both sinks are fetched once when the class loads and shared by every call; being static,
	 * they are not part of any serialized instance.
	 */
	private static Q70Traza tr = Q70Traza.getSingleton();
	private static Q70LogIncidencias logInc = Q70LogIncidencias.getSingleton();
	
	
/* --------------------------------------------------------------------------
 *  Validaciones genéricas 
 * --------------------------------------------------------------------------
 */	

    public static boolean validateRequired(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
    	// The library result is returned as is; logging on false is only a side effect and never
    	// changes the outcome.
    	boolean res = FieldChecks.validateRequired(bean, va, field, errors, request);
    	if (!res) writeIncLog("validateRequired", field.getKey());
    	return res;
    }

    /**
     * The extra Validator argument is only forwarded to FieldChecks; the logging rule is the same
     * as for the other boolean checks.
     */
    public static boolean validateRequiredIf(Object bean, ValidatorAction va, Field field, ActionErrors errors, Validator validator, HttpServletRequest request){
    	boolean res = FieldChecks.validateRequiredIf(bean, va, field, errors, validator, request);
    	if (!res) writeIncLog("validateRequiredIf", field.getKey());
    	return res;
    }

	public static boolean validateMask(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
    	boolean res = FieldChecks.validateMask(bean, va, field, errors, request);
    	if (!res) writeIncLog("validateMask", field.getKey());
    	return res;
	}

	public static Byte validateByte(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		Byte res = FieldChecks.validateByte(bean, va, field, errors, request);
    	// For the converting checks, null is the only rejection signal, so any null result is
    	// logged whatever the library's reason for it. A non-null result passes back to the caller
    	// untouched.
    	if (res == null) writeIncLog("validateByte", field.getKey());
    	return res;

	}
	
	public static Short validateShort(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		Short res = FieldChecks.validateShort(bean, va, field, errors, request);
    	if (res == null) writeIncLog("validateShort", field.getKey());
    	return res;

	}
	
	public static Integer validateInteger(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		Integer res = FieldChecks.validateInteger(bean, va, field, errors, request);
    	if (res == null) writeIncLog("validateInteger", field.getKey());
    	return res;

	}
	
	
	public static Long validateLong(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		Long res = FieldChecks.validateLong(bean, va, field, errors, request);
    	if (res == null) writeIncLog("validateLong", field.getKey());
    	return res;
	}
	
	public static Float validateFloat(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		Float res = FieldChecks.validateFloat(bean, va, field, errors, request);
    	if (res == null) writeIncLog("validateFloat", field.getKey());
    	return res;

	}
	
	public static Double validateDouble(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		Double res = FieldChecks.validateDouble(bean, va, field, errors, request);
    	if (res == null) writeIncLog("validateDouble", field.getKey());
    	return res;

	}
	
	public static Date validateDate(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		Date res = FieldChecks.validateDate(bean, va, field, errors, request);
    	if (res == null) writeIncLog("validateDate", field.getKey());
    	return res;

	}
	
	
	
	
	/**
	 * Range checks follow the boolean convention: false is logged, and true passes silently.
	 */
	public static boolean validateRange(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		 boolean res = FieldChecks.validateRange(bean, va, field, errors, request);
     	if (!res) writeIncLog("validateRange", field.getKey());
       	return res;

	}	
	
	public static boolean validateIntRange(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		boolean res = FieldChecks.validateIntRange(bean, va, field, errors, request);
	    if (!res) writeIncLog("validateIntRange", field.getKey());
	    return res;

	}

	
	public static boolean validateDoubleRange(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		boolean res = FieldChecks.validateDoubleRange(bean, va, field, errors, request);
	    if (!res) writeIncLog("validateDoubleRange", field.getKey());
	    return res;

	}
	
	
	public static boolean validateFloatRange(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		boolean res = FieldChecks.validateFloatRange(bean, va, field, errors, request);
	    if (!res) writeIncLog("validateFloatRange", field.getKey());
	    return res;

	}
	
	
	/**
	 * The credit card check returns a Long rather than a boolean, so, like the numeric
	 * conversions, it is logged on null.
	 */
	public static Long validateCreditCard(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
		Long res = FieldChecks.validateCreditCard(bean, va, field, errors, request);
	    if (res == null) writeIncLog("validateCreditCard", field.getKey());
		return res;
		
	}

	
    /**
     * The email and length checks are plain boolean wrappers with the same logging on false.
     */
    public static boolean validateEmail(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
        boolean res = FieldChecks.validateEmail(bean, va, field, errors, request);
    	if (!res) writeIncLog("validateEmail", field.getKey());
       	return res;
    }

    
    public static boolean validateMaxLength(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
        boolean res = FieldChecks.validateMaxLength(bean, va, field, errors, request);
    	if (!res) writeIncLog("validateMaxLength", field.getKey());
       	return res;
    }
    
    public static boolean validateMinLength(Object bean,ValidatorAction va, Field field,ActionErrors errors,HttpServletRequest request) {
        boolean res = FieldChecks.validateMinLength(bean, va, field, errors, request);
    	if (!res) writeIncLog("validateMinLength", field.getKey());
       	return res;
    }
	

	
/* --------------------------------------------------------------------------
 *  Sistemas de log 
 * --------------------------------------------------------------------------
 */	

	private static void writeIncLog(String metodo, String campo) {
		// The trace and the incidence log are gated separately, so a rejection may reach either,
		// both or neither. Only the field key appears in the message, never the submitted value.
		if (tr.isTraceActive())  tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Validación rechazada para el campo " + campo );		

		if (logInc.isEnabled()) {
			// The exception is created only to carry the class, method and message into the
			// incidence log and is never thrown. Class.toString() yields "class " followed by the
			// qualified name, and the last argument is passed as null.
			Q70ValidacionGenericaException e = new Q70ValidacionGenericaException(Q70ValidacionesGenericas.class.toString(), metodo, "Validación rechazada para el campo " + campo, null);			
			// Logged at WARN in the incidence log, while the trace above uses ERROR for the same
			// event.
			logInc.log(e, COMPONENTE, "WARN");
		} 
	}


}
