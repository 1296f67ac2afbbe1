/*
 * Watches today's log file in the working directory's log folder from a background thread and
 * restarts an external exporter whenever the log's last lines report a failed send. Each cycle of
 * run reads the log tail with lerUltimaLinhaArquivoLog and tests it with existeErroDeEnvio. On a
 * match it calls restartServico, and at certain error counts it posts the tail over HTTP with
 * enviaEmail. The error counter contaErros is shared by run and by lerUltimaLinhaArquivoLog, which
 * also counts a missing log file.
 */
package solrolor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Service extends Thread{
    /**
     * Pause in milliseconds at the end of every cycle, set to 1000 by the constructor.
     */
    private Integer time;
    FileReader arquivoLog;
    /**
     * Captured when the object is built, so the log path stays fixed even if the property changes
     * later.
     */
    String diretorio = System.getProperty("user.dir"); 
    /**
     * Cumulative count of detected send errors plus missing-log cases; the shown code only ever
     * increments it.
     */
    int contaErros=0;

    public Service() {
         this.time = 1000;  //tempo para executar a verificação
     }
    
    /**
     * One cycle takes about 5 s plus the check plus `time`; a detected error adds the restart time
     * and another 5 s.
     */
    public void run() {
       

            while (true){
            
            try {
                 this.sleep(5000);
             } catch (InterruptedException ex) {
                 Logger.getLogger(Service.class.getName()).log(Level.SEVERE, null, ex);
             }
                
            try {
                  // An IOException from reading jumps to the catch below, so the alert check is
                  // skipped for that cycle.
                  if(existeErroDeEnvio(lerUltimaLinhaArquivoLog())){ //existe erro de envio no log
                         contaErros++; 
                         restartServico();
                         try {


                               sleep(5000);
                         } catch (InterruptedException ex) {
                               Logger.getLogger(Service.class.getName()).log(Level.SEVERE, null, ex);
                         }
                  
                  
                  }
                  System.out.println("qtde Erros:"+contaErros);
                  
                  
                  // Because the counter only grows, an alert is sent only when it passes exactly
                  // 6, 12 or 18, so there are at most three alerts per run.
                  if(contaErros==6 || contaErros==12 || contaErros==18){  //tratar melhor quando a data mudar
                      System.out.println("Exportador com problemas para envio:"+lerUltimaLinhaArquivoLog());
                      // The log is read again here, so the text sent can differ from the text that
                      // triggered the count.
                      enviaEmail(lerUltimaLinhaArquivoLog());
                  
                  }
             

                 } catch (InterruptedException ex) {
                      Logger.getLogger(Service.class.getName()).log(Level.SEVERE, null, ex);
                 }catch (IOException ex) {
                      Logger.getLogger(Service.class.getName()).log(Level.SEVERE, null, ex);
               }
            try {
                sleep(time);
                
            } catch (InterruptedException ex) {
                Logger.getLogger(Service.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        }
    
    }
    
    
    /**
     * InterruptedException from waitFor or sleep propagates to the caller.
     */
    public void restartServico() throws InterruptedException{
        
               
               try {
                      // waitFor blocks until the stop script's cmd process exits, so the start
                      // script below never overlaps it.
                      Runtime.getRuntime().exec("cmd /C C:\\Lince\\ommini\\bin\\pararExportador.bat").waitFor(); //para Exportador e espera parar
                         
                   } catch (IOException ex) {
                      Logger.getLogger(Service.class.getName()).log(Level.SEVERE, null, ex);
                   }
               sleep(500);
              //inicia o exportador novamente
               try {
                      // Not waited on, so the loop continues while the exporter starts.
                      Runtime.getRuntime().exec("cmd /C C:\\Lince\\ommini\\bin\\iniciarExportador.bat"); //Inicia o Exportador
                   } catch (IOException ex) {
                      Logger.getLogger(Service.class.getName()).log(Level.SEVERE, null, ex);
                   } 
        
    
    }
    
    /**
     * The catch takes every Exception, so network failures are printed and never reach run.
     */
    public void enviaEmail(String erro) throws IOException{
          // A null argument throws here, outside the try.
          System.out.println("erro:" + "\n" +  erro.toString());
          try{
          
              // For the text "Falha no envio" the body becomes "erro=Falha+no+envio&cliente=586",
              // since URLEncoder turns spaces into '+'.
              String data = URLEncoder.encode("erro", "UTF-8") + "=" + URLEncoder.encode(erro.toString(), "UTF-8");
              data += "&" + URLEncoder.encode("cliente", "UTF-8") + "=" + URLEncoder.encode("586", "UTF-8");
              URL url = new URL("http://monitor.example/gestao/agendamentos/monitora_exportacao_cliente.php");
              URLConnection conn = url.openConnection();
              // Enabling output makes the connection send the body as a POST.
              conn.setDoOutput(true);
              OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
              wr.write( data );
              wr.flush();

                 // Get the response
                 BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                 String line;
                    // Reading the response is what completes the request.
                    while ((line = rd.readLine()) != null) {
                        System.out.println(line);
                    }
                  wr.close();
                  rd.close();
          
          } catch (Exception ex) {
            System.out.println("Exception cought:" + "\n" +  ex.toString());
        }
        
         
            
          
    
    }
    
    /**
     * The match is case-sensitive and needs either phrase anywhere in the text; an empty string
     * gives false.
     */
    public Boolean existeErroDeEnvio(String texto){
        int retorno = texto.indexOf("Erro ao enviar");
        int retorno2 = texto.indexOf("Falha no envio");
        if(retorno>=0 || retorno2>=0)
            return true;
        else 
            return false;
    
    
    
    }
    
    
    
    
    /**
     * The file is read twice, once to count its lines and once to collect the tail.
     */
    public String lerUltimaLinhaArquivoLog()throws IOException,InterruptedException{
        String retorno ="";
        int contadorLinha = 0;
        int count =1;
        try{
        //le apenas as ultimas linhas do arquivo log de hoje
            File file = new File(diretorio+"\\log\\"+dataAtualbr("dd-MM-yyyy")+".txt");
            arquivoLog = new FileReader(diretorio+"\\log\\"+dataAtualbr("dd-MM-yyyy")+".txt");
            BufferedReader leitor = new BufferedReader(arquivoLog, 1024*1024);
            String linha = null;
            contadorLinha = getCountLinesInFile(file)-2; 
            while((linha = leitor.readLine()) != null) {                
               if(count >= contadorLinha){
                     // Lines are concatenated without separators.
                     retorno += linha;
                    }
                 
                count++;
            }
         leitor.close();
         arquivoLog.close();
            return retorno;
        }catch(FileNotFoundException ex){
            // A missing log for today also restarts the exporter and counts as an error.
            restartServico();
            contaErros++;
           // This message contains neither search phrase, so run does not count it a second time.
           return "aquivo de log não foi criado ou serviço não iniciado";
        }
        
    }
    
    /**
     * On any read error it returns the lines counted so far, which is 0 for a missing file.
     */
    public int getCountLinesInFile(File file)
{
    int count = 0;

    try {
    FileReader reader = new FileReader(file);
    BufferedReader leitor = new BufferedReader(reader, 1024*1024);
    String line = null;

    while ((line = leitor.readLine()) != null)
        count++;
    leitor.close();

    } catch (Exception e) {
        // fail has an empty body, so the exception is discarded here.
        fail(e);
    }
    return count;
}

private void fail(Exception ex){

}   
  
 /**
  * The pattern "dd-MM-yyyy" yields day, month and year separated by hyphens, which matches the log
  * file names.
  */
 public String dataAtualbr(String formato) {
        String data = "";
        //Instanciando a data
        Date hoje = new Date();
        //instanciando o objeto para formatar a data de acordo com a formatacao passada por parametro
        SimpleDateFormat sdf = new SimpleDateFormat(formato);
        //pegando a data formatada
        data = sdf.format(hoje);
        //retorna a data formatada
        return data;

    }
 
        

}
