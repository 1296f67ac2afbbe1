package util;

import control.ComunicaWebServices;

import engine.ExecutaProcesso;

import exportador.Main;
import exportador.MonitoraMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BootStrap {

    /**
     * le uma chave do arquivo MyProp.properties da pasta de trabalho.
     *
     * @param chave
     * @return valor da chave.
     * @throws IOException
     */
    public static String lerPropriedade(String chave) throws IOException {
        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(new File("MyProp.properties"))) {
            props.load(fis);
        }
        return props.getProperty(chave);
    }

    public String lerServer() throws IOException {
        return lerPropriedade("server");
    }

    /**
     * busca no webservice a conexão com o banco da nuvem do cliente.
     *
     * @param codigo, código do cliente.
     * @throws Exception
     */
    public void atribuiInformacoesCliente(String codigo) throws Exception {
        Main.STRINGCONEXAODESTINO = ComunicaWebServices.getStringConexaoDestino(codigo);
    }

    /**
     * ciclo do exportador: verifica o serviço monitor e exporta cada empresa (banco) do servidor, uma após a outra.
     * O cadastro completo roda no primeiro ciclo e a cada 20 ciclos.
     *
     * @throws Exception
     */
    public void verificaMultiempresa() throws Exception {
        int ciclo = 0;
        while (true) {
            MonitoraMonitor.verificaMonitor();
            for (String banco : lerPropriedade("bancos").split(",")) {
                Thread processo = new Thread(new ExecutaProcesso(banco.trim(), ciclo));
                processo.start();
                processo.join();
            }
            ciclo = (ciclo == 20) ? 1 : ciclo + 1;
            Thread.sleep(Integer.valueOf(Main.TEMPO_CICLO_DIARIO) * 60000L);
        }
    }
}
