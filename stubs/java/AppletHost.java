/*
 * Stand-in for the browser that hosts the applet, which no Java 17 machine has: it puts
 * GeoShopClient in a Frame, hands the name=value arguments to it as applet parameters, and prints
 * each showDocument call as "showDocument <target> <url>", since there is no browser to open it.
 * Start: java -cp target/classes AppletHost server=http://localhost:PORT language=en ...
 */
import ch.infogrips.util.ArgumentUtil;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {

    private Hashtable params;
    private Applet applet;

    public AppletHost(Hashtable params, Applet applet) {
        this.params = params;
        this.applet = applet;
        applet.setStub(this);
    }

    public static void main(String[] args) {
        Hashtable params = ArgumentUtil.getArguments(args);
        final GeoShopClient applet = new GeoShopClient();
        new AppletHost(params, applet);
        final Frame frame = new Frame(GeoShopClient.Appli);
        frame.add("Center", applet);
        frame.setSize(GeoShopClientF.DefaultWidth, GeoShopClientF.DefaultHeight);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        applet.init();
        frame.setVisible(true);
        applet.start();
    }

    /* __________ AppletStub _________ */

    public boolean isActive() {
        // Always true here, whatever the applet's state. Under a browser, an applet is inactive
        // once its stop method is about to be called.
        return true;
    }

    public URL getDocumentBase() {
        // The same as the code base here. A browser gives the URL of the page that holds the
        // applet.
        return getCodeBase();
    }

    // <server>/client/, so that the applet finds its server one level up
    public URL getCodeBase() {
        try {
            return new URL(params.get("server") + "/client/");
        } catch (Exception e) {
            return null;
        }
    }

    public String getParameter(String name) {
        return (String) params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    /* __________ AppletContext _________ */

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + target + " " + url);
        System.out.flush();
    }

    public Applet getApplet(String name) {
        // Always null here. A browser returns the applet of that name on the page.
        return null;
    }

    public Enumeration getApplets() {
        Vector v = new Vector();
        v.addElement(applet);
        return v.elements();
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }
}
