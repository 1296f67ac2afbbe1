/*
 * Suspends or resumes an export service for the client code held in a thread-local. Suspending
 * logs the request, runs net stop on the local MonitorExportador service and reports status S to
 * the web service. Resuming reports status R, asks whether all services are on and prints the
 * answer. Each step catches and logs its own errors, so neither method throws.
 */
package engine;

import control.ComunicaWebServices;

import exportador.Main;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SuspendeService {
    
    public void suspensaoService(int tempoSuspensao,String servico ){                    
                      
        Main.maErro.ArquivoLog("", "Exportação serviço: "+servico+" suspensa por "+tempoSuspensao+" minutos");      
        
        try {
            Runtime.getRuntime().exec(" net stop MonitorExportador ");
        } catch (IOException ex) {
            Main.maErro.ArquivoLog("", "erro ao parar monitor ");
            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
        }       
                
        // This still runs if launching net stop failed. exec only starts the command and does not
        // wait for it to finish.
        try {
            ComunicaWebServices.setStatusServicoExportador(ClasseThreadLocal.CODIGO_CLIENTE.get(), servico, "S");
        } catch (Exception ex) {           
            Main.maErro.ArquivoLog("", "erro ao parar monitor ");
            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public void cancelaSupensao(String servico){
        try {
          ComunicaWebServices.setStatusServicoExportador(ClasseThreadLocal.CODIGO_CLIENTE.get(), servico, "R");
          String servicoON= ComunicaWebServices.retornaSeTodosServicosON(ClasseThreadLocal.CODIGO_CLIENTE.get());
          Main.maErro.ArquivoLog("", "Cancelada suspensão serviço "+servico);
          
               // Only the exact answer T prints that services are stopped. A null answer throws
               // here and is logged by the catch.
               if(servicoON.equals("T")){
                System.out.println("SERVIÇOS ESTÃO PARADOS");
               }else{
                 System.out.println("SERVIÇOS  NÃO ESTÃO PARADOS");
               }

           } catch (Exception ex) {
           Main.maErro.ArquivoLog("", "erro ao ao cancelar servico monitor ");
           Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        
    }
    
    
}
