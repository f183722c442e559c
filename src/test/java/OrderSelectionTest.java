/*
 * Drives the first order panel through the shared GUI helpers and checks what it shows and what
 * Session records. Each test picks a product with ClientFixture.order, acts on the panel or on the
 * map canvas, and then reads either the panel's texts or the box, product and parameters held in
 * Session. The zoom set before each test fixes the view, so a screen point such as 200,200 maps to
 * the same model point in every test. Product changes are settled through the event thread, so
 * several tests poll or flush that thread before they assert.
 */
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
public class OrderSelectionTest extends LoggedInAsDemo {

    @Before
    public void townInView() throws Exception {
        // Every test starts from the same 2000 by 1500 m view, which the pixel-to-model
        // conversions in the box, polygon and move tests rely on.
        Gui.edt(() -> MainDialog.geoPanel.zoomView(600000, 200000, 602000, 201500));
    }

    static Vector texts() {
        return Gui.texts(MainMenu.orderPanel1);
    }

    /**
     * Builds the selected-area line in the form the panel shows it: area(62370) gives the
     * localized label followed by ": 62370 m2".
     */
    static String area(long m2) {
        return Session.getString("orderPanel1.selectedArea") + ": " + m2 + " m2";
    }

    static Choice productChoice() {
        return MainMenu.orderPanel1.productChoice;
    }

    static void waitForProduct(String name) throws Exception {
        // Polls at most 50 times at 100 ms, five seconds in all, because the product switch may
        // finish after the event is dispatched. The assert after the loop turns a timeout into a
        // readable failure.
        for (int i = 0; i < 50 && !Session.getProduct().getName().equals(name); i++) Thread.sleep(100);
        assertEquals(name, Session.getProduct().getName());
    }

    @Test
    public void productChoiceRebuildsThePanel() throws Exception {
        ClientFixture.order("Plans and extracts", "Town plan (PDF)");
        assertTrue(texts().contains(Session.getString("orderPanel1.scale")));
        // the arrow key on the choice
        Choice c = productChoice();
        // A VK_DOWN key press moves the choice one entry down from the town plan. It is dispatched
        // on the event thread, as a real key event would be.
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
        // The first click at the choice's centre opens its list. The second click, one choice
        // height lower, lands on the first entry of the dropped list.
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
        // two looks at the list, each closed with Escape, keep the placed box
        Gui.act(OrderPanel1.placeBoxButton, null);
        // Places a format sheet: the move brings the pointer onto the canvas, and the click at
        // 200,200 fixes a sheet of 62370 m2 at the default 1:1000.
        Gui.post(canvas, Event.MOUSE_MOVE, 150, 150, 0, 0);
        Gui.click(canvas, 200, 200);
        for (int i = 0; i < 2; i++) {
            r.mouseMove(p.x + s.width / 2, p.y + s.height / 2);
            r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            r.delay(300);
            r.keyPress(KeyEvent.VK_ESCAPE);
            r.keyRelease(KeyEvent.VK_ESCAPE);
        }
        r.delay(500);
        // The delay lets the native list close, and the empty Gui.edt task lets queued events
        // settle before the assert.
        Gui.edt(() -> { });
        // The area is unchanged, so neither Escape dropped the box or reset the panel.
        assertTrue(texts().contains(area(62370)));
    }

    @Test
    public void slowClickEntersTheShownGroup() throws Exception {
        ClientFixture.order();
        assertEquals("Plans and extracts", productChoice().getSelectedItem());
        // the button held past 200 ms, released on the choice
        Choice c = productChoice();
        Point p = c.getLocationOnScreen();
        Robot r = new Robot();
        r.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        r.delay(400);
        // The timer field is read before the release, so the loop below can tell when the release
        // has installed a new timer.
        java.util.Timer before = MainMenu.orderPanel1.producttimer;
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // the release's timer leaves the rebuild to the event thread, held here past its 200 ms
        for (int i = 0; i < 100 && MainMenu.orderPanel1.producttimer == before; i++) Thread.sleep(10);
        // The array carries both reads out of the lambda, which cannot assign local variables.
        Choice[] shown = new Choice[2];
        Gui.edt(() -> {
            shown[0] = productChoice();
            Thread.sleep(500);
            shown[1] = productChoice();
        });
        // The same Choice object shows that the panel was not rebuilt while the event thread was
        // busy.
        assertSame(shown[0], shown[1]);
        // Once the event thread is free the rebuild runs. Entering the shown group selects its
        // first product, the town plan.
        for (int i = 0; i < 50 && !"Town plan (PDF)".equals(productChoice().getSelectedItem()); i++) Thread.sleep(100);
        assertEquals("Town plan (PDF)", productChoice().getSelectedItem());
    }

    @Test
    public void productGroups() throws Exception {
        ClientFixture.order();
        // The top level holds two entries: the group holding the town plan first, and Data second.
        assertEquals(2, productChoice().getItemCount());
        assertEquals("Data", productChoice().getItem(1));
        // a group shows its groups, its products and the way back, and no product yet
        Gui.choose(productChoice(), "Data");
        // Data lists four entries, with the way back last at index 3, and shows its Images group
        // selected.
        assertEquals(4, productChoice().getItemCount());
        assertEquals("Images", productChoice().getSelectedItem());
        assertEquals(Session.getString("orderPanel1.chooseProductBackMain"), productChoice().getItem(3));
        assertFalse(texts().contains(Session.getString("orderPanel1.fence")));
        // Picking an actual product sets it in Session, and only then does the fence text appear.
        Gui.choose(productChoice(), "Parcel data (DXF)");
        assertEquals("parcels_dxf", Session.getProduct().getName());
        assertTrue(texts().contains(Session.getString("orderPanel1.fence")));
        // a group whose first entry is a product opens on it
        Gui.choose(productChoice(), "Images");
        assertEquals("ortho_tif", Session.getProduct().getName());
        assertEquals("Aerial image (GeoTIFF)", productChoice().getSelectedItem());
        Gui.choose(productChoice(), Session.getString("orderPanel1.chooseProductBackMain"));
        // The way back restores the top-level list, so the first group is item 0 again.
        assertEquals("Plans and extracts", productChoice().getItem(0));
    }

    @Test
    public void box() throws Exception {
        ClientFixture.order("Data", "Address list (CSV)");
        Gui.act(OrderPanel1.placeBoxButton, null);
        assertEquals(Session.getString("commandStatus.selectionBoxDrag"), ShopDialog.getStatus());
        // Screen y grows downward, so the lower screen point 140 gives the box's minimum model y.
        // The area therefore takes modelY(100) minus modelY(140) as a positive height.
        Gui.drag(canvas, 100, 100, 150, 140);
        assertEquals(canvas.getModelX(100), Session.getBoxMinX(), 1e-6);
        assertEquals(canvas.getModelY(140), Session.getBoxMinY(), 1e-6);
        double a = (canvas.getModelX(150) - canvas.getModelX(100)) * (canvas.getModelY(100) - canvas.getModelY(140));
        assertTrue(texts().contains(area(Math.round(a))));
        // A drawn box alone enables Next for the address list, because that product needs no
        // topic.
        assertTrue(OrderPanel1.nextButton.isEnabled());
    }

    @Test
    public void polygon() throws Exception {
        ClientFixture.order("Data", "Parcel data (DXF)");
        Gui.act(OrderPanel1.placePolygonButton, null);
        assertEquals(Session.getString("commandStatus.selectionPolygonFirst"), ShopDialog.getStatus());
        Gui.click(canvas, 100, 100);
        Gui.click(canvas, 200, 100);
        Gui.post(canvas, Event.MOUSE_DOWN, 200, 200, 1, 0);
        // a double click ends the polygon and closes it
        Gui.post(canvas, Event.MOUSE_DOWN, 200, 200, 2, 0);
        assertTrue(Session.boxClosed());
        // The points 100,100, 200,100 and 200,200 form a right triangle with two legs of 100
        // pixels. Its area is half the product of the model width and the model height.
        double a = (canvas.getModelX(200) - canvas.getModelX(100)) * (canvas.getModelY(100) - canvas.getModelY(200)) / 2;
        assertEquals(a, Session.getBoxArea(), 1e-6);
        assertTrue(texts().contains(area(Math.round(a))));
    }

    @Test
    public void formatBox() throws Exception {
        ClientFixture.order("Plans and extracts", "Town plan (PDF)");
        Gui.act(OrderPanel1.placeBoxButton, null);
        assertEquals(Session.getString("commandStatus.selectionFormatBox"), ShopDialog.getStatus());
        Gui.post(canvas, Event.MOUSE_MOVE, 150, 150, 0, 0);
        Gui.click(canvas, 200, 200);
        // an A4 sheet upright at 1:1000 around the click
        assertEquals(canvas.getModelX(200) - 105, Session.getBoxMinX(), 1e-6);
        assertEquals(canvas.getModelY(200) + 148.5, Session.getBoxMaxY(), 1e-6);
        assertTrue(texts().contains(area(62370)));
        Gui.choose(MainMenu.orderPanel1.scaleChoice, "1:500");
        // At 1:500 each side halves: 105 × 148.5 = 15592.5 m2, which the panel rounds to 15593.
        assertTrue(texts().contains(area(15593)));
        Gui.choose(MainMenu.orderPanel1.formatOrientationChoice, "quer");
        // Laid across at 1:500, the sheet's width is its short side of 297 / 2 = 148.5 m.
        assertEquals(148.5, Session.getBoxMaxX() - Session.getBoxMinX(), 1e-6);
        // A3 has no 1:500: the scale shown and the scale ordered are 1:1000
        Gui.choose(MainMenu.orderPanel1.formatChoice, "A3");
        assertEquals("1:1000", MainMenu.orderPanel1.scaleChoice.getSelectedItem());
        assertEquals("1:1000", Session.getBoxScale());
    }

    @Test
    public void rangeBox() throws Exception {
        ClientFixture.order("Data", "Images");
        // the product asks for coordinates too; a click in the map does as well
        Gui.act(OrderPanel1.placeBoxButton, null);
        assertSame(MainMenu.coordPanel, MainMenu.actPanel);
        Gui.post(canvas, Event.MOUSE_MOVE, 150, 150, 0, 0);
        Gui.click(canvas, 200, 200);
        assertSame(MainMenu.orderPanel1, MainMenu.actPanel);
        // The default range box is 500 by 500 m centred on the click, so minX lies 250 m left of
        // it and the area is 250000 m2.
        assertEquals(canvas.getModelX(200) - 250, Session.getBoxMinX(), 1e-6);
        assertTrue(texts().contains(area(250000)));
        Gui.choose(MainMenu.orderPanel1.formatChoice, "1000x500 m");
        assertTrue(texts().contains(area(500000)));
        assertEquals("1000x500 m", Session.getBoxFormat());
        // Switching to 1000x500 m keeps the centre, so maxX moves to 500 m right of the click and
        // the area doubles to 500000 m2.
        assertEquals(canvas.getModelX(200) + 500, Session.getBoxMaxX(), 1e-6);
    }

    @Test
    public void move() throws Exception {
        ClientFixture.order("Plans and extracts", "Town plan (PDF)");
        Gui.act(OrderPanel1.placeBoxButton, null);
        Gui.click(canvas, 200, 200);
        // The corner is read before the move so that the shift can be compared with the drag
        // vector.
        double minX = Session.getBoxMinX(), minY = Session.getBoxMinY();
        Gui.act(OrderPanel1.moveButton, null);
        assertEquals(Session.getString("commandStatus.selectionMove"), ShopDialog.getStatus());
        Gui.drag(canvas, 210, 210, 250, 190);
        // The box shifts by the model offset of the drag from 210,210 to 250,190 and keeps its
        // size, so the area stays at 62370 m2.
        assertEquals(minX + canvas.getModelX(250) - canvas.getModelX(210), Session.getBoxMinX(), 1e-6);
        assertEquals(minY + canvas.getModelY(190) - canvas.getModelY(210), Session.getBoxMinY(), 1e-6);
        assertTrue(texts().contains(area(62370)));
    }

    @Test
    public void rotate() throws Exception {
        ClientFixture.order("Plans and extracts", "Town plan (PDF)");
        Gui.act(OrderPanel1.placeBoxButton, null);
        Gui.click(canvas, 200, 200);
        Gui.act(OrderPanel1.rotateButton, null);
        assertEquals(Session.getString("commandStatus.selectionRotateFirst"), ShopDialog.getStatus());
        // The first click, on the sheet's centre, starts the rotation, and the status then asks
        // for the second step.
        Gui.click(canvas, 200, 200);
        assertEquals(Session.getString("commandStatus.selectionRotateSecond"), ShopDialog.getStatus());
        // a quarter turn to the left about the centre: the sheet lies across
        Gui.post(canvas, Event.MOUSE_DOWN, 250, 200, 1, 0);
        Gui.post(canvas, Event.MOUSE_DRAG, 250, 200, 0, 0);
        Gui.post(canvas, Event.MOUSE_DRAG, 200, 150, 0, 0);
        Gui.post(canvas, Event.MOUSE_UP, 200, 150, 1, 0);
        assertEquals(90, Session.getBoxAngleMathDegrees(), 1e-6);
        // After the turn, the x extent is the sheet's long side of 297 m, and the area is still
        // 62370 m2.
        assertEquals(297, Session.getBoxMaxX() - Session.getBoxMinX(), 1e-6);
        assertTrue(texts().contains(area(62370)));
    }

    @Test
    public void lastBox() throws Exception {
        ClientFixture.order("Data", "Address list (CSV)");
        Gui.act(OrderPanel1.placeBoxButton, null);
        Gui.drag(canvas, 100, 100, 150, 140);
        // The polygon string and the rounded area are kept so they can be compared after the
        // product switch.
        String box = Session.getBoxPolygonToString();
        long a = Math.round(Session.getBoxArea());
        // the next product starts with the same area
        Gui.choose(productChoice(), "Parcel data (DXF)");
        assertEquals(box, Session.getBoxPolygonToString());
        assertTrue(texts().contains(area(a)));
    }

    /**
     * Finds a topic checkbox by its label. A missing label fails the test with that label named,
     * rather than with a null dereference later.
     */
    static Checkbox topic(String name) {
        Vector v = ClientFixture.all(MainMenu.orderPanel1, Checkbox.class);
        for (int i = 0; i < v.size(); i++) {
            if (((Checkbox) v.elementAt(i)).getLabel().equals(name)) return (Checkbox) v.elementAt(i);
        }
        throw new AssertionError("no topic " + name);
    }

    /**
     * AWT's setState fires no item event, so the state is set on the event thread first and
     * Gui.act then delivers the event the panel reacts to.
     */
    static void tick(Checkbox c, boolean state) throws Exception {
        Gui.edt(() -> c.setState(state));
        Gui.act(c, Boolean.valueOf(state));
    }

    @Test
    public void optionsAndTopics() throws Exception {
        ClientFixture.order("Plans and extracts", "Town plan (PDF)");
        // a choice shows its texts and orders the value paired with the text
        Vector choices = ClientFixture.all(MainMenu.orderPanel1, Choice.class);
        // The colour choice is taken to be the last Choice the panel holds.
        Choice colour = (Choice) choices.lastElement();
        Gui.choose(colour, "Black and white");
        assertEquals("BW", Session.getProductParam("selection_colour"));
        // the fixed topic stays, the chosen one is ordered
        assertTrue(topic("buildings").getState());
        tick(topic("streets"), false);
        assertTrue(topic("streets").getState());
        tick(topic("labels"), true);
        // The topic string begins with "plan:" and lists streets and buildings before the newly
        // ticked labels.
        assertEquals("plan:streets,buildings,labels", Session.getSelectedTopics());
        // a topic brings the ones that depend on it
        ClientFixture.order("Data", "Parcel data (DXF)");
        tick(topic("parcels"), true);
        assertTrue(topic("contours").getState());
        // The reference field is the panel's first TextField, and typing into it sets the
        // selection_reference parameter.
        TextField reference = (TextField) ClientFixture.all(MainMenu.orderPanel1, TextField.class).firstElement();
        ClientFixture.type(reference, "P-17");
        assertEquals("P-17", Session.getProductParam("selection_reference"));
    }

    @Test
    public void next() throws Exception {
        ClientFixture.order("Data", "Parcel data (DXF)");
        Gui.act(OrderPanel1.placeBoxButton, null);
        Gui.drag(canvas, 100, 100, 150, 140);
        // no topic yet
        assertFalse(OrderPanel1.nextButton.isEnabled());
        tick(topic("buildings"), true);
        // One ticked topic is enough to enable Next.
        assertTrue(OrderPanel1.nextButton.isEnabled());
        // no price step for this product: the price is asked and the order goes on
        ClientFixture.order("Data", "Address list (CSV)");
        Gui.act(OrderPanel1.placeBoxButton, null);
        Gui.drag(canvas, 100, 100, 150, 140);
        // The Next label gains a leading "> " for this product.
        assertEquals("> " + Session.getString("orderPanel1.nextButton"), OrderPanel1.nextButton.getLabel());
        Gui.act(OrderPanel1.nextButton, null);
        // Next goes straight to the address panel, orderPanel4.
        assertSame(MainMenu.orderPanel4, MainMenu.actPanel);
    }
}
