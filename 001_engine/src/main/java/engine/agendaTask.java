/*
 * A TimerTask subclass holding two flags and a cycle time, all set through its constructor.
 */
package engine;

import java.util.TimerTask;

class agendaTask extends TimerTask {
    /**
     * These defaults are always overwritten, since the one declared constructor assigns every
     * field.
     */
    boolean rodaPrimeiraVez = true;
    boolean reAgenda = false;
    /**
     * Boxed Integer, so callers may pass null.
     */
    Integer tempoCiclo;
    
    public agendaTask(boolean rodaPrimeiraVez, boolean reAgenda, Integer tempoCiclo) {
        this.rodaPrimeiraVez = rodaPrimeiraVez;
        this.reAgenda = reAgenda;
        this.tempoCiclo = tempoCiclo;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
