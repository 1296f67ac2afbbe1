/*
 * Copies table rows from base A to base B, or both ways, comparing scrollable result sets by their
 * first column. replicator runs any per-table Divergente routine, queries B and then A, and sends
 * the result sets to getDataToExport. That method reads A in blocks from getMapLimit and returns a
 * map from A row number to "I" or "U". insert and update then jump back to those row numbers in
 * the same result set to build the SQL. The fields columnsNameA, columnsNameB and stmtDest are set
 * inside replicator, so dataEquals and getLastIdVersaoNuvem only work during a replicator run.
 */
package dao;

import engine.ClasseThreadLocal;
import engine.Divergente;

import exportador.Main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DaoReplicator extends DaoBase {

	/**
	 * Number of source rows keyed at a time, so only one block of keys is held in memory during
	 * the comparison.
	 */
	Integer LIMITE = 100_000;

	/**
	 * Comma-joined column names from the result set metadata, for example "ID,NOME,PRECO".
	 * replicator sets them, and dataEquals splits them to get column counts.
	 */
	String columnsNameB;
	String columnsNameA;
	String sqlCompLince;
	String sqlCompOmmini;
	String sqlDeleteOmmini;
	Divergente divergente = new Divergente();
	/**
	 * Opened by replicator and closed at its end. getLastIdVersaoNuvem also queries through
	 * stmtDest, so it only works between those two points.
	 */
	private Statement stmtDest;
	private Statement stmtOri;
	String baseLocal;

	/**
	 * metodo selects the mode. "rep" inserts and updates A into B. "repsoinsert" only inserts.
	 * "repcontador" works like rep and then resets produto_contador flags. Any other value runs
	 * the same comparison in both directions. When exporta is "datas", both queries are bound to
	 * the thread-local date range.
	 */
	public void replicator(String baseA, String tableA, String sqlA, String baseB, String tableB, String sqlB, String metodo, String exporta) throws Exception {
		
		ResultSet rsOri = null;
		ResultSet rsDest = null;

		Map parametrosA = getParamsConexaoA();
		Map parametrosB = getParamsConexaoB();
		
		baseLocal = baseA; 
		
		

		stmtDest = openConnection(baseB, getParamsConexaoB());
		
		// Tables whose ID_VERSAO is not recorded after a "cadastro" rep run.
		ArrayList<String> listTabelasSemIdVersao = new ArrayList<String>();
		listTabelasSemIdVersao.add("venda_cliente_emaberto");
		listTabelasSemIdVersao.add("registro_exportacao_ecf");
		listTabelasSemIdVersao.add("titulo");	
		listTabelasSemIdVersao.add("produto_contador");
		

		

		// The matching Divergente routine runs before B is queried, so the destination result set
		// read below already reflects any changes that routine makes.
		if (!ClasseThreadLocal.TIPOEXPORTACAO.get().equals("cadastros")) {
			if ("perda_produto".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesPerdas(baseA, baseB, parametrosA, parametrosB);
			}

			if ("producao_produto".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesProducao(baseA, baseB, parametrosA, parametrosB);
			}

			if ("items_entrada".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesItensEntrada(baseA, baseB, parametrosA, parametrosB);
			}

			if ("fin_lancamento".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesItensFinanceiro(baseA, baseB, parametrosA, parametrosB);
			}

			if ("fin_lancamento_analitico".equals(tableA)) {
				divergente.processaExclusaoDadosFinanceiroAnalitico(baseA, baseB, parametrosA, parametrosB);
			}

			if ("venda_valor".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesVendasValor(baseA, baseB, parametrosA, parametrosB);
			}

			if ("venda_cliente".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesVendasCliente(baseA, baseB, parametrosA, parametrosB);
			}

			if ("venda_hora".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesVendasHora(baseA, baseB, parametrosA, parametrosB);
			}

			if ("venda_produto".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesVendasProduto(baseA, baseB, parametrosA, parametrosB);
			}

			if ("venda_funcionario_depto".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesVendasFuncionarioDepto(baseA, baseB, parametrosA, parametrosB);
			}

			if ("venda_pagamento".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesVendasPagamento(baseA, baseB, parametrosA, parametrosB);
			}

			if ("entrada_produto".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesEntradaProduto(baseA, baseB, parametrosA, parametrosB);
			}

			if ("venda_estoque".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesEntradaEstoque(baseA, baseB, parametrosA, parametrosB);
			}

			if ("venda_bonificacao".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesEntradaBonificacao(baseA, baseB, parametrosA, parametrosB);
			}

			if ("inventario".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesInventario(baseA, baseB, parametrosA, parametrosB);
			}

			if ("resumo_caixa".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesResumoCaixa(baseA, baseB, parametrosA, parametrosB);
			}

		}

		arquivoLogDefault("Buscando dados em " + baseB.toUpperCase() + "\r\n"  + "sqlDestino: " + sqlB + "\r\n",
				super.getMa().getArquivoLog());
		Connection conexaoB = abreConnection(baseB);

		// In "datas" mode, sqlB is expected to have two placeholders for start and end date. For
		// venda_cliente_emaberto none are bound, and its Divergente routine runs instead. The
		// scroll-insensitive type is required because the comparison later repositions with
		// beforeFirst and absolute.
		if (exporta.toLowerCase().equals("datas")) {
			PreparedStatement stmB = conexaoB.prepareStatement(sqlB, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			if ("venda_cliente_emaberto".equals(tableA)) {
				divergente.processaExclusaoDadosDivergentesClientesEmaberto(baseA, baseB, parametrosA, parametrosB);
			} else {
				stmB.setString(1, ClasseThreadLocal.DATA_INICIO.get());
				stmB.setString(2, ClasseThreadLocal.DATA_FINAL.get());
			}

			rsDest = stmB.executeQuery();
			ResultSetMetaData DestMetaData = rsDest.getMetaData();
			columnsNameB = getColumnsName(DestMetaData);

		} else {
			rsDest = conexaoB.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sqlB);
			ResultSetMetaData rmDest = rsDest.getMetaData();
			columnsNameB = getColumnsName(rmDest);
		}

		arquivoLogDefault("Finalizado busca de dados Destino.", super.getMa().getArquivoLog());

		stmtOri = openConnection(baseA, getParamsConexaoA());

		arquivoLogDefault("Buscando dados em " + baseA.toUpperCase() + "\r\n" + "sqlORIGEM: " + sqlA + "\r\n",
				super.getMa().getArquivoLog());
		Connection conexao = abreConnection(baseA);

		if (exporta.toLowerCase().equals("datas")) {
			PreparedStatement stm = conexao.prepareStatement(sqlA, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			// When tableA is fin_lancamento or tableB is venda_funcionario_depto, sqlA must carry
			// six placeholders: the same start and end dates three times. For
			// venda_cliente_emaberto nothing is bound. Every other table binds one pair.
			if ("fin_lancamento".equals(tableA) || "venda_funcionario_depto".equals(tableB)) {
				stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
				stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());

				stm.setString(3, ClasseThreadLocal.DATA_INICIO.get());
				stm.setString(4, ClasseThreadLocal.DATA_FINAL.get());

				stm.setString(5, ClasseThreadLocal.DATA_INICIO.get());
				stm.setString(6, ClasseThreadLocal.DATA_FINAL.get());
			} else {
				if (!"venda_cliente_emaberto".equals(tableB)) {
					stm.setString(1, ClasseThreadLocal.DATA_INICIO.get());
					stm.setString(2, ClasseThreadLocal.DATA_FINAL.get());
				}

			}

			rsOri = stm.executeQuery();
			ResultSetMetaData commMetaData = rsOri.getMetaData();
			columnsNameA = getColumnsName(commMetaData);

		} else if (ClasseThreadLocal.COMPARA_ID_VERSAO.get()) {

			// In version mode, sqlA takes the cloud ID_VERSAO as a numeric parameter: twice for
			// produto and once for any other table.
			PreparedStatement stm = conexao.prepareStatement(sqlA, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			if ("produto".equals(tableA)) {
				stm.setDouble(1, ClasseThreadLocal.ID_VERSAO_NUVEM.get());
				stm.setDouble(2, ClasseThreadLocal.ID_VERSAO_NUVEM.get());
			} else {
				stm.setDouble(1, ClasseThreadLocal.ID_VERSAO_NUVEM.get());
			}

			rsOri = stm.executeQuery();
			ResultSetMetaData commMetaData = rsOri.getMetaData();
			columnsNameA = getColumnsName(commMetaData);

		} else {
			rsOri = stmtOri.executeQuery(sqlA);
			ResultSetMetaData rmOri = rsOri.getMetaData();
			columnsNameA = getColumnsName(rmOri);
		}

		arquivoLogDefault("Finalizado busca de dados.", super.getMa().getArquivoLog());

		Hashtable<Integer, String> data = new Hashtable<Integer, String>();

		if (metodo.toLowerCase().equals("rep")) {
			data = getDataToExport(rsOri, rsDest, metodo);
			insert(data, rsOri, stmtDest, tableB, columnsNameB);
			update(data, rsOri, stmtDest, tableB, columnsNameB);
			
			// Compares with the exact string "cadastro", unlike the "cadastros" check above.
			// Stores the destination's highest ID_VERSAO and publishes it to the thread-local
			// copy. This has to happen before stmtDest is closed, because getLastIdVersaoNuvem
			// queries through it.
			if (exporta.equals("cadastro")) {
				if (!listTabelasSemIdVersao.contains(tableA)) {
					Main.mapVersaoCadastro.put(tableA, getLastIdVersaoNuvem(tableA));
					ClasseThreadLocal.putCadastro(Main.mapVersaoCadastro);
				}
			}
			
			

			

		} else if (metodo.toLowerCase().equals("repsoinsert")) {
			data = getDataToExport(rsOri, rsDest, metodo);
			insert(data, rsOri, stmtDest, tableB, columnsNameB);
		} else if (metodo.toLowerCase().equals("repcontador")) {
			// Compares with the "rep" rule, so rows that match fully are dropped and rows that
			// differ become updates.
			data = getDataToExport(rsOri, rsDest, "rep");
			insert(data, rsOri, stmtDest, tableB, columnsNameB);
			update(data, rsOri, stmtDest, tableB, columnsNameB);
			atualizaProdutoContador(stmtDest, stmtOri);
		} else {

			// Two-way pass. First A rows are pushed into B, then the roles swap: B's result set,
			// A's statement, tableA and columnsNameA. A key found only in B therefore becomes an
			// insert into A.
			data = getDataToExport(rsOri, rsDest, metodo);
			insert(data, rsOri, stmtDest, tableB, columnsNameB);
			update(data, rsOri, stmtDest, tableB, columnsNameB);

			data = getDataToExport(rsDest, rsOri, metodo);
			insert(data, rsDest, stmtOri, tableA, columnsNameA);
			update(data, rsDest, stmtOri, tableA, columnsNameA);

		}

		data = null;
		rsDest = null;
		rsOri = null;

		// Both statements are closed and the fields cleared, so any later call to
		// getLastIdVersaoNuvem on this instance finds stmtDest null.
		stmtDest.close();
		stmtOri.close();

		stmtDest = null;
		stmtOri = null;

		
	
		arquivoLogDefault("Fechado conexões.", super.getMa().getArquivoLog());
	}

	
	
	/**
	 * Reads every COD_PROD from PRODUTO_CONTADOR through the origin statement, or the single text
	 * 'NULL' if that table does not exist. It then sets CHK_CONTADOR_ALT='F' on the destination
	 * rows with those IDs. The trailing "0" keeps the IN list from being empty: codes 5 and 9 give
	 * "IN (5,9,0 )". The destination statement passed in is closed here.
	 */
	public void atualizaProdutoContador(Statement commOmmini,Statement connLince)throws SQLException {
		String sql = "if  object_id('PRODUTO_CONTADOR')is not null"
		+"(SELECT COD_PROD  FROM PRODUTO_CONTADOR  )" 
	+"else (SELECT 'NULL' AS COD_PROD  )  "; 
		StringBuilder dadosAtualizar = new StringBuilder();
		ResultSet rsOrilince = connLince.executeQuery(sql);
		while (rsOrilince.next()) {
			dadosAtualizar.append(rsOrilince.getString(1)+",") ;
		}
		String sqlOmmini = "UPDATE produto_contador SET CHK_CONTADOR_ALT='F' WHERE ID_PRODUTO in ("+dadosAtualizar.toString()+"0 )";
		commOmmini.executeUpdate(sqlOmmini);
		commOmmini.close();
	
	}
	

	/**
	 * Opens its own statement on the "servidor" base with A's connection parameters, then closes
	 * that connection after reading. getDouble returns 0 when MAX gives SQL NULL, as it does on an
	 * empty table.
	 */
	public Double getLastIdVersaoLocal(String tabela) throws SQLException, Exception {

		Statement stmt = openConnection("servidor", getParamsConexaoA());
		ResultSet rs = null;
		String sql = "select MAX(ID_VERSAO) AS ID_VERSAO FROM " + tabela;

		rs = stmt.executeQuery(sql);
		rs.next();

		Double versao = rs.getDouble(1);
		System.out.println(versao);
		stmt.getConnection().close();

		return versao;
	}	
	
	
	/**
	 * Uses the shared stmtDest and does not close it. IFNULL turns the NULL from an empty table
	 * into 0.
	 */
	public Double getLastIdVersaoNuvem(String tabela) throws SQLException {
		ResultSet rs = null;
		String sql = "select IFNULL(max(ID_VERSAO), 0) AS ID_VERSAO FROM " + tabela;

		rs = stmtDest.executeQuery(sql);
		rs.next();

		Double versao = rs.getDouble(1);
		System.out.println(versao);

		return versao;
	}

	// Maps the first-column key to its row number, for the rows of the given block of LIMITE rows.
	public Hashtable getMapLimit(ResultSet rs, Integer bloco) throws SQLException {
		Hashtable<String, Integer> dataTemp = new Hashtable();

		// Block 1 gives ini 0 and fim 100000. Block 2 gives ini 100000 and fim 200000, so
		// absolute(100000) followed by next() starts reading at row 100001. A block past the last
		// row returns an empty map, and that ends the loop in getDataToExport.
		Integer ini = (bloco * LIMITE) - LIMITE;
		Integer fim = bloco * LIMITE;
		boolean isApto = true;

		if (!rs.isClosed()) {
			rs.beforeFirst();

			if (ini > 0) {
				rs.absolute(ini);
			}

			// Reading stops after the row whose number equals fim, so each block holds at most
			// LIMITE rows.
			while (rs.next() && isApto) {

				String key = rs.getString(1);

				if (key.isEmpty()) {
					key = "";
				}

				// Rows with the same first-column value overwrite each other, so only the last row
				// number for a key is kept. The first column must be non-null, because isEmpty is
				// called on it above and Hashtable refuses null keys.
				dataTemp.put(rs.getString(1), rs.getRow());

				if (rs.getRow() == fim) {
					isApto = false;
				}
			}

		}

		return dataTemp;
	}

	/**
	 * Appends each name followed by a comma, then cuts the final comma: ID, NOME gives "ID,NOME".
	 */
	private String getColumnsName(ResultSetMetaData rm) throws SQLException {
		String names = "";
		for (int k = 1; k <= rm.getColumnCount(); k++) {
			names += (rm.getColumnName(k)) + ",";
		}
		return names.substring(0, names.length() - 1);
	}

	/**
	 * Handles only rows marked "I". It moves rs to each stored row number and builds one multi-row
	 * INSERT ... VALUES statement. Rows come out in Hashtable key order, not row order.
	 */
	private void insert(Hashtable<Integer, String> data, ResultSet rs, Statement conn, String table, String columnsName)
			throws SQLException {
		StringBuffer insert = new StringBuffer();
		Integer countInsertAux = 0;
		Integer countInsert = 0;

		String[] coletionColumnsName = columnsName.split(",");

		arquivoLogDefault("Montando insert(s).", super.getMa().getArquivoLog());
		for (Integer key : data.keySet()) {
			if (data.get(key).toString().equals("I")) {

				rs.absolute(key);

				String linha = "";

				// The first row of each group writes the INSERT header. Every later row in the
				// group is preceded by a comma.
				if (countInsertAux == 0) {
					insert.append("insert into " + table + " (" + columnsName + ") values ");
				}

				if (countInsertAux > 0) {
					insert.append(",");
				}

				// The number of values comes from the target's column list, but values are read by
				// position from rs. The source and destination queries must therefore list the
				// same columns in the same order.
				for (int k = 1; k <= coletionColumnsName.length; k++) {
					String value = getMs().pSql(getMs().removeCaracterEspecial(rs.getString(k))).replaceAll("\n", " ");
					if (value != null && (value.equals("") || value.equals("' '"))) {
						// A null value concatenates as the text null, so empty or "' '" values are
						// written as SQL NULL.
						value = null;
					}
					linha += value + ",";
				}

				insert.append("(").append(linha.substring(0, linha.length() - 1)).append(")");

				countInsertAux++;
				countInsert++;

				// After 1000 rows the whole statement goes out as a single batch entry, and the
				// counter resets so the next row starts a new header.
				if (countInsertAux > 999) {

					conn.addBatch(insert.toString());
					insert.setLength(0);
					int[] insertsCounts = conn.executeBatch();
					System.out.println(insertsCounts.toString());
					conn.clearBatch();

					countInsertAux = 0;
					insert.setLength(0);

				}

			}
		}

		// Sends whatever rows are left over from the last partial group.
		if (countInsertAux > 0) {
			conn.addBatch(insert.toString());
			int[] insertsCounts = conn.executeBatch();
			System.out.println(insertsCounts);
			conn.clearBatch();

			countInsertAux = 0;
			insert.setLength(0);

		}

		if (countInsert > 0) {
			setUpdated(true);
		}
	}

	/**
	 * For each row marked "U", the first column becomes the WHERE condition and the rest form the
	 * SET list. With columns ID, NOME, PRECO this gives "Update t set NOME = v2,PRECO = v3 where
	 * ID = v1". Statements are executed in batches of 100. At least two columns are needed, or the
	 * substring call fails.
	 */
	private void update(Hashtable<Integer, String> data, ResultSet rs, Statement conn, String table, String columnsName)
			throws SQLException {

		StringBuilder updCmd = new StringBuilder();
		Integer countUpdateAux = 0;
		Integer countUpdate = 0;
		String linha, condicao;

		String[] coletionColumnsName = columnsName.split(",");

		arquivoLogDefault("Montando update(s).", super.getMa().getArquivoLog());
		for (Integer key : data.keySet()) {

			if (data.get(key).toString().equals("U")) {

				rs.absolute(key);

				updCmd = new StringBuilder();
				linha = "";
				condicao = "";

				for (int k = 1; k <= coletionColumnsName.length; k++) {
					String name = coletionColumnsName[k - 1];

					String value = null;
					if (rs.getString(k) != null) {
						value = getMs().pSql(getMs().removeCaracterEspecial(rs.getString(k))).replaceAll("\n", " ");
						if (value.equals("") || value.equals("' '")) {
							value = null;
						}
					}

					if (k == 1) {
						condicao = (name + " = " + value);
					}
					if (k > 1) {
						String column = (name + " = " + value);
						linha += column + ",";
					}

				}

				conn.addBatch("Update " + table + " set " + linha.substring(0, linha.length() - 1) + " where "
						+ condicao);

				countUpdate++;
				countUpdateAux++;

				if (countUpdateAux > 99) {
					arquivoLogDefault("Atualizando " + table.toUpperCase() + " condicional " + condicao,
							super.getMa().getArquivoLog());

					conn.executeBatch();
					conn.clearBatch();

					countUpdateAux = 0;

				}

			}
		}

		if (countUpdateAux > 0) {

			conn.executeBatch();
			conn.clearBatch();

			countUpdateAux = 0;

		}

		if (countUpdate > 0) {
			setUpdated(true);
		}
	}

	/**
	 * Same as update, but the first two columns form an AND condition and only columns three
	 * onward are set. Each statement is executed on its own, without batching, so at least three
	 * columns are required.
	 */
	private void updateChaveComposta(Hashtable<Integer, String> data, ResultSet rs, Statement conn, String table,
			String columnsName) throws SQLException {

		Integer countUpdate = 0;

		String[] coletionColumnsName = columnsName.split(",");

		arquivoLogDefault("Montando update(s).", super.getMa().getArquivoLog());

		for (Integer key : data.keySet()) {

			if (data.get(key).toString().equals("U")) {

				rs.absolute(key);

				String updCmd = "";
				String linha = "";
				String condicao = "";

				for (int k = 1; k <= coletionColumnsName.length; k++) {
					String name = coletionColumnsName[k - 1];

					String value = null;
					if (rs.getString(k) != null) {
						value = getMs().pSql(getMs().removeCaracterEspecial(rs.getString(k))).replaceAll("\n", " ");
						if (value.equals("") || value.equals("' '")) {
							value = null;
						}
					}

					if (k == 1) {
						condicao += (name + " = " + value);
					}
					if (k == 2) {
						condicao += (" AND " + name + " = " + value);
					}

					if (k > 2) {
						String column = (name + " = " + value);
						linha += column + ",";
					}

				}

				updCmd = "Update " + table + " set " + linha.substring(0, linha.length() - 1) + " where " + condicao;

				conn.executeUpdate(updCmd);
				countUpdate++;

			}
		}

		if (countUpdate > 0) {
			setUpdated(true);
		}
	}

	/**
	 * Marks every row of the current A block as "I", then scans all of B. Keys found in both sides
	 * are resolved by mode: "sync" compares the dates in column 2, "rep" compares whole rows, and
	 * "repsoinsert" drops the row. With any other mode string, matched rows keep "I". B is scanned
	 * once per block: 250,000 A rows means three scans, and block 4 comes back empty. The result
	 * is keyed by A row number, so the caller must pass that same rsA to insert and update.
	 */
	private Hashtable<Integer, String> getDataToExport(ResultSet rsA, ResultSet rsB, String metod)
			throws SQLException {

		Integer countA = 1;

		String key;
		Date dataOri;
		Date dataDest;

		Hashtable<String, Integer> dataTempA = new Hashtable();
		Hashtable<Integer, String> ret = new Hashtable<Integer, String>();

		arquivoLogDefault("Iniciado comparação de dados.", super.getMa().getArquivoLog());
		dataTempA = getMapLimit(rsA, countA);

		while (!dataTempA.isEmpty()) {
			arquivoLogDefault("Verificando bloco " + countA + ".", super.getMa().getArquivoLog());

			for (String k : dataTempA.keySet()) {
				ret.put(dataTempA.get(k), "I");

			}

			rsB.beforeFirst();

			while (rsB.next()) {

				key = rsB.getString(1);

				if (dataTempA.containsKey(key)) {

					if (metod.toLowerCase().equals("sync")) {
						rsA.absolute(dataTempA.get(key));

						// A null date counts as the current time. A null source date therefore
						// beats any past destination date and yields "U".
						dataOri = rsA.getDate(2);
						if (dataOri == null) {
							dataOri = new Date();
						}

						dataDest = rsB.getDate(2);
						if (dataDest == null) {
							dataDest = new Date();
						}

						if (dataOri.after(dataDest)) {
							ret.put(dataTempA.get(key), "U");
						} else {
							ret.remove(dataTempA.get(key));
						}
					}

					if (metod.toLowerCase().equals("rep")) {
						if (!dataEquals(rsA, rsB, dataTempA.get(key), rsB.getRow())) {
							ret.put(dataTempA.get(key), "U");
						} else {
							ret.remove(dataTempA.get(key));
						}
					}
					if (metod.toLowerCase().equals("repsoinsert")) {
						ret.remove(dataTempA.get(key));
					}

				}
			}

			countA++;

			dataTempA = getMapLimit(rsA, countA);
		}

		dataTempA = null;

		arquivoLogDefault("Finalizado comparação de dados.", super.getMa().getArquivoLog());
		return ret;

	}

	/**
	 * Depends on columnsNameA and columnsNameB set by replicator. HashMap equality compares each
	 * zero-based column index and its value, so rows with different column counts are never equal.
	 * Rows that differ are printed to stdout.
	 */
	public boolean dataEquals(ResultSet rsA, ResultSet rsB, Integer rowA, Integer rowB) throws SQLException {
		HashMap<Integer, String> linhaA = new HashMap<Integer, String>();
		HashMap<Integer, String> linhaB = new HashMap<Integer, String>();

		linhaA.putAll(getRowToMap(rsA, rowA, columnsNameA.split(",").length));
		linhaB.putAll(getRowToMap(rsB, rowB, columnsNameB.split(",").length));

		boolean ret = linhaA.equals(linhaB);

		if (!ret) {
			System.out.println("REGISTRO DIFERENTE:");
			System.out.println(linhaA.toString());
			System.out.println(linhaB.toString());

		}

		return ret;

	}

	/**
	 * Normalizes a row to column index → string so that rows from both bases can be compared.
	 * DECIMAL, FLOAT and DOUBLE go through getDouble, so "10.50" and "10.5" both become "10.5".
	 * INT and BIGINT go through getInt, which returns 0 for SQL NULL, so NULL and 0 compare equal.
	 * The first column always takes the string route, whatever its type.
	 */
	public HashMap<Integer, String> getRowToMap(ResultSet rs, Integer row, Integer columnsNumber) throws SQLException {
		HashMap<Integer, String> linha = new HashMap<Integer, String>();
		String teste = "";

		rs.beforeFirst();
		rs.absolute(row);

		ResultSetMetaData rsmd = rs.getMetaData();

		for (int i = 1; i <= columnsNumber; i++) {

			String value = "";

			if (i == 1) {
				teste = getMs().pSql(getMs().removeCaracterEspecial(rs.getString(i)));
				value = teste;
			} else {

				String tipocampo = rsmd.getColumnTypeName(i);

				if (tipocampo.toUpperCase().equals("DECIMAL") || tipocampo.toUpperCase().equals("FLOAT")
						|| tipocampo.toUpperCase().equals("DOUBLE")) {
					value = String.valueOf(rs.getDouble(i));
				} else if (tipocampo.toUpperCase().equals("INT") || tipocampo.toUpperCase().equals("BIGINT")) {
					value = String.valueOf(rs.getInt(i));
				} else {
					value = getMs().pSql(getMs().removeCaracterEspecial(rs.getString(i)));
				}
			}

			// Empty text, "' '" and "''" all become null, so each of these forms matches the
			// others.
			if (value.equals("") || value.equals("' '") || value.equals("''")) {
				value = null;
			}

			linha.put(i - 1, value);

		}

		return linha;

	}

	
	

}
