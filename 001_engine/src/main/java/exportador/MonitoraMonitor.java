/*
 * Keeps the Windows service MonitorExportacao installed and running by calling the sc and net
 * commands. statusServico turns the sc queryex output into a status word. verificaMonitor uses
 * that word to reinstall the service when it is missing and to start it when it is stopped.
 * reinstalarServico runs the install script together with net start, then issues net start again
 * five seconds later.
 */
package exportador;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.Util;

public class MonitoraMonitor {
    public static void verificaMonitor() throws IOException{
        // Status is queried again after reinstalling, so a freshly installed service that reports
        // stopped still gets started. A null status, from unparsed output or a failed query,
        // triggers nothing.
        if ("notinstalado".equals(statusServico())){
            try {
                reinstalarServico();
            } catch (InterruptedException ex) {
                Main.maErro.ArquivoLog("","erro instalação serviço Monitor. detalhe:"+ex.getMessage());
                Logger.getLogger(MonitoraMonitor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if ("parado".equals(statusServico())){
            Runtime.getRuntime().exec(" net start MonitorExportacao ");
        }
    }
    
    public static void reinstalarServico() throws InterruptedException  {    
        String diretorio = Util.getDiretorioApp();
        try {
            // exec returns without waiting, so the install script and net start run at the same
            // time. Reading each error stream to its end blocks until that process closes it, and
            // only then are both processes destroyed.
            Process process  = Runtime.getRuntime().exec(""+diretorio+"bin\\instalarMonitorExportador.bat");
             Process process2  = Runtime.getRuntime().exec(" net start MonitorExportacao");
            
            String erro1 = null;       
            BufferedReader Erroreader1 = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while ((erro1 = Erroreader1.readLine()) != null) {				
                System.out.println(erro1);
            }
            
            
            String erro = null;       
            BufferedReader Erroreader = new BufferedReader(new InputStreamReader(process2.getErrorStream()));
            while ((erro = Erroreader.readLine()) != null) {				
                System.out.println(erro);
                Main.maErro.ArquivoLog("",erro);
            }
            process.destroy();
            process2.destroy();
        } catch (IOException ex) {
            Main.maErro.ArquivoLog("","erro instalação serviço Monitor. detalhe:"+ex.getMessage());
            System.out.println(ex.getMessage());
        }
        // After five seconds, a second start is run through cmd /C, once the install script has
        // had time to complete.
        Thread.sleep(5000);
         try {
            Runtime.getRuntime().exec("cmd /C  net start MonitorExportacao ");
            
        } catch (IOException ex) {
            Main.maErro.ArquivoLog("","erro ao iniciar serviço Monitor. detalhe:"+ex.getMessage());
            System.out.println(ex.getMessage());
        }
    }
    
    /**
     * Returns null when no line matches or the command cannot be started; otherwise it returns the
     * status from the last matching line. Both the English and the Portuguese forms of the sc
     * output are checked, and a 1060 failure is read as not installed.
     */
    public static String statusServico(){
        String resposta = null;
        try {   
            Process p = Runtime.getRuntime().exec("sc queryex MonitorExportacao");
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().contains("FALHA 1060") || line.trim().contains("Failed 1060")){
                    resposta = "notinstalado";
                }
                if (line.trim().startsWith("STATE") || line.trim().startsWith("ESTADO")){
                    // The state code is the three characters after the first colon, trimmed. For
                    // "STATE              : 4  RUNNING" that slice is " 4 ", giving "4" and
                    // rodando. Codes other than 1 to 4 leave the earlier answer in place.
                    if (line.trim().substring(line.trim().indexOf(":")+1, line.trim().indexOf(":")+4).trim().equals("1")){
                        resposta = "parado";
                    }else if (line.trim().substring(line.trim().indexOf(":")+1, line.trim().indexOf(":")+4).trim().equals("2")){
                        resposta = "iniciando";
                    }else if (line.trim().substring(line.trim().indexOf(":")+1, line.trim().indexOf(":")+4).trim().equals("3")){
                        resposta = "parando";
                    }else if (line.trim().substring(line.trim().indexOf(":")+1, line.trim().indexOf(":")+4).trim().equals("4")){
                        resposta = "rodando";
                    }
                }
                
            }
            p.destroy();
        } catch (IOException ex) {
            Main.maErro.ArquivoLog("","erro ao verificar status serviço Monitor. detalhe:"+ex.getMessage());
        }
        return resposta;
    }
}
