/*
 * Provides file helpers for a Windows desktop program. It reads a text file from the System32
 * folder, or from the working directory when that copy is absent, and joins its lines. It appends
 * timestamped lines to a daily log kept in a log folder beside the working directory, and it
 * creates or overwrites files. It pairs files ending in orig.tb with matching dest.tb files whose
 * line counts agree, and it uploads the day's error log over SFTP. Every log write first asks
 * LeChave for the log key, and I/O failures are reported through the shared Main.maErro instance,
 * some also with a Swing dialog.
 */
package util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import engine.ClasseThreadLocal;

import exportador.Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class ManipularArquivo {

    /**
     * Holds the name prefix of the daily log files, set through setArquivoLog; ArquivoLog fills it
     * with inicial- while it is still null.
     */
    public String arqLog;
    public String arqConf;

    /**
     * le o arquivo e junta as linhas separadas por ponto e virgula.
     *
     * @param arquivo
     * @return String destino vetor registros
     * @throws FileNotFoundException
     * @throws IOException
     */
    public String LerArquivo(String arquivo) throws FileNotFoundException, IOException {

        String retorno = "";
        // The System32 copy takes priority, and the working directory is used only when that copy
        // is absent; if the file is missing there too, FileNotFoundException reaches the caller.
        File f = new File("C:\\WINDOWS\\System32\\" + arquivo);
        FileReader reader;
        if (f.exists()) {
            reader
                    = new FileReader("C:\\WINDOWS\\System32\\" + arquivo);

        } else {
            reader
                    = new FileReader(System.getProperty("user.dir") + "\\" + arquivo);
        }

        // The buffer size 10485760 is 10 MiB of characters.
        BufferedReader leitor = new BufferedReader(reader, 10485760);

        String linha = null;
        while ((linha = leitor.readLine()) != null) {
            // Every line, the last included, gets a trailing semicolon, so lines a and b give a;b;
            // and an empty file gives an empty string.
            retorno += linha + ";";
        }
        leitor.close();
        reader.close();
        return retorno;

    }
/**
     * le o arquivo e junta as linhas separadas por espaco.
     *
     * @param arquivo
     * @return String destino vetor registros
     */
    public String LerArquivotoString(String arquivo) {

        // Unlike LerArquivo, an IOException is not thrown on here: it is logged and shown in a
        // dialog, and the method then returns null.
        try {
            String retorno = "";
            File f = new File("C:\\WINDOWS\\System32\\" + arquivo);
            FileReader reader;
            if (f.exists()) {
                reader
                        = new FileReader("C:\\WINDOWS\\System32\\" + arquivo);

            } else {
                reader
                        = new FileReader(System.getProperty("user.dir") + "\\" + arquivo);
            }

            BufferedReader leitor = new BufferedReader(reader, 10485760);

            String linha = null;
            while ((linha = leitor.readLine()) != null) {
                // Each line is followed by one space, so a non-empty file always yields text
                // ending in a space.
                retorno += linha + " ";
            }
            leitor.close();
            reader.close();
            return retorno;
        } catch (IOException ex) {

            Main.maErro.ArquivoLog("", "Erro ao ler arquivo " + arquivo + ".\ndetalhes: " + ex.getMessage());
            JOptionPane.showMessageDialog(null, "Erro: " + ex, "Erro ao ler arquivo: " + arquivo, JOptionPane.INFORMATION_MESSAGE);
        }
        return null;

    }
    /**
     * deleta arquivo de log anterior a 2 dias.
     *
     * @param prefixoLog, nome do prefixo do arquivo de log
     */
    public void deletaLog(String prefixoLog) {

        // Tries one log file per day, for the days from 365 back down to 2 before today, so
        // today's and yesterday's logs are kept; for a file that does not exist, delete just
        // returns false and the loop goes on.
        for (int i = 365; i >= 2; i--) {

            Date hoje = new Date();
            // setDate with a value below 1 rolls back across month and year boundaries, so
            // subtracting i days works even early in a month.
            hoje.setDate(hoje.getDate() - i);

            String pathAbsolute = System.getProperty("user.dir");
            // Keeping every path element but the last points at the parent of the working
            // directory: with C:\app\bin the log folder becomes C:\app\log\.
            String[] arrayPath = pathAbsolute.split(Pattern.quote(File.separator));

            StringBuilder diretorio = new StringBuilder();
            for (int cont = 0; cont < arrayPath.length - 1; cont++) {

                diretorio.append(arrayPath[cont] + "\\");
            }
            // The name is prefix plus the date as dd-MM-yyyy plus .txt, the same pattern
            // ArquivoLog uses when it writes, so the two stay in step.
            String path = diretorio.toString() + "log\\" + prefixoLog + "" + dataLog(hoje) + ".txt";
            File file = new File(path);
            file.delete();
        }
    }

    /**
     * Appends one line stamped dd/MM/yyyy HH:mm:ss to the given file or, when path is empty, to
     * today's log named from arqLog; it writes only when LeChave returns sim for log, ignoring
     * case.
     */
    public void ArquivoLog(String path, String texto) {

        
        if (this.getArquivoLog() == null)
            this.setArquivoLog("inicial-");
       
        try {
            if (this.LeChave("log").toLowerCase().equals("sim")) {
                // An empty path selects the default daily log in the parent folder's log
                // directory; any other path is used exactly as given.
                if (path.equals("")) {

                    String pathAbsolute = System.getProperty("user.dir");
                    String[] arrayPath = pathAbsolute.split(Pattern.quote(File.separator));

                    StringBuilder diretorio = new StringBuilder();
                    for (int cont = 0; cont < arrayPath.length - 1; cont++) {

                        diretorio.append(arrayPath[cont] + "\\");
                    }
                    
                    path = diretorio.toString() + "log\\" + this.getArquivoLog() + "" + dataAtualbr("dd-MM-yyyy") + ".txt";
                }

                // Append mode keeps earlier entries and creates the file if it is absent, but the
                // log folder must already exist or the failure goes to the catch below.
                FileWriter fw = new FileWriter(path, true);
                BufferedWriter Arquivo = new BufferedWriter(fw);

                Arquivo.write(dataAtualbr("dd/MM/yyyy HH:mm:ss") + " - " + texto);

                Arquivo.newLine();
                Arquivo.close();
            }
        } catch (Exception ex) {
            if (this != Main.maErro) { // a falha do próprio log de erros não volta para ele
                Main.maErro.ArquivoLog("", "Erro ao gravar log " + path + ".\nErro: " + ex.getMessage() + "\nLocal: " + path);
            }
        }
    }

    
    /**
     * Appends a single line holding 0, creating the file if needed; an existing file keeps its
     * content.
     */
    public void criaArquivo(String path) {
        try {

            FileWriter fw = new FileWriter(path, true);
            BufferedWriter Arquivo = new BufferedWriter(fw);

            Arquivo.write("0");

            Arquivo.newLine();
            Arquivo.close();

        } catch (IOException ex) {
            Main.maErro.ArquivoLog("", "Erro ao criar arquivo " + path + ".\nErro: " + ex.getMessage() + "\nLocal: " + ex.getClass());
            JOptionPane.showMessageDialog(null, "Erro ao criar arquivo " + path + ".\nErro: " + ex.getMessage() + "\nLocal: " + ex.getClass());
        }
    }

    /**
     * Appends each array element as its own line, in array order; an empty array still creates the
     * file.
     */
    public void criaArquivo(String path, String[] linhas) {
        try {

            FileWriter fw = new FileWriter(path, true);
            BufferedWriter Arquivo = new BufferedWriter(fw);
            for (int i = 0; i < linhas.length; i++) {

                Arquivo.write(linhas[i]);

                Arquivo.newLine();
            }
            Arquivo.close();

        } catch (IOException ex) {
            Main.maErro.ArquivoLog("", "Erro ao criar arquivo " + path + ".\nErro: " + ex.getMessage() + "\nLocal: " + ex.getClass());
            JOptionPane.showMessageDialog(null, "Erro ao criar arquivo " + path + ".\nErro: " + ex.getMessage() + "\nLocal: " + ex.getClass());
        }
    }
   
    public void gravaArquivo(String path, String linha) {
        try {

            // False for append replaces any previous content, and no line break is added after the
            // text.
            FileWriter fw = new FileWriter(path, false);
            BufferedWriter Arquivo = new BufferedWriter(fw);

            Arquivo.write(linha);

            Arquivo.close();

        } catch (IOException ex) {
            Main.maErro.ArquivoLog("", "Erro ao criar arquivo " + path + ".\nErro: " + ex.getMessage() + "\nLocal: " + ex.getClass());
            JOptionPane.showMessageDialog(null, "Erro ao criar arquivo " + path + ".\nErro: " + ex.getMessage() + "\nLocal: " + ex.getClass());
        }
    }

    /**
     * Looks the key up in a fixed map built in code on each call rather than read from a file;
     * with log mapped to sim, logging is on.
     */
    public String LeChave(String chave) throws FileNotFoundException, IOException, Exception {

        String wValorChave = "";
        HashMap<String, String> arquivo = new HashMap();

        // inicio propriedades dos arquivos de configuração
        arquivo.put("log", "sim");
        // bancosa and bancosb hold the names of other keys in this same map, whose values are
        // connection fragments such as BASE=lince;.
        arquivo.put("bancosa", "servidor");
        arquivo.put("bancosb", "ommini");

        arquivo.put("servidor", "BASE=lince;");
        arquivo.put("ommini", "BASE=ommini;");

        arquivo.put("lince_lojas", "BASE=lince_lojas;");
        // final

        wValorChave = arquivo.get(chave);

        if (wValorChave == "") {
            throw new Exception("Valor da chave de configuração " + chave + " não encontrado.");

        }

        return wValorChave;

    }

    public String dataLog(Date dataInfo) {

        String data = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        data = sdf.format(dataInfo);
        return data;
    }

    /**
     * retorna a data atual no formato passado.
     *
     * @param formato da data.
     * @return data no formato formato.
     */
    public String dataAtualbr(String formato) {
        String data = "";
        Date hoje;
        hoje = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat(formato);

        data = sdf.format(hoje);
        return data;
    }

    public void dumpFiles(File[] files) {
        for (File file : files) {
            String t = file.toString().substring(file.toString().lastIndexOf("\\") + 1).toString();
            t.substring(0, t.length() - 2);
        }
    }

    /**
     * Returns the base names of files ending in orig.tb in the given folder that have a dest.tb
     * partner with an equal line count of at least two; other names are logged and skipped.
     */
    public ArrayList<String> getFiles(String path) throws Exception {
        int count = 0;
        int count2 = 0;
        ArrayList<String> list = new ArrayList();
        File[] files1 = getAllFiles(path, "orig.tb");

        // listFiles returns null when path is not a readable directory, so the guard leaves the
        // list empty in that case.
        if (files1 != null && files1.length > 0) {
            for (final File file : files1) {

                String caminho = file.toString();
                // Cuts off the folder and the 7-character suffix orig.tb, so C:\d\clientesorig.tb
                // yields clientes and the partner becomes C:\d\clientesdest.tb.
                String nomeArquivo = caminho.substring(caminho.lastIndexOf("\\") + 1, caminho.length() - 7);
                File file2 = new File(caminho.substring(0, caminho.lastIndexOf("\\") + 1) + nomeArquivo + "dest.tb");

                count = getCountLinesInFile(file);
                // A missing partner file makes getCountLinesInFile log the failure and return 0,
                // which fails the check below.
                count2 = getCountLinesInFile(file2);

                // Both files need more than one line and the same count: 5 and 5 pass, while 1 and
                // 1 or 5 and 4 do not.
                if (count > 1 && count2 > 1 && count == count2) {
                    list.add(nomeArquivo);
                } else {
                    Main.maErro.ArquivoLog("", "Não encontrado referencia para " + nomeArquivo + ".\n Os arquivos não contêm a mesma quantidade de linhas"
                            + ", estão vazios ou com apenas uma linha.");
                }

            }
        }
        return list;

    }

    public int getCountLinesInFile(File file) {

        int count = 0;
        try {
            FileReader reader;
            reader = new FileReader(file);

            BufferedReader leitor = new BufferedReader(reader, 1048576);

            String linha = null;
            while ((linha = leitor.readLine()) != null) {
                count++;
            }
            leitor.close();

        } catch (Exception ex) {
            Main.maErro.ArquivoLog("", "Falha na leitura do arquivo : " + ex.getMessage());
        }
        return count;
    }

    public File[] getAllFiles(String path, final String extension) {
        File dir = new File(path);
        FileFilter filter = null;
        if (extension != null) {
            filter = new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    // The suffix is matched against the whole absolute path and is case-sensitive;
                    // a null extension leaves the filter null, which lists every entry.
                    return pathname.getAbsolutePath().endsWith(extension);
                }
            };
        }
        return dir.listFiles(filter);
    }
/**
     * persiste o nome a ser utilizado como base para o arquivo de log.
     *
     * @param arquivoLog
     */
    public void setArquivoLog(String arquivoLog) {
        this.arqLog = arquivoLog;
    }

    /**
     * pega o nome a ser utilizado como base para o arquivo de log.
     */
    public String getArquivoLog() {
        return this.arqLog;
    }
/**
     * geta o arquivo de log que será enviado pelo servidor de FTP para
     * analise.
     *
     * @return file com log de erros.
     */
    public File getArquivoLogErro() {

        // Builds the same parent-folder log path as ArquivoLog, but fixed to the log_erros- prefix
        // and today's date; the returned File may not exist.
        String pathAbsolute = System.getProperty("user.dir");
        String[] arrayPath = pathAbsolute.split(Pattern.quote(File.separator));

        StringBuilder diretorio = new StringBuilder();
        for (int cont = 0; cont < arrayPath.length - 1; cont++) {

            diretorio.append(arrayPath[cont] + "\\");
        }

        String path = diretorio.toString() + "log\\" + "log_erros-" + this.dataAtualbr("dd-MM-yyyy") + ".txt";

        File f = new File(path);

        return f;

    }
/**
     * grava arquivo de log no servidor de FTP para analise.
     *
     * @throws java.io.IOException
     * @throws com.jcraft.jsch.JSchException
     * @throws com.jcraft.jsch.SftpException
     */
    public void gravaArquivoNoftp() throws IOException, JSchException, SftpException {

        // Opens an SSH session on port 22 with the credentials held in Main and with MyUserInfo,
        // opens an SFTP channel, and moves to the remote log folder; it then uploads today's
        // log_erros file.
        ChannelSftp csftp = null;
        Session session = null;
        try {

            String SFTPWORKINGDIR = "/var/www/sftp.example/logsErros/";
            JSch jsch = new JSch();
            session = jsch.getSession(Main.USER_FTP, Main.HOST_FTP, 22);
            session.setPassword(Main.PASS_FTP);
            UserInfo userinfo = new MyUserInfo();
            session.setUserInfo(userinfo);
            session.connect();
            Channel channel = session.openChannel("sftp");
            channel.connect();
            csftp = (ChannelSftp) channel;
            csftp.cd(SFTPWORKINGDIR);

        } catch (SftpException ex) {
            Main.maErro.ArquivoLog("",  "Falha na conexão com ftp detalhes: " + ex.getMessage());
        }

        String pathAbsolute = System.getProperty("user.dir");
        String[] arrayPath = pathAbsolute.split(Pattern.quote(File.separator));

        StringBuilder diretorio = new StringBuilder();
        for (int cont = 0; cont < arrayPath.length - 1; cont++) {

            diretorio.append(arrayPath[cont] + "\\");
        }

        String path = diretorio.toString() + "log\\" + "log_erros-" + dataAtualbr("dd-MM-yyyy") + ".txt";

        File f = new File(path);

        try {
            // Nothing is uploaded when there is no error log for today; either way, the finally
            // block disconnects the session.
            if (f.exists()) {
                try (FileInputStream fis = new FileInputStream(f)) {
                    // The remote file name is the current thread's CODIGO_CLIENTE plus .txt, so
                    // the calling thread must have that value set.
                    csftp.put(fis, ClasseThreadLocal.CODIGO_CLIENTE.get() + ".txt");
                }
            }
        } finally {
            session.disconnect();
        }

    }

}
