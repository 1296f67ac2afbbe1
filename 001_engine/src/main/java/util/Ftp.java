package util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import exportador.Main;

public class Ftp {

    /**
     * baixa do servidor de FTP a atualização nome.jar para a pasta bin do aplicativo.
     *
     * @param nome, nome do arquivo sem a extensão.
     * @return true quando baixou.
     */
    public static boolean baixaArquivo(String nome) {
        Session session = null;
        try {
            session = new JSch().getSession(Main.USER_FTP, Main.HOST_FTP, 22);
            session.setPassword(Main.PASS_FTP);
            session.setUserInfo(new MyUserInfo());
            session.connect();
            ChannelSftp csftp = (ChannelSftp) session.openChannel("sftp");
            csftp.connect();
            csftp.get(nome + ".jar", Util.getDiretorioApp() + "bin\\" + nome + ".jar");
            return true;
        } catch (JSchException | SftpException ex) {
            Main.maErro.ArquivoLog("", "Falha ao baixar " + nome + ".jar do ftp detalhes: " + ex.getMessage());
            return false;
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
    }
}
