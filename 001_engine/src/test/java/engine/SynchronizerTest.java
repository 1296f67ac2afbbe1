/*
 * Starts each synchronizer thread the way ExecutaProcesso would after the token check and joins
 * it, then compares the cloud base with the origin base and reads the stub management server's
 * record of web service and SFTP calls. Static fields on Main and SynchronizerMonth, such as the
 * version map, cycle time and cached export info, outlive a single thread, so several tests seed
 * them before running.
 */
package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import exportador.Ambiente;
import exportador.Main;

import java.awt.SystemTray;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Os sincronizadores como o ExecutaProcesso os inicia depois da verificação do token.
 */
public class SynchronizerTest {

    static final String NUVEM = "ommini_586";

    @BeforeEach
    void preparar() throws Exception {
        Ambiente.preparar();
        // The check fails up front when no system tray exists, since, as its message says, the
        // synchronizer does not replicate without one.
        assertTrue(SystemTray.isSupported(), "sem bandeja do sistema (Xvfb com trayer) o Synchronizer não replica");
    }

    static String dia(int menosDias) {
        return LocalDate.now().minusDays(menosDias).toString();
    }

    /**
     * start followed by join runs the synchronizer to completion before any assertion reads the
     * bases.
     */
    static void roda(Thread sincronizador) throws Exception {
        sincronizador.start();
        sincronizador.join();
    }

    @Test
    void cadastroCompletoEnviaNovosEAlteradosEGuardaUltimaVersaoDaNuvem() throws Exception {
        roda(new SynchronizerCadastroCompleto("cadastro-completo-", "586", Main.STRINGCONEXAODESTINO, "lince"));

        assertEquals(Ambiente.consulta("lince", "SELECT * FROM produto ORDER BY 1"),
                Ambiente.consulta(NUVEM, "SELECT * FROM produto ORDER BY 1"));
        assertEquals(6.0, Main.mapVersaoCadastro.get("produto"));
    }

    @Test
    void cadastroPorVersaoLeSoAsLinhasAlemDaUltimaVersaoDaNuvem() throws Exception {
        // Seeding version 3.0 means only origin rows past it are read: ids 2 and 3, with versions
        // 5 and 6, are the ones above that mark.
        Main.mapVersaoCadastro.put("produto", 3.0);

        roda(new SynchronizerCadastroVersao("cadastro-versao-", "586", Main.STRINGCONEXAODESTINO, "lince"));

        assertEquals(List.of("1|ARROZ 5KG|21.90|1", "2|FEIJAO 1KG|8.50|5", "3|CAFE 500G|15.00|6", "4|ACUCAR 1KG|3.99|2"),
                Ambiente.consulta(NUVEM, "SELECT * FROM produto ORDER BY 1"));
    }

    @Test
    void cicloDiarioReenviaOsTresUltimosDiasApagandoOsDivergentes() throws Exception {
        roda(new Synchronizer("586", Main.STRINGCONEXAODESTINO, "lince"));

        List<String> vendas = Ambiente.consulta(NUVEM, "SELECT * FROM venda_valor ORDER BY 1");
        assertTrue(vendas.containsAll(List.of("1|" + dia(5) + "|999.00", "2|" + dia(2) + "|200.00", "3|" + dia(1) + "|300.00",
                "4|" + dia(0) + "|50.00")), vendas.toString());
        assertEquals(List.of("1|" + dia(1) + "|10.00", "2|" + dia(1) + "|22.00", "3|" + dia(1) + "|30.00", "4|" + dia(1) + "|40.00"),
                Ambiente.consulta(NUVEM, "SELECT * FROM titulo ORDER BY 1"));
        assertEquals(Ambiente.consulta(NUVEM, "SELECT * FROM titulo ORDER BY 1"), Ambiente.consulta("lince", "SELECT * FROM titulo ORDER BY 1"));
    }

    @Test
    void logDoLinceEnviaAsCategoriasDasDatasERemoveOsRegistros() throws Exception {
        roda(new Synchronizer("586", Main.STRINGCONEXAODESTINO, "lince"));

        assertTrue(Ambiente.consulta(NUVEM, "SELECT * FROM venda_valor ORDER BY 1").contains("5|2026-10-15|70.00"));
        assertEquals(List.of(), Ambiente.consulta("lince", "SELECT * FROM LOG_OMMINI"));
    }

    @Test
    void mesesPedidosPeloWebServiceSaoEnviadosERegistrados() throws Exception {
        roda(new Synchronizer("586", Main.STRINGCONEXAODESTINO, "lince"));

        assertTrue(Ambiente.consulta(NUVEM, "SELECT * FROM venda_valor ORDER BY 1").contains("6|2026-11-03|80.00"));
        // The record shows the month returned by getInfoExportacao and then registered back
        // through registraExportacaoMesAno with T.
        assertTrue(Ambiente.registro().contains("SOAP registraExportacaoMesAno[586, 2026, 11] = T"), Ambiente.registro());
        assertTrue(Ambiente.registro().contains("SOAP getInfoExportacao[586] = {\"exportacao\":[{\"mes\":\"11\",\"ano\":\"2026\"}]}"));
    }

    @Test
    void semDatasNoLogAindaEnviaOsMesesEFinalizaOCiclo() throws Exception {
        // Emptying the log table beforehand checks that the month export and the closing setSent
        // still happen with no dates to send.
        Ambiente.executa("DELETE FROM lince.LOG_OMMINI");

        roda(new Synchronizer("586", Main.STRINGCONEXAODESTINO, "lince"));

        assertTrue(Ambiente.consulta(NUVEM, "SELECT * FROM venda_valor ORDER BY 1").contains("6|2026-11-03|80.00"));
        assertTrue(Ambiente.registro().contains("SOAP setSent[586, 1.600] = T"));
    }

    @Test
    void semMesesPendentesFinalizaOCicloUmaVezSo() throws Exception {
        roda(new Synchronizer("586", Main.STRINGCONEXAODESTINO, "lince"));

        roda(new Synchronizer("586", Main.STRINGCONEXAODESTINO, "lince"));

        String registro = Ambiente.registro();
        assertTrue(registro.contains("SOAP getInfoExportacao[586] = F"), registro);
        // Splitting with limit -1 keeps a trailing empty piece, so pieces minus one is the exact
        // count even when the record ends with the match; two means one setSent per run, while the
        // second run got F from getInfoExportacao.
        assertEquals(2, registro.split("SOAP setSent\\[586, 1.600\\]", -1).length - 1, registro);
    }

    @Test
    void falhaDoWebServiceNaoRepeteOsMesesDaConsultaAnterior() throws Exception {
        // The cached answer holds a month and port 1 on localhost serves as an unreachable server,
        // so an empty result shows a failed query does not fall back to the cached months.
        SynchronizerMonth.INFOEXPORTACAO = "{\"exportacao\":[{\"mes\":\"11\",\"ano\":\"2026\"}]}";
        Main.HOST_SERVER = "localhost:1";
        // The method runs directly on the test thread, so the client code is set on the
        // thread-local holder here.
        ClasseThreadLocal.CODIGO_CLIENTE.set("586");

        assertTrue(new Synchronizer("586", Main.STRINGCONEXAODESTINO, "lince").getMesAnoExportacao().isEmpty());
    }

    @Test
    void fimDoCicloAvisaOEnvioLeOsCiclosESobeOLogDeErrosSoQuandoMuda() throws Exception {
        Main.TEMPO_CICLO_DIARIO = "7";
        roda(new Synchronizer("586", Main.STRINGCONEXAODESTINO, "lince"));
        assertTrue(Ambiente.registro().contains("SOAP setSent[586, 1.600] = T"));
        // TEMPO_CICLO_DIARIO moves from the seeded 7 to 1, so the cycle time is read back during
        // the run.
        assertEquals("1", Main.TEMPO_CICLO_DIARIO);

        Main.maErro.ArquivoLog("", "erro qualquer");
        Synchronizer sincronizador = new Synchronizer("586", Main.STRINGCONEXAODESTINO, "lince");
        ClasseThreadLocal.CODIGO_CLIENTE.set("586");
        // Two direct calls after a new error line: counting the run as well, only two log uploads
        // appear in the record, so an unchanged error log is not sent again.
        sincronizador.finalizaCiclo();
        sincronizador.finalizaCiclo();
        String registro = Ambiente.registro();
        int envios = registro.split("SFTP recebido /var/www/sftp.example/logsErros/586.txt", -1).length - 1;
        assertEquals(2, envios, registro);
    }
}
