/*
 * Drives Session against the server: login, catalogue, address and parcel queries, links at a
 * point, price and order sending, and preferences kept across a logout. Each test first logs in as
 * demo through ClientFixture, then calls Session directly and checks the vectors and codes it
 * returns. The last test changes values that outlive the session and sets them back before it
 * ends.
 */
import static org.junit.Assert.*;

import ch.infogrips.geoshop.server.IServerProduct;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The jobs that talk to the server stand-in, through Session as the program joins it.
 */
public class ServerJobsTest {

    @Test
    public void loginAnswersWithItsCode() throws Exception {
        ClientFixture.login("demo", "demo");
        // Connect returns the server's login error code for a wrong password, 0 when no server
        // answers, and -1 on success.
        assertEquals(GeoShopServer.errorLogin, Session.connect(ClientFixture.host(), "demo", "wrong"));
        assertEquals(0, Session.connect("localhost:1", "demo", "demo"));
        assertFalse(Session.isConnected());
        // The successful connect comes last, so the session is left connected.
        assertEquals(-1, Session.connect(ClientFixture.host(), "demo", "demo"));
        assertTrue(Session.isConnected());
    }

    @Test
    public void catalogueComesAfterLogin() throws Exception {
        ClientFixture.login("demo", "demo");
        Vector names = new Vector();
        for (int i = 0; i < Session.getProductCount(); i++) {
            names.addElement(((IServerProduct) Session.getProducts().elementAt(i)).getName());
        }
        // the two group products leave the list, and the first becomes the group tree
        assertEquals("[plan_pdf, parcels_dxf, ortho_tif, address_csv, register_pdf]", names.toString());
        assertTrue(Session.hasProductGroup());
        assertEquals("Data", Session.getProductGroupNameByProductName(null, "address_csv"));
        assertEquals(4, Session.getViewCount());
        assertEquals(3, Session.getQueryCount());
        assertTrue(Session.hasPrivilege("plot"));
        assertFalse(Session.hasPrivilege("admin"));
    }

    @Test
    public void searchGivesPointsAndAreas() throws Exception {
        ClientFixture.login("demo", "demo");
        Hashtable p = new Hashtable();
        p.put("district", "altstadt");
        p.put("street", "Marktgasse");
        p.put("number", "1");
        assertTrue(Session.setQueryName("address"));
        // A single hit comes back as three elements: x, y and a Vector of ids.
        Vector r = Session.executeQuery(p);
        assertEquals(3, r.size());
        assertEquals(600350.0, ((Double) r.elementAt(0)).doubleValue(), 0);
        assertEquals("[1]", r.elementAt(2).toString());

        // two points span an area, enlarged to the query's zoom area
        p.put("number", "");
        r = Session.executeQuery(p);
        // Several hits come back as five elements: minX, minY, maxX, maxY and the ids. Their span
        // is enlarged to a 200 by 200 m area.
        assertEquals(5, r.size());
        double area = (((Double) r.elementAt(2)) - ((Double) r.elementAt(0))) * (((Double) r.elementAt(3)) - ((Double) r.elementAt(1)));
        assertEquals(40000, area, 1e-6);

        assertTrue(Session.setQueryName("parcel"));
        p = new Hashtable();
        p.put("number", "2");
        r = Session.executeQuery(p);
        // For a parcel the ids are the fifth element, and minX lies 38 m below 601000.
        assertEquals("[43, 44]", r.elementAt(4).toString());
        assertEquals(601000 - 38, ((Double) r.elementAt(0)).doubleValue(), 1e-6);

        p.put("number", "9");
        // No hit gives an empty Vector rather than null.
        assertEquals(0, Session.executeQuery(p).size());
    }

    @Test
    public void hitsInALineSpanTheZoomArea() throws Exception {
        ClientFixture.login("demo", "demo");
        Hashtable p = new Hashtable();
        p.put("street", "Brunnengasse");
        assertTrue(Session.setQueryName("address"));
        Vector r = Session.executeQuery(p);
        // two houses one above the other: the zoom area's square around them
        assertEquals(600280 - 100, ((Double) r.elementAt(0)).doubleValue(), 1e-6);
        assertEquals(200930 + 100, ((Double) r.elementAt(3)).doubleValue(), 1e-6);
    }

    @Test
    public void linksAtAPoint() throws Exception {
        ClientFixture.login("demo", "demo");
        // Links are searched with the range and the two layers set here.
        Session.setRange(600000, 200000, 602000, 201500);
        Vector layers = new Vector();
        layers.addElement("addresses");
        layers.addElement("parcels");
        Session.setLayers(layers);
        Vector links = Session.getLinks(600352, 200822, "*");
        assertEquals(2, links.size());
        // the last found comes first
        assertEquals(Long.valueOf(41), ((Hashtable) links.elementAt(0)).get("id"));
        assertEquals("Address", ((Hashtable) links.elementAt(1)).get("class"));
        // getFirstLink filters by class and returns text that holds the attributes. With no link
        // at the point it returns an empty string.
        assertTrue(Session.getFirstLink(600352, 200822, "Parcel").indexOf("Number=101") > 0);
        assertEquals("", Session.getFirstLink(601000, 201400, "*"));
    }

    @Test
    public void priceAndOrder() throws Exception {
        ClientFixture.login("demo", "demo");
        Session.setProductByName("plan_pdf");
        Session.setBoxType("BOX");
        Session.setBox(600300, 200700, 600500, 200900);
        Vector price = Session.calculatePrice();
        // The 200 by 200 m box covers 40000 m2, is written as the selection_area parameter, and
        // costs 100 CHF.
        assertEquals(100.0, ((Double) price.elementAt(0)).doubleValue(), 1e-9);
        assertEquals("CHF", price.elementAt(1));
        assertEquals("40000", Session.getProductParam("selection_area"));

        // above the user's price limit of 500 the price is negative
        Session.setBox(600000, 200000, 602000, 201500);
        assertTrue(((Double) Session.calculatePrice().elementAt(0)).doubleValue() < 0);

        // The small box is set again so that the order stays within the price limit.
        Session.setBox(600300, 200700, 600500, 200900);
        long first = Session.sendOrder(false);
        assertTrue(first >= 1);
        // Each send returns the next order number.
        assertEquals(first + 1, Session.sendOrder(false));
    }

    @Test
    public void preferencesAreWrittenAtDisconnect() throws Exception {
        ClientFixture.login("demo", "demo");
        Session.setRange(600100, 200100, 600900, 200700);
        Session.getOrder().setRemark("Call first");
        // Logging out writes the range and the remark, and logging in again reads them back.
        MainDialog.logout();
        ClientFixture.login("demo", "demo");
        // the map keeps the range's centre and fits it to the canvas
        assertEquals(600500, (Session.getMinX() + Session.getMaxX()) / 2, 1e-6);
        assertEquals(200400, (Session.getMinY() + Session.getMaxY()) / 2, 1e-6);
        assertEquals("Call first", Session.getOrder().getRemark());
        // back to the catalogue's values, written at the next disconnect
        Session.setRange(600000, 200000, 602000, 201500);
        Session.getOrder().setRemark("");
    }
}
