/*
 * Drives the monitor's Service thread against an exporter log in a temporary folder and checks its
 * reactions: restarting the exporter through batch files recorded in chamadas.txt, counting
 * errors, and alerting the stub management server. One stub server serves all tests; each test
 * gets a new daemon Service pointed at its own folder.
 */
package solrolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.ServidorGestao;

/**
 * O serviço do monitor lendo o log do exportador; a janela que o inicia.
 */
public class ServiceTest {

    static final Path RAIZ = Paths.get(System.getProperty("basedir")).getParent();
    static final Path CHAMADAS = Paths.get(System.getenv("WINDOWS_ESTADO"), "chamadas.txt");
    static final Path REGISTRO = Paths.get("registro-gestao.txt").toAbsolutePath();
    static ServidorGestao servidor;
    Service service;
    Path pasta;

    @BeforeAll
    static void servidor() throws Exception {
        Files.deleteIfExists(REGISTRO);
        servidor = new ServidorGestao(RAIZ.resolve("stubs/dados"), Paths.get("sftp").toAbsolutePath(), REGISTRO, 80, 22);
        // With http.proxyHost set and no proxy port, Java's HTTP client sends requests through
        // localhost port 80, where the stub listens.
        System.setProperty("http.proxyHost", "localhost");
    }

    @AfterAll
    static void parar() throws Exception {
        servidor.parar();
    }

    @BeforeEach
    void preparar() throws Exception {
        Files.createDirectories(CHAMADAS.getParent());
        Files.deleteIfExists(CHAMADAS);
        pasta = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "exportador");
        service = new Service();
        service.diretorio = pasta.toString();
        // Daemon threads do not keep the JVM alive, and no test stops the service.
        service.setDaemon(true);
    }

    @AfterEach
    void sossegar() throws Exception {
        // Leaves a log with no error in the current folder, which the window test moves to the
        // working folder, for the services still running.
        service.diretorio = pasta.toString();
        gravaLog("exportacao concluida");
    }

    /**
     * o log de hoje do exportador, como o Service o procura na pasta.
     */
    Path logDeHoje() {
        // The file name is the current date as dd-MM-yyyy inside a log folder under pasta.
        return Paths.get(pasta + "\\log\\" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".txt");
    }

    void gravaLog(String ultimaLinha) throws Exception {
        Files.writeString(logDeHoje(), "inicio\nenviando\n" + ultimaLinha + "\n");
    }

    static String espera(Path arquivo, String texto) throws Exception {
        // Polls up to 200 times at 100 ms, about twenty seconds, and returns whatever the file
        // holds so the assertion message shows it.
        for (int i = 0; i < 200 && !(Files.exists(arquivo) && Files.readString(arquivo).contains(texto)); i++) {
            Thread.sleep(100);
        }
        return Files.exists(arquivo) ? Files.readString(arquivo) : "";
    }

    @Test
    void erroDeEnvioNoLogReiniciaOExportador() throws Exception {
        gravaLog("10/12/2026 10:00:00 - Erro ao enviar: Falha na conexão");
        service.start();

        String chamadas = espera(CHAMADAS, "iniciarExportador.bat");
        assertTrue(chamadas.contains("cmd /C C:\\Lince\\ommini\\bin\\pararExportador.bat"), chamadas);
        assertTrue(chamadas.contains("cmd /C C:\\Lince\\ommini\\bin\\iniciarExportador.bat"), chamadas);
        // An error line in the log leads to pararExportador.bat then iniciarExportador.bat, and
        // the count rises.
        assertTrue(service.contaErros >= 1);
    }

    @Test
    void janelaIniciaOServicoQueSemLogDeHojeReiniciaOExportador() throws Exception {
        pasta = Paths.get("").toAbsolutePath(); // o serviço da janela lê o log em user.dir; sossegar() deixa um sem erro
        // With no log for today, the window's service restarts the exporter as well.
        Files.deleteIfExists(logDeHoje());
        SolroLor.main(new String[0]);

        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(janela -> janela instanceof form && janela.isShowing()));
        assertTrue(espera(CHAMADAS, "iniciarExportador.bat").contains("pararExportador.bat"));
    }

    @Test
    void logSemErroNaoFazNada() throws Exception {
        gravaLog("10/12/2026 10:00:00 - Finalizado processo de envio.");
        service.start();

        // Seven seconds with no calls file and a zero count show a log that needs no action.
        Thread.sleep(7000);
        assertEquals(0, service.contaErros);
        assertTrue(!Files.exists(CHAMADAS));
    }

    @Test
    void sextoErroAvisaOServidorDeGestao() throws Exception {
        gravaLog("10/12/2026 10:00:00 - Falha no envio de VENDA_VALOR");
        // Seeding five errors makes this the sixth; the alert carries client 586 and the log lines
        // joined with no separator: inicio, enviando and the error line.
        service.contaErros = 5;
        service.start();

        String registro = espera(REGISTRO, "ALERTA");
        assertTrue(registro.contains("ALERTA cliente=586 erro=inicioenviando10/12/2026 10:00:00 - Falha no envio de VENDA_VALOR"), registro);
    }
}
