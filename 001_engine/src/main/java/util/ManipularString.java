package util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ManipularString {

    /**
     * envolve a string com apóstrofes no início e no fim.
     * 
     * @param Texto, que receberá apóstrofes.
     * @return String
     */

    public String pSql(String Texto) {

        Texto = "'" + (Texto) + "'";
        return Texto;
    }
    
     /**
     * Troca determinados caracteres especiais por espaço.
     * 
     * @param wTexto String, texto de onde os caracteres serão removidos.
     * @return String.
     */
    
    public String removeCaracterEspecial(String wTexto) {

        String wRetorno = "";
        Integer cont;
        char wCar = ' ';

        // Null becomes a single backtick, which the loop turns into " ", so null yields one space.
        if (wTexto == null) {
            wTexto = "`";
        }

        cont = 0;
        // removendo caracteres especiais.
        while (cont < wTexto.length()) {
            wCar = wTexto.charAt(cont);

            // Codes are ASCII for apostrophe, double quote, backtick, backslash, semicolon and
            // carriage return. Each is replaced by a space, so length is preserved.
            if (wCar != 39 && wCar != 34 && wCar != 96 && wCar != 92 && wCar != 59 && wCar != 13) {
                wRetorno += wCar;

            } else {
                wCar = ' ';
                wRetorno += wCar;
            }
            cont++;
        }

        return wRetorno;

    }
    
    
    /**
     * @param formato, formato da data.
     * @return data atual no formato correspondente.
     */
    
    public String getStrDataAtual(String formato) {
        String data = "";
        Date hoje;
        hoje = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat(formato);

        data = sdf.format(hoje);
        return data;
    }
    
     /**
     * Retorna o valor do atributo.
     *
     * @param wTexto, variável string que contêm a chave.
     * @param wChave, variável com a palavra-chave
     * @param wToken, ultimo caractere até onde será tratado o texto.
     * @return Valor do atributo.
     */
    
    public String getValueOf(String wTexto, String wChave, String wToken) {
        String wValue = "";
        // Key matching ignores case and uses the first occurrence.
        if (wTexto != null && wTexto.toLowerCase().contains(wChave.toLowerCase())) {

            int iniKey = wTexto.toLowerCase().indexOf(wChave.toLowerCase());
            int sizeKey = wChave.length();

            // The +1 skips one separator after the key, e.g. text "BASE=lince;", key "BASE", token
            // ";" gives "lince". Without the token, the rest of the text is returned.
            int begin = iniKey + sizeKey + 1;

            String newWord = wTexto.substring(begin);

            wValue = newWord.contains(wToken) ? newWord.substring(0, newWord.indexOf(wToken)) : newWord;

        }
        return wValue;
    }
    
}
