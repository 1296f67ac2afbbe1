/*
 * Opens JDBC connections to two databases and runs the export cycle's queries against the source.
 * A base equal to the "bancosa" key uses a URL read from MyProp.properties with the thread-local
 * BANCO_CLIENTE as catalog. Any other base uses the thread-local destination connection string.
 * The source queries list the dates in LOG_OMMINI, find the highest id per category for a date,
 * and delete rows up to that id. Each query method opens and closes its own connection, and
 * logging goes through the shared ma.
 */
package dao;

import engine.ClasseThreadLocal;

import exportador.Main;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util.BootStrap;
import util.ManipularArquivo;
import util.ManipularString;

public class DaoBase {

    /**
     * Besides reading keys, ma holds the current log file path set by arquivoLogDefault, so every
     * later log write on this instance goes to that file.
     */
    private ManipularArquivo ma = new ManipularArquivo();
    private ManipularString ms = new ManipularString();
    private boolean updated = false;

    public ManipularArquivo getMa() {
        return ma;
    }

    public ManipularString getMs() {
        return ms;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * @return parâmetros da conexão com o servidor do Lince (chave "servidor" do MyProp.properties) e o banco da empresa.
     * @throws Exception
     */
    public Map getParamsConexaoA() throws Exception {
        Map<String, String> parametros = new HashMap<String, String>();
        // The property name is itself the value of the "bancosa" key, and the catalog comes from
        // the current thread, so both must be set before a source connection is opened.
        parametros.put("url", BootStrap.lerPropriedade(ma.LeChave("bancosa")));
        parametros.put("banco", ClasseThreadLocal.BANCO_CLIENTE.get());
        return parametros;
    }

    /**
     * @return parâmetros da conexão com o banco da nuvem do cliente.
     */
    public Map getParamsConexaoB() {
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("url", ClasseThreadLocal.STRING_CONEXAO_DESTINO.get());
        return parametros;
    }

    private Connection conecta(Map parametros) throws Exception {
        // The map must contain "url"; without it toString throws. Only the source map carries
        // "banco", so the destination connection keeps whatever catalog its URL selects.
        Connection conexao = DriverManager.getConnection(parametros.get("url").toString());
        if (parametros.get("banco") != null) {
            conexao.setCatalog(parametros.get("banco").toString());
        }
        return conexao;
    }

    /**
     * abre a conexão com a base: a origem (Lince) para a base "bancosa", senão o destino (nuvem).
     */
    public Connection abreConnection(String base) throws Exception {
        // Matching is an exact equals on the base name. A null base throws, and any other name,
        // even a misspelt one, connects to the destination.
        if (base.equals(ma.LeChave("bancosa"))) {
            return conecta(getParamsConexaoA());
        }
        return conecta(getParamsConexaoB());
    }

    public Statement openConnection(String base, Map parametros) throws Exception {
        // The base argument is not used. Closing the returned statement does not close its
        // connection; the caller owns it through getConnection().
        return conecta(parametros).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    public boolean testeConection(String base) {
        try (Connection conexao = abreConnection(base)) {
            // isValid waits up to 10 seconds. Any failure, including failure to connect, is
            // written to Main.maErro and reported as false.
            return conexao.isValid(10);
        } catch (Exception ex) {
            Main.maErro.ArquivoLog("", "Falha na conexão com " + base + " detalhes: " + ex.getMessage());
            return false;
        }
    }

    public void getInfoBase(String baseA, String baseB) {
        arquivoLogDefault("Comparando origem " + baseA.toUpperCase() + " com destino " + baseB.toUpperCase() + ".", ma.getArquivoLog());
    }

    public void arquivoLogDefault(String texto, String arqLog) {
        ma.setArquivoLog(arqLog);
        ma.ArquivoLog("", texto);
    }

    public void arquivoLog(String base, String texto, String arqLog) {
        // An empty base logs the bare text. Otherwise the base is upper-cased as a prefix, so
        // "lince" with "ok" logs "LINCE: ok".
        arquivoLogDefault(base.equals("") ? texto : base.toUpperCase() + ": " + texto, arqLog);
    }

    /**
     * @return código do cliente gravado no banco da empresa, ou null.
     */
    public String getChaveAtivacao() {
        try (Connection conexao = abreConnection(ma.LeChave("bancosa"))) {
            ResultSet rs = conexao.createStatement().executeQuery("SELECT CODIGO_CLIENTE FROM CHAVE_ATIVACAO");
            // Only the first row is read. The method returns null when the table is empty or when
            // an error occurs, and the error is logged.
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (Exception ex) {
            Main.maErro.ArquivoLog("", "Erro ao ler chave de ativação detalhe:" + ex.getMessage());
        }
        return null;
    }

    /**
     * @return datas (yyyyMMdd) com alterações no LOG_OMMINI da empresa.
     */
    public ArrayList<String> getDatasExportacao() throws Exception {
        ArrayList<String> datas = new ArrayList<String>();
        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMdd");
        try (Connection conexao = abreConnection(ma.LeChave("bancosa"))) {
            // DISTINCT with ORDER BY yields each date once in ascending order, formatted as the
            // yyyyMMdd text that getCategoriasExportacao expects as its data argument.
            ResultSet rs = conexao.createStatement().executeQuery("SELECT DISTINCT DATA FROM LOG_OMMINI ORDER BY DATA");
            while (rs.next()) {
                datas.add(formato.format(rs.getDate(1)));
            }
        }
        return datas;
    }

    /**
     * @return cada categoria alterada na data com o maior id do LOG_OMMINI.
     */
    public HashMap<String, Integer> getCategoriasExportacao(String data) throws Exception {
        HashMap<String, Integer> categorias = new HashMap<String, Integer>();
        try (Connection conexao = abreConnection(ma.LeChave("bancosa"));
                PreparedStatement stm = conexao.prepareStatement("SELECT CATEGORIA, MAX(ID) FROM LOG_OMMINI WHERE DATA = ? GROUP BY CATEGORIA")) {
            stm.setString(1, data);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) {
                // One entry per category holding its highest id. For example, rows 3 and 7 in
                // category X give X→7, the bound to pass to removeRegistrosLogOmmini.
                categorias.put(rs.getString(1), rs.getInt(2));
            }
        }
        return categorias;
    }

    /**
     * remove do LOG_OMMINI os registros enviados da categoria na data.
     */
    public void removeRegistrosLogOmmini(Integer id, String categoria, String data) throws Exception {
        // Deleting only ids up to the one read earlier keeps rows for the same category and date
        // that were added after the read, so those changes are still exported in a later cycle.
        try (Connection conexao = abreConnection(ma.LeChave("bancosa"));
                PreparedStatement stm = conexao.prepareStatement("DELETE FROM LOG_OMMINI WHERE ID <= ? AND CATEGORIA = ? AND DATA = ?")) {
            stm.setInt(1, id);
            stm.setString(2, categoria);
            stm.setString(3, data);
            stm.executeUpdate();
        }
    }
}
