/*
 * Runs the registration export on a java.util.Timer. Building the object with the log name
 * "cadastro-" schedules a repeating task. The task's first run, and the first run of any
 * rescheduled task, resets every table version in Main.mapVersaoCadastro to 0.0 before replicating
 * through SynchronizerMonth.replicator. After each run, the task compares the current hour with
 * Main.HORA_CHECK_CADASTRO and its period with Main.TEMPO_CICLO_CADASTRO. When either check calls
 * for it, the task replaces itself on the same Timer.
 */
package engine;

import dao.DaoBase;

import exportador.Main;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import util.GerenciaConf;
import util.ManipularArquivo;

public class SynchronizerCadastro extends Thread {

	public String ano;
	public String mes;
	public String dias;
	public GerenciaConf ga;
        ManipularArquivo ma = new ManipularArquivo();
        SuspendeService servico = new SuspendeService();
        /**
         * One Timer per instance; each rescheduling adds its new task to this same timer.
         */
        Timer timer = new Timer();
	public List datasAnteriores;
	public DaoBase dao = new DaoBase();
        private JSONObject json_obj;

	public SynchronizerCadastro(String arqLog) {
		ga = new GerenciaConf();
                ga.setArquivoLog(arqLog);
                // Parsed even when no timer is started, so a non-numeric TEMPO_CICLO_CADASTRO
                // makes the constructor throw NumberFormatException.
                Integer tempoDeterminado = Integer.valueOf(Main.TEMPO_CICLO_CADASTRO);
                //verifica se é o synchronizerCadastro automatico
                if("cadastro-".equals(arqLog)){
                    // Only this automatic instance schedules itself; first delay and period both
                    // equal the cadastro cycle, e.g. 15 minutes gives 900000 ms for each.
                    startTimer(tempoDeterminado,true,false,tempoDeterminado);
                }
	}
        /**
         * agenda tarefa para execução de tempo em tempo
         * @param tempoDeterminado
         * @param jarodou
         * @param reagenda 
         * @param tempoCiclo
         */
        private void startTimer(Integer tempoDeterminado, boolean jarodou,Boolean reagenda,Integer tempoCiclo){
             // purge drops previously cancelled tasks from the timer queue before the new task is
             // added. schedule with a period is fixed-delay, so each next run is timed from when
             // the previous run actually started.
             timer.purge();
             timer.schedule(new agendaTaskImpl(jarodou, reagenda,tempoCiclo), (1000*60*tempoDeterminado),(1000*60*tempoCiclo));
         }
        //implementação de agendaTask
         private  class agendaTaskImpl extends agendaTask{

                public agendaTaskImpl(boolean rodaPrimeiraVez, boolean reAgenda, Integer tempoCiclo) {
                    super(rodaPrimeiraVez, reAgenda, tempoCiclo);
                 }
                 @Override
                 public void run() {
                     // Local to this run and taken from reAgenda before it is cleared, so the
                     // check-hour guard below covers only the first run of a task created by a
                     // rescheduling.
                     boolean fezAtualizaHora;
                     //faz com que atualiza a versão do cadasrto original caso seja reagendamento do serviço 
                     if(reAgenda ){
                         fezAtualizaHora = true;                       
                     }else{
                         fezAtualizaHora = false;
                      }                      
                     //verifica a hora da primeira vez e quando foi reagendado o serviço
                     if(rodaPrimeiraVez==true || reAgenda==true ){
                        Main.mapVersaoCadastro.put("produto", 0.0);
                        Main.mapVersaoCadastro.put("departamento",0.0);
                        Main.mapVersaoCadastro.put("cliente",0.0);
                        Main.mapVersaoCadastro.put("loja",0.0);
                        Main.mapVersaoCadastro.put("fin_status",0.0);
                        Main.mapVersaoCadastro.put("fin_grupo",0.0);
                        Main.mapVersaoCadastro.put("funcionario",0.0);
                        Main.mapVersaoCadastro.put("fornecedor",0.0);
                        Main.mapVersaoCadastro.put("setor",0.0);
                        Main.mapVersaoCadastro.put("sub_departamento",0.0);
                        Main.mapVersaoCadastro.put("classe_cliente",0.0);
                        Main.mapVersaoCadastro.put("senha",0.0);                        
                        ClasseThreadLocal.ID_VERSAO_NUVEM.set(0.0);
                        ClasseThreadLocal.putCadastro(Main.mapVersaoCadastro);
                        SynchronizerCadastro.this.ga = new GerenciaConf();
                        SynchronizerCadastro.this.ga.setArquivoLog("cadastro-");
                        System.out.println("::::::::PRIMEIRA VEZ:::::::::");
                        reAgenda=false;
                     }else{
                        reAgenda=false;
                        System.out.println("::::::::SEGUNDA VEZ:::::::::");
                     }      
                     List<HashMap<String,Double>> dadosVersao =  ClasseThreadLocal.getlistaCadastro();   
                     for(HashMap<String,Double> cad : dadosVersao){
                          for(Map.Entry<String,Double> entry : cad.entrySet()){ 
                             String tabela = entry.getKey();
                             Double id_versao = entry.getValue();
                             System.out.println(tabela+'-'+id_versao);
                         }
                     }  
                     System.out.println("::::::::verificando cadastro:::::::::");
                     try {                     
                        ClasseThreadLocal.TIPOEXPORTACAO.set("cadastros");
                     } catch (Exception ex) {
                        Main.maErro.ArquivoLog("", "erro ao iniciar serviço Cadastro. detalhe:" + ex.getMessage());
                        Logger.getLogger(SynchronizerCadastro.class.getName()).log(Level.SEVERE, null, ex); 
                     }
                     try {
                         // rodaPrimeiraVez is cleared only when replicate returns normally, so
                         // after a failed first run the next run resets the versions again.
                         SynchronizerMonth.replicator.replicate(SynchronizerCadastro.this.ga);
                         rodaPrimeiraVez=false;
                     } catch (Exception ex) {
                         Logger.getLogger(SynchronizerCadastro.class.getName()).log(Level.SEVERE, null, ex);
                     }
                     Calendar cal = Calendar.getInstance();
                     // HH gives the hour as two digits from 00 to 23, so Main.HORA_CHECK_CADASTRO
                     // must use that form, e.g. "03", to match.
                     SimpleDateFormat sdf = new SimpleDateFormat("HH"); 
                     String horaAtual = sdf.format(cal.getTime());
                     // At the check hour this task cancels itself, and a new task with reagenda
                     // true is scheduled on the same timer. The new task first runs one cadastro
                     // cycle later and keeps the old tempoCiclo as its period.
                     if(horaAtual.equals(Main.HORA_CHECK_CADASTRO) && !fezAtualizaHora){
                          System.out.println("::::::::REAGENDAMENTO DO SERVIÇO:::::::::");
                          this.cancel();
                          fezAtualizaHora = true;
                          startTimer(Integer.valueOf(Main.TEMPO_CICLO_CADASTRO),false,true,tempoCiclo);
                     }else if(!horaAtual.equals(Main.HORA_CHECK_CADASTRO)){
                         fezAtualizaHora = false;
                     }
                     //verifica se o intervalo dos ciclod de tempo mudaram na appexporta
                     if(!Integer.valueOf(Main.TEMPO_CICLO_CADASTRO).equals(tempoCiclo) && this.cancel()){
                         System.out.println("::::::::REAGENDAMENTO DO SERVIÇO NOVO CICLO:::::::::");
                         startTimer(Integer.valueOf(Main.TEMPO_CICLO_CADASTRO),false,true,Integer.valueOf(Main.TEMPO_CICLO_CADASTRO));
                     }
                }  
         }   
}
