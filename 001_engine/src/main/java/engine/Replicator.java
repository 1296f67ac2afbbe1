/*
 * Drives two-way data replication between configured database connections, choosing for each pass
 * which SQL statements to run from per-thread settings in ClasseThreadLocal. replicate stores the
 * configuration and builds source/destination pairs with getReplication, which uses getDbNames to
 * keep only reachable connections. For each pair it calls replicator twice, once in each
 * direction. replicator loads the keyed SQL sets of both bases and matches them by key. It sets
 * thread-local dates or version values for the chosen mode (log-driven, months, registrations or
 * daily) and hands each matched pair to DaoReplicator.replicator; a failing table is logged and
 * the next key is tried.
 */
package engine;

import control.ComunicaWebServices;

import dao.DaoBase;
import dao.DaoReplicator;
import dao.SqlCommandDao;

import exportador.Main;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

import util.GerenciaConf;

public class Replicator {

    /**
     * Single DAO shared by every method here: it reads configuration keys, tests connections,
     * writes logs and runs each table copy.
     */
    DaoReplicator db = new DaoReplicator();
    /**
     * Holds the source SQL of the current table so the catch blocks can put it in the error
     * message; being a field, it keeps the previous table's value until reassigned.
     */
    private String sqlA;
    private String sqlB;
    /**
     * Set only by replicate; replicator takes the log file name from it, so calling replicator
     * first fails with a NullPointerException when it first logs.
     */
    private GerenciaConf gar;

    /**
     * For each pair, copies from the second connection into the first (names swapped), then from
     * the first into the second; the log arrows show the direction. An empty map from
     * getReplication makes this do nothing.
     */
    public void replicate(GerenciaConf ga) throws Exception {
        this.gar = ga;
        HashMap replications = getReplication();
        Iterator it = replications.keySet().iterator();
        while (it.hasNext()) {
            // Each value has the form "origin,destination", so index 0 is the bancosa connection
            // and index 1 the bancosb one.
            String[] replication = replications.get(it.next()).toString().split(",");
            db.arquivoLogDefault(replication[0].toUpperCase() + " <----- " + replication[1].toUpperCase(), gar.getArquivoLog());
            replicator(replication[1], replication[0]);
            db.arquivoLogDefault(replication[0].toUpperCase() + " -----> " + replication[1].toUpperCase(), gar.getArquivoLog());
            replicator(replication[0], replication[1]);
        }
    }

    /**
     * Replicator: Método que suporta o laço de repetição para a efetivação da
     * replicação.
     *
     * @throws Exception
     */
    public void replicator(String baseA, String baseB) throws Exception {
        // At most one mode runs per call: the log-driven pass when LOG_LINCE is true, otherwise
        // TIPOEXPORTACAO picks months, registrations or daily; any other value leaves the call
        // doing nothing after the SQL sets are loaded.
        DaoBase dao = new DaoBase();
        SqlCommandDao sqlDao = new SqlCommandDao();

        db.getInfoBase(baseA, baseB); // carrega os sql's
        // Source statements come from baseA's configuration under "origem", destination statements
        // from baseB's under "destino"; both maps share keys, and a key absent on the destination
        // side is only logged.
        Map<String, JSONObject> sqlsOrigem = sqlDao.getSqlToMap(db.getMs().getValueOf(db.getMa().LeChave(baseA), "base", ";"), "origem");
        Map<String, JSONObject> sqlsDestino = sqlDao.getSqlToMap(db.getMs().getValueOf(db.getMa().LeChave(baseB), "base", ";"), "destino");

        // Boolean.TRUE.equals treats an unset (null) flag as false, so control falls through to
        // the TIPOEXPORTACAO checks.
        if (Boolean.TRUE.equals(ClasseThreadLocal.LOG_LINCE.get())) {
            System.out.println(":::::::LOG LINCE:::::::");
            List<String> datasExporta = dao.getDatasExportacao();

            for (String data : datasExporta) {
                // Keys are the categories pending for this date; the Integer value is passed to
                // removeRegistrosLogOmmini once that category's table is copied.
                HashMap<String, Integer> categoriasExportacao = dao.getCategoriasExportacao(data);
                for (Map.Entry<String, JSONObject> sql : sqlsOrigem.entrySet()) {
                    if (sqlsDestino.containsKey(sql.getKey())) {
                        try {
                            sqlA = sqlsOrigem.get(sql.getKey()).get("sql").toString();
                            String tableA = sqlsOrigem.get(sql.getKey()).get("tabela").toString();
                            String sqlB = sqlsDestino.get(sql.getKey()).get("sql").toString();
                            String tableB = sqlsDestino.get(sql.getKey()).get("tabela").toString();
                            String metodo = sqlsOrigem.get(sql.getKey()).get("metodo").toString();
                            String exporta = sqlsOrigem.get(sql.getKey()).get("exporta").toString();
                            String categoria = sqlsOrigem.get(sql.getKey()).get("categoria").toString();

                            // Tables whose category is not pending for this date are skipped
                            // without a log entry.
                            if (categoriasExportacao.containsKey(categoria)) {
                                System.out.println("tabela" + tableA);
                                // Start and end are the same date, so each run covers a single
                                // day.
                                ClasseThreadLocal.DATA_INICIO.set(data);
                                ClasseThreadLocal.DATA_FINAL.set(data);
                                System.out.println("dataInicio" + ClasseThreadLocal.DATA_INICIO.get());
                                System.out.println("dataFinal" + ClasseThreadLocal.DATA_FINAL.get());

                                db.arquivoLog("", "Iniciado processo de envio de " + tableA + " para " + tableB + ".", gar.getArquivoLog());
                                db.replicator(baseA, tableA, sqlA, baseB, tableB, sqlB, metodo, exporta);
                                db.arquivoLog("", "Finalizado Sincronização de dados entre " + tableA + " e " + tableB + ".", gar.getArquivoLog());
                                db.arquivoLog(baseB, tableB, gar.getArquivoLog());

                                // Reached only after db.replicator returns; if it throws, the
                                // catch logs the error and these records are not removed.
                                dao.removeRegistrosLogOmmini(categoriasExportacao.get(categoria), categoria, data);
                            }
                        } catch (Exception ex) {
                            // The failure is logged to both the Java logger and the error file,
                            // and the loop continues with the next key.
                            Logger.getLogger(Replicator.class.getName()).log(Level.SEVERE, null, ex);
                            Main.maErro.ArquivoLog("", "ERRO: Falha no envio de " + sqlA + ""
                                    + sqlsOrigem.get(sql.getKey()).get("tabela").toString().toUpperCase() + " para "
                                    + sqlsDestino.get(sql.getKey()).get("tabela").toString().toUpperCase()
                                    + "\nDetalhes" + ex.getMessage());
                        }

                    } else {
                        Main.maErro.ArquivoLog("", "## Não encontrado SQL " + sql.getKey() + " no Destino.");
                    }
                }
                // Because this sits inside the date loop, the remaining dates still run in this
                // call; the flag only affects later calls, and with no dates it stays as it was.
                ClasseThreadLocal.LOG_LINCE.set(sqlsOrigem.isEmpty()); // só a passagem que tem SQL de origem encerra o log
            }
        } else if ("meses".equals(ClasseThreadLocal.TIPOEXPORTACAO.get())) {
            System.out.println("::::::::MESES::::::::::: ");
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            DateFormat formatterData = new SimpleDateFormat("yyyy/MM/dd");
            // The list must be non-empty: with no dates the get below throws outside the try and
            // the exception leaves replicator.
            List<java.util.Date> datas = ClasseThreadLocal.getListDatas();

            // The last element becomes the start and the first the end, both formatted as yyyyMMdd
            // for the thread-local range.
            Date dataInicio = datas.get(datas.size() - 1);
            Date dataFinal = datas.get(0);

            for (Map.Entry<String, JSONObject> sql : sqlsOrigem.entrySet()) {
                if (sqlsDestino.containsKey(sql.getKey())) {
                    try {

                        sqlA = sqlsOrigem.get(sql.getKey()).get("sql").toString();
                        String tableA = sqlsOrigem.get(sql.getKey()).get("tabela").toString();
                        String sqlB = sqlsDestino.get(sql.getKey()).get("sql").toString();
                        String tableB = sqlsDestino.get(sql.getKey()).get("tabela").toString();
                        String metodo = sqlsOrigem.get(sql.getKey()).get("metodo").toString();
                        String exporta = sqlsOrigem.get(sql.getKey()).get("exporta").toString();
                        System.out.println("tabela" + tableA);

                        // Only statements marked "datas" are copied in this mode; others are
                        // passed over silently.
                        if (exporta.equals("datas")) {
                            System.out.println("Exportando data" + formatter.format(dataInicio));
                            ClasseThreadLocal.DATA_INICIO.set(formatter.format(dataInicio));
                            ClasseThreadLocal.DATA_FINAL.set(formatter.format(dataFinal));
                            System.out.println("tabela" + tableA);
                            db.arquivoLog("", "Iniciado processo de envio de " + tableA + " para " + tableB + ".", gar.getArquivoLog());
                            db.replicator(baseA, tableA, sqlA, baseB, tableB, sqlB, metodo, exporta);
                            db.arquivoLog("", "Finalizado Sincronização de dados entre " + tableA + " e " + tableB + ".", gar.getArquivoLog());
                            db.arquivoLog(baseB, tableB, gar.getArquivoLog());
                            // Splitting yyyy/MM/dd on "/" gives year, month and day at indexes 0,
                            // 1 and 2; when the start day is "01" the year and month are reported
                            // with the client code.
                            String datasel = formatterData.format(dataInicio);
                            String[] dataSplit = datasel.split("/");

                            if (dataSplit[2].equals("01")) {
                                ComunicaWebServices.registraExportacaoMesAno(ClasseThreadLocal.CODIGO_CLIENTE.get(), dataSplit[0], dataSplit[1]);
                            }

                        }
                    } catch (Exception ex) {
                        Logger.getLogger(Replicator.class.getName()).log(Level.SEVERE, null, ex);
                        Main.maErro.ArquivoLog("", "ERRO: Falha no envio de " + sqlA + ""
                                + sqlsOrigem.get(sql.getKey()).get("tabela").toString().toUpperCase() + " para "
                                + sqlsDestino.get(sql.getKey()).get("tabela").toString().toUpperCase()
                                + "\nDetalhes" + ex.getMessage());
                    }

                } else {
                    Main.maErro.ArquivoLog("", "## Não encontrado SQL " + sql.getKey() + " no Destino.");
                }
            }
        } else if ("cadastros".equals(ClasseThreadLocal.TIPOEXPORTACAO.get())) {
            System.out.println(":::::::CADASTROS::::::: ");
            // Tables in this list are still copied, but without the id-version comparison, so
            // COMPARA_ID_VERSAO stays false for them.
            ArrayList<String> listTabelasSemIdVersao = new ArrayList<>();
            listTabelasSemIdVersao.add("venda_cliente_emaberto");
            listTabelasSemIdVersao.add("registro_exportacao_ecf");
            listTabelasSemIdVersao.add("titulo");
            listTabelasSemIdVersao.add("produto_contador");

            for (Map.Entry<String, JSONObject> sql : sqlsOrigem.entrySet()) {
                if (sqlsDestino.containsKey(sql.getKey())) {
                    try {

                        sqlA = sqlsOrigem.get(sql.getKey()).get("sql").toString();
                        String tableA = sqlsOrigem.get(sql.getKey()).get("tabela").toString();
                        String sqlB = sqlsDestino.get(sql.getKey()).get("sql").toString();
                        String tableB = sqlsDestino.get(sql.getKey()).get("tabela").toString();
                        String metodo = sqlsOrigem.get(sql.getKey()).get("metodo").toString();
                        String exporta = sqlsOrigem.get(sql.getKey()).get("exporta").toString();

                        System.out.println("tabela" + tableA);

                        if (exporta.equals("cadastro")) {
                            Double id_versaoLocal = 0.0;
                            Double id_versaoNuvem = 0.0;

                            // Reset for each table so a true value from an earlier table does not
                            // carry over.
                            ClasseThreadLocal.COMPARA_ID_VERSAO.set(false);
                            if (!listTabelasSemIdVersao.contains(tableA)) {

                                id_versaoLocal = db.getLastIdVersaoLocal(tableA);
                                List<HashMap<String, Double>> dadosVersao = ClasseThreadLocal.getlistaCadastro();
                                // Cloud versions come from the first map in the thread-local list;
                                // an empty list throws here, the catch logs it and the table is
                                // skipped.
                                HashMap<String, Double> cadastroMap = dadosVersao.get(0);
                                if (cadastroMap.containsKey(tableA)) {
                                    id_versaoNuvem = cadastroMap.get(tableA);
                                }
                                ClasseThreadLocal.COMPARA_ID_VERSAO.set(true);
                                // Example: local 12.0 and cloud 10.0 store 10.0; local 5.0 and
                                // cloud 10.0 store nothing, so ID_VERSAO_NUVEM keeps its earlier
                                // value; a table absent from the map with local 3.0 stores 0.0.
                                if (id_versaoLocal >= id_versaoNuvem) {
                                    System.out.println("IDS SÃO DIFERENTES " + id_versaoLocal);
                                    ClasseThreadLocal.ID_VERSAO_NUVEM.set(id_versaoNuvem);
                                    System.out.println("IDNUVEM:" + ClasseThreadLocal.ID_VERSAO_NUVEM.get());

                                }
                            }

                            db.arquivoLog("", "Iniciado processo de envio de " + tableA + " para " + tableB + ".", gar.getArquivoLog());
                            db.replicator(baseA, tableA, sqlA, baseB, tableB, sqlB, metodo, exporta);
                            db.arquivoLog("", "Finalizado Sincronização de dados entre " + tableA + " e " + tableB + ".", gar.getArquivoLog());
                            db.arquivoLog(baseB, tableB, gar.getArquivoLog());

                        }
                    } catch (Exception ex) {
                        Logger.getLogger(Replicator.class.getName()).log(Level.SEVERE, null, ex);
                        Main.maErro.ArquivoLog("", "ERRO: Falha no envio de " + sqlA + ""
                                + sqlsOrigem.get(sql.getKey()).get("tabela").toString().toUpperCase() + " para "
                                + sqlsDestino.get(sql.getKey()).get("tabela").toString().toUpperCase()
                                + "\nDetalhes" + ex.getMessage());
                    }

                } else {
                    Main.maErro.ArquivoLog("", "## Não encontrado SQL " + sql.getKey() + " no Destino.");
                }
            }
        } else if ("diario".equals(ClasseThreadLocal.TIPOEXPORTACAO.get())) {
            System.out.println(":::::::DIARIO:::::::");
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            // Same date rules as the months mode: an empty list throws before the loop, the last
            // element is the start and the first the end.
            List<Date> datas = ClasseThreadLocal.getListDatas();
            Date dataInicio = datas.get(datas.size() - 1);
            Date dataFinal = datas.get(0);

            for (Map.Entry<String, JSONObject> sql : sqlsOrigem.entrySet()) {
                if (sqlsDestino.containsKey(sql.getKey())) {
                    try {

                        sqlA = sqlsOrigem.get(sql.getKey()).get("sql").toString();
                        String tableA = sqlsOrigem.get(sql.getKey()).get("tabela").toString();
                        String sqlB = sqlsDestino.get(sql.getKey()).get("sql").toString();
                        String tableB = sqlsDestino.get(sql.getKey()).get("tabela").toString();
                        String metodo = sqlsOrigem.get(sql.getKey()).get("metodo").toString();
                        String exporta = sqlsOrigem.get(sql.getKey()).get("exporta").toString();
                        // Unlike the months mode, no monthly registration is sent here.
                        if (exporta.equals("datas")) {
                            ClasseThreadLocal.DATA_INICIO.set(formatter.format(dataInicio));
                            ClasseThreadLocal.DATA_FINAL.set(formatter.format(dataFinal));
                            db.arquivoLog("", "Iniciado processo de envio de " + tableA + " para " + tableB + ".", gar.getArquivoLog());
                            db.replicator(baseA, tableA, sqlA, baseB, tableB, sqlB, metodo, exporta);
                            db.arquivoLog("", "Finalizado Sincronização de dados entre " + tableA + " e " + tableB + ".", gar.getArquivoLog());
                            db.arquivoLog(baseB, tableB, gar.getArquivoLog());
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(Replicator.class.getName()).log(Level.SEVERE, null, ex);
                        Main.maErro.ArquivoLog("", "ERRO: Falha no envio de " + sqlA + ""
                                + sqlsOrigem.get(sql.getKey()).get("tabela").toString().toUpperCase() + " para "
                                + sqlsDestino.get(sql.getKey()).get("tabela").toString().toUpperCase()
                                + "\nDetalhes" + ex.getMessage());
                    }
                } else {
                    Main.maErro.ArquivoLog("", "## Não encontrado SQL " + sql.getKey() + " no Destino.");
                }

            }
            // Only this mode writes a closing line, once after all keys.
            db.arquivoLogDefault("Finalizado processo de envio.", gar.getArquivoLog());
        }
    }

    /**
     * getReplication: Salva num Map os pares de conexões ativas (origem,destino).
     */
    public HashMap getReplication() throws Exception {
        // Keys are Integer pair indexes; values are the "origin,destination" strings that
        // replicate splits.
        HashMap replications = new HashMap();
        // Both lists hold only connections that passed testeConection, in configuration order,
        // which the index pairing below relies on.
        List origem = getDbNames("bancosa");
        List destino = getDbNames("bancosb");

        // No reachable local or no reachable web connection aborts the whole run with an exception
        // after logging it.
        if (origem.isEmpty() == true) {
            Main.maErro.ArquivoLog("", "********** Conexão Com o servidor LOCAL não configurada corretamente. ********");
            throw new Exception("********** Conexão Com o servidor LOCAL não configurada corretamente. ********");
        } else if (destino.isEmpty() == true) {
            Main.maErro.ArquivoLog("", "********** Conexão Com o servidor WEB não configurada corretamente. ********");
            throw new Exception("********  Conexão Com o servidor WEB não configurada corretamente. ********");
        } else if (origem.size() > 1 && origem.size() == destino.size()) {
            for (int k = 0; k < origem.size(); k++) {
                replications.put(k, origem.get(k).toString() + ',' + destino.get(k).toString());
            }
        } else if (origem.size() == 1) {
            for (int k = 0; k < destino.size(); k++) {
                replications.put(k, origem.get(0).toString() + ',' + destino.get(k).toString());
            }
        }
        // Several origins with a different number of destinations, such as [a,b] and [x], match no
        // branch and yield an empty map, so nothing is copied.
        return replications;
    }

    /**
     * getDbNames(): Retorna uma lista com as conexões disponíveis.
     *
     * @param chave
     * @return List
     */
    public List getDbNames(String chave) throws FileNotFoundException, IOException, Exception {
        // Reads a comma-separated list of connection names from the given configuration key and
        // keeps those whose connection test succeeds.
        List retorno = new ArrayList();
        String bancos = "";
        try {
            bancos = db.getMa().LeChave(chave);
            System.out.println("chaves" + chave);
        } catch (Exception ex) {
            // A failed read is logged and not rethrown; bancos stays empty and is still split
            // below.
            Logger.getLogger(Replicator.class.getName()).log(Level.SEVERE, null, ex);
            Main.maErro.ArquivoLog("", "ERRO: Leitura de chave: " + chave + "" + "\nDetalhes" + ex.getMessage());
        }

        // Names are split on commas without trimming, so spaces beside a comma stay part of the
        // name passed to testeConection.
        String[] lista = bancos.split(",");

        for (int k = 0; k < lista.length; k++) {
            // Each name is tested on its own; unreachable ones are dropped and the rest keep their
            // order.
            if (db.testeConection(lista[k])) {
                retorno.add(lista[k]);
            }
        }
        return retorno;
    }

}
