/*
 * Collects hardware addresses of network interfaces as uppercase hex bytes joined by hyphens.
 * retornaMac covers every interface, while retornaMac2 covers only the interface bound to the
 * local host address. Both use formataMac, which rejects interfaces without a hardware address, so
 * either list may come back empty.
 */
package control;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class LerMac {

    /**
     * @return endereços MAC das interfaces de rede desta máquina, no formato XX-XX-XX-XX-XX-XX.
     * @throws Exception
     */
    public static List<String> retornaMac() throws Exception {
        ArrayList<String> macs = new ArrayList<String>();
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            // Interfaces whose getHardwareAddress is null or empty, such as loopback, come back
            // null from formataMac and are left out.
            String mac = formataMac(interfaces.nextElement().getHardwareAddress());
            if (mac != null) {
                macs.add(mac);
            }
        }
        return macs;
    }

    /**
     * @return endereço MAC da interface do endereço local da máquina.
     * @throws Exception
     */
    public static List<String> retornaMac2() throws Exception {
        ArrayList<String> macs = new ArrayList<String>();
        // getByInetAddress returns null when no interface holds the local host address, which
        // leaves the list empty.
        NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
        if (ni != null && formataMac(ni.getHardwareAddress()) != null) {
            macs.add(formataMac(ni.getHardwareAddress()));
        }
        return macs;
    }

    private static String formataMac(byte[] endereco) {
        if (endereco == null || endereco.length == 0) {
            return null;
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < endereco.length; i++) {
            // %02X formats each byte as two unsigned hex digits, so (byte)-1 becomes "FF". The
            // hyphen is skipped after the last byte, giving for example "0A-FF-00".
            mac.append(String.format("%02X%s", endereco[i], (i < endereco.length - 1) ? "-" : ""));
        }
        return mac.toString();
    }
}
