/*
 * Static helpers that read the "cliente" key from a properties file, build the parent of the
 * working directory as a path string, and list dates stepping back one day at a time, also handing
 * each date to ClasseThreadLocal.
 */
package util;

import engine.ClasseThreadLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class Util {
    
    public static String retornaCliente() throws FileNotFoundException, IOException {
        
        
            // The path is relative, so the file is looked up in the process's working directory; a
            // missing "cliente" key yields null.
            File arquivo = new File("MyProp.properties");
            InputStream fis = null;
            Properties props = new Properties();

            fis = new FileInputStream(arquivo);
            props.load(fis);
            fis.close();
            String cliente = props.getProperty("cliente");
        
        return cliente;
    }
    
    public static String getDiretorioApp(){
        
        String pathAbsolute = System.getProperty("user.dir");
            String[] arrayPath = pathAbsolute.split(Pattern.quote(File.separator));            
            
            StringBuilder diretorio = new StringBuilder();
            // Stops before the last segment, so "C:\apps\engine" becomes "C:\apps\", always joined
            // with backslashes.
            for (int cont = 0; cont < arrayPath.length - 1; cont++) {
                
                diretorio.append(arrayPath[cont] + "\\");
            }
        
        return diretorio.toString();
    }
    
      
    public static List rangeDatas(GregorianCalendar dataFinal, GregorianCalendar dataAtual) throws Exception {
        
        List<Date> dates = new ArrayList<Date>();
        Date startDate = dataAtual.getTime();
        Date endDate = dataFinal.getTime();

        long interval = 1000 * 60 * 60 * 24; // 1 dia em milissegundos

        long endTime = endDate.getTime();
        long curTime = startDate.getTime();
        // Called before the loop; each generated date is then put into ClasseThreadLocal as well
        // as into the list.
        ClasseThreadLocal.remove();
        // percorre do dia atual para tras ate a data final
        while (curTime >= endTime) {
            dates.add(new Date(curTime));
            ClasseThreadLocal.put(new Date(curTime));
            curTime -= interval;
        }
        

        return dates;
        
    }
    
}
