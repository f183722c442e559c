/*
 * Exercises the overview, magnifier and measure panels of a logged-in client. Each check switches
 * panels on the event thread, sends clicks, drags and raw mouse events to the canvases, and
 * compares the map's model coordinates, the panel texts and the status line with values worked out
 * from the same canvases. Expected model coordinates are read from a canvas before the event is
 * sent, so each check holds at whatever scale the map is when it starts.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Event;

import org.junit.Test;

/**
 * The overview, the magnifier and measuring, driven through their panels and the mouse on the
 * map and the overview.
 */
public class ToolJobsTest extends LoggedInAsDemo {

    /**
     * Shows the overview panel on the event thread and returns the first OverviewGeoCanvas found
     * inside it.
     */
    OverviewGeoCanvas overview() throws Exception {
        Gui.edt(() -> MainMenu.setPanel("overviewPanel"));
        return (OverviewGeoCanvas) ClientFixture.all(MainMenu.overviewPanel, OverviewGeoCanvas.class).elementAt(0);
    }

    @Test
    public void overviewClickMovesTheMap() throws Exception {
        OverviewGeoCanvas o = overview();
        // The model point under pixel (40,50) is read before the click, and the map's centre must
        // then equal it.
        double x = o.getModelX(40), y = o.getModelY(50);
        Gui.click(o, 40, 50);
        Gui.assertCentre(x, y);
    }

    @Test
    public void overviewKeepsTheInfoTool() throws Exception {
        assertTrue(map.infoButton.isVisible());
        overview();
        // the overview image fetched, as at its first opening
        Gui.edt(() -> MainMenu.overviewPanel.set());
        assertTrue(map.infoButton.isVisible());
    }

    @Test
    public void overviewDragChoosesTheSection() throws Exception {
        OverviewGeoCanvas o = overview();
        // The drag spans 60 by 50 pixels. The test takes y1 - y2 as the rectangle's height, so
        // model y is expected to fall as screen y grows.
        double x1 = o.getModelX(30), y1 = o.getModelY(30), x2 = o.getModelX(90), y2 = o.getModelY(80);
        Gui.drag(o, 30, 30, 90, 80);
        // The smaller ratio of map extent to rectangle extent must be 1. For example, a 1200 by
        // 800 rectangle on a map 1200 wide and 900 high gives min(1, 1.125) = 1.
        Gui.assertCentre((x1 + x2) / 2, (y1 + y2) / 2);
        // the rectangle fills the map on one side
        assertEquals(1, Math.min((Session.getMaxX() - Session.getMinX()) / (x2 - x1), (Session.getMaxY() - Session.getMinY()) / (y1 - y2)), 1e-6);
    }

    @Test
    public void overviewReset() throws Exception {
        overview();
        // a map larger than the overview enlarges it
        Gui.click(map.zoomHomeButton, 2, 2);
        Gui.click(map.zoomOutButton, 2, 2);
        Gui.click(canvas, 200, 200);
        assertTrue(Session.getMaxXOverview() - Session.getMinXOverview() > 3000);
        Gui.press(null, "overviewPanel.reset");
        // the catalogue's overview range, fitted to the square overview
        assertEquals(599500, Session.getMinXOverview(), 1e-6);
        assertEquals(602500, Session.getMaxXOverview(), 1e-6);
        // Only the y midpoint is pinned; the y extent itself is not checked.
        assertEquals(200750, (Session.getMinYOverview() + Session.getMaxYOverview()) / 2, 1e-6);
    }

    /**
     * Shows the magnifier panel on the event thread and returns the instance held by MainMenu.
     */
    MagnifierPanel magnifier() throws Exception {
        Gui.edt(() -> MainMenu.setPanel("magnifierPanel"));
        return MainMenu.magnifierPanel;
    }

    /** Asserts the magnifier's centre and that it shows the map enlarged by factor. */
    void assertMagnifier(double x, double y, int factor) {
        MagnifierGeoCanvas m = MainMenu.magnifierPanel.geoCanvas;
        assertEquals(x, (m.getModelLeft() + m.getModelRight()) / 2, 1e-6);
        assertEquals(y, (m.getModelBottom() + m.getModelTop()) / 2, 1e-6);
        // The magnifier's pixel width divided by the main canvas's modelScreenFactor and by factor
        // gives its expected model width. For example, 300 px, 0.5 and factor 3 give 300 / 0.5 / 3
        // = 200 units.
        assertEquals(m.getSize().width / canvas.modelScreenFactor / factor, m.getModelRight() - m.getModelLeft(), 1e-6);
    }

    @Test
    public void magnifierOpensWhileCtrlIsHeld() throws Exception {
        magnifier();
        double x = canvas.getModelX(120), y = canvas.getModelY(150);
        // A move with CTRL_MASK centres the magnifier on the model point under the pointer, at the
        // initial factor 3.
        Gui.post(canvas, Event.MOUSE_MOVE, 120, 150, 0, Event.CTRL_MASK);
        assertMagnifier(x, y, 3);
        // released: it stays where it was
        Gui.post(canvas, Event.MOUSE_MOVE, 250, 300, 0, 0);
        assertMagnifier(x, y, 3);
    }

    @Test
    public void magnifierFactor() throws Exception {
        MagnifierPanel p = magnifier();
        // Choosing "5" must set MagnifierZoomFactor. With no Ctrl move yet, the magnifier stays on
        // the map's centre.
        Gui.choose((Choice) ClientFixture.all(p, Choice.class).elementAt(0), "5");
        assertEquals(5, p.MagnifierZoomFactor);
        // centred on the map
        assertMagnifier((Session.getMinX() + Session.getMaxX()) / 2, (Session.getMinY() + Session.getMaxY()) / 2, 5);
    }

    @Test
    public void magnifierReset() throws Exception {
        MagnifierPanel p = magnifier();
        Choice factor = (Choice) ClientFixture.all(p, Choice.class).elementAt(0);
        Gui.choose(factor, "7");
        double x = canvas.getModelX(100), y = canvas.getModelY(100);
        // The Ctrl move followed by a plain move at the same pixel leaves the magnifier at
        // (100,100). Reset must put the factor back to "3" but keep that centre.
        Gui.post(canvas, Event.MOUSE_MOVE, 100, 100, 0, Event.CTRL_MASK);
        Gui.post(canvas, Event.MOUSE_MOVE, 100, 100, 0, 0);
        Gui.press(null, "magnifierPanel.reset");
        assertEquals("3", factor.getSelectedItem());
        assertMagnifier(x, y, 3);
    }

    /**
     * Formats a value as Util does for measurements, so that expected texts match the panel's and
     * the status line's strings exactly.
     */
    static String m(double v) {
        return Util.realToStringbyMeasureAccuracy(v);
    }

    @Test
    public void measurePoint() throws Exception {
        Gui.edt(() -> MainMenu.setPanel("measurePanel"));
        // The point tool first shows its prompt in the status line. One click then puts x and y
        // among the panel texts, and x/y into the status line.
        Gui.press(null, "measurePanel.pointButton");
        assertEquals(Session.getString("commandStatus.measurePointFirst"), ShopDialog.getStatus());
        double x = canvas.getModelX(100), y = canvas.getModelY(120);
        Gui.click(canvas, 100, 120);
        assertTrue(Gui.texts(MainMenu.measurePanel).containsAll(java.util.Arrays.asList(m(x), m(y))));
        assertTrue(ShopDialog.getStatus().contains(m(x) + "/" + m(y)));
    }

    @Test
    public void measureDistance() throws Exception {
        Gui.edt(() -> MainMenu.setPanel("measurePanel"));
        Gui.press(null, "measurePanel.distanceButton");
        double length = Math.hypot(canvas.getModelX(160) - canvas.getModelX(100), canvas.getModelY(180) - canvas.getModelY(100));
        Gui.click(canvas, 100, 100);
        Gui.click(canvas, 160, 180);
        // A MOUSE_DOWN sent with 2 as its fifth argument at the last point comes before the length
        // is expected in the panel and, with " m", in the status line.
        Gui.post(canvas, Event.MOUSE_DOWN, 160, 180, 2, 0);
        assertTrue(Gui.texts(MainMenu.measurePanel).contains(m(length)));
        assertTrue(ShopDialog.getStatus().contains(m(length) + " m"));
    }

    @Test
    public void measureDistanceOfMorePointsThanItKeeps() throws Exception {
        Gui.edt(() -> MainMenu.setPanel("measurePanel"));
        Gui.press(null, "measurePanel.distanceButton");
        // 101 clicks back and forth; 100 points are kept
        for (int i = 0; i <= GeoPanel.measurePolylineIMax; i++) Gui.click(canvas, 100 + i % 2 * 50, 100);
        Gui.post(canvas, Event.MOUSE_DOWN, 100, 100, 2, 0);
        double d = canvas.getModelX(150) - canvas.getModelX(100);
        assertTrue(Gui.texts(MainMenu.measurePanel).contains(m((GeoPanel.measurePolylineIMax - 1) * d)));
    }

    @Test
    public void measureArea() throws Exception {
        Gui.edt(() -> MainMenu.setPanel("measurePanel"));
        Gui.press(null, "measurePanel.polygonButton");
        // a is the horizontal leg and b the vertical leg in model units, both read before
        // clicking. b subtracts y at pixel 200 from y at pixel 100.
        double a = canvas.getModelX(200) - canvas.getModelX(100), b = canvas.getModelY(100) - canvas.getModelY(200);
        Gui.click(canvas, 100, 100);
        Gui.click(canvas, 200, 100);
        Gui.click(canvas, 200, 200);
        Gui.post(canvas, Event.MOUSE_DOWN, 200, 200, 2, 0);
        // a right triangle: area and perimeter
        assertTrue(Gui.texts(MainMenu.measurePanel).containsAll(java.util.Arrays.asList(m(a * b / 2), m(a + b + Math.hypot(a, b)))));
        // For legs of 100 and 50, the area is 2500 and the perimeter is 100 + 50 + 111.8.
        assertTrue(ShopDialog.getStatus().contains(m(a * b / 2) + " m2"));
    }
}
