package solrolor;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * janela do monitor: inicia o serviço que acompanha o log do exportador.
 */
public class form extends JFrame {

    public form() {
        setTitle("Monitor Exportador Ommini");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        add(new JLabel("Monitorando o envio do exportador...", SwingConstants.CENTER));
        setSize(320, 120);
        new Service().start();
    }
}
