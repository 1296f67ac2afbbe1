package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import exportador.Ambiente;
import exportador.Main;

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
        assertEquals(Map.of(0, "servidor,ommini"), new Replicator().getReplication());

        ClasseThreadLocal.STRING_CONEXAO_DESTINO.set(Main.STRINGCONEXAODESTINO.replace("ommini_586", "ommini_naoexiste"));
        assertTrue(assertThrows(Exception.class, () -> new Replicator().getReplication()).getMessage().contains("servidor WEB"));

        ClasseThreadLocal.BANCO_CLIENTE.set("empresa_naoexiste");
        assertTrue(assertThrows(Exception.class, () -> new Replicator().getReplication()).getMessage().contains("servidor LOCAL"));
    }
}
