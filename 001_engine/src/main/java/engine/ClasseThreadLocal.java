/*
 * Holds per-thread export settings so that each worker thread keeps its own database, client code,
 * dates and version data. The single-value holders read as null until the thread sets them. The
 * three list holders create an empty list on first access in each thread, so their getters never
 * return null. The put methods append to that thread's list without checking for duplicates.
 */
package engine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ClasseThreadLocal {

    public static ThreadLocal<String> ANO = new ThreadLocal<String>();

    public static ThreadLocal<String> BANCO_CLIENTE = new ThreadLocal<String>();

    public static ThreadLocal<String> CODIGO_CLIENTE = new ThreadLocal<String>();

    public static ThreadLocal<String> STRING_CONEXAO_DESTINO = new ThreadLocal<String>();

    public static ThreadLocal<String> DIAS = new ThreadLocal<String>();

    public static ThreadLocal<String> MES = new ThreadLocal<String>();

    public static ThreadLocal<String> DATA_INICIO = new ThreadLocal<String>();

    public static ThreadLocal<String> DATA_FINAL = new ThreadLocal<String>();

    public static ThreadLocal<String> TIPOEXPORTACAO = new ThreadLocal<String>();

    public static ThreadLocal<Boolean> EXPORTADATAS = new ThreadLocal<Boolean>();

    public static ThreadLocal<Boolean> LOG_LINCE = new ThreadLocal<Boolean>();
    
    public static ThreadLocal<Boolean> COMPARA_ID_VERSAO = new ThreadLocal<Boolean>();

    public static ThreadLocal<Double> ID_VERSAO_NUVEM = new ThreadLocal<Double>();

    /**
     * Only this list is cleared by remove(); no method here clears the month or version lists.
     */
    protected static final ThreadLocal<List<Date>> ListDatas = new ThreadLocal<List<Date>>() {
        
        @Override
        protected List<Date> initialValue() {

            return new ArrayList<Date>();

        }

    };

    public static void put(Date data) {

        ListDatas.get().add(data);

    }

    public static List<Date> getListDatas() {

        // Returns the live list, not a copy, so changes made by callers are seen by later calls on
        // the same thread.
        return ListDatas.get();

    }

    public static void remove() {

        // After this, the next access on the same thread starts a fresh empty list.
        ListDatas.remove();

    }

    protected static final ThreadLocal<List<HashMap<Integer, Integer>>> listaMeses = new ThreadLocal<List<HashMap<Integer, Integer>>>() {
        
        @Override
        protected List<HashMap<Integer, Integer>> initialValue() {

            return new ArrayList<HashMap<Integer, Integer>>();

        }

    };

    public static void putMesAno(HashMap<Integer, Integer> mesAno) {

        listaMeses.get().add(mesAno);

    }

    public static List<HashMap<Integer, Integer>> getlistaMesesAno() {

        return listaMeses.get();

    }

    protected static final ThreadLocal<List<HashMap<String, Double>>> listaCadastroVersao = new ThreadLocal<List<HashMap<String, Double>>>() {
        
        @Override
        protected List<HashMap<String, Double>> initialValue() {

            return new ArrayList<HashMap<String, Double>>();

        }

    };

    public static void putCadastro(HashMap<String, Double> versaoCadastro) {

        listaCadastroVersao.get().add(versaoCadastro);

    }

    public static List<HashMap<String, Double>> getlistaCadastro() {

        return listaCadastroVersao.get();

    }

}
