/*
 * Runs DaoReplicator.replicator on the titulo table between the origin base and the client's cloud
 * base with each comparison method, then reads both bases back with Ambiente.consulta. preparar
 * reloads the bases and fills the thread-local settings the replicator reads, so every test starts
 * from the same rows.
 */
package dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import engine.ClasseThreadLocal;

import exportador.Ambiente;
import exportador.Main;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A comparação do DaoReplicator para cada método do sql.conf, sobre a tabela titulo dos últimos três dias.
 */
public class DaoReplicatorTest {

    @BeforeEach
    void preparar() throws Exception {
        Ambiente.preparar();
        ClasseThreadLocal.CODIGO_CLIENTE.set("586");
        ClasseThreadLocal.BANCO_CLIENTE.set("lince");
        ClasseThreadLocal.STRING_CONEXAO_DESTINO.set(Main.STRINGCONEXAODESTINO);
        ClasseThreadLocal.TIPOEXPORTACAO.set("diario");
        // Start and end dates are kept as yyyyMMdd text; two days back through today spans three
        // calendar days, the window the class comment names.
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("yyyyMMdd");
        ClasseThreadLocal.DATA_INICIO.set(LocalDate.now().minusDays(2).format(formato));
        ClasseThreadLocal.DATA_FINAL.set(LocalDate.now().format(formato));
    }

    /**
     * The titulo SQL comes from the origin and destination maps of SqlCommandDao, so these tests
     * exercise the configured queries, and the method is passed with the datas mode.
     */
    static void replica(String metodo) throws Exception {
        SqlCommandDao sqls = new SqlCommandDao();
        new DaoReplicator().replicator("servidor", "titulo", sqls.getSqlToMap("lince", "origem").get("titulo").get("sql").toString(),
                "ommini", "titulo", sqls.getSqlToMap("ommini", "destino").get("titulo").get("sql").toString(), metodo, "datas");
    }

    static String dia(int menosDias) {
        return LocalDate.now().minusDays(menosDias).toString();
    }

    @Test
    void repInsereNovasEAtualizaAlteradasNoDestino() throws Exception {
        replica("rep");

        // With rep the origin row wins even when older: id 2 ends at two days back with 20.00,
        // while repsoinsert below shows the cloud's own id 2 at yesterday with 22.00.
        assertEquals(List.of("1|" + dia(1) + "|10.00", "2|" + dia(2) + "|20.00", "3|" + dia(1) + "|30.00", "4|" + dia(1) + "|40.00"),
                Ambiente.consulta("ommini_586", "SELECT * FROM titulo ORDER BY 1"));
        // The origin still holds three rows, so rep writes only to the destination.
        assertEquals(3, Ambiente.consulta("lince", "SELECT * FROM titulo").size());
    }

    @Test
    void repsoinsertSoInsereAsNovas() throws Exception {
        replica("repsoinsert");

        assertEquals(List.of("1|" + dia(1) + "|10.00", "2|" + dia(1) + "|22.00", "3|" + dia(2) + "|33.00", "4|" + dia(1) + "|40.00"),
                Ambiente.consulta("ommini_586", "SELECT * FROM titulo ORDER BY 1"));
    }

    @Test
    void syncLevaOsDoisLadosEADataMaisNovaVence() throws Exception {
        replica("sync");

        // With sync each side takes the newer date: the cloud's id 2 from yesterday beats the
        // origin's from two days back, and the origin's id 3 at 30.00 from yesterday beats the
        // cloud's 33.00 from two days back; both bases end equal.
        List<String> esperado = List.of("1|" + dia(1) + "|10.00", "2|" + dia(1) + "|22.00", "3|" + dia(1) + "|30.00", "4|" + dia(1) + "|40.00");
        assertEquals(esperado, Ambiente.consulta("ommini_586", "SELECT * FROM titulo ORDER BY 1"));
        assertEquals(esperado, Ambiente.consulta("lince", "SELECT * FROM titulo ORDER BY 1"));
    }

    @Test
    void syncSemDatasTambemLevaODestinoParaAOrigem() throws Exception {
        // With version comparison off and the same undated query on both sides, cadastro mode must
        // reach the same end state as the dated sync.
        ClasseThreadLocal.COMPARA_ID_VERSAO.set(false);
        String sql = "SELECT ID_TITULO, DATA_ALTERACAO, VALOR FROM titulo ORDER BY ID_TITULO";

        new DaoReplicator().replicator("servidor", "titulo", sql, "ommini", "titulo", sql, "sync", "cadastro");

        List<String> esperado = List.of("1|" + dia(1) + "|10.00", "2|" + dia(1) + "|22.00", "3|" + dia(1) + "|30.00", "4|" + dia(1) + "|40.00");
        assertEquals(esperado, Ambiente.consulta("ommini_586", "SELECT * FROM titulo ORDER BY 1"));
        assertEquals(esperado, Ambiente.consulta("lince", "SELECT * FROM titulo ORDER BY 1"));
    }
}
