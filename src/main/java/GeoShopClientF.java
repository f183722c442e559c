/*
 * Runs the client in its own window. main turns the command-line arguments into a table, applies
 * the proxy settings and session parameters from it, and opens a frame that hosts the applet
 * class. Closing the window disconnects the session and exits with status 1.
 */
import ch.infogrips.util.ArgumentUtil;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;


public class GeoShopClientF extends Frame implements WindowListener {

    public static final int DefaultWidth = 800;
    public static final int DefaultHeight = 600;

    public void windowActivated(WindowEvent e) { }
    public void windowOpened(WindowEvent e) { }
    public void windowClosing(WindowEvent e) {
        Session.disconnect();
        System.exit(1);
    }
    public void windowClosed(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowDeactivated(WindowEvent e) { }

    public GeoShopClientF(String title) {
        super(title);
    }

    /**
     * Sized from Session's dialog width and height. The applet's init and start are called
     * directly here, since no browser calls them.
     */
    public void init(int width, int height) {
        resize(Session.getDialogWidth(), Session.getDialogHeight());

        GeoShopClient geoShopClient = new GeoShopClient();
        geoShopClient.init();
        geoShopClient.start();
        add("Center", geoShopClient);

        addWindowListener(this);
    }

    public static void main(String[] args) {
        Hashtable arguments = ArgumentUtil.getArguments(args);
        ArgumentUtil.setProxy(arguments);
        // Session parameters come from the argument table here, while the applet reads them from
        // its own parameters.
        Session.initParams(arguments);

        GeoShopClientF frame = new GeoShopClientF(GeoShopClient.Appli);

        frame.init(DefaultWidth, DefaultHeight);
        frame.show();
    }
}
