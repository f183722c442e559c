/*
 * Walks an order through the panels after the first one, orderPanel2 to orderPanel7, and checks
 * each panel's texts, which command buttons are enabled and what ends up in Session. Most tests
 * set up a product with ClientFixture.order or plan. They then either press Next or jump to a
 * panel with MainMenu.setPanel on the event thread, and drive command buttons looked up by their
 * resource key. The failure test stops the shared server and restarts it on the same port, so that
 * later tests still find it.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.TextField;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The order steps after the first panel: price, area limit, usage terms, addresses, remark, send
 * and the next order.
 */
public class OrderStepsTest extends LoggedInAsDemo {

    @Before
    public void townInView() throws Exception {
        Gui.edt(() -> MainDialog.geoPanel.zoomView(600000, 200000, 602000, 201500));
    }

    /** The town plan, an upright A4 sheet at that scale placed in the map. */
    void plan(String scale) throws Exception {
        ClientFixture.order("Plans and extracts", "Town plan (PDF)");
        Gui.choose(MainMenu.orderPanel1.scaleChoice, scale);
        Gui.act(OrderPanel1.placeBoxButton, null);
        Gui.click(canvas, 200, 200);
    }

    static void press(String key) throws Exception {
        // Fires the command button registered under the given resource key, as a user's press
        // would.
        Gui.act(ClientFixture.command(key), null);
    }

    static void tick(Checkbox c, boolean state) throws Exception {
        // As in the first panel's tests, setState alone fires no item event, so Gui.act sends one.
        Gui.edt(() -> c.setState(state));
        Gui.act(c, Boolean.valueOf(state));
    }

    @Test
    public void pricePanel() throws Exception {
        plan("1:1000");
        Gui.act(OrderPanel1.nextButton, null);
        assertSame(MainMenu.orderPanel2, MainMenu.actPanel);
        // At 1:1000 the sheet costs 144.74 CHF, which is within the limit, so ordering is enabled.
        assertTrue(Gui.texts(MainMenu.orderPanel2).contains("Price: 144.74 CHF"));
        assertTrue(ClientFixture.command("orderPanel2.orderButton").isEnabled());
        // a larger sheet costs more than the user may spend
        press("orderPanel2.backButton");
        // Going back keeps the placed box, so the new scale applies to the same sheet.
        Gui.choose(MainMenu.orderPanel1.scaleChoice, "1:2000");
        Gui.act(OrderPanel1.nextButton, null);
        assertTrue(Gui.texts(MainMenu.orderPanel2).contains("The price is above your limit of 500.0 CHF."));
        // Above the limit, the order button stays disabled.
        assertFalse(ClientFixture.command("orderPanel2.orderButton").isEnabled());
    }

    @Test
    public void areaLimitPanel() throws Exception {
        ClientFixture.order("Data", "Parcel data (DXF)");
        Gui.act(OrderPanel1.placeBoxButton, null);
        Gui.drag(canvas, 100, 100, 220, 220);
        // Parcels is the panel's first checkbox for this product.
        Checkbox parcels = (Checkbox) ClientFixture.all(MainMenu.orderPanel1, Checkbox.class).firstElement();
        tick(parcels, true);
        // above the user's 200000 m2 for the parcels
        Gui.act(OrderPanel1.nextButton, null);
        Vector t = Gui.texts(MainMenu.orderPanel2);
        assertEquals(Session.getString("orderPanel2.titleMessage"), t.elementAt(1));
        // The area is shown as floor(area + 1), so 40000.4 m2 appears as 40001 m2.
        assertTrue(t.contains(Session.getString("orderPanel2.selectedArea") + ": " + (long) Math.floor(Session.getBoxArea() + 1) + " m2"));
        // The limit line comes directly after the "Cadastral survey" text.
        assertEquals("200000 m2 parcels", t.elementAt(t.indexOf("Cadastral survey") + 1));
        // only the way back
        assertEquals(1, MainMenu.commandButtons.getComponentCount());
        press("orderPanel2.backButton");
        assertSame(MainMenu.orderPanel1, MainMenu.actPanel);
    }

    @Test
    public void usageTerms() throws Exception {
        ClientFixture.order("Plans and extracts", "Land register extract");
        // Next from the land register extract goes to the terms panel, orderPanel3, where
        // accepting starts out disabled.
        Gui.act(OrderPanel1.nextButton, null);
        assertSame(MainMenu.orderPanel3, MainMenu.actPanel);
        assertTrue(Gui.texts(MainMenu.orderPanel3).contains("Terms of use for land register extracts"));
        Button accept = ClientFixture.command("orderPanel3.nextButton");
        assertFalse(accept.isEnabled());
        // the icon confirms the terms
        Gui.click(MainMenu.orderPanel3.NBIcon, 2, 2);
        assertTrue(accept.isEnabled());
        Gui.act(accept, null);
        assertSame(MainMenu.orderPanel4, MainMenu.actPanel);
    }

    @Test
    public void plainTextTerms() throws Exception {
        ClientFixture.order("Data", "Parcel data (DXF)");
        Gui.edt(() -> MainMenu.setPanel("orderPanel3"));
        // every line whole, the empty ones too, and the last one, which has no line end
        String file = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/web/terms/usage.txt")), "UTF-8");
        Vector t = Gui.texts(MainMenu.orderPanel3);
        // The panel's first text comes before the file's lines, so the comparison skips it.
        assertEquals(java.util.Arrays.asList(file.split("\n")), t.subList(1, t.size()));
    }

    @Test
    public void deliveryAddress() throws Exception {
        ClientFixture.order("Data", "Address list (CSV)");
        // The panel is opened directly on the event thread, skipping the earlier steps.
        Gui.edt(() -> MainMenu.setPanel("orderPanel4"));
        OrderPanel4 p = MainMenu.orderPanel4;
        // the user's address; the product leaves out the fax and asks for a separator
        assertEquals("Anna Muster", p.name1Field.getText());
        Vector t = Gui.texts(p);
        assertFalse(t.contains(Session.getString("orderPanel4.faxLabel")));
        assertTrue(t.contains("Separator"));
        Button order = ClientFixture.command("orderPanel4.orderButton");
        assertTrue(order.isEnabled());
        // Clearing the city disables ordering.
        ClientFixture.type(p.cityField, "");
        assertFalse(order.isEnabled());
        // still so when the panel opens again
        Gui.edt(() -> MainMenu.setPanel("orderPanel1"));
        Gui.edt(() -> MainMenu.setPanel("orderPanel4"));
        // The button is looked up again after the panel switch, so the assert reads the button now
        // shown.
        order = ClientFixture.command("orderPanel4.orderButton");
        assertFalse(order.isEnabled());
        ClientFixture.type(p.cityField, "Neustadt");
        assertTrue(order.isEnabled());
        // The typed city reaches the order held in Session.
        assertEquals("Neustadt", Session.getOrder().getCity());
    }

    @Test
    public void billingAddress() throws Exception {
        ClientFixture.order("Data", "Parcel data (DXF)");
        Gui.edt(() -> MainMenu.setPanel("orderPanel4"));
        OrderPanel4 p = MainMenu.orderPanel4;
        assertTrue(p.RACheckbox.getState());
        // RACheckbox starts ticked, and the billing-address button is pressed only after it is
        // unticked.
        tick(p.RACheckbox, false);
        press("orderPanel4.billingAdressButton");
        assertSame(MainMenu.orderPanel5, MainMenu.actPanel);
        OrderPanel5 b = MainMenu.orderPanel5;
        assertTrue(Gui.texts(b).contains("Cost centre"));
        // On orderPanel5 the order button stays disabled until the fields below are filled.
        Button order = ClientFixture.command("orderPanel4.orderButton");
        assertFalse(order.isEnabled());
        TextField[] fields = {b.name1Field, b.adr1Field, b.zipField, b.cityField, b.telField};
        // Name, address, zip, city and phone all get the same text, and only then is ordering
        // enabled.
        for (int i = 0; i < fields.length; i++) ClientFixture.type(fields[i], "Town office");
        assertTrue(order.isEnabled());
        // The billing name is stored as the product parameter delivery_raname1.
        assertEquals("Town office", Session.getProductParam("delivery_raname1"));
    }

    @Test
    public void remark() throws Exception {
        ClientFixture.order("Data", "Address list (CSV)");
        Gui.edt(() -> MainMenu.setPanel("orderPanel4"));
        // Ticking the remark box opens the remark panel, orderPanel6.
        tick(MainMenu.orderPanel4.remarkCheckbox, true);
        assertSame(MainMenu.orderPanel6, MainMenu.actPanel);
        assertTrue(Gui.texts(MainMenu.orderPanel6).contains(Session.getString("orderPanel6.deliveryRemark")));
        Gui.edt(() -> MainMenu.orderPanel6.remarkArea.setText("Ring twice\nat the back"));
        press("orderPanel6.backButton");
        assertSame(MainMenu.orderPanel4, MainMenu.actPanel);
        // Going back keeps the remark box ticked.
        assertTrue(MainMenu.orderPanel4.remarkCheckbox.getState());
        // the remark comes back as typed
        tick(MainMenu.orderPanel4.remarkCheckbox, true);
        // The remark keeps its line break.
        assertEquals("Ring twice\nat the back", MainMenu.orderPanel6.remarkArea.getText());
    }

    @Test
    public void sendWithTheOrderNumber() throws Exception {
        plan("1:1000");
        Gui.edt(() -> MainMenu.setPanel("orderPanel4"));
        // The first press does not send; only the confirm button does.
        press("orderPanel4.orderButton");
        // asks once more
        press("orderPanel4.orderConfirmButton");
        assertSame(MainMenu.orderPanel7, MainMenu.actPanel);
        Vector t = Gui.texts(MainMenu.orderPanel7);
        String prefix = "Your order number: ";
        // The order number is the last text on the result panel.
        String line = (String) t.lastElement();
        assertTrue(line, line.startsWith(prefix));
        long n = Long.parseLong(line.substring(prefix.length()));
        // A direct send right afterwards gets the next number, so the number shown was really
        // issued and numbers run consecutively.
        assertEquals(n + 1, Session.sendOrder(false));
    }

    @Test
    public void sendFailureIsShown() throws Exception {
        plan("1:1000");
        Gui.edt(() -> MainMenu.setPanel("orderPanel4"));
        press("orderPanel4.orderButton");
        // the server is gone as the order is sent
        int port = ClientFixture.server().getPort();
        ClientFixture.server.stop();
        try {
            press("orderPanel4.orderConfirmButton");
        } finally {
            // The finally block restarts the server even if the press throws, so later tests still
            // have one.
            ClientFixture.server = GeoShopServer.start(port, "stubs/data/geoshop.cfg", "web", "stubs/web");
        }
        // The result panel reports the failure instead of an order number.
        assertTrue(Gui.texts(MainMenu.orderPanel7).contains("The order could not be sent."));
    }

    @Test
    public void nextOrder() throws Exception {
        plan("1:1000");
        // The last panel is opened directly, while the plan's product and box are still in
        // Session.
        Gui.edt(() -> MainMenu.setPanel("orderPanel7"));
        press("orderPanel7.nextOrderButton");
        assertSame(MainMenu.orderPanel1, MainMenu.actPanel);
        assertEquals("plan_pdf", Session.getProduct().getName());
        // The next order starts with the same product and box, so Next is enabled at once.
        assertTrue(OrderPanel1.nextButton.isEnabled());
    }
}
