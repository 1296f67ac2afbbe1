/*
 * STAND-IN (substituto) do servidor de gestão do fornecedor (HOST_SERVER), que estas máquinas não têm.
 * Um só programa: HTTP na porta 80 com os webservices SOAP que control.ComunicaWebServices chama, os sql.conf
 * de /gestao/aplicativos/exportador/v1543/ e a página de alerta do monitor; SFTP na porta 22 (Apache MINA SSHD)
 * sobre uma pasta própria com /var/www/sftp.example/logsErros/ e a atualização monitorExportacao.jar.
 * Respostas vêm do arquivo de dados (servidor.properties) e do estado em memória; getToken sempre recusa.
 * Cada chamada e cada arquivo enviado ou baixado é registrado numa linha do arquivo de registro.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.AbstractSftpEventListenerAdapter;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServidorGestao {

    private final Path dados;
    private final Path registro;
    private final Properties propriedades = new Properties();
    private final Set<String> mesesRegistrados = new HashSet<String>();
    private final Map<String, String> statusServicos = new HashMap<String, String>();
    private HttpServer http;
    private SshServer sftp;

    /**
     * @param dados pasta com servidor.properties e os sql.conf
     * @param raizSftp pasta que o SFTP serve
     * @param registro arquivo onde cada chamada é registrada
     */
    public ServidorGestao(Path dados, Path raizSftp, Path registro, int portaHttp, int portaSftp) throws IOException {
        this.dados = dados;
        this.registro = registro;
        try (FileInputStream fis = new FileInputStream(dados.resolve("servidor.properties").toFile())) {
            propriedades.load(fis);
        }
        Files.createDirectories(raizSftp.resolve("var/www/sftp.example/logsErros"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(raizSftp.resolve("monitorExportacao.jar")))) {
            // atualização do monitor: jar vazio, só para ser baixado
        }
        http = HttpServer.create(new InetSocketAddress(portaHttp), 0);
        http.createContext("/", this::atende);
        http.start();

        String[] ftp = propriedades.getProperty("ftp").split(",");
        sftp = SshServer.setUpDefaultServer();
        sftp.setPort(portaSftp);
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(raizSftp.resolveSibling("chave-sftp.ser")));
        sftp.setPasswordAuthenticator((usuario, senha, sessao) -> usuario.equals(ftp[1]) && senha.equals(ftp[2]));
        SftpSubsystemFactory fabrica = new SftpSubsystemFactory();
        fabrica.addSftpEventListener(new AbstractSftpEventListenerAdapter() {
            @Override
            public void closed(ServerSession sessao, String remoteHandle, Handle handle, Throwable erro) {
                if (handle instanceof FileHandle) {
                    boolean gravou = ((FileHandle) handle).getOpenOptions().contains(StandardOpenOption.WRITE);
                    registra("SFTP " + (gravou ? "recebido " : "baixado ") + handle.getFile());
                }
            }
        });
        sftp.setSubsystemFactories(List.of(fabrica));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(raizSftp));
        sftp.start();
    }

    public void parar() throws IOException {
        http.stop(0);
        sftp.stop(true);
    }

    public synchronized void registra(String linha) {
        try {
            Files.writeString(registro, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + linha + "\n",
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            System.out.println("Erro ao registrar: " + ex.getMessage());
        }
    }

    private void atende(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        Path arquivo = dados.resolve(caminho.substring(caminho.lastIndexOf('/') + 1));
        byte[] corpo = troca.getRequestBody().readAllBytes();
        int codigo = 200;
        String resposta;
        try {
            if (caminho.equals("/gestao/webservices/exportador.php")) {
                resposta = soap(corpo);
            } else if (caminho.equals("/gestao/agendamentos/monitora_exportacao_cliente.php")) {
                Map<String, String> campos = new HashMap<String, String>();
                for (String par : new String(corpo, StandardCharsets.UTF_8).split("&")) {
                    String[] chaveValor = par.split("=", 2);
                    campos.put(URLDecoder.decode(chaveValor[0], "UTF-8"), chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], "UTF-8") : "");
                }
                registra("ALERTA cliente=" + campos.get("cliente") + " erro=" + campos.get("erro"));
                resposta = "OK";
            } else if (caminho.startsWith("/gestao/aplicativos/exportador/v1543/")
                    && Files.isRegularFile(arquivo)) {
                resposta = Files.readString(arquivo);
                registra("HTTP GET " + caminho + " 200");
            } else {
                codigo = 404;
                resposta = "Não encontrado";
                registra("HTTP " + troca.getRequestMethod() + " " + caminho + " 404");
            }
        } catch (Exception ex) {
            codigo = 500;
            resposta = envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + xml(String.valueOf(ex.getMessage()))
                    + "</faultstring></soapenv:Fault>");
            registra("ERRO " + caminho + " " + ex);
        }
        byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", caminho.endsWith(".php") && codigo != 404 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        troca.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }

    /**
     * atende a operação SOAP do corpo: o primeiro elemento do Body é a operação, seus filhos os argumentos em ordem.
     */
    private String soap(byte[] corpo) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        Element body = (Element) fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(corpo))
                .getElementsByTagNameNS("*", "Body").item(0);
        Element operacao = primeiroElemento(body.getFirstChild());
        List<String> args = new ArrayList<String>();
        for (Element arg = primeiroElemento(operacao.getFirstChild()); arg != null; arg = primeiroElemento(arg.getNextSibling())) {
            args.add(arg.getTextContent());
        }
        String nome = operacao.getLocalName();
        String retorno = responde(nome, args);
        registra("SOAP " + nome + args + " = " + retorno);
        return envelope("<ns1:" + nome + "Response xmlns:ns1=\"urn:exportador\"><return xsi:type=\"xsd:string\">" + xml(retorno)
                + "</return></ns1:" + nome + "Response>");
    }

    private synchronized String responde(String operacao, List<String> args) {
        switch (operacao) {
            case "getUltimaVersaoMonitorExportador":
                return propriedades.getProperty("versaoMonitor");
            case "getFtp":
                return propriedades.getProperty("ftp");
            case "getToken":
                return "NEGADO";
            case "getStringConexaoDestino":
                return propriedades.getProperty("conexao." + args.get(0), "");
            case "setStatusServicoExportador":
                statusServicos.put(args.get(1), args.get(2));
                return "T";
            case "retornaSeTodosServicosON":
                return statusServicos.containsValue("S") ? "F" : "T";
            case "retornaCiclosExportador":
                return propriedades.getProperty("ciclos");
            case "getInfoSuspensaoExportador":
                return propriedades.getProperty("suspensao");
            case "getInfoExportacao":
                StringBuilder meses = new StringBuilder();
                for (String mesAno : propriedades.getProperty("meses", "").split(",")) {
                    String[] partes = mesAno.split("/");
                    if (!mesAno.isEmpty() && !mesesRegistrados.contains(args.get(0) + ":" + mesAno(partes[0], partes[1]))) {
                        meses.append(meses.length() > 0 ? "," : "").append("{\"mes\":\"").append(partes[0])
                                .append("\",\"ano\":\"").append(partes[1]).append("\"}");
                    }
                }
                return meses.length() == 0 ? "F" : "{\"exportacao\":[" + meses + "]}";
            case "registraExportacaoMesAno":
                mesesRegistrados.add(args.get(0) + ":" + mesAno(args.get(2), args.get(1)));
                return "T";
            case "setRegistraGerenciaExportacao":
            case "setSent":
                return "T";
            default:
                throw new IllegalArgumentException("Operação desconhecida: " + operacao);
        }
    }

    private static Element primeiroElemento(Node no) {
        while (no != null && no.getNodeType() != Node.ELEMENT_NODE) {
            no = no.getNextSibling();
        }
        return (Element) no;
    }

    private static String envelope(String conteudo) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
                + conteudo + "</soapenv:Body></soapenv:Envelope>";
    }

    /**
     * "mes/ano" comparados como números: o exportador manda "07", os dados dizem "7".
     */
    private static String mesAno(String mes, String ano) {
        return Integer.valueOf(mes.trim()) + "/" + Integer.valueOf(ano.trim());
    }

    private static String xml(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * uso: ServidorGestao [pasta de dados] [raiz do sftp] [arquivo de registro]
     */
    public static void main(String[] args) throws Exception {
        Path dados = Paths.get(args.length > 0 ? args[0] : "stubs/dados");
        Path raiz = Paths.get(args.length > 1 ? args[1] : "/tmp/gestao/sftp");
        Path registro = Paths.get(args.length > 2 ? args[2] : "/tmp/gestao/registro.txt");
        new ServidorGestao(dados, raiz, registro, 80, 22);
        System.out.println("Servidor de gestão (substituto) no ar: http na porta 80, sftp na 22. Registro: " + registro);
        Thread.currentThread().join();
    }
}
