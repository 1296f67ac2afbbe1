/*
 * Turns exceptions and raw error text into friendlier Portuguese messages. getCause picks a text
 * by the exception's exact runtime class and appends the original message. getLocal replaces any
 * text that mentions the Axis fault class with a short label.
 */
package util;

import java.util.HashMap;
import java.util.Map;

public class Mensagem {

    /**
     * Transforma mensagens de erros específicos em mensagens mais amigáveis.
     *
     * @param ex, variável de classe java.lang.Exception.
     * @return String contendo mensagem personalizada.
     */
    public String getCause(Exception ex) {

        String message = "Problema no envio.";
        Map<String, String> messages = new HashMap<>();
        // Keys are Class.toString() values, the word class plus the fully qualified name, so only
        // exact classes match: a subclass of SQLException gets the default text.
        String key = ex.getClass().toString();

        messages.put("class java.net.UnknownHostException", "Falha na Conexão com a Internet.");
        messages.put("class javax.net.ssl.SSLHandshakeException", "Bloqueio de segurança na Internet: Firewall, Antivirus...");
        messages.put("class org.apache.axis.AxisFault", "Falha no acesso ao WebServices.\nVerifique: Firewall, Antivirus...");        
        messages.put("class java.lang.UnsupportedOperationException", "Falha na Conexão com o SQL Server.");
        messages.put("class java.net.SocketTimeoutException", "Falha na Conexão com o Web Services: Excedido tempo de resposta.");
        messages.put("class com.microsoft.sqlserver.jdbc.SQLServerException", "Erro no Sql Server.");
        messages.put("class java.sql.SQLException", "Erro de sintaxe Sql.");
        messages.put("class java.sql.SQLSyntaxErrorException", "Erro de sintaxe no MySql.");
        messages.put("class java.io.FileNotFoundException", "Não encontrado arquivo.");
        messages.put("class java.sql.SQLIntegrityConstraintViolationException", "Integridade de dados violada.");
        messages.put("class java.net.ConnectException", "Falha na comunicação com o WebService.");
         
        
        if (messages.containsKey(key)) {
            message = messages.get(key);
        }

        // Details are always appended, so an unmapped exception yields Problema no envio. followed
        // by its message, or by null when it has none.
        message += "\nDetalhes: " + ex.getMessage();

        return message;

    }
    
    

    /**
     * Transforma uma String em outra mais amigável.
     *
     * @param message a ser modificada.
     * @return String contendo mensagem personalizada.
     */
    public String getLocal(String message ) {

        // Any message containing the Axis fault class name is replaced entirely; other messages
        // come back unchanged, and a null message throws NullPointerException.
        if (message.contains("org.apache.axis.AxisFault"))
            message = "Comunicação com Internet";

        
        return message;

    }
    

}
