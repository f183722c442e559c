import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.List;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The applet in the browser stand-in: browser mode and the jobs that hand URLs to the browser.
 */
public class AppletJobsTest {

    /**
     * Reset before each test, so URLs printed by one test cannot satisfy the assertion of another.
     */
    static ByteArrayOutputStream shown = new ByteArrayOutputStream();
    static GeoPanel map;
    static String base;

    @BeforeClass
    public static void startApplet() throws Exception {
        AppletHost.main(new String[] {"server=http://" + ClientFixture.host(), "language=en", "user=demo",
                "password=demo", "menuposition=left", "infopanel=true", "autologinlogouturl=http://localhost/bye"});
        // logged in by the auto-login thread
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // join blocks until the login thread has ended, so the session is connected before the
            // map and the base URL are read.
            if (t instanceof LoginDialog.AutoLogin) t.join();
        }
        map = MainDialog.geoPanel;
        base = Session.baseURL;
    }

    // what the applet hands to the browser from here on
    @Before
    public void watchTheBrowser() {
        shown.reset();
        // The true turns on flushing at each println, so every printed line reaches the buffer at
        // once.
        System.setOut(new PrintStream(shown, true));
    }

    static void assertShown(String target, String url) {
        // The whole output is the failure message, so a failed test shows what was printed. The
        // line may appear anywhere in the output.
        assertTrue(shown.toString(), shown.toString().indexOf("showDocument " + target + " " + url) >= 0);
    }

    @Test
    public void readsItsAppletParameters() throws Exception {
        assertTrue(Session.browserMode);
        assertTrue(Layout.isMenuPositionLeft());
        assertEquals("demo", Session.getParam("user"));
        assertTrue(Session.isConnected());
        // the menus only a browser offers
        Gui.press(null, "mainMenu.legendButton");
        // The first label of the legend panel is its title.
        assertEquals(Session.getString("legendPanel.title"), Gui.texts(MainMenu.legendPanel).elementAt(0));
        // press throws when no showing button carries this label, so this checks that the plot
        // menu is offered.
        Gui.press(null, "mainMenu.plotButton");
    }

    @Test
    public void plotHandsTheFenceToTheBrowser() throws Exception {
        Gui.edt(() -> MainMenu.setPanel("plotPanel"));
        // Arms fence placing. The click at (100, 100) then places the plot box, which is checked
        // next.
        Gui.press(MainMenu.commandButtons, "plotPanel.placeFence");
        Gui.click(GeoPanel.geoCanvas, 100, 100);
        assertTrue(Session.plotBoxExists());
        Gui.press(MainMenu.commandButtons, "plotPanel.execute");
        assertShown("plot", base + "/plot/plot.html?");
        // The plot box corners are cast to int, which cuts off any fraction, just as in the
        // parameters sent to the browser.
        assertTrue(shown.toString().indexOf("&min=" + (int) Session.getPlotBoxMinX() + "/" + (int) Session.getPlotBoxMinY()
                + "&max=" + (int) Session.getPlotBoxMaxX() + "/" + (int) Session.getPlotBoxMaxY()) > 0);
        // A4 portrait at 1:500: 190 mm are 95 m
        assertEquals(95, Session.getPlotBoxMaxX() - Session.getPlotBoxMinX(), 1e-9);
    }

    @Test
    public void plotMenuOpensWhenItsLayoutFileIsMissing() throws Exception {
        // Saved here and put back in the finally block, so later plot tests use the real layout.
        String layout = Session.plotLayout;
        // the plot.layout preference names a file the server lacks
        Session.plotLayout = "/plot/none.opt";
        try {
            Gui.press(null, "mainMenu.plotButton");
            assertSame(MainMenu.plotPanel, MainMenu.actPanel);
            // The paper-format choice is empty, because the layout file could not be read.
            assertEquals(0, ((java.awt.Choice) ClientFixture.all(MainMenu.plotPanel, java.awt.Choice.class).elementAt(0)).getItemCount());
            // a frame of no paper format is not plotted
            Gui.press(MainMenu.commandButtons, "plotPanel.placeFence");
            Gui.click(GeoPanel.geoCanvas, 100, 100);
            Gui.press(MainMenu.commandButtons, "plotPanel.execute");
            assertEquals(Session.getString("commandStatus.noPlotFence"), ShopDialog.getStatus());
        } finally {
            Session.plotLayout = layout;
        }
    }

    @Test
    public void helpLegendAndPrintButtonsShowTheirPages() throws Exception {
        Gui.click(map.helpButton, 2, 2);
        assertShown("help", base + "/geoshop/help.html?language=en");
        Gui.click(map.legendButton, 2, 2);
        assertShown("legend", base + "/legend/town.png?view=Town plan");
        Gui.click(map.printButton, 2, 2);
        assertShown("print", base + "/print/print.html?view=Town plan");
    }

    @Test
    public void printPageGetsTheWholeImageRequest() throws Exception {
        Gui.click(map.printButton, 2, 2);
        // The single printed line is "showDocument print url". trim drops the line end, and the
        // split limit of 3 keeps the spaces inside the URL, as in "view=Town plan", whole in the
        // third part.
        String url = shown.toString().trim().split(" ", 3)[2];
        String image = null;
        for (String p : url.substring(url.indexOf('?') + 1).split("&")) {
            // The 10 characters cut off are "image_url=". The rest is URL-decoded, because the
            // image request is itself a URL carried as a parameter.
            if (p.startsWith("image_url=")) image = URLDecoder.decode(p.substring(10), "UTF-8");
        }
        assertTrue(image, image.startsWith(base + "/webclient?reqid=image1&view=town&"));
        assertTrue(image, image.endsWith("&sessionid=" + Session.sessionId));
    }

    @Test
    public void infoShowsTheObjectInTheBrowser() throws Exception {
        // A fixed range, so that the address point at 600350/200820 lies on the canvas.
        Gui.edt(() -> map.zoomView(600000, 200300, 601500, 201300));
        Gui.click(map.infoButton, 2, 2);
        Gui.click(GeoPanel.geoCanvas, GeoPanel.geoCanvas.getScreenX(600350), GeoPanel.geoCanvas.getScreenY(200820));
        Checkbox browser = (Checkbox) ClientFixture.all(MainMenu.infoPanel, Checkbox.class).elementAt(0);
        // setState alone sends no event. The action posted next is what tells the info panel that
        // browser output is on.
        Gui.edt(() -> browser.setState(true));
        Gui.act(browser, Boolean.TRUE);
        // Picking the object sends its link to the info target, with the object's values as the
        // query.
        Gui.pick((List) ClientFixture.all(MainMenu.infoPanel, List.class).elementAt(0), "Address");
        assertShown("info", base + "/info/address?Street=Marktgasse&Number=1&District=Altstadt&id=1");
    }

    @Test
    public void orderInfoButtonsShowTheirPages() throws Exception {
        ClientFixture.order("Plans and extracts", "Town plan (PDF)");
        OrderPanel1 order = MainMenu.orderPanel1;
        Gui.click(order.productinfoButton, 2, 2);
        assertShown("productinfo", base + "/products/plan.html");
        Gui.click(order.formatinfoButton, 2, 2);
        assertShown("formatinfo", base + "/products/formats.html");
        Gui.click(order.scaleinfoButton, 2, 2);
        assertShown("scaleinfo", base + "/products/scales.html");
    }

    @Test
    public void htmlUsageTermsOpenAndSoCanBeConfirmed() throws Exception {
        Session.setProductByName("ortho_tif");
        Gui.edt(() -> MainMenu.setPanel("orderPanel3"));
        // The last command button is the one that goes on. It stays disabled until the usage terms
        // have been shown.
        Button next = (Button) ClientFixture.all(MainMenu.commandButtons, Button.class).lastElement();
        assertFalse(next.isEnabled());
        Gui.click(MainMenu.orderPanel3.NBIcon, 2, 2);
        assertShown("NBinfo", base + "/terms/usage.html");
        assertTrue(next.isEnabled());
    }

    @Test
    public void logoutGoesToTheLogoutURL() throws Exception {
        Gui.press(null, "selectionDialog.logoutButton");
        assertShown("_self", "http://localhost/bye");
        assertFalse(Session.isConnected());
        // back for the other tests
        assertEquals(-1, Session.connect(base, "demo", "demo"));
    }
}
