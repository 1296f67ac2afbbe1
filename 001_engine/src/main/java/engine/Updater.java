/*
 * Downloads a file over HTTP only when the server copy carries a newer modification time than the
 * local file.
 */
package engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Updater {

    public boolean getFile(String wFileFrom, String wFileTo) {
        try {
            File file = new File(wFileTo);
            long data1 = file.lastModified();
            URL url = new URL("http://" + wFileFrom);
            URLConnection conn = url.openConnection();
            long data2 = conn.getLastModified();
            
            DateFormat formatData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            formatData.format(new Date(data1));  
            formatData.format(new Date(data2));
            
            if (data1<data2) {
                System.out.println("O arqivo da web é mais novo");
                try (OutputStream out = new FileOutputStream(file, false); InputStream in = conn.getInputStream()) {
                    int i = 0;
                    while ((i = in.read()) != -1) {
                        out.write(i);
                    }
                }
            }
            System.out.println("Gravação efetuada com sucesso");
            return true;
        }
        catch (FileNotFoundException e) {
            System.out.println("Arquivo não encontrado. Causa: " + e.getMessage());
            return false;
        }
        catch (MalformedURLException e) {
            System.out.println("Erro na formação da URL. Causa: " + e.getMessage());
            return false;
        }
        catch (IOException e) {
            System.out.println("Erro de entrada/saida de dados. Causa: " + e.getMessage());
            return false;
        }
        catch (Exception e) {
            System.out.println("Erro de entrada/saida de dados. Causa: " + e.getMessage());
            return false;
        }
    }

}
