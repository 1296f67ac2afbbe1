/*
 * Runs an endless loop that, whenever the desktop supports a system tray, adds a fresh tray icon,
 * writes two log entries, shows the wait image and sleeps for the configured interval, then
 * removes the icon. An exception during a pass goes to fail, which shows the error image and a
 * balloon and sleeps the same interval. run and fail share that interval in milliseconds, which
 * the constructor computes once.
 */
package engine;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import util.ManipularArquivo;
import util.Mensagem;

public class Service extends Thread {

    private String basea = "";
    private String baseb = "";
    private Integer seg;
    static Replicator replicator = new Replicator();
    TrayIcon trayIcon = null;
    ImageIcon ok = new ImageIcon(getClass().getClassLoader().getResource("img/ok.png"));
    ImageIcon wait = new ImageIcon(getClass().getClassLoader().getResource("img/wait.png"));
    ImageIcon fail = new ImageIcon(getClass().getClassLoader().getResource("img/fail.png"));
    SystemTray tray = null;
    public ManipularArquivo ma = new ManipularArquivo();
    Mensagem mess = new Mensagem();

    int time;

    /**
     * segundos must not be null, since it is unboxed to compute time; for example, 30 gives a
     * 30000 ms pause.
     */
    public Service(String baseA, String baseB, Integer segundos) {
        this.basea = baseA;
        this.baseb = baseB;
        this.seg = segundos;
        time = this.seg * 1000;
    }

    @Override
    public void run() {

        while (true) {
            if (SystemTray.isSupported()) {
                tray = SystemTray.getSystemTray();
                PopupMenu popup = new PopupMenu();

                // A new icon is built on every pass and removed at the end of that pass.
                trayIcon = new TrayIcon(ok.getImage(), "Exporta OMMINI", popup);

                trayIcon.setImageAutoSize(true);

                try {
                    tray.add(trayIcon);
                    trayIcon.setImage(ok.getImage());
                    trayIcon.setToolTip("Exportando Dados");

                    ma.ArquivoLog("", "Iniciando");

                    ma.ArquivoLog("", "parado service");
                    trayIcon.setToolTip("Envio concluído: Aguardando " + seg + " segundos.");
                    trayIcon.setImage(wait.getImage());
                    sleep(time);
                } catch (Exception ex) {
                    trayIcon.setImage(fail.getImage());
                    fail(ex);
                }
                tray.remove(trayIcon);
            }
        }
    }

    private void fail(Exception ex) {

        trayIcon.setImage(fail.getImage());
        trayIcon.setToolTip("Erro ao enviar: Aguardando " + seg + " segundos.");

        String cause = this.mess.getCause(ex);
        String message = ex.getMessage() == null ? "" : ex.getMessage();

        int maxSizeMensage = message.length();
        int maxSizeDetails = cause.length();

        // Both texts are capped at 150 characters: a 200-character cause is shown as its first
        // 150, and a 40-character one is shown in full.
        if (message.length() > 150) {
            maxSizeMensage = 150;
        }

        if (cause.length() > 150) {
            maxSizeDetails = 150;
        }

        trayIcon.displayMessage("Erro ao Enviar", cause.substring(0, maxSizeDetails), TrayIcon.MessageType.ERROR);
        ex.printStackTrace();
        try {
            // Pausing here keeps the error icon and balloon visible for a full interval before run
            // removes the icon and starts the next pass.
            this.sleep(time);
        } catch (InterruptedException ex1) {
            JOptionPane.showMessageDialog(null, "Problema ao pausar processo: " + ex1.getMessage());
        }

    }
}
