package es.solmevo.frmk.control.apilamiento;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import java.security.SecureRandom;
import java.util.Date;

/**
 * Clase que genera hashes para apilamientos remotos.
 */
public class Q70Hash {

  /**
   * Constante con el identificador de este componente
   */
  private static final String COMPONENTE = "OPERACION_PRESENTACION";  
  
	/**
	 * Referencia a la utilidad de trazas
	 */
	private static Q70Traza tr = Q70Traza.getSingleton();

  /** 
  * Devuelve un hash numérico formado por la suma del <b>hashcode del nombre del thread</b> actual
  * (teniendo en cuenta que esto no es secure) y cinco "números aleatorios", seguida del <b>timestamp</b>.
  * @return Hash generado.
  * @throws Exception Excepción general.
  */
  public synchronized static String generateHash() throws Exception{
  // Primero iniciar todos los objetos que usaré
  SecureRandom sr = null;
  // The method is synchronized on the class, so concurrent callers produce hashes one at a time.
  try
  {
    if (tr.isTraceActive()){
      tr.trace(COMPONENTE, Q70TraceLevel.INFO, "Generando hash para un apilamiento remoto.");
    }                                
    // SHA1PRNG is requested by name. If the provider lacks it, the failure ends in the catch
    // below.
    sr = SecureRandom.getInstance("SHA1PRNG");
    // The generator is reseeded with two bytes from generateSeed before the first nextBytes call.
    sr.setSeed(sr.generateSeed(2));
    byte b[] = new byte[5]; 
    sr.nextBytes(b);
    // Each abs of a byte lies in 0..128, so the five terms add 500..1140 to the thread-name hash
    // code; int addition may wrap. Milliseconds since the epoch are then appended as text.
    // Example: 12345 + 600 gives "12945" followed by the millisecond digits.
    String result = 
                String.valueOf(
                    Thread.currentThread().getName().hashCode() + 
                    (100+Math.abs(b[0])) +
                    (100+Math.abs(b[1])) +
                    (100+Math.abs(b[2])) +
                    (100+Math.abs(b[3])) +
                    (100+Math.abs(b[4]))                    
                ) + String.valueOf(new Date().getTime());
    return result;
  }
  catch (Exception ex)
  {
  		if (tr.isTraceActive()){
  			tr.trace(COMPONENTE, Q70TraceLevel.ERROR, "Error al generar el hash para un apilamiento remoto.");
  		} 
  		// Every failure is reported as Q70ApilamientoException with no cause attached.
  		throw new Q70ApilamientoException(Q70Hash.class.toString(), "generateHash", "Error al generar el hash para un apilamiento remoto.", null);
  }
  }



}
