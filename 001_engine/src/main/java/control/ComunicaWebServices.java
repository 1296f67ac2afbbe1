/*
 * Wraps each remote operation of the management server's SOAP endpoint as a static method that
 * forwards its arguments, in order, to one private helper. The helper builds a new Axis call for
 * each request, aims it at exportador.php on Main.HOST_SERVER, declares one string parameter per
 * argument and casts the string reply. Callers get the raw reply, except the suspension query,
 * which parses it to an int. No state is kept between calls, and transport or SOAP faults reach
 * the caller as exceptions.
 */
package control;

import exportador.Main;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

/**
 * chamadas aos webservices do servidor de gestão (SOAP).
 */
public class ComunicaWebServices {

    private static final String NAMESPACE = "urn:exportador";

    /**
     * chama a operação no webservice com os parâmetros na ordem.
     *
     * @return resposta do webservice.
     */
    private static String chamaWebService(String operacao, Object... parametros) throws Exception {
        Service service = new Service();
        Call call = (Call) service.createCall();
        // The endpoint is rebuilt from Main.HOST_SERVER on every request, so each call uses
        // whatever host that field holds at that moment.
        call.setTargetEndpointAddress(new URL("http://" + Main.HOST_SERVER + "/gestao/webservices/exportador.php"));
        call.setOperationName(new QName(NAMESPACE, operacao));
        for (int i = 0; i < parametros.length; i++) {
            // Parameters are declared by position as arg0, arg1 and so on, one per argument. For
            // example, getFtp sends cliente as arg0 and chave as arg1, so argument order in every
            // wrapper must match what the server operation expects.
            call.addParameter("arg" + i, XMLType.XSD_STRING, ParameterMode.IN);
        }
        call.setReturnType(XMLType.XSD_STRING);
        // The Object[] of arguments is sent as is and the reply is cast to String, so a null reply
        // is returned as null.
        return (String) call.invoke(parametros);
    }

    public static String getUltimaVersaoMonitorExportador(String chave) throws Exception {
        return chamaWebService("getUltimaVersaoMonitorExportador", chave);
    }

    /**
     * @return "host,usuario,senha" do FTP.
     */
    public static String getFtp(String cliente, String chave) throws Exception {
        return chamaWebService("getFtp", cliente, chave);
    }

    public static String getToken(String cliente) throws Exception {
        return chamaWebService("getToken", cliente);
    }

    public static String getStringConexaoDestino(String cliente) throws Exception {
        return chamaWebService("getStringConexaoDestino", cliente);
    }

    public static String setRegistraGerenciaExportacao(String cliente) throws Exception {
        return chamaWebService("setRegistraGerenciaExportacao", cliente);
    }

    public static String setStatusServicoExportador(String cliente, String servico, String status) throws Exception {
        return chamaWebService("setStatusServicoExportador", cliente, servico, status);
    }

    public static String retornaSeTodosServicosON(String cliente) throws Exception {
        return chamaWebService("retornaSeTodosServicosON", cliente);
    }

    public static String setSent(String cliente, String versao) throws Exception {
        return chamaWebService("setSent", cliente, versao);
    }

    /**
     * @return minutos dos ciclos "diario:cadastro".
     */
    public static String retornaCiclosExportador(String cliente) throws Exception {
        return chamaWebService("retornaCiclosExportador", cliente);
    }

    /**
     * @return json {"exportacao":[{"mes":"11","ano":"2026"}]} com os meses a reenviar, ou "F".
     */
    public static String getInfoExportacao(String cliente) throws Exception {
        return chamaWebService("getInfoExportacao", cliente);
    }

    public static int getInfoSuspensaoExportador(String cliente) throws Exception {
        // The reply is parsed and auto-unboxed. A non-numeric reply such as "F", or a null one,
        // throws instead of returning a value.
        return Integer.valueOf(chamaWebService("getInfoSuspensaoExportador", cliente));
    }

    public static String registraExportacaoMesAno(String cliente, String ano, String mes) throws Exception {
        // The year goes out as arg1 before the month as arg2, the reverse of the usual mes/ano
        // order used elsewhere.
        return chamaWebService("registraExportacaoMesAno", cliente, ano, mes);
    }
}
