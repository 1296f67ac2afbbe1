/*
 * Loads a JSON array of SQL definitions and filters its entries by database and type. The
 * constructor downloads the array once over HTTP. It first tries a client-specific configuration
 * named after the current thread's client code, then falls back to a shared one, and getSqlToMap
 * filters that cached copy. getTables applies the same filter to a local file and needs no
 * instance. Each array element is an object keyed by upper-case database name, holding an array of
 * entries that carry at least a "nome" field.
 */
package dao;

import engine.ClasseThreadLocal;

import exportador.Main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SqlCommandDao {

    /**
     * Replaced by the downloaded array in the constructor; getSqlToMap reads only this copy.
     */
    JSONArray jsonArray = new JSONArray();

    /**
     * ClasseThreadLocal.CODIGO_CLIENTE must be set on the calling thread first, because getJson
     * puts it in the first URL; if it is unset, the text null goes there instead.
     */
    public SqlCommandDao() throws MalformedURLException, IOException, ParseException {

        jsonArray = getJson();

    }

    public JSONArray getJson() throws java.net.MalformedURLException, ParseException, IOException {

        URL url;

        HttpURLConnection connection;

        Object obj;

        JSONParser jp = new JSONParser();

        // Any IOException on the client URL, such as a missing file reported when the response
        // stream opens, switches to the shared file; a ParseException from the client file is not
        // caught and propagates.
        try {
            //JSON personalizado online
            
            url = new URL("http://" + Main.HOST_SERVER + "/gestao/aplicativos/exportador/v" + Main.VERSAOEXPORTADORPASTA + "/sql-" + ClasseThreadLocal.CODIGO_CLIENTE.get() + ".conf");

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);

            connection.setDoOutput(false);

            connection.connect();

            try (BufferedReader leitor = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                obj = jp.parse(leitor);
            }
            
            System.out.println("Usando JSON PERSONALIZADO");
            
        } catch (IOException ex) {
            //JSON on-line
            
            url = new URL("http://" + Main.HOST_SERVER + "/gestao/aplicativos/exportador/v" + Main.VERSAOEXPORTADORPASTA + "/sql.conf");
            
            // Failures in this fallback request propagate, so construction fails when neither file
            // can be read.
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);

            connection.setDoOutput(false);

            connection.connect();
            
            try (BufferedReader leitor = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                obj = jp.parse(leitor);
            }
            
            System.out.println("Usando JSON On-Line");
            
        }

        return (JSONArray) obj;

    }

    /**
     * An entry is kept when any of its values equals tipo, not only one particular field. For
     * example, banco "oracle" looks up key "ORACLE", and an entry {"nome":"B","tipo":"x"} matches
     * tipo "x". The TreeMap keeps results sorted by nome, and a later entry with the same nome
     * replaces an earlier one. A matching entry lacking "sql" or "nome" throws
     * NullPointerException.
     */
    public Map<String, JSONObject> getSqlToMap(String banco, String tipo) throws Exception {

        SortedMap<String, JSONObject> sqls = new TreeMap<>();

        JSONObject jsonObject2;

        JSONArray jsonArray2;

        for (int k = 0; k < jsonArray.size(); k++) {

            jsonObject2 = (JSONObject) this.jsonArray.get(k);

            if (jsonObject2.get(banco.toUpperCase()) != null) {

                jsonArray2 = (JSONArray) jsonObject2.get(banco.toUpperCase());

                JSONObject jsonObject3;

                for (int i = 0; i < jsonArray2.size(); i++) {

                    jsonObject3 = (JSONObject) jsonArray2.get(i);

                    if (jsonObject3.containsValue(tipo)) {

                        String sql = jsonObject3.get("sql").toString();

                        sqls.put(jsonObject3.get("nome").toString(), jsonObject3);

                    }

                }

            }

        }

        return sqls;

    }

    /**
     * Reads sql.conf from the working directory on every call. It returns the nome of each
     * matching entry in file order, using the same any-value match as getSqlToMap, and keeps
     * duplicates.
     */
    public static ArrayList getTables(String banco, String tipo) throws Exception {

        ArrayList<String> tables = new ArrayList<>();

        JSONParser jp = new JSONParser();

        JSONObject jsonObject2;

        JSONArray jsonArray2;

        Object obj;
        try (FileReader leitor = new FileReader("sql.conf")) {
            obj = jp.parse(leitor);
        }

        JSONArray jsonArray = (JSONArray) obj;

        for (int k = 0; k < jsonArray.size(); k++) {

            jsonObject2 = (JSONObject) jsonArray.get(k);

            if (jsonObject2.get(banco.toUpperCase()) != null) {

                jsonArray2 = (JSONArray) jsonObject2.get(banco.toUpperCase());

                JSONObject jsonObject3;

                for (int i = 0; i < jsonArray2.size(); i++) {

                    jsonObject3 = (JSONObject) jsonArray2.get(i);

                    if (jsonObject3.containsValue(tipo)) {
                        tables.add(jsonObject3.get("nome").toString());
                    }

                }

            }

        }

        return tables;

    }

}
