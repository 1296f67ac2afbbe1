/*
 * Runs one full registration export on its own thread. It publishes the client, connection string
 * and database in ClasseThreadLocal, and resets every table version in Main.mapVersaoCadastro,
 * plus ID_VERSAO_NUVEM, to 0.0. It then replicates once through SynchronizerMonth.replicator with
 * the cadastro- log. It holds this object's monitor for the whole run and calls notify at the end
 * to wake a thread waiting on the same instance.
 */
package engine;

import dao.DaoBase;

import exportador.Main;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import util.GerenciaConf;
import util.ManipularArquivo;

public class SynchronizerCadastroCompleto extends Thread {

	public String ano;
	public String mes;
	public String dias;
	public GerenciaConf ga;
        ManipularArquivo ma = new ManipularArquivo();
        SuspendeService servico = new SuspendeService();
	public List datasAnteriores;
	public DaoBase dao = new DaoBase();
        private JSONObject json_obj;
        public String cliente;
	public String stringConexao;
        public String banco;

	public SynchronizerCadastroCompleto(String arqLog,String cliente, String stringConexao,String banco) {
		this.cliente = cliente;
		this.stringConexao = stringConexao;
                this.banco= banco;
		ga = new GerenciaConf();
                ga.setArquivoLog(arqLog);
                // Parsed but not kept: a non-numeric Main.TEMPO_CICLO_CADASTRO makes the
                // constructor throw NumberFormatException.
                Integer tempoDeterminado = Integer.valueOf(Main.TEMPO_CICLO_CADASTRO);
	}

          @Override
          public void run() {
            synchronized (this) {
                ClasseThreadLocal.CODIGO_CLIENTE.set(cliente);
		ClasseThreadLocal.STRING_CONEXAO_DESTINO.set(stringConexao);
                ClasseThreadLocal.BANCO_CLIENTE.set(banco);
                // The same reset SynchronizerCadastro performs on its first run, applied to the
                // same static map in Main, which is then handed to ClasseThreadLocal.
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
                // Replaces the GerenciaConf built in the constructor, so this run always logs to
                // cadastro- whatever arqLog was given.
                ga = new GerenciaConf();
                ga.setArquivoLog("cadastro-");
                System.out.println("::::::::PRIMEIRA VEZ:::::::::");
             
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
                // Replication failures are only logged, and notify is still called afterwards.
                SynchronizerMonth.replicator.replicate(ga);
            } catch (Exception ex) {
                Logger.getLogger(SynchronizerCadastro.class.getName()).log(Level.SEVERE, null, ex);
            }
            notify();
          }
          }
}
