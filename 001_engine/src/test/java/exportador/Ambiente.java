/*
 * Rebuilds the test environment on each preparar call: copies MyProp.properties into the working
 * folder, reloads both SQL seed scripts, replaces the stub management server, clears its record
 * and the Windows call log, then fills Main's static connection, server and FTP fields as startup
 * does. The other methods let tests read and change the bases and inspect the calls the code made.
 */
package exportador;

import control.ComunicaWebServices;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import stubs.ServidorGestao;

import util.BootStrap;
import util.ManipularArquivo;

/**
 * Prepara cada teste como o Main e o ExecutaProcesso preparam o ciclo, antes da verificação do token:
 * MyProp.properties na pasta de trabalho, bancos recarregados, servidor de gestão (substituto) novo.
 */
public class Ambiente {

    /**
     * The parent of basedir must hold both 001_engine and stubs, as the resolves below require.
     */
    public static final Path RAIZ = Paths.get(System.getProperty("basedir")).getParent();
    /**
     * An unset WINDOWS_ESTADO variable hands null to Paths.get, which throws and stops the class
     * from loading.
     */
    public static final Path ESTADO_WINDOWS = Paths.get(System.getenv("WINDOWS_ESTADO"));
    private static ServidorGestao servidor;

    public static void preparar() throws Exception {
        // The copy comes first because carregaSql and BootStrap.lerPropriedade read
        // MyProp.properties from the working folder.
        Files.copy(RAIZ.resolve("001_engine/MyProp.properties"), Paths.get("MyProp.properties"), StandardCopyOption.REPLACE_EXISTING);
        carregaSql(RAIZ.resolve("stubs/dados/lince.sql"));
        carregaSql(RAIZ.resolve("stubs/dados/ommini.sql"));
        // The previous stub is stopped before a new one takes the same ports, 80 and 22, and the
        // record file is deleted so registro shows only this test's calls.
        if (servidor != null) {
            servidor.parar();
        }
        Files.deleteIfExists(Paths.get("registro-gestao.txt"));
        servidor = new ServidorGestao(RAIZ.resolve("stubs/dados"), Paths.get("sftp").toAbsolutePath(), Paths.get("registro-gestao.txt"), 80, 22);
        Files.createDirectories(ESTADO_WINDOWS);
        Files.deleteIfExists(ESTADO_WINDOWS.resolve("chamadas.txt"));
        Main.maErro = new ManipularArquivo();
        Main.maErro.setArquivoLog("log_erros-");
        Main.HOST_SERVER = new BootStrap().lerServer();
        new BootStrap().atribuiInformacoesCliente("586");
        // getFtp answers a comma-separated list; fields 1 and 2 become the FTP user and password,
        // while the FTP host is the management server itself.
        String[] ftp = ComunicaWebServices.getFtp("586", "YOUR_FTP_SERVICE_KEY").split(",");
        Main.HOST_FTP = Main.HOST_SERVER;
        Main.USER_FTP = ftp[1];
        Main.PASS_FTP = ftp[2];
        Main.MD5_COMPARA_FILE_ERRO = "0";
    }

    private static void carregaSql(Path arquivo) throws Exception {
        try (Connection conexao = DriverManager.getConnection(BootStrap.lerPropriedade("servidor"));
                Statement stm = conexao.createStatement()) {
            // Whole-line -- comments are blanked, then the script splits on a semicolon followed
            // by optional whitespace and a newline; blank pieces are skipped, and a semicolon
            // mid-line does not end a statement.
            for (String comando : Files.readString(arquivo).replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
                if (!comando.isBlank()) {
                    stm.execute(comando);
                }
            }
        }
    }

    /**
     * @return as linhas da consulta no banco, cada uma com as colunas separadas por "|".
     */
    public static List<String> consulta(String banco, String sql) throws Exception {
        List<String> linhas = new ArrayList<String>();
        try (Connection conexao = DriverManager.getConnection(BootStrap.lerPropriedade("servidor"))) {
            // The server URL is shared, so the catalog picks the base; a row holding 1, a date and
            // 10.00 comes back as 1|date|10.00.
            conexao.setCatalog(banco);
            ResultSet rs = conexao.createStatement().executeQuery(sql);
            while (rs.next()) {
                StringBuilder linha = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    linha.append("|").append(rs.getString(i));
                }
                linhas.add(linha.toString());
            }
        }
        return linhas;
    }

    public static void executa(String sql) throws Exception {
        try (Connection conexao = DriverManager.getConnection(BootStrap.lerPropriedade("servidor"))) {
            conexao.createStatement().executeUpdate(sql);
        }
    }

    public static String registro() throws Exception {
        return Files.exists(Paths.get("registro-gestao.txt")) ? Files.readString(Paths.get("registro-gestao.txt")) : "";
    }

    public static String chamadasWindows() throws Exception {
        Path chamadas = ESTADO_WINDOWS.resolve("chamadas.txt");
        return Files.exists(chamadas) ? Files.readString(chamadas) : "";
    }
}
