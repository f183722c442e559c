import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the first order panel: the product and its groups, the order area of each
 * selection type, options and topics, and Next.
 */
public class OrderSelectionTest {

    GeoCanvas canvas;

    @Before
    public void townInView() throws Exception {
        ClientFixture.login("demo", "demo");
        canvas = GeoPanel.geoCanvas;
        Gui.edt(() -> MainDialog.geoPanel.zoomView(600000, 200000, 602000, 201500));
    }

    static Vector texts() {
        return Gui.texts(MainMenu.orderPanel1);
    }

    static String area(long m2) {
        return Session.getString("orderPanel1.selectedArea") + ": " + m2 + " m2";
    }

    static Choice productChoice() {
        return MainMenu.orderPanel1.productChoice;
    }

    static void waitForProduct(String name) throws Exception {
        for (int i = 0; i < 50 && !Session.getProduct().getName().equals(name); i++) Thread.sleep(100);
        assertEquals(name, Session.getProduct().getName());
    }

    @Test
    public void productChoiceRebuildsThePanel() throws Exception {
        ClientFixture.order("Plans and extracts", "Town plan (PDF)");
        assertTrue(texts().contains(Session.getString("orderPanel1.scale")));
        // the arrow key on the choice
        Choice c = productChoice();
        Gui.edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
        waitForProduct("register_pdf");
        assertTrue(texts().contains("Parcel number"));
        assertFalse(texts().contains(Session.getString("orderPanel1.scale")));
        // the mouse opens the list and picks its first entry
        Choice d = productChoice();
        Point p = d.getLocationOnScreen();
        Dimension s = d.getSize();
        Robot r = new Robot();
        r.setAutoDelay(50);
        r.mouseMove(p.x + s.width / 2, p.y + s.height / 2);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        r.delay(300);
        r.mouseMove(p.x + s.width / 2, p.y + s.height + s.height / 2);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitForProduct("plan_pdf");
        assertTrue(texts().contains(Session.getString("orderPanel1.scale")));
        assertFalse(texts().contains("Parcel number"));
    }

    @Test
    public void productGroups() throws Exception {
        ClientFixture.order();
        assertEquals(2, productChoice().getItemCount());
        assertEquals("Data", productChoice().getItem(1));
        // a group shows its groups, its products and the way back, and no product yet
        Gui.choose(productChoice(), "Data");
        assertEquals(4, productChoice().getItemCount());
        assertEquals("Images", productChoice().getSelectedItem());
        assertEquals(Session.getString("orderPanel1.chooseProductBackMain"), productChoice().getItem(3));
        assertFalse(texts().contains(Session.getString("orderPanel1.fence")));
        Gui.choose(productChoice(), "Parcel data (DXF)");
        assertEquals("parcels_dxf", Session.getProduct().getName());
        assertTrue(texts().contains(Session.getString("orderPanel1.fence")));
        // a group whose first entry is a product opens on it
        Gui.choose(productChoice(), "Images");
        assertEquals("ortho_tif", Session.getProduct().getName());
        assertEquals("Aerial image (GeoTIFF)", productChoice().getSelectedItem());
        Gui.choose(productChoice(), Session.getString("orderPanel1.chooseProductBackMain"));
        assertEquals("Plans and extracts", productChoice().getItem(0));
    }

    @Test
    public void box() throws Exception {
        ClientFixture.order("Data", "Address list (CSV)");
        Gui.act(OrderPanel1.placeBoxButton, null);
        assertEquals(Session.getString("commandStatus.selectionBoxDrag"), ShopDialog.getStatus());
        Gui.drag(canvas, 100, 100, 150, 140);
        assertEquals(canvas.getModelX(100), Session.getBoxMinX(), 1e-6);
        assertEquals(canvas.getModelY(140), Session.getBoxMinY(), 1e-6);
        double a = (canvas.getModelX(150) - canvas.getModelX(100)) * (canvas.getModelY(100) - canvas.getModelY(140));
        assertTrue(texts().contains(area(Math.round(a))));
        assertTrue(OrderPanel1.nextButton.isEnabled());
    }
}
