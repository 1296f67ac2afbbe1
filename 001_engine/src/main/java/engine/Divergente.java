/*
 * Compares per-key totals read from two databases and deletes, from the second one, the rows whose
 * totals differ. Most other methods delete every row of one table in the second database whose
 * date lies in a range taken from ClasseThreadLocal. The date range, and the month, year and days
 * used by the comparison, must be set on the calling thread before any call, because no method
 * takes them as arguments. Each call opens its own connection through DaoBase and closes it before
 * returning.
 */
package engine;

import dao.DaoBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;

public class Divergente extends DaoBase {

    String sqlCompLince;
    /**
     * Holds the comparison query most recently passed to processaDivergentesGenerico.
     */
    String sqlCompOmmini;
    /**
     * Holds the delete statement most recently built; every method overwrites it, so it reflects
     * only the last call on this instance.
     */
    String sqlDeleteOmmini;


    /**
     * Reads key/total pairs from baseA with sqlServer and from baseB with SqlOmmini, keeping the
     * first column as a string key and the second as a float. Keys found in both maps whose totals
     * differ are gathered into an IN list, and SqlDel plus that list is run on baseB. Keys present
     * on only one side are never deleted.
     */
    public void processaDivergentesGenerico(String baseA, String baseB, String sqlServer, String SqlOmmini, String SqlDel) throws Exception {
        // Hashtable rejects null keys, so a row whose first column is SQL NULL makes put throw
        // NullPointerException.
        Hashtable<String, Float> dadosLince = new Hashtable<String, Float>();
        Hashtable<String, Float> dadosOmmini = new Hashtable<String, Float>();
        // Only the Statement is kept, so the connection is reached later through getConnection()
        // to close it.
        Statement stmtCompServer = openConnection(baseA, getParamsConexaoA());
        //consulta do lince: a consulta passada (data, total)
        ResultSet rsOricomp = stmtCompServer.executeQuery(sqlServer);
        System.out.println(rsOricomp);
        while (rsOricomp.next()) {
            String dataSql = rsOricomp.getString(1);
            // getFloat returns 0 for SQL NULL, so a missing total is compared as 0.0.
            Float totalSql = rsOricomp.getFloat(2);
            // If a key repeats, the later row overwrites the earlier one, so each key keeps only
            // its last total.
            dadosLince.put(dataSql, totalSql);
        }
        rsOricomp.close();
        rsOricomp = null;
        stmtCompServer.getConnection().close();
        //consulta do banco do ommini: a consulta passada, com os parâmetros mês, ano e dias
        sqlCompOmmini = SqlOmmini;
        PreparedStatement stmtCompCloud = abreConnection(baseB).prepareStatement(sqlCompOmmini);
        // The three placeholders in SqlOmmini are bound in the order month, year, days, so the
        // query must list them in exactly that order.
        stmtCompCloud.setString(1, ClasseThreadLocal.MES.get());
        stmtCompCloud.setString(2, ClasseThreadLocal.ANO.get());
        stmtCompCloud.setString(3, ClasseThreadLocal.DIAS.get());

        ResultSet rsDestcomp = stmtCompCloud.executeQuery();
        while (rsDestcomp.next()) {
            String dataOmmini = rsDestcomp.getString(1);
            Float totalOmmini = rsDestcomp.getFloat(2);
            // As on the first side, a repeated key keeps only its last total.
            dadosOmmini.put(dataOmmini, totalOmmini);
        }
        rsDestcomp.close();
        rsDestcomp = null;
        stmtCompCloud.getConnection().close();
        StringBuilder datasExclusao = new StringBuilder();
        // Iterates over the baseA keys only, so a key that exists only in baseB is never compared
        // or deleted.
        for (String key : dadosLince.keySet()) {
            if (dadosOmmini.containsKey(key)) {
                // Equality goes through Float.toString: 10.5 and 10.5 both print "10.5" and are
                // kept, while 10.5 and 10.50001 print differently and the key is marked for
                // deletion.
                if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
                    System.out.println(dadosLince.get(key).toString());
                    System.out.println(dadosOmmini.get(key).toString());
                    // Each divergent key is quoted and followed by a comma and a space, so keys k1
                    // and k2 build "'k1', 'k2', ".
                    datasExclusao.append("'");
                    datasExclusao.append(key);
                    datasExclusao.append("', ");
                }
            }
        }
        // The trailing NULL absorbs the last comma and keeps the list from being empty. With no
        // divergences the list is "(NULL)", which matches no rows, so the delete removes nothing.
        datasExclusao.append("NULL");
        try (Connection conexaoDelete = abreConnection(baseB);) {
            // a exclusão passada termina em "IN": recebe a lista das datas divergentes
            sqlDeleteOmmini = SqlDel + " (" + datasExclusao.toString() + ")";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
                stmDelete.executeUpdate();
            }
            // try-with-resources closes the connection again afterwards; JDBC treats closing an
            // already closed Connection as a no-op.
            conexaoDelete.close();
        }
    }

    /**
     * Removes every fin_lancamento row whose DATA falls between DATA_INICIO and DATA_FINAL.
     * BETWEEN includes both ends, and a start later than the end matches nothing.
     */
    public void processaExclusaoDadosDivergentesItensFinanceiro(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM fin_lancamento  WHERE  DATA BETWEEN ? AND  ? ";

            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
                // Both bounds are bound as strings, so the thread-local values must be in a date
                // format the database converts.
                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                // The statement and connection are closed again automatically after this; closing
                // an already closed JDBC object has no effect.
                conexaoDelete.close();
            }
        }
    }

    /**
     * Same range delete as above, but on fin_lancamento_analitico filtered by DATA_PAGAMENTO
     * rather than DATA.
     */
    public void processaExclusaoDadosFinanceiroAnalitico(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM fin_lancamento_analitico  WHERE  DATA_PAGAMENTO BETWEEN ? AND  ? ";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //itens_entrada

    public void processaExclusaoDadosDivergentesItensEntrada(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Removes only the itens_entrada rows (alias ie) whose entrada_estoque header has
        // DATA_ENTRADA in the range; the headers themselves stay. Items whose header is already
        // gone are no longer matched by the join, so this must run while the headers still exist.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE ie FROM itens_entrada ie INNER JOIN entrada_estoque ee on ee.cod_entrada = ie.COD_ENTRADA " +
                    " WHERE  ee.DATA_ENTRADA BETWEEN ? AND ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //venda_cliente

    public void processaExclusaoDadosDivergentesVendasCliente(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on venda_cliente by DATA.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM venda_cliente  WHERE  DATA BETWEEN ? AND ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //venda_valor

    public void processaExclusaoDadosDivergentesVendasValor(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on venda_valor by DATA.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM venda_valor  WHERE  DATA BETWEEN ? AND ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //venda_funcionario

    public void processaExclusaoDadosDivergentesVendasFuncionario(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on venda_funcionario by DATA.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM venda_funcionario  WHERE  DATA BETWEEN  ? AND  ? ";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //venda_funcionario_depto

    public void processaExclusaoDadosDivergentesVendasFuncionarioDepto(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on venda_funcionario_depto by DATA.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM venda_funcionario_depto  WHERE  DATA BETWEEN ? AND  ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //venda_pagamento

    public void processaExclusaoDadosDivergentesVendasPagamento(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on venda_pagamento by DATA.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM venda_pagamento  WHERE  DATA BETWEEN ? AND  ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //venda_hora

    public void processaExclusaoDadosDivergentesVendasHora(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on venda_hora by its data column.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM venda_hora WHERE data BETWEEN ? AND ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //venda_produto

    public void processaExclusaoDadosDivergentesVendasProduto(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on venda_produto by its data column.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM venda_produto WHERE data BETWEEN ? AND ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //venda_cliente_emaberto

    public void processaExclusaoDadosDivergentesClientesEmaberto(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        try (Connection conexaoDelete = abreConnection(baseB);) {
            // There is no WHERE clause and no bound parameter, so every row of
            // venda_cliente_emaberto is removed whatever the thread-local date range holds.
            sqlDeleteOmmini = "DELETE  FROM venda_cliente_emaberto ";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //perda_produto

    public void processaExclusaoDadosDivergentesPerdas(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on perda_produto by its data column.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM perda_produto WHERE data between ? and  ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //producao_produto

    public void processaExclusaoDadosDivergentesProducao(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on producao_produto by its data column.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM producao_produto WHERE data between ? and ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //entrada_produto

    public void processaExclusaoDadosDivergentesEntradaProduto(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on entrada_produto by its data column.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM entrada_produto WHERE data between ? and ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //entrada_estoque

    public void processaExclusaoDadosDivergentesEntradaEstoque(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Filters on the data column, not DATA_ENTRADA, which the itens_entrada delete joins on.
        // Running this first can leave items for the range that the join no longer reaches.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM entrada_estoque WHERE data between ? and ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //entrada_bonificacao

    public void processaExclusaoDadosDivergentesEntradaBonificacao(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on entrada_bonificacao by its data column.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM entrada_bonificacao WHERE data between ? and ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //inventario

    public void processaExclusaoDadosDivergentesInventario(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on inventario by its data column.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM inventario WHERE data between ? and ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }

    //resumo_caixa

    public void processaExclusaoDadosDivergentesResumoCaixa(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
        // Inclusive range delete on resumo_caixa by its data column; like the others, it reads the
        // range from the calling thread's ClasseThreadLocal values.
        try (Connection conexaoDelete = abreConnection(baseB);) {
            sqlDeleteOmmini = "DELETE  FROM resumo_caixa WHERE data between ? and ?";
            try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {

                stmDelete.setString(1, ClasseThreadLocal.DATA_INICIO.get());
                stmDelete.setString(2, ClasseThreadLocal.DATA_FINAL.get());
                stmDelete.executeUpdate();
                conexaoDelete.close();
            }
        }
    }
}
