/*
 * Checks helper rules used when building SQL and by the synchronizers: key lookup in connection
 * strings, character cleanup, date ranges, exception messages, and the error log's behavior when
 * it cannot be written.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import engine.ClasseThreadLocal;

import exportador.Main;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Regras que os montadores de SQL e os sincronizadores usam.
 */
public class RegrasTest {

    ManipularString ms = new ManipularString();

    @Test
    void getValueOfTiraOValorDaChaveAteOToken() throws Exception {
        assertEquals("lince", ms.getValueOf(new ManipularArquivo().LeChave("servidor"), "base", ";"));
        // The key matches regardless of case, and a null source yields an empty string.
        assertEquals("ommini", ms.getValueOf("x;BASE=ommini;y", "base", ";"));
        assertEquals("", ms.getValueOf(null, "base", ";"));
    }

    @Test
    void removeCaracterEspecialTrocaOsQueQuebramOSqlPorEspaco() {
        // Each single quote, double quote, semicolon, backslash, backtick and carriage return
        // becomes one space, so D'Agua turns into D Agua; null becomes a single space, which pSql
        // wraps as ' '.
        assertEquals("D Agua  x   a b c / ", ms.removeCaracterEspecial("D'Agua \"x\"; a\\b`c\r/;"));
        assertEquals(" ", ms.removeCaracterEspecial(null));
        assertEquals("' '", ms.pSql(ms.removeCaracterEspecial(null)));
    }

    @Test
    void rangeDatasVaiDoDiaAtualParaTrasAteADataFinal() throws Exception {
        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMdd");

        // Calendar months start at zero, so month 10 here is the eleventh month; its 30 days come
        // back newest first and are also stored as the thread-local date list.
        List<Date> datas = Util.rangeDatas(new GregorianCalendar(2026, 10, 1), new GregorianCalendar(2026, 10, 30));

        assertEquals(30, datas.size());
        assertEquals("20261130", formato.format(datas.get(0)));
        assertEquals("20261101", formato.format(datas.get(29)));
        assertEquals(datas, ClasseThreadLocal.getListDatas());
        assertEquals(1, Util.rangeDatas(new GregorianCalendar(2026, 11, 10), new GregorianCalendar(2026, 11, 10)).size());
    }

    @Test
    void mensagemAmigavelPelaClasseDaExcecao() {
        assertEquals("Não encontrado arquivo.\nDetalhes: sql.conf", new Mensagem().getCause(new FileNotFoundException("sql.conf")));
        assertEquals("Problema no envio.\nDetalhes: x", new Mensagem().getCause(new Exception("x")));
    }

    @Test
    void falhaAoGravarOProprioLogDeErrosNaoVoltaParaEle() throws Exception {
        Main.maErro = new ManipularArquivo();
        Main.maErro.setArquivoLog("falha-");
        // A directory is created where the log file would go, so writing it fails; ArquivoLog must
        // absorb that without throwing, and finally removes the directory.
        Path log = Paths.get(Main.maErro.getArquivoLogErro().getPath().replace("log_erros-", "falha-"));
        Files.createDirectories(log);
        try {
            assertDoesNotThrow(() -> Main.maErro.ArquivoLog("", "texto"));
        } finally {
            Files.delete(log);
        }
    }
}
