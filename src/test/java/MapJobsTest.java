/*
 * Tests each map tool by clicking its button at (2, 2), inside the button image, and checking the
 * status line. It then sends mouse events to the canvas and compares Session's range with model
 * coordinates read from the canvas beforehand. The expected values come from getModelX/Y taken
 * before the action, because the action changes the mapping. They are also relative to the current
 * view, since a test starts from whatever range the last test left.
 */
import static org.junit.Assert.*;

import java.awt.TextField;
import java.util.Vector;

import org.junit.Test;

/**
 * The map jobs and the coordinate entry, driven through the map's buttons and mouse events.
 */
public class MapJobsTest extends LoggedInAsDemo {

    static double width() {
        return Session.getMaxX() - Session.getMinX();
    }

    @Test
    public void recenter() throws Exception {
        Gui.click(map.zoomCenterButton, 2, 2);
        assertEquals(Session.getString("commandStatus.zoomCenter"), ShopDialog.getStatus());
        // Read before the click, because after the recentring the same pixel stands for another
        // place.
        double w = width(), x = canvas.getModelX(100), y = canvas.getModelY(300);
        Gui.click(canvas, 100, 300);
        Gui.assertCentre(x, y);
        assertEquals(w, width(), 1e-6);
    }

    @Test
    public void pressOutsideTheButtonImageDoesNothing() throws Exception {
        Gui.click(map.zoomCenterButton, 2, 2);
        // column 0 is outside the image area of a map button
        Gui.click(map.zoomOutButton, 0, 2);
        assertEquals(Session.getString("commandStatus.zoomCenter"), ShopDialog.getStatus());
    }

    @Test
    public void pan() throws Exception {
        Gui.click(map.zoomPanButton, 2, 2);
        assertEquals(Session.getString("commandStatus.zoomPanFirst"), ShopDialog.getStatus());
        double minX = Session.getMinX(), maxY = Session.getMaxY();
        // Screen y grows downward, so dy is negative. With 1 m per pixel, the drag of 50 pixels
        // right and 80 down gives dx = 50 and dy = -80, so minX drops by 50 and maxY rises by 80.
        double dx = canvas.getModelX(150) - canvas.getModelX(100), dy = canvas.getModelY(180) - canvas.getModelY(100);
        Gui.drag(canvas, 100, 100, 150, 180);
        // the map follows the pointer
        assertEquals(minX - dx, Session.getMinX(), 1e-6);
        assertEquals(maxY - dy, Session.getMaxY(), 1e-6);
    }

    @Test
    public void zoomInByBox() throws Exception {
        Gui.click(map.zoomInButton, 2, 2);
        assertEquals(Session.getString("commandStatus.zoomSelectionDrag"), ShopDialog.getStatus());
        double x1 = canvas.getModelX(100), y1 = canvas.getModelY(100), x2 = canvas.getModelX(200), y2 = canvas.getModelY(250);
        Gui.drag(canvas, 100, 100, 200, 250);
        Gui.assertCentre((x1 + x2) / 2, (y1 + y2) / 2);
        // the box fills the map on one side
        double w = width() / (x2 - x1), h = (Session.getMaxY() - Session.getMinY()) / (y1 - y2);
        assertEquals(1, Math.min(w, h), 1e-6);
    }

    @Test
    public void zoomInByClick() throws Exception {
        Gui.click(map.zoomInButton, 2, 2);
        double w = width(), x = canvas.getModelX(200), y = canvas.getModelY(200);
        Gui.click(canvas, 200, 200);
        Gui.assertCentre(x, y);
        // With a ZoomFactor of 2, a width of 2000 m would become 1000 m around the clicked point.
        assertEquals(w / Layout.ZoomFactor, width(), 1e-6);
    }

    @Test
    public void zoomOut() throws Exception {
        Gui.click(map.zoomOutButton, 2, 2);
        assertEquals(Session.getString("commandStatus.zoomOut"), ShopDialog.getStatus());
        double w = width(), x = canvas.getModelX(200), y = canvas.getModelY(200);
        Gui.click(canvas, 200, 200);
        Gui.assertCentre(x, y);
        assertEquals(w * Layout.ZoomFactor, width(), 1e-6);
    }

    @Test
    public void previous() throws Exception {
        // Taken before the recentring, so previous must bring back exactly this range.
        double minX = Session.getMinX(), minY = Session.getMinY();
        Gui.click(map.zoomCenterButton, 2, 2);
        Gui.click(canvas, 50, 60);
        Gui.click(map.zoomPreviousButton, 2, 2);
        assertEquals(minX, Session.getMinX(), 1e-6);
        assertEquals(minY, Session.getMinY(), 1e-6);
    }

    @Test
    public void home() throws Exception {
        Gui.click(map.zoomInButton, 2, 2);
        // Two zoom-in clicks first, so home has a different range to put back.
        Gui.click(canvas, 300, 100);
        Gui.click(canvas, 100, 300);
        Gui.click(map.zoomHomeButton, 2, 2);
        // the first view after login: the catalogue's range fitted to the map
        assertEquals(600000, Session.getMinX(), 1e-6);
        assertEquals(602000, Session.getMaxX(), 1e-6);
        Gui.assertCentre(601000, 200750);
    }

    @Test
    public void backgroundChoice() throws Exception {
        Gui.choose(map.backgroundChoice, "Aerial image");
        assertEquals("ortho", Session.getBackground());
        // The layer string sent to the server starts with the background's layer.
        assertTrue(Session.getLayerString().startsWith("ortho,"));
        assertEquals("Aerial image", map.backgroundChoice.getSelectedItem());
        // Puts the base plan back for the tests that follow.
        Gui.choose(map.backgroundChoice, "Base plan");
    }

    @Test
    public void previousBringsBackTheBackground() throws Exception {
        Gui.choose(map.backgroundChoice, "Aerial image");
        // previous restores the background of the earlier view along with its range.
        Gui.click(map.zoomPreviousButton, 2, 2);
        assertEquals("Base plan", map.backgroundChoice.getSelectedItem());
        assertEquals("plan", Session.getBackground());
    }

    @Test
    public void noBackgroundWhereNoLayerIsVisible() throws Exception {
        // 40 x 30 km, past the range of every background layer
        Gui.edt(() -> map.zoomView(560000, 180000, 600000, 210000));
        assertEquals(0, map.backgroundChoice.getItemCount());
        assertEquals("none", Session.getBackground());
        // home returns to a range where the backgrounds are offered again.
        Gui.click(map.zoomHomeButton, 2, 2);
        assertEquals("Base plan", map.backgroundChoice.getSelectedItem());
    }

    /** Opens the coordinate entry of the order area of the product with selection_coordinput. */
    TextField[] placeByCoordinates() throws Exception {
        // as if started with product=ortho_tif: the first order panel opens on that product
        Session.params.put("product", "ortho_tif");
        Gui.edt(() -> MainMenu.setPanel("orderPanel1"));
        // With that product, the fence-box button opens the coordinate panel, as asserted next.
        Gui.press(null, "orderPanel1.fenceBoxButton");
        assertSame(MainMenu.coordPanel, MainMenu.actPanel);
        Vector f = ClientFixture.all(MainMenu.coordPanel, TextField.class);
        // The first two fields are x and y.
        return new TextField[] {(TextField) f.elementAt(0), (TextField) f.elementAt(1)};
    }

    @Test
    public void coordinatesPlaceTheOrderArea() throws Exception {
        TextField[] xy = placeByCoordinates();
        xy[0].setText("601000");
        xy[1].setText("200500");
        Gui.press(null, "coordPanel.coordPointButton");
        // the 500 x 500 m range box of the product, centred there; back on the order panel
        assertEquals(600750, Session.getBoxMinX(), 1e-6);
        assertEquals(200750, Session.getBoxMaxY(), 1e-6);
        assertSame(MainMenu.orderPanel1, MainMenu.actPanel);
        assertTrue(Gui.texts(MainMenu.orderPanel1).toString().contains("250000 m2"));
    }

    @Test
    public void zoomToCoordinates() throws Exception {
        TextField[] xy = placeByCoordinates();
        xy[0].setText("601300");
        xy[1].setText("200550");
        double w = width();
        Gui.press(null, "coordPanel.zoomCenter");
        Gui.assertCentre(601300, 200550);
        // Only the centre moves; the scale stays as it was.
        assertEquals(w, width(), 1e-6);
    }
}
