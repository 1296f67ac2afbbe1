/*
 * Checks Replicator.getReplication, which pairs the local server base with the cloud base, and
 * Divergente.processaDivergentesGenerico, which is given a query for each side and a DELETE prefix
 * ending in IN. Each test reloads the bases through Ambiente and sets the base name and
 * destination connection on the thread-local holder first.
 */
package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import exportador.Ambiente;
import exportador.Main;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ReplicatorTest {

    @BeforeEach
    void preparar() throws Exception {
        Ambiente.preparar();
        ClasseThreadLocal.BANCO_CLIENTE.set("lince");
        ClasseThreadLocal.STRING_CONEXAO_DESTINO.set(Main.STRINGCONEXAODESTINO);
    }

    @Test
    void pareiaOrigemEDestinoSoQuandoAsDuasBasesConectam() throws Exception {
        // Both bases reachable gives one pair under key 0, naming origin then destination.
        assertEquals(Map.of(0, "servidor,ommini"), new Replicator().getReplication());

        // A cloud base that does not exist makes the failure name the web server; a local base
        // that does not exist, set next, names the local server.
        ClasseThreadLocal.STRING_CONEXAO_DESTINO.set(Main.STRINGCONEXAODESTINO.replace("ommini_586", "ommini_naoexiste"));
        assertTrue(assertThrows(Exception.class, () -> new Replicator().getReplication()).getMessage().contains("servidor WEB"));

        ClasseThreadLocal.BANCO_CLIENTE.set("empresa_naoexiste");
        assertTrue(assertThrows(Exception.class, () -> new Replicator().getReplication()).getMessage().contains("servidor LOCAL"));
    }

    @Test
    void divergenteGenericoUsaAsConsultasPassadasEApagaSoAsDatasDivergentes() throws Exception {
        // The cloud row inserted here, dated two days back, is the only row expected in that table
        // after the check.
        Ambiente.executa("INSERT INTO ommini_586.venda_valor VALUES (2, CURRENT_DATE - INTERVAL 2 DAY, 200.00)");
        ClasseThreadLocal.MES.set("1");
        ClasseThreadLocal.ANO.set("2000");
        ClasseThreadLocal.DIAS.set("10");
        ClasseThreadLocal.DATA_INICIO.set(LocalDate.now().minusDays(5).toString().replace("-", ""));
        ClasseThreadLocal.DATA_FINAL.set(LocalDate.now().toString().replace("-", ""));

        new Divergente().processaDivergentesGenerico("servidor", "ommini",
                "SELECT DATE_FORMAT(DATA, '%Y-%m-%d'), SUM(VLR_TOTAL) FROM venda_valor GROUP BY 1",
                "SELECT DATE_FORMAT(DATA, '%Y-%m-%d'), SUM(VLR_TOTAL) FROM venda_valor"
                + " WHERE (MONTH(DATA) = ? AND YEAR(DATA) = ?) OR DATA > DATE_ADD(CURRENT_DATE(), INTERVAL -? DAY) GROUP BY 1",
                "DELETE FROM venda_valor WHERE DATA IN");

        assertEquals(List.of("2|" + LocalDate.now().minusDays(2) + "|200.00"), Ambiente.consulta("ommini_586", "SELECT * FROM venda_valor"));
    }
}
