/*
 * Turns a trace condition text into postfix tokens (Q70Token) for Q70EvaluadorCondicion. The
 * caller must call setCondition first, because it resets the shared postfix list and operator
 * stack, and then parseBoolExpr. The parser is recursive descent: condition handles brackets and
 * AND/OR chaining, and comparison handles each "variable [!]= value" and writes its tokens. A
 * pending AND/OR is written right after the next complete comparison or bracket, so operators bind
 * left to right. For example, "NIVEL = WARN AND X = 1" gives NIVEL WARN > X 1 = AND. The tokenizer
 * and error text are instance fields, so one instance parses one condition at a time.
 */
package es.solmevo.frmk.infraestructura.traza;

import es.solmevo.frmk.infraestructura.logs.base.Q70LogInterno;

import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

public class Q70AnalizadorCondicion 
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
        
    //Globales de trabajo
    StringTokenizer st;
    String actualToken;
  
	String condition; 
	String parsedExpression;
	
	ArrayList expresionPostfija;
	Stack pilaOperadores;
  
	/**
	 * Names allowed on the left of a comparison; NIVEL must be listed here for level conditions to
	 * parse.
	 */
	ArrayList variableNames = new ArrayList();

	public Q70AnalizadorCondicion()
	{
		
	}

	/**
	 * Keeps the caller's list itself, so a later String call adds its names to that same list.
	 */
	public void setVariableNames(ArrayList al)
	{
		this.variableNames = al;		
	}
	
	/**
	 * Splits on commas only and appends to the current names without trimming, so "NIVEL, X"
	 * registers " X" with a leading space.
	 */
	public void setVariableNames(String s)
	{
		StringTokenizer st = new StringTokenizer(s, ",");
		while(st.hasMoreTokens() )
		{
			variableNames.add(st.nextToken());
		}
	}

	/**
	 * Skips single-space delimiter tokens and returns null at the end of input; every returned
	 * token is also appended to parsedExpression, which error messages quote as the text read so
	 * far.
	 */
	private String nextToken()
	{
		String token = null;
		while(st.hasMoreTokens())
		{
			token = st.nextToken();
			if(token.equals(" ")) continue;

			Q70LogInterno.log("next token: " + token);
			
			parsedExpression = parsedExpression + token + " ";
			return  token;
		}
		return null;
	}
	
	
  
	/**
	 * Expects actualToken to be a known variable and reads "!" (optional), "=" and a value; on
	 * return actualToken still holds the value, and the caller advances past it.
	 */
	private void comparison() throws Q70ExcepcionAnalizadorCondicion
	{
		String operando1 = null ;
		String operando2 = null;
		boolean levelStatment = false;
		String token = actualToken ;	
      
		try{
		// variable
		if(!variableNames.contains(actualToken) )
		{
			throw new Q70ExcepcionAnalizadorCondicion(parsedExpression +  ". variable desconocida: " + actualToken);
		}if(token != null)
		{
			if(actualToken.equals(NIVEL))
			{
				levelStatment = true;
			}
 
			// opcional parte ! , hay que mirar el siguiente
			actualToken = nextToken();
			boolean distinct = false;

			// "!" is not a tokenizer delimiter, so it only comes out as its own token when a space
			// or bracket comes before it and "=" follows it.
			if(actualToken.equals("!"))
			{
				distinct = true;
				actualToken = nextToken();
        
			} 
			
			if(!actualToken.equals("=")) 
			{
				 throw new Q70ExcepcionAnalizadorCondicion(parsedExpression + ". Se esperaba = o !=");
			}
			
			//el siguiente sera (el valor) el nivel o un valor normal
			actualToken = nextToken();
			String valor = actualToken;
		 
			// For NIVEL the value must be one of the five level names, because the evaluator ranks
			// it in its level table.
			if(levelStatment
				&& !(valor.equals(DEBUG) || valor.equals(INFO) || valor.equals(WARN)
					|| valor.equals(ERROR) || valor.equals(FATAL)) )
			{
				throw new Q70ExcepcionAnalizadorCondicion(parsedExpression + ". NIVEL INCORRECTO");
			}
			
			
			//rellenamos comparación(valor1 = valor2) en notacion posfijo.
			expresionPostfija.add(new Q70Token(ID_TIPO_VARIABLE,token));
			expresionPostfija.add(new Q70Token(ID_TIPO_VALOR,valor));
          
			// A NIVEL comparison is always written with ">", which the evaluator reads as "at
			// least this level"; other variables get "!=" or "=".
			if(levelStatment)
			{ 
				token = ">";
				expresionPostfija.add(new Q70Token(ID_TIPO_OPERADOR,token));
			}
			else if(distinct)
			{
				token = "!=";
				expresionPostfija.add(new Q70Token(ID_TIPO_OPERADOR,token));
			
			}
			else
			{
				token = "=";
				expresionPostfija.add(new Q70Token(ID_TIPO_OPERADOR,token));
			}
			
			// Realmente OR & AND solo sirven para comparaciones
			if(!pilaOperadores.isEmpty() && !pilaOperadores.peek().equals("("))
			{
				// Writes at most one pending AND/OR, the one that joined the previous comparison
				// to this one. In "A = 1 OR B = 2", the OR stacked after A is written here, after
				// B 2 =.
				token =  (String) pilaOperadores.pop();
				
				expresionPostfija.add(new Q70Token(ID_TIPO_OPERADOR,token));
			} 
		
		}
  		
		}catch(NullPointerException npe){
			// The input ended partway through a comparison, so nextToken returned null and the
			// next equals call threw.
			throw new Q70ExcepcionAnalizadorCondicion(parsedExpression + "Expresion incompleta" );
		}
	
	}
  
	/**
	 * On return, actualToken is null or the first token it did not consume, such as a closing
	 * bracket that the enclosing call checks.
	 */
	private void condition() throws Q70ExcepcionAnalizadorCondicion
	{
		boolean negation = false;
	
		try{
	
		if(actualToken.equals("(") )
		{
			//guardar parentesis
			pilaOperadores.push(actualToken);
			
			actualToken = nextToken();
      	
			condition();
			if(actualToken.equals(")"))
			{
				// Removes the matching "(" so that the operator before the bracket can be flushed
				// once the whole bracket has been written.
				pilaOperadores.pop();
				
				// Como en comparison: se vuelca el operador pendiente fuera del parentesis
				if(!pilaOperadores.isEmpty() && !pilaOperadores.peek().equals("("))
				{
					String token =  (String) pilaOperadores.pop();
					
					expresionPostfija.add(new Q70Token(ID_TIPO_OPERADOR,token));
				} 
				
				actualToken = nextToken();
	
			        if(actualToken == null) return;
				if(actualToken.equals("AND") || actualToken.equals("OR"))
				{
					//guardar operador
					pilaOperadores.push(actualToken);
					
					actualToken = nextToken();
					condition();
				}
			}
			else
			{
				throw new Q70ExcepcionAnalizadorCondicion (parsedExpression +". Error se esperaba )" );     
	   		}
      			
		}
		else
		{
			comparison();
			
			actualToken = nextToken();
			
			if(actualToken  == null ) return;
			
			if(actualToken.equals("OR") || actualToken.equals("AND"))
			{
				
				//guardar operador
				pilaOperadores.push(actualToken);
				
				actualToken = nextToken();
				condition();
			}					
		
		}
		}catch(NullPointerException npe){
			throw new Q70ExcepcionAnalizadorCondicion("Expresion incompleta"  );
		}
	}

	/**
	 * A null or blank condition leaves the postfix list empty, which the evaluator treats as true.
	 */
	public void parseBoolExpr() throws Q70ExcepcionAnalizadorCondicion
	{
		parsedExpression = "";
		
		Q70LogInterno.log(condition  );
	
		if(condition == null || condition.trim().equals("")) 
		{
	    	return;
	  	}

		// Spaces, brackets and "=" are returned as tokens, so "X=1" and "X = 1" split the same
		// way.
		st = new StringTokenizer(condition, " ()=",true); //return delimiters

		actualToken = nextToken();	
  
		//condition
		condition();
  
		// Any token left after the top-level condition, as in "A = 1 B = 2" where B is left over,
		// means the expression does not fit the grammar.
		if(actualToken != null)
		{
			throw new Q70ExcepcionAnalizadorCondicion("Elemento " + "\"" +  actualToken  + "\"" + " inesperado en " + "\""+ parsedExpression + "\""   );
		}
	}
  
  
	/**
	 * Must be called before each parse; reusing an instance without it would add new tokens to the
	 * previous result.
	 */
	public void setCondition(String condition)
	{
		//inicializamos la estructura.
		this.expresionPostfija = new ArrayList();
		this.pilaOperadores  = new Stack();
		
		this.condition = condition;
	}
	
	public ArrayList getParsedCondition()
	{
		return expresionPostfija;
	}
	 
	/**
	 * Joins the token values, each followed by " # "; for example NIVEL, WARN and > give "NIVEL #
	 * WARN # > # ".
	 */
	public String getParsedConditionString()
	{
		StringBuffer resultado = new StringBuffer();
		for(int i=0; i< expresionPostfija.size(); i++)
		{
			resultado.append(((Q70Token) expresionPostfija.get(i)).getValor());
			resultado.append(" # ");
		}	
		
		return resultado.toString();
	}
	
	private void printPostExp()
	{
		String resultado = null; 
		int tamano = expresionPostfija.size();
	
		for(int i = 0; i < tamano; i++)
		{
			Q70Token toke = (Q70Token) expresionPostfija.get(i);
          	resultado = resultado + "[" + toke.getValor()  + "] ";
		}
	
		Q70LogInterno.log(resultado);		
	}
}
