package es.solmevo.frmk.infraestructura.utilidades.general;

/**
 * Utilidades Semaforo<br>
 * uso:<br>
 * Q70Semaforo crs = new Q70Semaforo();<br>
 *				crs.waitOn(); espera a que se libere el recurso<br>
 *				crs.signalOn(); libera el recurso<br>
 */
public class Q70Semaforo {

    /**
     * valor counts free permits, contadorEsperas counts threads blocked in waitOn, and
     * contadorNotificaciones counts signals given to waiters but not yet consumed. They are only
     * touched inside synchronized methods.
     */
    private int valor = 0;
    private int contadorEsperas = 0;
    private int contadorNotificaciones = 0;

    /**
     * Constructora por defecto
     */
    public Q70Semaforo()
    {
    }

    /**
     * Constructora con valor inicial
     * 
     *@param inicial Valor con el que se incializa el semaforo
     */
    public Q70Semaforo(int inicial)
    {
        if(inicial < 0) {
            throw new IllegalArgumentException("inicial < 0");
        } else {
            valor = inicial;
        }
    }

    /**
     * Espera hasta que no exista nadie que pueda utilizar el recursos, cuando un thread
     * salga de una région crítica (ej: tras wait), se incrementara en uno el número de
     * threads que pueden acceder al recurso.
     * 
     *
     */
    public synchronized void waitOn()
        throws InterruptedException
    {
        // A thread blocks while the free permits do not exceed the current waiters, so a newcomer
        // cannot take a permit ahead of threads already waiting.
        if(valor <= contadorEsperas) {
            contadorEsperas++;
            try {
                // The loop absorbs spurious wakeups. Only a signalOn that raised
                // contadorNotificaciones lets a waiter leave.
                do{
                	wait();
                }while(contadorNotificaciones == 0);
            }
            catch(InterruptedException interruptedexception) {
                // Wakes another waiter so that a notification already sent to this interrupted
                // thread is not lost.
                notify();
                throw interruptedexception;
            }
            finally {
                contadorEsperas--;
            }
            contadorNotificaciones--;
        } else
        if(contadorNotificaciones > contadorEsperas) {
            // A thread that did not wait takes up one surplus notification, so the notification
            // count never exceeds what waiters can use.
            contadorNotificaciones--;
        }
        valor--;
    }

    /**
     * Espera hasta que no exista nadie que pueda utilizar el recursos, cuando un thread
     * libre el recurso (saliendo de una région crítica, tras wait), se incrementara en uno
     * el número de threads que pueden acceder al recurso.
     * 
     *
     *@param tiempo Milisegundos de espera.Si tras esperarles sigue sin liberarse el recurso, se continua la ejecución.
     */
    public synchronized void waitOn(long tiempo)
        throws InterruptedException
    {
        // There is a single wait without a loop. A timeout or spurious wakeup returns just like a
        // signal, and both counters are still decremented.
        if(valor <= contadorEsperas) {
            contadorEsperas++;
            try {
                wait(tiempo);
            }
            catch(InterruptedException interruptedexception) {
                notify();
                throw interruptedexception;
            }
            finally {
                contadorEsperas--;
            }
            contadorNotificaciones--;
        } else
        if(contadorNotificaciones > contadorEsperas) {
            contadorNotificaciones--;
        }
        valor--;
    }

    /**
     * Libera el recurso
     * 
     *
     */
    public synchronized void signalOn()
    {
        valor++;
        // Notifies only when some waiter has no pending signal yet, so each release wakes at most
        // one thread.
        if(contadorEsperas > contadorNotificaciones) {
            contadorNotificaciones++;
            notify();
        }
    }
}
