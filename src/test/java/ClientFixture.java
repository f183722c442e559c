/*
 * Holds the state that all test classes share. It starts one GeoShopServer on the first call,
 * opens the program once through GeoShopClientF.main, and logs in through the login dialog. It
 * also walks the AWT component tree to find components, and to wait for them until they are
 * showing. All fields are static and outlive each test and class. login therefore keeps an open
 * session of the same user, and a test starts with whatever view and panels the last one left.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Starts the server stand-in once on a free port and the program the way GeoShopClientF.main
 * does, and logs in through the login dialog.
 */
public class ClientFixture {

    /**
     * Created by the first call to server() and never replaced.
     */
    static GeoShopServer server;

    static GeoShopServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port. getPort then gives the port actually
            // bound.
            server = GeoShopServer.start(0, "stubs/data/geoshop.cfg", "web", "stubs/web");
        }
        return server;
    }

    static String host() throws Exception {
        return "localhost:" + server().getPort();
    }

    /**
     * Opens the program (once) and logs in, out first when another user is; the main dialog is up when this returns.
     */
    static void login(String user, String password) throws Exception {
        // On the first call the program is started, and it shows the login dialog that is awaited
        // below.
        if (ShopDialog.mainDialog == null) {
            GeoShopClientF.main(new String[] {"server=" + host(), "language=en"});
        } else if (ShopDialog.mainDialog.isShowing()) {
            // The same user, still connected: the session is kept as it is, with its view and
            // panels.
            if (user.equals(Session.userName) && Session.isConnected()) return;
            MainDialog.logout();
        }
        LoginDialog d = (LoginDialog) waitFor(LoginDialog.class);
        // The last two text fields take user and password, whatever fields come before them.
        Vector fields = all(d, TextField.class);
        ((TextField) fields.elementAt(fields.size() - 2)).setText(user);
        ((TextField) fields.elementAt(fields.size() - 1)).setText(password);
        // Calls the dialog's connect directly instead of pressing its button.
        d.connect();
        waitFor(MainDialog.class);
    }

    /**
     * Opens the first order panel and picks these entries of its product choice in turn, starting
     * in the top product group.
     */
    static void order(String... entries) throws Exception {
        Gui.edt(() -> MainMenu.setPanel("orderPanel1"));
        String back = Session.getString("orderPanel1.chooseProductBackMain");
        // Step -1 picks the entry that leads back to the top group first, so the path always
        // starts there. order("Data", "Address list (CSV)") picks back, then Data, then the
        // product.
        for (int i = -1; i < entries.length; i++) {
            Choice c = MainMenu.orderPanel1.productChoice;
            String item = i < 0 ? back : entries[i];
            // An entry missing from the choice is skipped, with no error.
            for (int j = 0; j < c.getItemCount(); j++) {
                if (!c.getItem(j).equals(item)) continue;
                // the shown entry too, which a pick leaves unchanged (a user picks another first)
                MainMenu.orderPanel1.ProductLast = "";
                Gui.choose(c, item);
            }
        }
    }

    /** The command button below the menu panel that shows the string of that key. */
    static Button command(String key) {
        Vector v = all(MainMenu.commandButtons, Button.class);
        for (int i = 0; i < v.size(); i++) {
            Button b = (Button) v.elementAt(i);
            // Matched on the ending, so a label with text before the key's string still matches.
            if (b.getLabel().endsWith(Session.getString(key))) return b;
        }
        throw new AssertionError("no command " + key);
    }

    /** Types the text into the field, as the last key's release tells the program. */
    static void type(TextField f, String text) throws Exception {
        // setText alone sends no key event. The KEY_RELEASED of VK_END makes the program react to
        // the new text, for example by enabling a button.
        Gui.edt(() -> {
            f.setText(text);
            f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
        });
    }

    static Component waitFor(Class type) throws Exception {
        // Polls up to 100 times, 100 ms apart, which gives about 10 seconds. Components of the
        // type that exist but are hidden are passed over.
        for (int i = 0; i < 100; i++) {
            Vector v = all(null, type);
            for (int j = 0; j < v.size(); j++) {
                Component c = (Component) v.elementAt(j);
                if (c.isShowing()) return c;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getName() + " not shown");
    }

    /**
     * Every component of the type under c (under every frame when c is null), in tree order.
     */
    static Vector all(Component c, Class type) {
        Vector v = new Vector();
        // With no start component, every frame from Frame.getFrames is searched, including frames
        // that are no longer shown.
        if (c == null) {
            Frame[] frames = Frame.getFrames();
            for (int i = 0; i < frames.length; i++) v.addAll(all(frames[i], type));
            return v;
        }
        // Depth first: a component comes before its children, and the start component counts when
        // it has the type itself.
        if (type.isInstance(c)) v.addElement(c);
        if (c instanceof Container) {
            Component[] cs = ((Container) c).getComponents();
            for (int i = 0; i < cs.length; i++) v.addAll(all(cs[i], type));
        }
        return v;
    }
}
