/*
 * Updates the monitor service. It fetches the latest monitor version from the web service and
 * reads the locally recorded version from monitor.txt in the working directory. When asked to
 * update, it stops the service, downloads the new build over FTP, reinstalls the service, and
 * records the new version.
 */
package exportador;

import control.ComunicaWebServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.Ftp;
import util.ManipularArquivo;
import util.Util;

public class ServiceAtualizacao {
    ManipularArquivo ma = new ManipularArquivo();
    
    public String verificaVersaoAtual() throws IOException, Exception{
        return ComunicaWebServices.getUltimaVersaoMonitorExportador(Main.CHAVE);
    }
    
    /**
     * The FTP reply must take the form "host,user,pass", and its three parts go into Main's static
     * fields before Ftp.baixaArquivo is called. Any exception is only logged, including a reply
     * with fewer than three parts. In that case the service stays stopped, since the stop command
     * has already run.
     */
    public void atualiza(String novaVersao) {
        try {
            
            String cliente = Util.retornaCliente();
            String caminho = Util.getDiretorioApp();
            try {
                Runtime.getRuntime().exec("cmd /C  net stop MonitorExportacao ");
            } catch (IOException ex) {
                Logger.getLogger(ServiceAtualizacao.class.getName()).log(Level.SEVERE, null, ex);
            } 
            String retornoFtp = ComunicaWebServices.getFtp(cliente,Main.CHAVE);
            String[] arrayFtp = retornoFtp.split(",");
            Main.HOST_FTP = arrayFtp[0];
            Main.USER_FTP = arrayFtp[1];
            Main.PASS_FTP = arrayFtp[2];
            if (Ftp.baixaArquivo("monitorExportacao")){ 
                    reinstalarServico();
                    // The version is recorded only after a successful download and reinstall.
                    // After a failed attempt, the old number still compares lower, so the update
                    // is tried again the next time Main runs.
                    ma.gravaArquivo(System.getProperty("user.dir") + "\\monitor.txt", novaVersao); 
            } else {
                    Runtime.getRuntime().exec("cmd /C  net start MonitorExportacao ");
            }
        } catch (Exception ex) {
            Logger.getLogger(ServiceAtualizacao.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Uninstalls, waits five seconds, runs the start script, waits again, then calls net start.
     * The sleeps give each script time to run, because exec returns without waiting for the
     * process.
     */
    public void reinstalarServico() throws InterruptedException {
        String diretorio = Util.getDiretorioApp();
        try {
            Runtime.getRuntime().exec("cmd /C "+diretorio+"bin\\DesinstalarMonitorExportador.bat");
        } catch (IOException ex) {
            Logger.getLogger(ServiceAtualizacao.class.getName()).log(Level.SEVERE, null, ex);
        }
        Thread.sleep(5000);
        try {
            Runtime.getRuntime().exec("cmd /C "+ diretorio+"bin\\iniciarMonitorExportador.bat");
        } catch (IOException ex) {
            Logger.getLogger(ServiceAtualizacao.class.getName()).log(Level.SEVERE, null, ex);
        }
        Thread.sleep(5000);
        try {
            Runtime.getRuntime().exec("net start MonitorExportacao");
        } catch (IOException ex) {
            Logger.getLogger(ServiceAtualizacao.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Creates an empty monitor.txt when it is missing and returns its lines joined, each followed
     * by a space, so "1.200" comes back as "1.200 ". An empty file gives "", and an IOException
     * gives null.
     */
    public String LerArquivoVersaoMonitor() {
        try {
            String retorno = "";
            String linha;
            FileReader reader;
            
            File f = new File(System.getProperty("user.dir") + "\\monitor.txt");
            if (f.exists()) {
                reader = new FileReader(System.getProperty("user.dir") + "\\monitor.txt");
            } else {
                ma.criaArquivo(System.getProperty("user.dir") + "\\monitor.txt");
                reader = new FileReader(System.getProperty("user.dir") + "\\monitor.txt");
            }
               
             
            BufferedReader leitor = new BufferedReader(reader, 10485760);
            while ((linha = leitor.readLine()) != null) {
                retorno += linha + " ";
            }
            leitor.close();
            reader.close();
            return retorno;

        } catch (IOException ex) {
            return null;
        }
    
        
    }
    
    
}
