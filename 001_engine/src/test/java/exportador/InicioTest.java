/*
 * Exercises the start of Main: reading MAC addresses and the server name, updating the monitor
 * service over SFTP, checking its state, and a full Main run in a child process until the token is
 * refused. estadoMonitor sets or removes the monitor service state file in
 * Ambiente.ESTADO_WINDOWS, and the commands issued land in chamadas.txt, which esperaChamada
 * polls.
 */
package exportador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import control.LerMac;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.BootStrap;
import util.Util;

/**
 * O início do Main: MACs, servidor, atualização do monitor e verificação do serviço monitor;
 * o Main inteiro, empresa por empresa, até a recusa do token.
 */
public class InicioTest {

    @BeforeEach
    void preparar() throws Exception {
        Ambiente.preparar();
    }

    static void estadoMonitor(String estado) throws Exception {
        Path arquivo = Ambiente.ESTADO_WINDOWS.resolve("servico-MonitorExportacao");
        if (estado == null) {
            Files.deleteIfExists(arquivo);
        } else {
            Files.writeString(arquivo, estado + "\n");
        }
    }

    static String esperaChamada(String chamada) throws Exception {
        // Polls up to 50 times at 100 ms, about five seconds, and returns the log either way so
        // the caller's assertion message shows what was called.
        for (int i = 0; i < 50 && !Ambiente.chamadasWindows().contains(chamada); i++) {
            Thread.sleep(100);
        }
        return Ambiente.chamadasWindows();
    }

    @Test
    void mainPassaPorCadaEmpresaEParaNoTokenRecusado() throws Exception {
        estadoMonitor("4");
        // Ambiente.preparar already called getStringConexaoDestino, so the record is deleted to
        // count only the child process's single call.
        Files.delete(Paths.get("registro-gestao.txt"));
        Path pasta = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "main");
        // bancos lists a base that does not exist before the real one, so the run meets a missing
        // base first.
        Files.writeString(pasta.resolve("MyProp.properties"),
                Files.readString(Paths.get("MyProp.properties")).replaceAll("(?m)^bancos=.*$", "bancos=naoexiste,lince"));
        Files.writeString(Paths.get(pasta + "\\monitor.txt"), "1.300");

        // Main runs in its own JVM with the test classpath and the temporary folder as working
        // folder, so it reads that folder's MyProp.properties and monitor.txt; its output goes to
        // saida.txt.
        Process main = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "exportador.Main")
                .directory(pasta.toFile()).redirectErrorStream(true).redirectOutput(pasta.resolve("saida.txt").toFile()).start();

        assertTrue(main.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, main.exitValue());
        Path logErros;
        try (var arquivos = Files.list(pasta)) {
            logErros = arquivos.filter(arquivo -> arquivo.getFileName().toString().contains("log_erros-")).findFirst().get();
        }
        String erros = Files.readString(logErros);
        // The error log must end with the activation key error line followed by a line ending in
        // the token refusal.
        assertTrue(erros.matches("(?s).*Erro ao ler chave de ativação[^\n]*\n[^\n]* - Token não confere\\.\\s*"), erros);
        String registro = Ambiente.registro();
        assertEquals(1, registro.split("SOAP getStringConexaoDestino\\[586\\]", -1).length - 1, registro);
        assertTrue(registro.contains("SOAP getFtp[586"), registro);
        assertTrue(registro.contains("SOAP getToken[586] = NEGADO"), registro);
        assertTrue(registro.contains("SFTP recebido /var/www/sftp.example/logsErros/586.txt"), registro);
        assertFalse(registro.contains("setRegistraGerenciaExportacao"), registro);
    }

    @Test
    void leOsMacsDaMaquinaEOServidorDoMyProp() throws Exception {
        List<String> macs = LerMac.retornaMac();

        assertFalse(macs.isEmpty());
        // Each MAC must be six uppercase hex pairs joined by hyphens.
        assertTrue(macs.stream().allMatch(mac -> mac.matches("([0-9A-F]{2}-){5}[0-9A-F]{2}")), macs.toString());
        assertEquals("localhost", new BootStrap().lerServer());
    }

    @Test
    void atualizaOMonitorPeloFtpEReinstalaOServico() throws Exception {
        estadoMonitor("4");
        ServiceAtualizacao sa = new ServiceAtualizacao();

        sa.atualiza("1.300");

        // Waits for the final net start, then checks that stop, uninstall and reinstall were
        // issued along the way.
        String chamadas = esperaChamada("net start MonitorExportacao");
        assertTrue(chamadas.contains("cmd /C net stop MonitorExportacao"), chamadas);
        assertTrue(chamadas.contains("bin\\DesinstalarMonitorExportador.bat"), chamadas);
        assertTrue(chamadas.contains("bin\\iniciarMonitorExportador.bat"), chamadas);
        assertTrue(Files.exists(Paths.get(Util.getDiretorioApp() + "bin\\monitorExportacao.jar")));
        // The version file now reads 1.300 followed by a space, the value passed to atualiza.
        assertEquals("1.300 ", sa.LerArquivoVersaoMonitor());
    }

    @Test
    void semAtualizacaoNoFtpNaoReinstalaOServicoERetomaOQueParou() throws Exception {
        // Removing the jar from the SFTP folder makes the download fail with the message
        // Ftp.baixaArquivo logs; then no uninstall runs, the service is started again and the
        // version file keeps 1.200.
        Files.delete(Paths.get("sftp/monitorExportacao.jar"));
        estadoMonitor("4");
        Files.writeString(Paths.get(System.getProperty("user.dir") + "\\monitor.txt"), "1.200");
        ServiceAtualizacao sa = new ServiceAtualizacao();

        sa.atualiza("1.300");

        assertFalse(Ambiente.chamadasWindows().contains("DesinstalarMonitorExportador.bat"));
        assertTrue(Files.readString(Main.maErro.getArquivoLogErro().toPath()).contains("Falha ao baixar monitorExportacao.jar"));
        assertTrue(esperaChamada("cmd /C net start MonitorExportacao").contains("cmd /C net start MonitorExportacao"));
        assertEquals("1.200 ", sa.LerArquivoVersaoMonitor());
    }

    @Test
    void verificaOServicoMonitorComoOScInforma() throws Exception {
        // State 4 gets no start command; state 1 gets net start and reports rodando; a missing
        // state file gets cmd /C net start and an installation error in the log.
        estadoMonitor("4");
        MonitoraMonitor.verificaMonitor();
        Thread.sleep(500);
        assertFalse(Ambiente.chamadasWindows().contains("net start"));

        estadoMonitor("1");
        MonitoraMonitor.verificaMonitor();
        assertTrue(esperaChamada("net start MonitorExportacao").contains("net start MonitorExportacao"));
        assertEquals("rodando", MonitoraMonitor.statusServico());

        estadoMonitor(null);
        MonitoraMonitor.verificaMonitor();
        assertTrue(esperaChamada("cmd /C net start MonitorExportacao").contains("cmd /C net start MonitorExportacao"));
        assertTrue(Files.readString(Main.maErro.getArquivoLogErro().toPath()).contains("erro instalação serviço Monitor"));
    }
}
