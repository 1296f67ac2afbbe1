/*
 * Reconciles per-date totals between two databases and deletes, in baseB, the rows of dates whose
 * totals disagree. Most methods read one query from baseA, written in SQL Server syntax, and one
 * from baseB, written in MySQL syntax, into Hashtables keyed by the date text, then compare the
 * two totals of each key through their toString forms. Diverging dates are quoted into a comma
 * list closed by NULL, and when that list holds any date a DELETE ... IN (list) runs on a fresh
 * baseB connection. The generic method lists only dates present on both sides with different
 * totals, the other comparing methods also list dates found only in baseB, and the emaberto method
 * empties its table without comparing. Range bounds come from ClasseThreadLocal, which must be
 * filled before a call, and calls rewrite the three SQL fields of the instance.
 */
package engine;

import dao.DaoBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;

/**
 * Gets its connections from DaoBase: openConnection(base, params) yields a Statement whose
 * getConnection() is closed after use, while abreConnection(base) yields a Connection. Between
 * calls the instance holds nothing but the SQL text in the fields below.
 */
public class Divergente_ant extends DaoBase {

  /**
   * SQL text of the last baseA comparison query that went through this field; methods that build
   * their baseA query in a local variable leave it as an earlier call set it.
   */
  String sqlCompLince;
  /**
   * SQL text of the last baseB comparison query; every comparing method assigns it before
   * preparing its statement.
   */
  String sqlCompOmmini;
  /**
   * Last DELETE text built; comparing methods assign it only on the branch that runs a delete, so
   * after a run with no divergence it still holds an earlier call's statement.
   */
  String sqlDeleteOmmini;

  /**
   * Compares totals for caller-supplied SQL. sqlServer runs as-is on baseA, SqlOmmini is prepared
   * with three placeholders bound to MES, ANO and DIAS, and SqlDel gets the date list appended in
   * parentheses. Both queries must return the date text in column 1 and the total in column 2, in
   * the same textual format on both sides, or no key will match.
   */
  public void processaDivergentesGenerico(String baseA, String baseB, String sqlServer, String SqlOmmini, String SqlDel) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();
    // baseA is reached with the parameters from getParamsConexaoA(), not with a parameter of this
    // method. The sqlServer text is run through a plain Statement, so it cannot carry
    // placeholders.
    Statement stmtCompServer = openConnection(baseA, getParamsConexaoA());
    ResultSet rsOricomp = stmtCompServer.executeQuery(sqlServer);
    System.out.println(rsOricomp);
    // Each row maps date text to total. A repeated date replaces the earlier total, and getFloat
    // turns a SQL NULL total into 0.0. A NULL date makes Hashtable.put throw NullPointerException,
    // which ends the method before any delete.
    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    // Closing the statement's connection ends the baseA side; the comparison below works only on
    // the in-memory maps.
    stmtCompServer.getConnection().close();

    // consulta da nuvem passada, com os parâmetros mês, ano e dias
    sqlCompOmmini = SqlOmmini;
    PreparedStatement stmtCompCloud = this.abreConnection(baseB).prepareStatement(sqlCompOmmini);
    // Bound in positions 1, 2 and 3, so SqlOmmini must place the MES, ANO and DIAS placeholders in
    // that order.
    stmtCompCloud.setString(1, ClasseThreadLocal.MES.get());
    stmtCompCloud.setString(2, ClasseThreadLocal.ANO.get());
    stmtCompCloud.setString(3, ClasseThreadLocal.DIAS.get());
    ResultSet rsDestcomp = stmtCompCloud.executeQuery();
    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    stmtCompCloud.getConnection().close();
    // Lista de datas divergentes para o IN; "NULL" sozinho indica que nada diverge
    StringBuilder datasExclusao = new StringBuilder();
    // Only baseA keys are walked, and a date is listed only when baseB also has it, so dates
    // present on just one side never reach the delete here. Totals are compared through
    // Float.toString: 1500.0 against 1500.0 prints "1500.0" twice and matches, while 1500.0
    // against 1501.0 lists the date.
    for (String key : dadosLince.keySet()) {
      if (dadosOmmini.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          // Each diverging date is added as quoted text followed by a comma and a space. Two dates
          // d1 and d2 build 'd1', 'd2', and the closing NULL below completes the list.
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }

      }
    }

    // NULL closes the list, so the trailing comma is always followed by an element. In SQL an IN
    // against NULL never matches, so it adds no rows to the delete. With no divergence the builder
    // holds just NULL, which the next check uses to skip the delete.
    datasExclusao.append("NULL");

    if (!datasExclusao.toString().equals("NULL")) {

      // A separate baseB connection is opened for the delete inside try-with-resources, so it and
      // the statement are closed even when executeUpdate throws.
      try (Connection conexaoDelete = this.abreConnection(baseB)) {
 sqlDeleteOmmini = SqlDel + " ("+datasExclusao.toString()+")"; // a exclusão passada termina em "IN"
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }

  }

  /**
   * Reconciles fin_lancamento day totals. baseA sums VLR_VALOR of FIN_LANCAMENTO entries by
   * matching PAGAMENTO, DATA and VENCIMENTO to each day and group, leaving out document types with
   * CHK_TRANSF or CHK_NOTA_PROD set to 'T'. baseB sums its three VLR_*_DT columns.
   */
  public void processaExclusaoDadosDivergentesItensFinanceiro(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();

    // The inner G set lists each distinct day and COD_GRUPO_FINANC pair on which an entry has a
    // DATA, PAGAMENTO or VENCIMENTO. For each pair, three correlated sums add the entries paid,
    // dated and due on that day, and ISNULL turns an empty sum into 0. Days become yyyy-mm-dd text
    // through style 120 cut to 10 characters, and the total is rounded to DECIMAL(18, 0) before it
    // reaches Java.
    sqlCompLince = "SELECT \n"
            + "\tX.DATA , CONVERT(DECIMAL(18, 0),SUM(VLR_TOTAL)) TOTAL\n"
            + "FROM (\n"
            + "\tSELECT G.DATA\t\t\n"
            + "\t\t,ISNULL(CONVERT(DECIMAL(18, 10), (\n"
            + "\t\t\t\t\tSELECT SUM(ISNULL( CONVERT(DECIMAL(18, 10) ,VLR_VALOR), 0))\n"
            + "\t\t\t\t\tFROM FIN_LANCAMENTO F\n"
            + "\t\t\t\t\tINNER JOIN FIN_TIPO_DOC D ON (f.COD_TIPO_DOC = d.COD_TIPO_DOC)\n"
            + "\t\t\t\t\tWHERE d.CHK_TRANSF <> 'T'\n"
            + "\t\t\t\t\t\tAND d.CHK_NOTA_PROD <> 'T'\n"
            + "\t\t\t\t\t\tAND CONVERT(VARCHAR(10), PAGAMENTO, 120) = G.DATA\n"
            + "\t\t\t\t\t\tAND COD_GRUPO_FINANC = G.ID_FIN_GRUPO\n"
            + "\t\t\t\t\t)), 0) + ISNULL(CONVERT(DECIMAL(18, 10), (\n"
            + "\t\t\t\t\tSELECT SUM(ISNULL(CONVERT(DECIMAL(18, 10) ,VLR_VALOR), 0))\n"
            + "\t\t\t\t\tFROM FIN_LANCAMENTO F\n"
            + "\t\t\t\t\tINNER JOIN FIN_TIPO_DOC D ON (f.COD_TIPO_DOC = d.COD_TIPO_DOC)\n"
            + "\t\t\t\t\tWHERE d.CHK_TRANSF <> 'T'\n"
            + "\t\t\t\t\t\tAND d.CHK_NOTA_PROD <> 'T'\n"
            + "\t\t\t\t\t\tAND CONVERT(VARCHAR(10), DATA, 120) = G.DATA\n"
            + "\t\t\t\t\t\tAND COD_GRUPO_FINANC = G.ID_FIN_GRUPO\n"
            + "\t\t\t\t\t)), 0) + ISNULL(CONVERT(DECIMAL(18, 10), (\n"
            + "\t\t\t\t\tSELECT SUM(ISNULL(CONVERT(DECIMAL(18, 10) ,VLR_VALOR), 0))\n"
            + "\t\t\t\t\tFROM FIN_LANCAMENTO F\n"
            + "\t\t\t\t\tINNER JOIN FIN_TIPO_DOC D ON (f.COD_TIPO_DOC = d.COD_TIPO_DOC)\n"
            + "\t\t\t\t\tWHERE d.CHK_TRANSF <> 'T'\n"
            + "\t\t\t\t\t\tAND d.CHK_NOTA_PROD <> 'T'\n"
            + "\t\t\t\t\t\tAND CONVERT(VARCHAR(10), VENCIMENTO, 120) = G.DATA\n"
            + "\t\t\t\t\t\tAND COD_GRUPO_FINANC = G.ID_FIN_GRUPO\n"
            + "\t\t\t\t\t)), 0) AS VLR_TOTAL\n"
            + "\tFROM (\n"
            + "\t\tSELECT DISTINCT CONVERT(VARCHAR(10), f.DATA, 120) AS DATA\n"
            + "\t\t\t,f.COD_GRUPO_FINANC AS ID_FIN_GRUPO\n"
            + "\t\tFROM FIN_LANCAMENTO AS f\n"
            + "\t\tWHERE F.DATA IS NOT NULL\n"
            + "\t\t\tAND F.DATA BETWEEN ? AND ?\t\t\n"
            + "\t\tUNION\n"
            + "\t\t\n"
            + "\t\tSELECT DISTINCT CONVERT(VARCHAR(10), f.PAGAMENTO, 120) AS DATA\n"
            + "\t\t\t,f.COD_GRUPO_FINANC AS ID_FIN_GRUPO\n"
            + "\t\tFROM FIN_LANCAMENTO AS f\n"
            + "\t\tWHERE F.PAGAMENTO IS NOT NULL\n"
            + "\t\t\tAND F.PAGAMENTO BETWEEN ? AND ?\t\t\n"
            + "\t\tUNION\n"
            + "\t\t\n"
            + "\t\tSELECT DISTINCT CONVERT(VARCHAR(10), f.VENCIMENTO, 120) AS DATA\n"
            + "\t\t\t,f.COD_GRUPO_FINANC AS ID_FIN_GRUPO\n"
            + "\t\tFROM FIN_LANCAMENTO AS f\n"
            + "\t\tWHERE F.VENCIMENTO IS NOT NULL\n"
            + "\t\t\tAND F.VENCIMENTO BETWEEN ?\tAND  ? OR  F.VENCIMENTO >= GETDATE() \t\t) AS G\n"
            + "\t) AS X\n"
            + "GROUP BY DATA\n"
            + "ORDER BY X.DATA\n";

    Connection conexao = this.abreConnection(baseA);
    PreparedStatement stm = conexao.prepareStatement(sqlCompLince, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    // Six placeholders, one BETWEEN pair per branch of G, all bound to the same range. In the
    // VENCIMENTO branch AND binds tighter than OR, so rows due at or after GETDATE() are kept even
    // past DATA_FINAL.
    stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    stm.setString(3, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(4, ClasseThreadLocal.DATA_FINAL.get());
    stm.setString(5, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(6, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsOricomp = stm.executeQuery();
    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    conexao.close();

    openConnection(baseB, parametrosB).getConnection().close();
    // The baseB side widens its range with DATA >= CURDATE(), mirroring the GETDATE() branch, and
    // formats DATA as yyyy-mm-dd so its keys can match the baseA text.
    sqlCompOmmini = "SELECT  date_format(DATA, '%Y-%m-%d') AS DATA , \n"
            + "CAST( (SUM(VLR_VENC_DT)+SUM(VLR_LANC_DT)+SUM(VLR_PAG_DT)) AS DECIMAL(18,0)) as TOTAL \n"
            + " FROM fin_lancamento   \n "
            + "WHERE  DATA BETWEEN ? AND ? OR `DATA` >= CURDATE()  \n "
            + "group by DATA  order by 1   ";

    Connection conexaoOmmini = this.abreConnection(baseB);
    PreparedStatement stmOmmini = conexaoOmmini.prepareStatement(sqlCompOmmini, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmOmmini.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stmOmmini.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsDestcomp = stmOmmini.executeQuery();
    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    conexaoOmmini.close();
    StringBuilder datasExclusao = new StringBuilder();
    // From here on the methods walk baseB keys. A date with differing totals is listed, and so is
    // a date that baseB has and baseA lacks, so baseB rows for days absent from baseA are deleted
    // too. Dates found only in baseA are not listed.
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }

    }

    datasExclusao.append("NULL");

    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        // The list is spliced into the IN text; with keys d1 and d2 the statement ends DATA
        // in('d1', 'd2', NULL).
        sqlDeleteOmmini = "DELETE  FROM fin_lancamento  WHERE  DATA in("+datasExclusao.toString()+")";

        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }

  }

  /**
   * Compares stock-entry item totals per DATA_ENTRADA over the whole of both tables. Neither query
   * has a date range or placeholders, so ClasseThreadLocal is not read here.
   */
  public void processaExclusaoDadosDivergentesItensEntrada(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();
    Statement stmtCompServer = openConnection(baseA, parametrosA);
    // Item totals are summed as DECIMAL(18, 3) per DATA_ENTRADA, and the date is printed as
    // yyyy-mm-dd, the same shape that DATE_FORMAT gives on the baseB side.
    sqlCompLince = "SELECT CONVERT(VARCHAR(10), EE.DATA_ENTRADA, 120) AS DATA_ENTRADA ,SUM(CONVERT(DECIMAL(18, 3),IE.VLR_TOTAL)) AS VLR_TOTAL FROM ITEMS_ENTRADA IE INNER JOIN ENTRADA_ESTOQUE EE ON EE.COD_ENTRADA = IE.COD_ENTRADA GROUP BY EE.DATA_ENTRADA ORDER BY 1 DESC";
    ResultSet rsOricomp = stmtCompServer.executeQuery(sqlCompLince);
    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    stmtCompServer.getConnection().close();
    
    Statement stmtCompCloud = openConnection(baseB, parametrosB);
    // baseB sums VLR_TOTAL without rounding, so a day matches only when both sums read into floats
    // that print identically.
    sqlCompOmmini = "SELECT DATE_FORMAT( ee.DATA_ENTRADA, '%Y-%m-%d' ) as DATA_ENTRADA ,SUM(ie.VLR_TOTAL) AS TOTAL FROM itens_entrada ie INNER JOIN entrada_estoque ee on ee.cod_entrada = ie.COD_ENTRADA   GROUP BY   ee.DATA_ENTRADA order by 1 desc";
    ResultSet rsDestcomp = stmtCompCloud.executeQuery(sqlCompOmmini);
    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    stmtCompCloud.getConnection().close();
    StringBuilder datasExclusao = new StringBuilder();
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }

    }

    datasExclusao.append("NULL");

    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        // The delete joins entrada_estoque only to pick items by entry date. DELETE ie removes
        // rows from itens_entrada alone and leaves the entrada_estoque rows in place.
        sqlDeleteOmmini = "DELETE ie FROM itens_entrada ie INNER JOIN entrada_estoque ee on ee.cod_entrada = ie.COD_ENTRADA  WHERE  ee.DATA_ENTRADA in("+datasExclusao.toString()+")";
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }

  }

  /**
   * Compares daily sales totals from VND_NOTA and VND_ITEM on baseA with venda_cliente on baseB
   * over DATA_INICIO to DATA_FINAL, and deletes the venda_cliente rows of diverging days.
   */
  public void processaExclusaoDadosDivergentesVendasCliente(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();

    // Each item counts VLR_PRECO_TOTAL plus VLR_RATEIO, with a NULL rateio counting as 0. Notes
    // and items flagged 'T' in their CHK_ columns are left out. The WITH (INDEX =
    // ix_VND_NOTA_DATA) hint makes SQL Server read VND_NOTA through that index. Both sides round
    // to DECIMAL(18, 0), so 1234.4 and 1233.6 both become 1234 and match.
    sqlCompLince = "SELECT \tCONVERT(VARCHAR(10), N.DATA_EMISSAO, 120) AS DATA\n"
            + "\t,CONVERT(DECIMAL(18, 0), SUM(I.VLR_PRECO_TOTAL + CASE \n"
            + "\t\t\t\tWHEN I.VLR_RATEIO IS NULL\n"
            + "\t\t\t\t\tTHEN 0\n"
            + "\t\t\t\tELSE I.VLR_RATEIO\n"
            + "\t\t\t\tEND)) AS VLR_TOTAL\n"
            + " FROM VND_NOTA N WITH (INDEX = ix_VND_NOTA_DATA)\n"
            + " INNER JOIN VND_ITEM I ON N.COD_VND_NOTA = I.COD_VND_NOTA\n"
            + " WHERE N.CHK_CUPOM_EXCLUIDO <> 'T'\n"
            + " AND I.CHK_EXCLUIDO <> 'T'\n"
            + " AND N.DATA_EMISSAO BETWEEN ? AND ? \n"
            + " GROUP BY CONVERT(VARCHAR(10), N.DATA_EMISSAO, 120)\n"
            + " ORDER BY 1";
    Connection conexao = this.abreConnection(baseA);
    // Prepared as scroll-insensitive and read-only, though the loop below only moves forward.
    PreparedStatement stm = conexao.prepareStatement(sqlCompLince, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsOricomp = stm.executeQuery();
    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    conexao.close();

    // GROUP BY 1 groups on the yyyy-mm-dd text, so all rows of a day fall into one group whatever
    // their time of day.
    sqlCompOmmini = "SELECT date_format(DATA, '%Y-%m-%d') AS DATA\n"
            + "\t,CAST(sum(VLR_TOTAL) AS DECIMAL(18, 0)) AS VLR_TOTAL\n"
            + "   FROM venda_cliente\n"
            + "   WHERE DATA BETWEEN ? AND ?"
            + "   GROUP BY 1\n"
            + "   ORDER BY 1";
    
    Connection conexaoOmmini = this.abreConnection(baseB);
    PreparedStatement stmOmmini = conexaoOmmini.prepareStatement(sqlCompOmmini, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmOmmini.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stmOmmini.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsDestcomp = stmOmmini.executeQuery();
    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    conexaoOmmini.close();
    
    StringBuilder datasExclusao = new StringBuilder();
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }
    }

    datasExclusao.append("NULL");
    
    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        // Removes whole days from venda_cliente, so a day with one differing sale loses all its
        // rows there.
        sqlDeleteOmmini = "DELETE  FROM venda_cliente  WHERE  DATA in("+datasExclusao.toString()+")";
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }
  }

  /**
   * Uses the same baseA sales total as processaExclusaoDadosDivergentesVendasCliente, without the
   * index hint, and checks it against venda_valor.
   */
  public void processaExclusaoDadosDivergentesVendasValor(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();
    // The query text lives in a local variable, so sqlCompLince keeps whatever an earlier call
    // set.
    String sqlCompLinceVenda = "SELECT CONVERT(VARCHAR(10), N.DATA_EMISSAO, 120) AS DATA\n"
            + "\t,convert(DECIMAL(18, 0), SUM(I.VLR_PRECO_TOTAL + CASE \n"
            + "\t\t\t\tWHEN I.VLR_RATEIO IS NULL\n"
            + "\t\t\t\t\tTHEN 0\n"
            + "\t\t\t\tELSE I.VLR_RATEIO\n"
            + "\t\t\t\tEND)) AS VLR_TOTAL\n"
            + " FROM VND_NOTA N\n"
            + " INNER JOIN VND_ITEM I ON N.COD_VND_NOTA = I.COD_VND_NOTA\n"
            + " WHERE N.CHK_CUPOM_EXCLUIDO <> 'T'\n"
            + "\tAND I.CHK_EXCLUIDO <> 'T'\n"
            + "\tAND (\n"
            + "\t\tN.DATA_EMISSAO BETWEEN ? AND ? )\n"
            + "GROUP BY CONVERT(VARCHAR(10), N.DATA_EMISSAO, 120) \n"
            + "ORDER BY 1 ASC";
    Connection conexao = this.abreConnection(baseA);
    PreparedStatement stm = conexao.prepareStatement(sqlCompLinceVenda, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsOricomp = stm.executeQuery();
    System.out.println(rsOricomp);
    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    conexao.close();
    // DATA BETWEEN ? AND ? gets the same two bounds as baseA, so both maps cover the same range of
    // days.
    sqlCompOmmini = "SELECT date_format(DATA, '%Y-%m-%d') AS DATA\n"
            + "\t,CAST(SUM(VLR_TOTAL) AS DECIMAL(18, 0)) AS VLR_TOTAL\n"
            + " FROM venda_valor\n"
            + " WHERE \t\tDATA BETWEEN ? AND ?\n"
            + " GROUP BY 1 ASC";
    
    Connection conexaoOmmini = this.abreConnection(baseB);
    PreparedStatement stmOmmini = conexaoOmmini.prepareStatement(sqlCompOmmini, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmOmmini.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stmOmmini.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsDestcomp = stmOmmini.executeQuery();
    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    conexaoOmmini.close();
    StringBuilder datasExclusao = new StringBuilder();
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }
    }
    datasExclusao.append("NULL");
    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        // Deletes the venda_valor rows whose DATA equals one of the listed day strings.
        sqlDeleteOmmini = "DELETE  FROM venda_valor  WHERE  DATA in("+datasExclusao.toString()+")";
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }
  }

  /**
   * Compares sales totals per emission timestamp rather than per day; keys on both sides carry the
   * time to the second.
   */
  public void processaExclusaoDadosDivergentesVendasFuncionario(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();
    Statement stmtCompServer = openConnection(baseA, parametrosA);
    // VARCHAR(19) keeps style 120 whole, yyyy-mm-dd hh:mi:ss, which is the text that date_format
    // '%Y-%m-%d %H:%i:%s' builds on baseB. Keys that differ in any second do not match.
    sqlCompLince = "SELECT \n"
            + "\tCONVERT(VARCHAR(19), N.DATA_EMISSAO, 120) AS DATA\n"
            + "\t\n"
            + "\t,CONVERT(DECIMAL(18, 10), SUM(I.VLR_PRECO_TOTAL + CASE \n"
            + "\t\t\t\tWHEN I.VLR_RATEIO IS NULL\n"
            + "\t\t\t\t\tTHEN 0\n"
            + "\t\t\t\tELSE I.VLR_RATEIO\n"
            + "\t\t\t\tEND)) AS VLR_TOTAL\n"
            + "FROM VND_NOTA N\n"
            + "INNER JOIN VND_ITEM I ON N.COD_VND_NOTA = I.COD_VND_NOTA\n"
            + "WHERE I.CHK_EXCLUIDO <> 'T'\n"
            + " AND N.DATA_EMISSAO BETWEEN ? AND ? \n"
            + "GROUP BY N.DATA_EMISSAO\n"
            + "\t\n"
            + "ORDER BY 1";
    // The PreparedStatement is made on the connection behind the Statement returned by
    // openConnection(baseA, parametrosA), and that connection is closed after the read.
    PreparedStatement stm = stmtCompServer.getConnection().prepareStatement(sqlCompLince);
    stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsOricomp = stm.executeQuery();
    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    stmtCompServer.getConnection().close();
    
    // The sum is not cast, so totals with decimals are compared at float precision against the
    // DECIMAL(18, 10) value from baseA.
    sqlCompOmmini = "SELECT date_format(DATA,'%Y-%m-%d %H:%i:%s') AS DATA, sum(VLR_TOTAL) AS VLR_TOTAL from venda_funcionario WHERE DATA BETWEEN ? AND ?  GROUP BY 1 ORDER BY 1";
    
    Connection conexaoOmmini = this.abreConnection(baseB);
    PreparedStatement stmOmmini = conexaoOmmini.prepareStatement(sqlCompOmmini, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmOmmini.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stmOmmini.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsDestcomp = stmOmmini.executeQuery();
    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    conexaoOmmini.close();
    StringBuilder datasExclusao = new StringBuilder();
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }

    }

    datasExclusao.append("NULL");
    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        // Each listed key is a full timestamp, so only rows with exactly that DATA are deleted.
        sqlDeleteOmmini = "DELETE  FROM venda_funcionario  WHERE  DATA in("+datasExclusao.toString()+")";
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }

  }

  /**
   * Compares per-timestamp sales totals of venda_funcionario_depto with a baseA sum built from two
   * branches: one per note employee COD_FUNC and one per item seller COD_VEND.
   */
  public void processaExclusaoDadosDivergentesVendasFuncionarioDepto(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();
    openConnection(baseA, parametrosA).getConnection().close();
    // The first branch puts the sale value in VLR_TOTAL and 0 in VLR_TOTAL_ITEM, and the second
    // does the reverse. The outer query sums only VLR_TOTAL, so rows of the COD_VEND branch add 0
    // to the compared total. UNION also drops rows that are identical across branches.
    sqlCompLince = "SELECT \tCONVERT(VARCHAR(19), D.DATA, 120) AS DATA, \n"
            + "         \tCONVERT(NUMERIC(18, 0), SUM(D.VLR_TOTAL)) AS VLR_TOTAL \n"
            + "         \t \n"
            + "         FROM ( \n"
            + "         \tSELECT  N.DATA_EMISSAO AS DATA \n"
            + "         \t\t,N.COD_FUNC AS ID_FUNCIONARIO \n"
            + "         \t\t,P.COD_DEPART AS ID_DEPARTAMENTO \n"
            + "         \t\t,CONVERT(DECIMAL(13, 2), SUM(I.VLR_PRECO_TOTAL + CASE  \n"
            + "         \t\t\t\t\tWHEN I.VLR_RATEIO IS NULL \n"
            + "         \t\t\t\t\t\tTHEN 0 \n"
            + "         \t\t\t\t\tELSE I.VLR_RATEIO \n"
            + "         \t\t\t\t\tEND)) AS VLR_TOTAL \n"
            + "         \t\t,0 AS VLR_TOTAL_ITEM \n"
            + "         \tFROM VND_NOTA N \n"
            + "         \tINNER JOIN VND_ITEM I ON N.COD_VND_NOTA = I.COD_VND_NOTA \n"
            + "         \tINNER JOIN PRODUTO P ON P.COD_PROD = I.COD_PROD \n"
            + "         \tWHERE N.CHK_CUPOM_EXCLUIDO <> 'T' \n"
            + "         \t\tAND I.CHK_EXCLUIDO <> 'T' \n"
            + "         \t\tAND N.COD_FUNC IS NOT NULL \n"
            + "         \t\tAND   N.DATA_EMISSAO BETWEEN ? AND ?  \n"
            + "         \tGROUP BY  N.DATA_EMISSAO \n"
            + "         \t\t,P.COD_DEPART \n"
            + "         \t\t,N.COD_FUNC \n"
            + "         \t \n"
            + "         \tUNION \n"
            + "         \t \n"
            + "         \tSELECT  N.DATA_EMISSAO AS DATA \n"
            + "         \t\t,I.COD_VEND AS ID_FUNCIONARIO \n"
            + "         \t\t,P.COD_DEPART AS ID_DEPARTAMENTO \n"
            + "         \t\t,0 VLR_TOTAL \n"
            + "         \t\t,CONVERT(DECIMAL(13, 2), SUM(I.VLR_PRECO_TOTAL + CASE  \n"
            + "         \t\t\t\t\tWHEN I.VLR_RATEIO IS NULL \n"
            + "         \t\t\t\t\t\tTHEN 0 \n"
            + "         \t\t\t\t\tELSE I.VLR_RATEIO \n"
            + "         \t\t\t\t\tEND)) AS VLR_TOTAL_ITEM \n"
            + "         \tFROM VND_NOTA N \n"
            + "         \tINNER JOIN VND_ITEM I ON N.COD_VND_NOTA = I.COD_VND_NOTA \n"
            + "         \tINNER JOIN PRODUTO P ON P.COD_PROD = I.COD_PROD \n"
            + "         \tWHERE N.CHK_CUPOM_EXCLUIDO <> 'T' \n"
            + "         \t\tAND I.CHK_EXCLUIDO <> 'T' \n"
            + "         \t\tAND I.COD_VEND IS NOT NULL \n"
            + "         \t\tAND N.DATA_EMISSAO BETWEEN ? AND ?  \n"
            + "         \tGROUP BY  N.DATA_EMISSAO \n"
            + "         \t\t,P.COD_DEPART \n"
            + "         \t\t,I.COD_VEND \n"
            + "         \t) AS D \n"
            + "          WHERE D.DATA IS NOT NULL \n"
            + "         \tAND D.DATA BETWEEN ? AND ? \n"
            + "          GROUP BY D.DATA \n"
            + "         \t \n"
            + "          ORDER BY 1";
    Connection conexao = this.abreConnection(baseA);
    PreparedStatement stm = conexao.prepareStatement(sqlCompLince, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    // Six placeholders: the range in each branch and again on D.DATA, all bound to the same two
    // bounds.
    stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    stm.setString(3, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(4, ClasseThreadLocal.DATA_FINAL.get());
    stm.setString(5, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(6, ClasseThreadLocal.DATA_FINAL.get());
    
    ResultSet rsOricomp = stm.executeQuery();
    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    conexao.close();

    // Rounded to DECIMAL(18, 0), like NUMERIC(18, 0) on baseA, with keys to the second on both
    // sides.
    sqlCompOmmini = "SELECT \n                                    \tdate_format(DATA,'%Y-%m-%d %H:%i:%s') AS DATA,CAST( SUM( VLR_TOTAL ) AS DECIMAL(18,0)) AS VLR_TOTAL from venda_funcionario_depto \n"
            + "                                    \tWHERE DATA BETWEEN ? AND ? \n"
            + "                                    \tGROUP BY 1  ORDER BY 1";
    
    Connection conexaoOmmini = this.abreConnection(baseB);
    PreparedStatement stmOmmini = conexaoOmmini.prepareStatement(sqlCompOmmini, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmOmmini.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stmOmmini.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsDestcomp = stmOmmini.executeQuery();
    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    conexaoOmmini.close();
    StringBuilder datasExclusao = new StringBuilder();
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }

    }

    datasExclusao.append("NULL");
    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        sqlDeleteOmmini = "DELETE  FROM venda_funcionario_depto  WHERE  DATA in("+datasExclusao.toString()+")";
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }

  }

  /**
   * Checks venda_hora against the daily sales total of baseA, using the same formula as for
   * venda_cliente without the index hint.
   */
  public void processaExclusaoDadosDivergentesVendasHora(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();
    String sqlCompLinceVenda = "SELECT \n"
            + "\tCONVERT(VARCHAR(10), N.DATA_EMISSAO, 120) AS DATA\n"
            + "\t\n"
            + "\t,CONVERT(DECIMAL(18, 0), SUM(I.VLR_PRECO_TOTAL + CASE \n"
            + "\t\t\t\tWHEN I.VLR_RATEIO IS NULL\n"
            + "\t\t\t\t\tTHEN 0\n"
            + "\t\t\t\tELSE I.VLR_RATEIO\n"
            + "\t\t\t\tEND)) AS VLR_TOTAL\n"
            + " FROM VND_NOTA N\n"
            + " INNER JOIN VND_ITEM I ON N.COD_VND_NOTA = I.COD_VND_NOTA\n"
            + " WHERE N.CHK_CUPOM_EXCLUIDO <> 'T'\n"
            + " AND I.CHK_EXCLUIDO <> 'T'\n"
            + " AND   N.DATA_EMISSAO BETWEEN ? AND ?  \n"
            + " GROUP BY CONVERT(VARCHAR(10), N.DATA_EMISSAO, 120)\n"
            + " ORDER BY 1";
    Connection conexao = this.abreConnection(baseA);
    PreparedStatement stm = conexao.prepareStatement(sqlCompLinceVenda, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    System.out.println("datafinal:" + ClasseThreadLocal.DATA_FINAL.get());
   
    stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsOricomp = stm.executeQuery();

    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    conexao.close();
    // Rows are grouped by the formatted date, so every hour within a day adds into one key.
    sqlCompOmmini = "SELECT date_format(DATA, '%Y-%m-%d') AS DATA\n"
            + "\t,CAST(SUM(VLR_TOTAL) AS DECIMAL(18, 0)) AS VLR_TOTAL\n"
            + "FROM venda_hora\n"
            + "WHERE\tDATA BETWEEN ? AND ? \n"
            + "GROUP BY 1 \n"
            + "ORDER BY 1";
    
    Connection conexaoOmmini = this.abreConnection(baseB);
    PreparedStatement stmOmmini = conexaoOmmini.prepareStatement(sqlCompOmmini, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmOmmini.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stmOmmini.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    System.out.println("MES" + ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsDestcomp = stmOmmini.executeQuery();

    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    conexaoOmmini.close();
    StringBuilder datasExclusao = new StringBuilder();
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }

    }
    datasExclusao.append("NULL");
    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        sqlDeleteOmmini = "DELETE  FROM venda_hora WHERE data in (" + datasExclusao.toString()+")";
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }
  }

  /**
   * Compares daily sales values as whole numbers. Both maps hold Integer values from getInt, and
   * totals are compared through Integer.toString. No differing totals are printed here.
   */
  public void processaExclusaoDadosDivergentesVendasProduto(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Integer> dadosLince = new Hashtable<>();
    Hashtable<String, Integer> dadosOmmini = new Hashtable<>();
    openConnection(baseA, parametrosA).getConnection().close();

    // For each day the CTE divides the summed value by the summed quantity, giving an average unit
    // price, and multiplies it by the summed QTDE_SAIDA. For example, values 30 and 20 over
    // quantities 3 and 2 give 50 / 5 * 5 = 50. The outer SELECT sums the single CTE row per day
    // again. A day whose quantity sum is 0 makes SQL Server raise a divide-by-zero error, so
    // executeQuery throws and nothing is deleted.
    String sqlCompLinceVenda = "WITH VENDAS \n"
            + "AS ("
            + "SELECT CONVERT(VARCHAR(10), N.DATA_EMISSAO, 120) AS DATA , \n"
            + "\t \n"
            + " \t\tCONVERT(DECIMAL(18,0 ), \n"
            + " \t\t\t \n"
            + " \t\t\t\t\tSUM(CASE  \n"
            + "\t\t\t\t\t\tWHEN I.CHK_EXCLUIDO <> 'T' \n"
            + "\t\t\t\t\t\t\tTHEN CONVERT(DECIMAL(18, 10), I.VLR_PRECO_TOTAL) + ISNULL(CONVERT(DECIMAL(18, 10),I.VLR_RATEIO), 0) \n"
            + "\t\t\t\t\t\tELSE 0 \n"
            + "\t\t\t\t\t\tEND) / SUM(CASE  \n"
            + "\t\t\t\t\t\tWHEN I.CHK_EXCLUIDO <> 'T' \n"
            + "\t\t\t\t\t\t\tTHEN CONVERT(DECIMAL(18, 10),I.QTDE_SAIDA) \n"
            + "\t\t\t\t\t\tELSE 0 \n"
            + "\t\t\t\t\t\tEND) \n"
            + "\t\t\t\t\t\t \n"
            + "\t\t\t\t  *  \n"
            + "\t\t\t CONVERT( DECIMAL(18,10), SUM( I.QTDE_SAIDA))) AS VLR_VENDA \n"
            + " \tFROM VND_NOTA N   \n"
            + " \tINNER JOIN VND_ITEM I ON N.COD_VND_NOTA = I.COD_VND_NOTA   \n"
            + " \tWHERE N.DATA_EMISSAO BETWEEN ? AND ?  \n"
            + " \t \n"
            + " \t\tAND N.CHK_CUPOM_EXCLUIDO <> 'T'   \n"
            + " \t\tAND I.CHK_EXCLUIDO <> 'T'   \n"
            + " \t \n"
            + " \tGROUP BY CONVERT(VARCHAR(10), N.DATA_EMISSAO, 120)  \n"
            + " \t\t) \n"
            + "SELECT DATA \n"
            + "\t,SUM(VLR_VENDA) AS VLR_VENDA \n"
            + "FROM VENDAS \n"
            + "GROUP BY DATA \n"
            + "ORDER BY DATA";
    
    Connection conexao = this.abreConnection(baseA);
    PreparedStatement stm = conexao.prepareStatement(sqlCompLinceVenda, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsOricomp = stm.executeQuery();

    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      int totalSql = rsOricomp.getInt(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    conexao.close();

    // baseB multiplies VLR_VENDA by QTDE_PRODUTO row by row before summing, then rounds to
    // DECIMAL(18, 0).
    sqlCompOmmini = "SELECT date_format(DATA, '%Y-%m-%d') AS DATA\n"
            + "\t,(CAST(SUM(VLR_VENDA * QTDE_PRODUTO) AS DECIMAL(18, 0))) AS VLR_VENDA\n"
            + " FROM venda_produto\n"
            + " WHERE DATA BETWEEN ?\tAND ? \n"
            + " GROUP BY 1\n"
            + " ORDER BY 1";
    
    Connection conexaoOmmini = this.abreConnection(baseB);
    PreparedStatement stmOmmini = conexaoOmmini.prepareStatement(sqlCompOmmini, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmOmmini.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stmOmmini.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsDestcomp = stmOmmini.executeQuery();
    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      int totalOmmini = rsDestcomp.getInt(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    conexaoOmmini.close();

    StringBuilder datasExclusao = new StringBuilder();
    // Whole numbers print exactly, so 50 against 50 passes and 50 against 51 lists the day.
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }

    }

    datasExclusao.append("NULL");
    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        sqlDeleteOmmini = "DELETE  FROM venda_produto WHERE data in (" + datasExclusao.toString()+")";
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }
  }

  /**
   * Empties venda_cliente_emaberto on baseB on every call, with no comparison and no WHERE; baseA
   * is not read. The connection is closed even if the delete fails.
   */
  public void processaExclusaoDadosDivergentesClientesEmaberto(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    try (Connection conexaoDelete = this.abreConnection(baseB)) {
      sqlDeleteOmmini = "DELETE  FROM venda_cliente_emaberto ";
      try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
        stmDelete.executeUpdate();
      }
    }

  }

 
  /**
   * Compares loss quantities, not values. baseA sums QUANTIDADE of CONSUMO rows with FLG_PERDA
   * 'S', and baseB sums QTDE_PRODUTO of perda_produto, both per timestamp to the second.
   */
  public void processaExclusaoDadosDivergentesPerdas(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();
    // Grouping on the raw DATA, printed in style 120 to 19 characters, gives one key per distinct
    // timestamp, matching date_format '%Y-%m-%d %H:%i:%s' on baseB. Quantities keep three
    // decimals: 2.500 is read as 2.5f and prints 2.5, which matches a baseB sum of 2.5.
    String sqlCompLinceVenda = "SELECT CONVERT(VARCHAR(19), DATA, 120) AS DATA\n"
            + "\t,CAST(SUM(QUANTIDADE) AS DECIMAL(18, 3)) AS QTDE_PRODUTO\n"
            + "FROM CONSUMO\n"
            + "WHERE FLG_PERDA = 'S'\n"
            + "\tAND (\n"
            + "\t\tDATA BETWEEN ?\n"
            + "\t\t\tAND ?\n"
            + "\t\t)\n"
            + "GROUP BY DATA\n"
            + "ORDER BY DATA DESC";
    Connection conexao = this.abreConnection(baseA);
    PreparedStatement stm = conexao.prepareStatement(sqlCompLinceVenda, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    System.out.println("datafinal:" + ClasseThreadLocal.DATA_FINAL.get());
   
    stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsOricomp = stm.executeQuery();

    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    conexao.close();

    // ORDER BY 1 DESC affects only the read order. Hashtable keeps no order, so the comparison is
    // the same either way.
    sqlCompOmmini = "SELECT date_format(DATA, '%Y-%m-%d %H:%i:%s') AS DATA\n"
            + "\t,SUM(QTDE_PRODUTO) AS QTDE_PRODUTO\n"
            + "FROM perda_produto\n"
            + "WHERE DATA BETWEEN ? \n"
            + "\t\tAND ? \n"
            + "GROUP BY 1\n"
            + "ORDER BY 1 DESC";
    
    Connection conexaoOmmini = this.abreConnection(baseB);
    PreparedStatement stmOmmini = conexaoOmmini.prepareStatement(sqlCompOmmini, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmOmmini.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stmOmmini.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsDestcomp = stmOmmini.executeQuery();

    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    conexaoOmmini.close();
    StringBuilder datasExclusao = new StringBuilder();
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }

    }
    datasExclusao.append("NULL");
    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        sqlDeleteOmmini = "DELETE  FROM perda_produto WHERE data in (" + datasExclusao.toString()+")";
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }
  }

  /**
   * Compares daily production cost totals of PRODUCAO on baseA with producao_produto on baseB over
   * DATA_INICIO to DATA_FINAL.
   */
  public void processaExclusaoDadosDivergentesProducao(String baseA, String baseB, Map parametrosA, Map parametrosB) throws Exception {
    Hashtable<String, Float> dadosLince = new Hashtable<>();
    Hashtable<String, Float> dadosOmmini = new Hashtable<>();
    // The total is kept at DECIMAL(18, 10), not rounded, so a day matches only when both sums read
    // into the same float. For example, 10.25 on both sides prints 10.25 and matches.
    String sqlCompLinceVenda = "SELECT \n"
            + "\tCONVERT(VARCHAR(10), DATA, 120) AS DATA\n"
            + "\t\n"
            + "\t,convert(DECIMAL(18, 10), SUM(VLR_PRECO_TOTAL)) AS VLR_PRECO_CUSTO\n"
            + "FROM PRODUCAO\n"
            + "WHERE DATA BETWEEN ? \n"
            + "\t\tAND ?  \n"
            + "GROUP BY CONVERT(VARCHAR(10), DATA, 120) ORDER BY 1 ASC \n";
    Connection conexao = this.abreConnection(baseA);
    PreparedStatement stm = conexao.prepareStatement(sqlCompLinceVenda, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    System.out.println("datafinal:" + ClasseThreadLocal.DATA_FINAL.get());
   
    stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsOricomp = stm.executeQuery();

    while (rsOricomp.next()) {
      String dataSql = rsOricomp.getString(1);
      Float totalSql = rsOricomp.getFloat(2);
      dadosLince.put(dataSql, totalSql);
    }
    rsOricomp.close();
    conexao.close();
    // The SUM column has no alias; only its position, column 2, is read.
    sqlCompOmmini = "SELECT date_format(DATA,'%Y-%m-%d') AS DATA,\n"
            + " SUM(VLR_PRECO_TOTAL) FROM producao_produto WHERE  DATA BETWEEN  ? and ? \n"
            + " group by 1 order by 1 asc";
    
    Connection conexaoOmmini = this.abreConnection(baseB);
    PreparedStatement stmOmmini = conexaoOmmini.prepareStatement(sqlCompOmmini, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmOmmini.setString(1, ClasseThreadLocal.DATA_INICIO.get());
    stmOmmini.setString(2, ClasseThreadLocal.DATA_FINAL.get());
    ResultSet rsDestcomp = stmOmmini.executeQuery();

    while (rsDestcomp.next()) {
      String dataOmmini = rsDestcomp.getString(1);
      Float totalOmmini = rsDestcomp.getFloat(2);
      dadosOmmini.put(dataOmmini, totalOmmini);
    }
    rsDestcomp.close();
    conexaoOmmini.close();
    StringBuilder datasExclusao = new StringBuilder();
    for (String key : dadosOmmini.keySet()) {
      if (dadosLince.containsKey(key)) {
        if (!dadosLince.get(key).toString().equals(dadosOmmini.get(key).toString())) {
          System.out.println(dadosLince.get(key).toString());
          System.out.println(dadosOmmini.get(key).toString());
          datasExclusao.append("'");
          datasExclusao.append(key);
          datasExclusao.append("', ");
        }
      } else {
        datasExclusao.append("'");
        datasExclusao.append(key);
        datasExclusao.append("', ");
      }

    }

    datasExclusao.append("NULL");
    if (!datasExclusao.toString().equals("NULL")) {

      try (Connection conexaoDelete = this.abreConnection(baseB)) {
        // Removes every producao_produto row whose data equals a listed day.
        sqlDeleteOmmini = "DELETE  FROM producao_produto WHERE data in (" + datasExclusao.toString()+")";
        try (PreparedStatement stmDelete = conexaoDelete.prepareStatement(sqlDeleteOmmini)) {
          stmDelete.executeUpdate();
        }
      }
    }
  }
}
