/*
 * Entry point of the exporter. It sets up the shared error log, clears old log files by name
 * prefix, and identifies the machine by its MAC addresses. It then reads the server host and
 * updates the monitor service when the web service reports a newer version than the one recorded
 * locally. Finally it hands over to BootStrap.verificaMultiempresa. Its static fields act as
 * process-wide settings that other classes read and write, such as the error log maErro, which
 * every logging path in these files uses, and the FTP credentials filled in by ServiceAtualizacao.
 */
package exportador;

import control.LerMac;

import dao.DaoBase;

import engine.Synchronizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.BootStrap;
import util.GerenciaConf;
import util.ManipularArquivo;

public class Main {

    public static final int EXPORTA_CADASTRO = 1;
    public static final int EXPORTA_DIARIO = 2;
    public static final int EXPORTA_LOGLINCE = 3;
    public static final int EXPORTA_MESES = 4;
    public static final String DIAS_SQL = "1";
    public static final String MES_SQL = "99";
    public static final String ANO_SQL = "9999";
    public static final String DATA_INICIO = "";
    public static final String DATA_FINAL = "";
    public static final String CHAVE = "YOUR_API_KEY";
    public static String STRINGTOKEN;
    public static String STRINGCONEXAODESTINO;
    public static ArrayList<String> MACS;
    public static String MAC2;
    public static String MAC;
    public static String HOST_SERVER;
    public static String TIPOEXPORTACAO;
    public static String HOST_FTP;
    public static String USER_FTP;
    public static String PASS_FTP;
    public static GerenciaConf ga;
    public static final String VERSAOEXPORTADOR = "1.600";
    public static final String VERSAOMONITOREXPORTADOR = "1.200";   
    public static final String VERSAOEXPORTADORPASTA = "1543";
    public static ManipularArquivo maErro;
    public static HashMap<String, Double> mapVersaoCadastro = new HashMap<String, Double>();
    public static String HORA_CHECK_CADASTRO = "23";
    public static String TEMPO_CICLO_CADASTRO = "1";
    public static String TEMPO_CICLO_DIARIO = "1";
    public static String MD5_COMPARA_FILE_ERRO = "0";
    public static DaoBase dao;

    public static void main(String[] args) throws Exception {
        ManipularArquivo ma = new ManipularArquivo();
        ServiceAtualizacao sa = new ServiceAtualizacao();
        // maErro must be assigned before anything logs through Main.maErro, including the catch
        // just below.
        maErro = new ManipularArquivo();
        maErro.setArquivoLog("log_erros-");
        maErro.ArquivoLog("", "Versão exportador:" + VERSAOEXPORTADOR);
        maErro.ArquivoLog("", "inicio exportacao:");

        try {
            ma.deletaLog("diario-");
            ma.deletaLog("meses-");
            ma.deletaLog("cadastro-");
            ma.deletaLog("cadastro-versao-");
            ma.deletaLog("null");
            ma.deletaLog("inicial-");
            ma.deletaLog("log_erros-");
            ma.deletaLog("buscando lojas-");
            ma.deletaLog("log_lince-");
        } catch (Exception ex) {
           maErro.ArquivoLog("", "erro ao excluir logs  detalhe:" + ex.getMessage());
            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
        }

        BootStrap bootstrap = new BootStrap();

        // Falls back to a second MAC lookup when the first finds none. If both are empty, the
        // process logs the error and exits with status 0. The cast fails if either method returns
        // a List that is not an ArrayList.
        MACS = (ArrayList<String>) LerMac.retornaMac();
        if (MACS.size() == 0) {
            MACS = (ArrayList<String>) LerMac.retornaMac2();
            if (MACS.size() == 0) {
                maErro.ArquivoLog("", "Erro ao ler ENDEREÇO MAC");
                System.exit(0);
            }
        }
        HOST_SERVER = bootstrap.lerServer();
        String versaoMonitor = sa.LerArquivoVersaoMonitor(); 
        String versaoNuvem = sa.verificaVersaoAtual();
        // Versions are compared as floats. The file text "1.200 " parses as 1.2 because
        // Float.valueOf trims surrounding spaces, so a cloud value of "1.3" triggers an update. By
        // the same rule, "1.10" counts as older than "1.9". A null or empty local value throws
        // here.
        if (Float.valueOf(versaoMonitor)<Float.valueOf(versaoNuvem)){
            sa.atualiza(versaoNuvem);
        }
        bootstrap.verificaMultiempresa();

    }
}
