/*
 * Runs one export cycle for a single client on its own thread. It publishes the client code,
 * destination connection string and database in ClasseThreadLocal, then goes through the daily,
 * log lince and monthly routines in order. Each routine sets the export type and log file name and
 * feeds date ranges to Util.rangeDatas. Old logs are then deleted and the shared static Replicator
 * replicates with the GerenciaConf ga. The monthly routine closes the cycle through finalizaCiclo.
 * run holds this object's monitor throughout and calls notify at the end.
 */
package engine;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import control.ComunicaWebServices;

import dao.DaoBase;

import exportador.Main;

import java.awt.SystemTray;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;

import util.GerenciaConf;
import util.ManipularArquivo;
import util.Util;

public class Synchronizer extends Thread {

	public String ano;
	public String mes;
	public String dias;
	public String cliente;
	public String stringConexao;
        public String banco;
	/**
	 * Log-file settings; run switches the log name per routine (diario-, log_lince-, meses-), and
	 * finalizaCiclo writes to whichever name is current at that moment.
	 */
	public GerenciaConf ga;
        ManipularArquivo ma = new ManipularArquivo();
        SuspendeService servico = new SuspendeService();
	public List datasAnteriores;
	public DaoBase dao = new DaoBase();
        private JSONObject json_obj;

	public Synchronizer(String cliente, String stringConexao,String banco) {
		this.cliente = cliente;
		this.stringConexao = stringConexao;
                this.banco= banco;
		ga = new GerenciaConf();
	}

	/**
	 * Static, so every Synchronizer instance and thread shares this one Replicator and its db
	 * logger.
	 */
	static Replicator replicator = new Replicator();
        /**
         * Daily cycle minutes converted to milliseconds, e.g. "5" gives 300000. It is evaluated
         * once when the object is built, so later updates of Main.TEMPO_CICLO_DIARIO by
         * finalizaCiclo do not change it. A non-numeric value makes construction throw
         * NumberFormatException.
         */
        int tempoDeParadadoCiclo = Integer.valueOf(Main.TEMPO_CICLO_DIARIO) * 60000;
        /**
         * Keeps the last non-null list from dao.getDatasExportacao; a null result or an exception
         * leaves the previous value in place.
         */
        private List datasExporta;
	@Override
	public void run() {
            // Holding this object's monitor for the whole cycle lets the notify at the end wake a
            // thread that waits on this same instance.
            synchronized (this) {          
                // These values are set before any replicate call of this cycle, so replication
                // started from this thread runs with this client, destination connection and
                // database.
                ClasseThreadLocal.CODIGO_CLIENTE.set(cliente);
		ClasseThreadLocal.STRING_CONEXAO_DESTINO.set(stringConexao);
                ClasseThreadLocal.BANCO_CLIENTE.set(banco);
                ClasseThreadLocal.TIPOEXPORTACAO.set("diario");
                Calendar now = Calendar.getInstance();
                int anodia = now.get(Calendar.YEAR);
                int mesdia = now.get(Calendar.MONTH);
                int diadia = now.get(Calendar.DAY_OF_MONTH);
                // Daily window: both calendars start at today's midnight and the start moves back
                // two days, so on the 10th the range is the 8th to the 10th. On the 1st,
                // Calendar.add rolls the start back into the previous month.
                GregorianCalendar dataInicio = new GregorianCalendar(anodia, mesdia, diadia);
                GregorianCalendar dataFinal = new GregorianCalendar(anodia, mesdia, diadia);
                dataInicio.add(Calendar.DAY_OF_MONTH, -2);
                try {
                    Util.rangeDatas(dataInicio, dataFinal);
                } catch (Exception ex) {
                    Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                }              
                // Walks the routine codes from Main.EXPORTA_DIARIO up to Main.EXPORTA_MESES; the
                // switch sets up the daily, log lince and monthly routines, and the shared steps
                // after it delete old logs and replicate for each routine not skipped.
                for (int rotina = Main.EXPORTA_DIARIO; rotina <= Main.EXPORTA_MESES; rotina++) { 
                    switch (rotina) {
                        case Main.EXPORTA_DIARIO:
                            //rotina diárias
                            ClasseThreadLocal.TIPOEXPORTACAO.set("diario");
                            ga.setArquivoLog("diario-");
                            break;
                        case Main.EXPORTA_LOGLINCE:                      
                            try {
                                ArrayList<String> datasExportacao = dao.getDatasExportacao();
                                if( datasExportacao != null){
                                    datasExporta=datasExportacao;
                                }
                            } catch (Exception ex) {
                                Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            // An empty or missing date list skips this routine with continue, so
                            // neither old-log deletion nor replication runs for it; otherwise the
                            // LOG_LINCE flag is set and the log name becomes log_lince-.
                            if(datasExporta != null && !datasExporta.isEmpty()){
                                    ClasseThreadLocal.LOG_LINCE.set(true);
                                    ga.setArquivoLog("log_lince-");
                               
                            }else{
                                replicator.db.arquivoLog("", "********************Não existe log de data!r***************************" , ga.getArquivoLog());
                                System.out.println("::::::::::::::Não existe log de data!:::::::::::::::::");
                                continue;
                            }
                           break;
                        case Main.EXPORTA_MESES:
                            ClasseThreadLocal.TIPOEXPORTACAO.set("meses");
                            try {
                                 // getMesAnoExportacao returns an empty map when the web service
                                 // call fails, so such a failure leads to the no-month branch
                                 // below.
                                 HashMap<Integer,Integer> dadosMesAnoExportar = getMesAnoExportacao();
                                 if(!dadosMesAnoExportar.isEmpty()){
                                    ga.setArquivoLog("meses-");
                                    // The map is stored in ClasseThreadLocal and read back as a
                                    // list of month-to-year maps, each entry giving one full-month
                                    // range.
                                    ClasseThreadLocal.putMesAno(dadosMesAnoExportar);
                                    List<HashMap<Integer,Integer>> dados = ClasseThreadLocal.getlistaMesesAno();
                                    for(HashMap<Integer,Integer> anoMes : dados){
                                         for(Map.Entry<Integer,Integer> entry : anoMes.entrySet()){ 
                                            Integer mes = entry.getKey();
                                            Integer ano = entry.getValue();
                                            // Day 0 of the next month is rolled back by the
                                            // lenient calendar to the last day of month mes: for
                                            // mes 4 the start is 1 April (index 3), and the end,
                                            // day 0 of index 4, becomes 30 April.
                                            GregorianCalendar gcDataInicio = new GregorianCalendar(ano, mes - 1, 1);
                                            GregorianCalendar gcDataFinal = new GregorianCalendar(ano, mes,0);
                                            try {
                                                 Util.rangeDatas(gcDataInicio, gcDataFinal);
                                            } catch (Exception ex) {
                                                Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                                             }
                                         }
                                    }
                                 }else{
                                    System.out.println("Nenhum mes para sincronizar!");
                                    replicator.db.arquivoLog("", "********************Nenhum mes para sincronizar***************************" , ga.getArquivoLog());
                                    // With no month to export, the cycle is still closed here, and
                                    // continue skips deletion and replication; as this is the last
                                    // routine, the loop then ends.
                                    finalizaCiclo();
                                    continue;
                                 }                  
                                	
                            } catch (Exception ex) {
                                Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                            }	
                            break;  
                    } 
                    try {                     
                    excluirArquivosLogAntigos();
                    } catch (Exception ex) {
                        Main.maErro.ArquivoLog("", "erro ao excluir logs  detalhe:" + ex.getMessage());
                        Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // Replication and the close of the cycle run only where
                    // SystemTray.isSupported() is true; otherwise each routine stops after
                    // deleting old logs.
                    if (SystemTray.isSupported()) {                                    
                                try {
                               
                                    // Exceptions from replicate are only logged, so the following
                                    // routines and finalizaCiclo still run.
                                    replicator.replicate(ga);
                                } catch (Exception ex) {
                                    Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                                }
                               // The cycle is closed once, after the monthly replication, which is
                               // the last routine of the loop.
                               if(rotina==Main.EXPORTA_MESES) {
                                   try {                                      
                                       finalizaCiclo();
                                   } catch (IOException ex) {
                                       Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                                   }
                               }   
                    }
                }                                                       
              notify();
            }
	}
        
        /**
         * Closes a cycle in three independent steps, each catching its own failures so that one
         * error does not stop the next. It reports the send with the exporter version, reloads the
         * cycle times, and uploads the error log if its content changed.
         */
        public void finalizaCiclo() throws IOException{  
            /**
             * Finaliza o ciclo atualizando o status da sincronizacao.
            */
           try {
               ComunicaWebServices.setSent(ClasseThreadLocal.CODIGO_CLIENTE.get(), Main.VERSAOEXPORTADOR);
           } catch (Exception ex) {
               Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
           }
            /**
             * Verifica se o tempo do ciclo foi alterado e atualiza tempo de ciclo.
             */
           try {
               // The reply is read as daily:cadastro minutes, e.g. "30:60" sets TEMPO_CICLO_DIARIO
               // to "30" and TEMPO_CICLO_CADASTRO to "60". A reply without ':' sets the daily
               // value, then throws on index 1, and that exception is only logged.
               String ciclos = ComunicaWebServices.retornaCiclosExportador(ClasseThreadLocal.CODIGO_CLIENTE.get());
               String[] ciclo = ciclos.split(":");
               Main.TEMPO_CICLO_DIARIO =  ciclo[0];
               Main.TEMPO_CICLO_CADASTRO = ciclo[1];
           } catch (Exception ex) {
               Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
           }
           /**
            * verifica se o log de erro mudou e precisa ser enviado
            */
         System.out.println("Exportar Parado Aguardando ::::::::::::::::::::::::::::::::::::");  
         
         replicator.db.arquivoLog("", "***********************************************" , ga.getArquivoLog());
         // Logs the daily cycle value just reloaded above.
         replicator.db.arquivoLog("", "Exportar Parado Aguardando " +Main.TEMPO_CICLO_DIARIO+ " minuto(s)." , ga.getArquivoLog());
         replicator.db.arquivoLog("", "***********************************************" , ga.getArquivoLog());
         try{
             File arquivoErro = Main.maErro.getArquivoLogErro();
             if(arquivoErro.exists()){
                  try (final FileInputStream fis = new FileInputStream(arquivoErro)) {
                    // The MD5 of the error log is compared with the hash kept from the last
                    // upload, and the file is sent only when they differ. The stored hash is
                    // updated only after gravaArquivoNoftp returns, so a failed upload is tried
                    // again at the next cycle.
                    String md5 = DigestUtils.md5Hex(fis);
                    System.out.println(md5);
                    if(!md5.equals(Main.MD5_COMPARA_FILE_ERRO)){
                        Main.maErro.gravaArquivoNoftp();                   
                        Main.MD5_COMPARA_FILE_ERRO = md5;
                    }
                }                          
              }
         } catch (IOException ex) {
             Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
         } catch (JSchException ex) {
             Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
         } catch (SftpException ex) {
             Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
         }
          try {
              replicator.db.arquivoLog("", "Serviço interrompido ." , ga.getArquivoLog());
          } catch (Exception ex) {
              Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
    
    /**
     * Builds a month-to-year map from the web service's "exportacao" array, parsing the string
     * fields mes and ano as integers. The raw reply is stored in the static
     * SynchronizerMonth.INFOEXPORTACAO, with "F" marking a failed call; in that case the map comes
     * back empty. When parsing fails, it holds only the entries read before the error. Because the
     * month is the key, two entries for month 3 of different years leave only the last one.
     */
    public HashMap<Integer,Integer> getMesAnoExportacao()throws Exception{
       HashMap<Integer,Integer> mesAno = new HashMap<Integer, Integer>();
        try {
            SynchronizerMonth.INFOEXPORTACAO = ComunicaWebServices.getInfoExportacao(ClasseThreadLocal.CODIGO_CLIENTE.get());
           
        } catch (Exception ex) {
            SynchronizerMonth.INFOEXPORTACAO = "F";
            Main.maErro.ArquivoLog("", "erro ao acessar webservice supensão de servico detalhe: " + ex.getMessage());
            Logger.getLogger(SynchronizerMonth.class.getName()).log(Level.SEVERE, null, ex);
        }
        try{
            if(!"F".equals(SynchronizerMonth.INFOEXPORTACAO)){
                json_obj =  new JSONObject(SynchronizerMonth.INFOEXPORTACAO); 
                JSONArray exporta  = json_obj.getJSONArray("exportacao");  
                 for (int i = 0; i < exporta.length(); i++) {
                  JSONObject json_objInto = new JSONObject(exporta.get(i).toString()); 
                  mesAno.put(Integer.valueOf(json_objInto.getString("mes")), Integer.valueOf(json_objInto.getString("ano")));
                   
                 }
            }
            System.out.println("rodando sincronizador Meses ");
        } catch (Exception ex) {
            Main.maErro.ArquivoLog("", "erro ao acessar webservice supensão de servico detalhe: " + ex.getMessage());
            Logger.getLogger(SynchronizerMonth.class.getName()).log(Level.SEVERE, null, ex);
         }
        return mesAno;
    }

    /**
     * Deletes logs for each known prefix through ManipularArquivo. Failures from deletaLog are
     * caught and logged here rather than rethrown to run.
     */
    private void excluirArquivosLogAntigos()throws Exception{
         try{ 
            ma.deletaLog("diario-");
            ma.deletaLog("meses-");
            ma.deletaLog("cadastro-");
            ma.deletaLog("null");
            ma.deletaLog("inicial-");
            ma.deletaLog("log_erros-");
            ma.deletaLog("log_lince-");
         }catch(Exception ex){ 
           Main.maErro.ArquivoLog("", "erro ao excluir logs  detalhe:" + ex.getMessage());
           Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex); 
        }
    } 

	public void setDatasAnteriores(List datas) {
		this.datasAnteriores = datas;
	}

	public List getDatasAnteriores() {
		return datasAnteriores;
	}


}
