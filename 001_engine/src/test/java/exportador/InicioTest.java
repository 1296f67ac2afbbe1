package exportador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import control.LerMac;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.BootStrap;
import util.Util;

/**
 * O início do Main: MACs, servidor, atualização do monitor e verificação do serviço monitor.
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
        for (int i = 0; i < 50 && !Ambiente.chamadasWindows().contains(chamada); i++) {
            Thread.sleep(100);
        }
        return Ambiente.chamadasWindows();
    }

    @Test
    void leOsMacsDaMaquinaEOServidorDoMyProp() throws Exception {
        List<String> macs = LerMac.retornaMac();

        assertFalse(macs.isEmpty());
        assertTrue(macs.stream().allMatch(mac -> mac.matches("([0-9A-F]{2}-){5}[0-9A-F]{2}")), macs.toString());
        assertEquals("localhost", new BootStrap().lerServer());
    }

    @Test
    void atualizaOMonitorPeloFtpEReinstalaOServico() throws Exception {
        estadoMonitor("4");
        ServiceAtualizacao sa = new ServiceAtualizacao();

        sa.atualiza("1.300");

        String chamadas = esperaChamada("net start MonitorExportacao");
        assertTrue(chamadas.contains("cmd /C net stop MonitorExportacao"), chamadas);
        assertTrue(chamadas.contains("bin\\DesinstalarMonitorExportador.bat"), chamadas);
        assertTrue(chamadas.contains("bin\\iniciarMonitorExportador.bat"), chamadas);
        assertTrue(Files.exists(Paths.get(Util.getDiretorioApp() + "bin\\monitorExportacao.jar")));
        assertEquals("1.300 ", sa.LerArquivoVersaoMonitor());
    }

    @Test
    void semAtualizacaoNoFtpNaoReinstalaOServico() throws Exception {
        Files.delete(Paths.get("sftp/monitorExportacao.jar"));

        new ServiceAtualizacao().atualiza("1.300");

        assertFalse(Ambiente.chamadasWindows().contains("DesinstalarMonitorExportador.bat"));
        assertTrue(Files.readString(Main.maErro.getArquivoLogErro().toPath()).contains("Falha ao baixar monitorExportacao.jar"));
    }

    @Test
    void verificaOServicoMonitorComoOScInforma() throws Exception {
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
