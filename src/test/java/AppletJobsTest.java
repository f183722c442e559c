import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The applet in the browser stand-in: browser mode and the jobs that hand URLs to the browser.
 */
public class AppletJobsTest {

    static ByteArrayOutputStream shown = new ByteArrayOutputStream();

    @BeforeClass
    public static void startApplet() throws Exception {
        AppletHost.main(new String[] {"server=http://" + ClientFixture.host(), "language=en",
                "user=demo", "password=demo", "menuposition=left"});
        // logged in at once by the auto-login thread; its menu bar comes last
        button(null, "mainMenu.searchButton");
    }

    // the showing button with that label under c (under every frame when c is null)
    static Button button(Component c, String key) throws Exception {
        for (int n = 0; n < 300; n++) {
            Vector v = ClientFixture.all(c, Button.class);
            for (int i = 0; i < v.size(); i++) {
                Button b = (Button) v.elementAt(i);
                if (b.isShowing() && b.getLabel().equals(Session.getString(key))) return b;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no button " + key);
    }

    @Test
    public void readsItsAppletParameters() throws Exception {
        assertTrue(Session.browserMode);
        assertTrue(Layout.isMenuPositionLeft());
        assertEquals("demo", Session.getParam("user"));
        // with the menus only a browser offers
        assertTrue(Session.isConnected());
        button(null, "mainMenu.legendButton");
        button(null, "mainMenu.plotButton");
    }

    @Test
    public void plotHandsTheFenceToTheBrowser() throws Exception {
        System.setOut(new PrintStream(shown, true));
        MainMenu.setPanel("plotPanel");
        button(MainMenu.commandButtons, "plotPanel.placeFence").postEvent(new Event(button(MainMenu.commandButtons, "plotPanel.placeFence"), Event.ACTION_EVENT, null));
        MainDialog.geoPanel.mouseDown(new Event(GeoPanel.geoCanvas, Event.MOUSE_DOWN, null), 100, 100);
        assertTrue(Session.plotBoxExists());
        button(MainMenu.commandButtons, "plotPanel.execute").postEvent(new Event(button(MainMenu.commandButtons, "plotPanel.execute"), Event.ACTION_EVENT, null));
        String fence = "&min=" + (int) Session.getPlotBoxMinX() + "/" + (int) Session.getPlotBoxMinY()
                + "&max=" + (int) Session.getPlotBoxMaxX() + "/" + (int) Session.getPlotBoxMaxY();
        assertTrue(shown.toString(), shown.toString().indexOf("showDocument plot " + Session.baseURL + "/plot/plot.html?") >= 0);
        assertTrue(shown.toString().indexOf(fence) > 0);
        // A4 portrait at 1:500: 95 m by 138.5 m
        assertEquals(95, Session.getPlotBoxMaxX() - Session.getPlotBoxMinX(), 1e-9);
    }
}
