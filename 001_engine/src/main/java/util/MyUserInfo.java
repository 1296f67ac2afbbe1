package util;

import com.jcraft.jsch.UserInfo;

/**
 * informações do usuário para o JSch: aceita a chave do servidor de FTP.
 */
public class MyUserInfo implements UserInfo {

    @Override
    public String getPassphrase() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public boolean promptPassword(String message) {
        return false;
    }

    @Override
    public boolean promptPassphrase(String message) {
        return false;
    }

    /**
     * Answering yes to every JSch prompt means the host key of the FTP server is accepted whenever
     * JSch asks about it.
     */
    @Override
    public boolean promptYesNo(String message) {
        return true;
    }

    @Override
    public void showMessage(String message) {
        System.out.println(message);
    }
}
