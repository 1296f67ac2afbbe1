/*
 * Runs as an endless background thread that repeatedly asks a web service which year and month
 * periods to export, and replicates each one. Each pass first reads a suspension time in minutes.
 * While it is positive, the thread marks the service suspended, sleeps, then polls every minute
 * until the web service reports zero, uploading the error log between polls, and then lifts the
 * suspension. It then fetches the export list, puts each entry's year and month into thread-local
 * slots, calls the shared Replicator with this object's GerenciaConf, and registers the month as
 * exported. It waits five minutes between passes.
 */
package engine;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import control.ComunicaWebServices;

import exportador.Main;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import util.GerenciaConf;

public class SynchronizerMonth extends Thread {

    public static String HOST_SERVER;
    public static String INFOEXPORTACAO;
    public String ano;
    public String mes;
    public String dias;
    /**
     * Static, so every SynchronizerMonth instance shares this one Replicator.
     */
    static Replicator replicator = new Replicator();
    private JSONObject json_obj;
    public GerenciaConf ga;
    SuspendeService servico = new SuspendeService();

    /**
     * Writes the log name into the static Main.TIPOEXPORTACAO, so the most recently constructed
     * instance sets it for all readers. Each instance gets its own GerenciaConf pointing at that
     * log.
     */
    public SynchronizerMonth(String arqLog) throws Exception {

        Main.TIPOEXPORTACAO = arqLog;

        ga = new GerenciaConf();
        ga.setArquivoLog(arqLog);
    }

    @Override
    public void run() {
        Long tempoExecucao = 300000L;
        ClasseThreadLocal.TIPOEXPORTACAO.set("meses");
        while (true) {
            // Stays 0 when the web service call fails, so a failed check skips the suspension
            // block and the pass goes straight to exporting.
            int tempoSuspensao = 0;
            try {
                tempoSuspensao = ComunicaWebServices.getInfoSuspensaoExportador(ClasseThreadLocal.CODIGO_CLIENTE.get());
            } catch (Exception ex) {
                Main.maErro.ArquivoLog("", "erro ao acessar webservice supensão servico detalhe: " + ex.getMessage());
                Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                if (tempoSuspensao > 0) {
                    int aindaEsperar = tempoSuspensao;

                    servico.suspensaoService(tempoSuspensao, "STATUS_SERVICO_MES");
                    sleep(tempoSuspensao * 1000 * 60);
                    // Polls once a minute until the service returns 0. If a poll throws,
                    // aindaEsperar keeps its previous value, so the loop carries on instead of
                    // ending.
                    while (aindaEsperar > 0) {
                        try {
                            aindaEsperar = ComunicaWebServices.getInfoSuspensaoExportador(ClasseThreadLocal.CODIGO_CLIENTE.get());
                            Main.maErro.ArquivoLog("", "Exportação meses suspensa por tempo indeterminado");
                        } catch (Exception ex) {
                             Main.maErro.ArquivoLog("", "erro ao acessar webservice supensão de servico detalhe: "+ex.getMessage());
                            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        sleep(60 * 1000);
                        try {
                            Main.maErro.gravaArquivoNoftp();
                        } catch (IOException ex) {
                            Main.maErro.ArquivoLog("", "erro ao ler arquivo log detalhe:" + ex.getMessage());
                            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (JSchException ex) {
                            Main.maErro.ArquivoLog("", "erro ftp log detalhe:" + ex.getMessage());
                            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (SftpException ex) {
                            Main.maErro.ArquivoLog("", "erro ftp log detalhe:" + ex.getMessage());
                            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    // Reached only after polling has returned 0. An InterruptedException from
                    // either sleep jumps past this line, so cancelaSupensao is not called.
                    servico.cancelaSupensao("STATUS_SERVICO_MES");
                    Main.maErro.ArquivoLog("", "Cancelada suspensão meses");
                }
            } catch (InterruptedException ex) {
                Main.maErro.ArquivoLog("", "erro ao acessar webservice supensão de servico detalhe: "+ex.getMessage());
                Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);

            }

            try {
                INFOEXPORTACAO = ComunicaWebServices.getInfoExportacao(ClasseThreadLocal.CODIGO_CLIENTE.get());
            } catch (Exception ex) {
                // "F" means there is nothing to export, and a failed call is handled the same way.
                INFOEXPORTACAO = "F";
                Main.maErro.ArquivoLog("", "erro ao acessar webservice supensão de servico detalhe: "+ex.getMessage());
                Logger.getLogger(SynchronizerMonth.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                if (!"F".equals(INFOEXPORTACAO)) {
                    json_obj = new JSONObject(INFOEXPORTACAO);

                    // Expects an object shaped like {"exportacao":[{"ano":...,"mes":...}]}. A
                    // missing key throws, and the generic catch below handles it.
                    JSONArray exporta = json_obj.getJSONArray("exportacao");

                    for (int i = 0; i < exporta.length(); i++) {
                        JSONObject json_objInto = new JSONObject(exporta.get(i).toString());
                        // Year and month are set on this thread's ClasseThreadLocal slots
                        // immediately before replicate, with DIAS fixed at "0" and EXPORTADATAS
                        // on, so each entry is replicated with its own period.
                        ClasseThreadLocal.ANO.set(json_objInto.getString("ano"));
                        ClasseThreadLocal.MES.set(json_objInto.getString("mes"));
                        ClasseThreadLocal.DIAS.set("0");
                        ClasseThreadLocal.EXPORTADATAS.set(true);
                        replicator.replicate(ga);
                        // Registration happens only after replicate returns. An exception stops
                        // the remaining entries and also skips this pass's sleep, so the next pass
                        // begins at once.
                        ComunicaWebServices.registraExportacaoMesAno(ClasseThreadLocal.CODIGO_CLIENTE.get(), json_objInto.getString("ano"), json_objInto.getString("mes"));
                    }
                }

                System.out.println("rodando sincronizador Meses ");
                sleep(tempoExecucao);
            } catch (InterruptedException ex) {
                Main.maErro.ArquivoLog("", "erro ao acessar webservice supensão de servico detalhe: "+ex.getMessage());
                Logger.getLogger(SynchronizerMonth.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception ex) {
                Main.maErro.ArquivoLog("", "erro ao acessar webservice supensão de servico detalhe: "+ex.getMessage());
                Logger.getLogger(SynchronizerMonth.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

}
