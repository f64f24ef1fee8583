/*
 * Evaluates the postfix token list made by Q70AnalizadorCondicion against the variable values
 * given through setVariables. It walks the list with one stack: values and variable contents are
 * pushed as Strings, comparison operators pop two Strings and push a Boolean, and AND/OR pop two
 * Booleans and push their result. The last item popped is the answer. For example, with NIVEL =
 * "ERROR" and X = "2", the list NIVEL WARN > X 1 = AND gives true for the level test, false for X
 * and false overall.
 */
package es.solmevo.frmk.infraestructura.traza;

import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class Q70EvaluadorCondicion
{
	//TokenTypes
	private static final int ID_TIPO_VARIABLE = 1;
	private static final int ID_TIPO_VALOR = 2;
	private static final int ID_TIPO_OPERADOR = 3;
    
	//Variables
	private static final String NIVEL = "NIVEL";
    
	//Niveles
	private static final String DEBUG = "DEBUG";
	private static final String INFO = "INFO";
	private static final String WARN = "WARN";
	private static final String ERROR = "ERROR";
	private static final String FATAL = "FATAL";
	/**
	 * Maps each variable name to its current value; values are cast to String when a comparison
	 * pops them.
	 */
	Map variables;
  

	/*CONSTANTES*/
	private static Map jerarquiaNiveles = new HashMap();

	public Q70EvaluadorCondicion(){}


	/**
	 * Ranks the levels from DEBUG=1 to FATAL=5 for the ">" test; any other string has no rank.
	 */
	static
	{
		jerarquiaNiveles.put(DEBUG, new Integer(1) );
		jerarquiaNiveles.put(INFO, new Integer(2) );
		jerarquiaNiveles.put(WARN, new Integer(3) );
		jerarquiaNiveles.put(ERROR, new Integer(4) );
		jerarquiaNiveles.put(FATAL, new Integer(5) );  
	}
  
	//Fijamos las variables globales de las que tiene "conocimiento" el evaluador.
	public void setVariables(Map setvar)
	{
		// Keeps the caller's map itself; it must be set before evaluating any list that holds
		// variable tokens.
		variables = setvar;
	}
  
	// Evalua una expresion en notacion postfija; una expresion vacia se considera cierta.
	public boolean evaluateBoolExpr(ArrayList expresionPostfija) throws Q70ExcepcionEvaluadorCondicion
	{
		String elemento1 = null; 
		String elemento2 = null;
      
		boolean condicion1;
		boolean condicion2;
		
		// A parse of a blank condition leaves an empty list, so such a condition always passes.
		if(expresionPostfija == null || expresionPostfija.size() == 0) 
		{
			return true;
		}
      
		Stack pilaEvaluacion = new Stack();
      
		elemento1 = null;
		elemento2 = null;
      
		int tamano = expresionPostfija.size();
      
		for(int i = 0; i < tamano; i++){
			Q70Token token = (Q70Token) expresionPostfija.get(i);
        
			if(token.getTipo() == ID_TIPO_OPERADOR){
            
				if(token.getValor().equals(">")){ //tomar en cuenta que debe andar solo con niveles.
					//operador1      
					elemento2 = (String) pilaEvaluacion.pop();
					elemento1 = (String) pilaEvaluacion.pop();
                	
					Q70LogInterno.log("comparacion " + elemento1 +   " > "  + elemento2);

					int nivelEvaluacion =  ((Integer) jerarquiaNiveles.get(elemento2)).intValue() ;
					
					Q70LogInterno.log("Nivel condicion" + nivelEvaluacion );
					
					int nivelVariable = ((Integer) jerarquiaNiveles.get(elemento1)).intValue() ;
					
					Q70LogInterno.log("Nivel Variable" + nivelVariable );
					
					// The second item popped is the variable's level and the first is the level
					// from the condition. NIVEL = "ERROR" against WARN gives 4 >= 3, so true;
					// against FATAL it gives 4 >= 5, so false.
					if(nivelVariable >= nivelEvaluacion)
					{
						pilaEvaluacion.push(new Boolean(true));
						if(Q70LogInterno.isEnabled()) 
						{
							Q70LogInterno.log("apilar : true ");
						}
					}
					else
					{
						pilaEvaluacion.push(new Boolean(false));
						if(Q70LogInterno.isEnabled()) 
						{
							Q70LogInterno.log("apilar : false ");
						}
					}
            		    
				}
				else if(token.getValor().equals("="))
				{
					//operador1      
					elemento2 = (String) pilaEvaluacion.pop();
					elemento1 = (String) pilaEvaluacion.pop();
                	
					Q70LogInterno.log("comparacion " + elemento1 +   " = "  + elemento2);
                	
					// The literal is the receiver of equals, so a variable missing from the map
					// (pushed as null) compares false here instead of throwing.
					if(elemento2.equals(elemento1))
					{
						pilaEvaluacion.push(new Boolean(true));
						if(Q70LogInterno.isEnabled()) 
						{
							Q70LogInterno.log("apilar : true ");
						}
					}
					else
					{
						pilaEvaluacion.push(new Boolean(false));
						if(Q70LogInterno.isEnabled()) 
						{
							Q70LogInterno.log("apilar : false ");
						}
					}                	
        		    
				} 
				else
				if(token.getValor().equals("!="))
				{
					//operador1      
					elemento2 = (String) pilaEvaluacion.pop();
					elemento1 = (String) pilaEvaluacion.pop();
                	
					if(Q70LogInterno.isEnabled()) 
					{
						Q70LogInterno.log("operador " + elemento2 +   " = "  + elemento1);
					}

					// With the same operand order, a missing variable makes "!=" true.
					if(!elemento2.equals(elemento1))
					{
						pilaEvaluacion.push(new Boolean(true));
						if(Q70LogInterno.isEnabled()) 
						{
							Q70LogInterno.log("apilar : true ");
						}
					}
					else
					{
						pilaEvaluacion.push(new Boolean(false));
						if(Q70LogInterno.isEnabled()) 
						{
							Q70LogInterno.log("apilar : false ");
						}
					}                	
       		    
				}
				else if(token.getValor().equals("AND")){
					//operador1      
					condicion2 = ((Boolean) pilaEvaluacion.pop() ).booleanValue();
					condicion1 = ((Boolean) pilaEvaluacion.pop() ).booleanValue();
					Q70LogInterno.log("operador " + condicion2 +   " AND "  + condicion1);
        		    	            
					// Both operands are popped before the test, so the AND or OR is applied to two
					// Booleans already on the stack.
					if(condicion2 && condicion1)
					{
						pilaEvaluacion.push(new Boolean(true));
						Q70LogInterno.log("apilar : true ");
					}
					else
					{
						pilaEvaluacion.push(new Boolean(false));
						Q70LogInterno.log("apilar : false ");
					}
				}     
				else if(token.getValor().equals("OR"))
				{
        
					//operador1      
					condicion2 = ((Boolean) pilaEvaluacion.pop() ).booleanValue();
					condicion1 = ((Boolean) pilaEvaluacion.pop() ).booleanValue();
        		    
					Q70LogInterno.log ("operador " + condicion2 +   " OR "  + condicion1);
            		    
					if(!condicion2 && !condicion1)
					{
						pilaEvaluacion.push(new Boolean(false));
						Q70LogInterno.log("apilar : false ");
					}
					else
					{
						pilaEvaluacion.push(new Boolean(true));
						Q70LogInterno.log("apilar : true ");
					}
				}
				else
				{
					// operador no reconocido
					if(Q70LogInterno.isEnabled())
					{
						Q70LogInterno.log("operador desconocido: " + token.getValor());
					}
									
					// Stops the evaluation with an exception, so no partial result is returned.
					throw new Q70ExcepcionEvaluadorCondicion("operador desconocido: " + token.getValor());
            
				}
		    
			}
			else if(token.getTipo() == ID_TIPO_VARIABLE)
			{
				if(Q70LogInterno.isEnabled())
				{
					Q70LogInterno.log("apilar : " + variables.get(token.getValor()) ); 
				}
            
				// Pushes whatever the map holds for this name, or null if the name is missing.
				pilaEvaluacion.push(variables.get(token.getValor()));	    
			}        
         
			else if(token.getTipo() == ID_TIPO_VALOR)
			{
				if(Q70LogInterno.isEnabled())
				{
					Q70LogInterno.log("apilar : " +  token.getValor());          	
				}
                
				pilaEvaluacion.push(token.getValor());
			}    
        }  
      
		// For a list made by the analyzer, the stack holds one Boolean at this point.
		return  ((Boolean) pilaEvaluacion.pop() ).booleanValue();
	}
      
}
