/*
 * Tests the search, view and info menus through MainMenu's panels and the map, logged in as demo.
 * search() sets up a known form for a query. Results are then read from Session's range, area and
 * layers, from the colours in the canvas image, and from the label texts of the info panel. The
 * session carries over from test to test, so a test that changes the view or the layers puts them
 * back in a finally block.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.List;
import java.awt.TextField;
import java.util.Vector;

import org.junit.Test;

/**
 * The search, view and info menus, driven through their panels and the map.
 */
public class MenuJobsTest extends LoggedInAsDemo {

    /** Opens the search on a fresh form of that query and types the texts into its fields. */
    Vector search(String query, String... texts) throws Exception {
        Gui.edt(() -> MainMenu.setPanel("searchPanel"));
        // emptied, as a field keeps its text in the next query that has a field of its name
        for (Object f : ClientFixture.all(MainMenu.searchPanel, TextField.class)) ((TextField) f).setText("");
        Choice c = (Choice) ClientFixture.all(MainMenu.searchPanel, Choice.class).elementAt(0);
        // A different query is picked first, so the pick of query builds a fresh form, not one
        // left by an earlier test.
        Gui.choose(c, query.equals("Parcel") ? "Address" : "Parcel");
        Gui.choose(c, query);
        // Read again, because the pick replaced the fields of the form.
        Vector fields = ClientFixture.all(MainMenu.searchPanel, TextField.class);
        // Texts fill the fields in order, and fields beyond the given texts stay empty.
        for (int i = 0; i < texts.length; i++) ((TextField) fields.elementAt(i)).setText(texts[i]);
        return fields;
    }

    void execute() throws Exception {
        Gui.press(MainMenu.commandButtons, "searchPanel.execute");
    }

    @Test
    public void searchPointResult() throws Exception {
        search("Address", "Altstadt", "Marktgasse", "1");
        execute();
        // the address amid the query's zoom area, marked in red
        Gui.assertCentre(600350, 200820);
        assertEquals(40000, Session.getArea(), 1e-6);
        // Red pixels in the canvas image show the mark of the address.
        assertTrue(Gui.pixels(canvas.image, 0xff0000) > 0);
    }

    @Test
    public void searchAreaResult() throws Exception {
        search("Parcel", "205");
        execute();
        // the parcel's extent and a tenth around it, fitted to the map
        Gui.assertCentre(601090, 200315);
        double w = (Session.getMaxX() - Session.getMinX()) / 216, h = (Session.getMaxY() - Session.getMinY()) / 156;
        // A minimum ratio of 1 means the expected extent exactly fills one side of the map.
        assertEquals(1, Math.min(w, h), 1e-6);
    }

    @Test
    public void searchCoordinates() throws Exception {
        Vector f = search("Coordinates", "601500", "200900");
        // Enter in the second field starts the search without the command button.
        Gui.key((TextField) f.elementAt(1), java.awt.Event.ENTER);
        Gui.assertCentre(601500, 200900);
        assertEquals(10000, Session.getArea(), 1e-6);
    }

    @Test
    public void searchWithoutHit() throws Exception {
        // Only the house number is given, and no address carries 99.
        search("Address", "", "", "99");
        double minX = Session.getMinX();
        execute();
        assertEquals("Address " + Session.getString("searchPanel.notFound") + ".", ShopDialog.getStatus());
        // A delta of 0: a search without a hit must leave the range exactly as it was.
        assertEquals(minX, Session.getMinX(), 0);
    }

    static String items(List l) {
        return java.util.Arrays.asList(l.getItems()).toString();
    }

    @Test
    public void valueList() throws Exception {
        TextField district = (TextField) search("Address", "s").elementAt(0);
        List values = (List) ClientFixture.all(MainMenu.searchPanel, List.class).elementAt(0);
        // After setText alone, the list still shows every district. Only a key event filters it.
        assertEquals("[Altstadt, Neumatt, Seefeld]", items(values));
        // typing narrows the list; a pick fills the field
        Gui.key(district, 's');
        assertEquals("[Seefeld]", items(values));
        Gui.pick(values, "Seefeld");
        assertEquals("Seefeld", district.getText());
    }

    @Test
    public void dependentValueList() throws Exception {
        Vector fields = search("Address");
        Vector lists = ClientFixture.all(MainMenu.searchPanel, List.class);
        List streets = (List) lists.elementAt(1);
        // The street list stays empty until a district has been picked.
        assertEquals("[]", items(streets));
        Gui.pick((List) lists.elementAt(0), "Neumatt");
        assertEquals("[Bahnhofstrasse, Lindenweg]", items(streets));
        Gui.pick(streets, "Lindenweg");
        assertEquals("Lindenweg", ((TextField) fields.elementAt(1)).getText());
    }

    @Test
    public void typedValueGoesToTheFieldOfTheSameName() throws Exception {
        search("Address", "", "", "7");
        Choice c = (Choice) ClientFixture.all(MainMenu.searchPanel, Choice.class).elementAt(0);
        Gui.choose(c, "Parcel");
        // the first field of Parcel is its number
        assertEquals("7", ((TextField) ClientFixture.all(MainMenu.searchPanel, TextField.class).elementAt(0)).getText());
    }

    Vector layers() throws Exception {
        // Opening the view panel sets up its checkboxes, so they are read after it is shown.
        Gui.edt(() -> MainMenu.setPanel("viewPanel"));
        return ClientFixture.all(MainMenu.viewPanel, Checkbox.class);
    }

    Checkbox layer(String label) throws Exception {
        Vector v = layers();
        for (int i = 0; i < v.size(); i++) {
            if (((Checkbox) v.elementAt(i)).getLabel().equals(label)) return (Checkbox) v.elementAt(i);
        }
        // The message lists the panel's label texts, so a failure shows which layers were offered.
        throw new AssertionError("no layer " + label + " in " + Gui.texts(MainMenu.viewPanel));
    }

    /** Ticks or clears a layer's checkbox, as a click on it does. */
    void tick(String label, boolean state) throws Exception {
        Checkbox b = layer(label);
        Gui.edt(() -> b.setState(state));
        Gui.act(b, Boolean.valueOf(state));
    }

    @Test
    public void chooseView() throws Exception {
        // A known range first, so the test does not depend on the view left by an earlier test.
        Gui.edt(() -> map.zoomView(600000, 200000, 602000, 201500));
        layers();
        Gui.choose((Choice) ClientFixture.all(MainMenu.viewPanel, Choice.class).elementAt(0), "Utilities");
        try {
            assertEquals("utilities", Session.getViewName());
            assertTrue(layer("Water pipes").getState());
            assertTrue(Session.getLayers().contains("pipes"));
            assertFalse(Session.getLayers().contains("buildings"));
        } finally {
            // Returns to the Town plan view, which the other tests assume.
            Gui.choose((Choice) ClientFixture.all(MainMenu.viewPanel, Choice.class).elementAt(0), "Town plan");
        }
    }

    @Test
    public void unlistedViewKeepsTheLayers() throws Exception {
        // the session on the overview's view, which the choice leaves out
        Session.setView("Overview");
        try {
            layers();
            assertFalse(Session.getLayers().contains("pipes"));
        } finally {
            Session.setView("Town plan");
            // Reopens the panel after the view is restored, so its checkboxes match Town plan
            // again.
            layers();
        }
    }

    @Test
    public void switchLayer() throws Exception {
        // Kept so that the identity check below can show the picture was not redrawn.
        java.awt.Image shown = canvas.image;
        tick("Buildings", false);
        try {
            assertFalse(Session.getLayers().contains("buildings"));
            assertFalse(layer("Buildings").getState());
            // the map keeps its picture until Update
            assertSame(shown, canvas.image);
        } finally {
            tick("Buildings", true);
        }
        assertTrue(Session.getLayers().contains("buildings"));
    }

    @Test
    public void updateShowsTheLayers() throws Exception {
        // the user's parcels (display.layer) show below 1 km2
        Gui.edt(() -> map.zoomView(600950, 200200, 601450, 200700));
        tick("Parcels", false);
        // Counted before the update, so the check below measures only the squares that the update
        // removes.
        int squares = Gui.pixels(canvas.image, 0x3060a0);
        Gui.press(MainMenu.commandButtons, "viewPanel.execute");
        try {
            // two parcels' squares leave the map
            assertEquals(squares - 2 * 49, Gui.pixels(canvas.image, 0x3060a0));
        } finally {
            tick("Parcels", true);
        }
    }

    /** Info at address 1, with the town hall 15 m away within reach. */
    List infoAtTheMarket() throws Exception {
        Gui.edt(() -> map.zoomView(600000, 200300, 601500, 201300));
        Gui.click(map.infoButton, 2, 2);
        assertEquals(Session.getString("commandStatus.getInfo"), ShopDialog.getStatus());
        // The screen position is worked out from the model point, so the click lands on the
        // address in the current view.
        Gui.click(canvas, canvas.getScreenX(600350), canvas.getScreenY(200820));
        return (List) ClientFixture.all(MainMenu.infoPanel, List.class).elementAt(0);
    }

    @Test
    public void infoObjectsAtAPoint() throws Exception {
        List objects = infoAtTheMarket();
        assertEquals("[Building, Address]", items(objects));
        // The coordinates go from model to screen and back, because the click lands on a whole
        // pixel, not on the exact point. Util.realToStringbyMeasureAccuracy formats the result as
        // the label shows it.
        assertTrue(Gui.texts(MainMenu.infoPanel).contains(Session.getString("infoPanel.foundObjects") + " "
                + Util.realToStringbyMeasureAccuracy(canvas.getModelX(canvas.getScreenX(600350))) + "/"
                + Util.realToStringbyMeasureAccuracy(canvas.getModelY(canvas.getScreenY(200820)))));
    }

    @Test
    public void infoAtAnEmptyPlace() throws Exception {
        infoAtTheMarket();
        // A second click, in a place where there are no objects, replaces the earlier result.
        Gui.click(canvas, canvas.getScreenX(600600), canvas.getScreenY(201250));
        assertTrue(Gui.texts(MainMenu.infoPanel).contains(Session.getString("infoPanel.nofoundObjects")));
    }

    @Test
    public void infoValues() throws Exception {
        List objects = infoAtTheMarket();
        // the first is shown at once; the hidden -id is left out
        assertTrue(Gui.texts(MainMenu.infoPanel).containsAll(java.util.Arrays.asList("Building", "Name", "Town hall", "Use", "Administration")));
        Gui.pick(objects, "Address");
        Vector t = Gui.texts(MainMenu.infoPanel);
        assertTrue(t.containsAll(java.util.Arrays.asList("Address", "Street", "Marktgasse", "Number", "1")));
        assertFalse(t.contains("-id") || t.contains("id"));
    }

    @Test
    public void infoLeavesOutAnObjectWithoutLink() throws Exception {
        Gui.edt(() -> map.zoomView(601000, 200700, 602000, 201500));
        Gui.click(map.infoButton, 2, 2);
        Gui.click(canvas, canvas.getScreenX(601720), canvas.getScreenY(201120));
        // the street there has an empty link; a pick shows the values of the object picked
        List objects = (List) ClientFixture.all(MainMenu.infoPanel, List.class).elementAt(0);
        assertEquals("[Address]", items(objects));
        Gui.pick(objects, "Address");
        assertTrue(Gui.texts(MainMenu.infoPanel).containsAll(java.util.Arrays.asList("Address", "Seestrasse", "20")));
    }

    @Test
    public void infoHighlight() throws Exception {
        List objects = infoAtTheMarket();
        Gui.pick(objects, "Address");
        // Before the highlight is ticked, the canvas has no red pixels.
        assertEquals(0, Gui.pixels(canvas.image, 0xff0000));
        // The last checkbox on the info panel is the highlight switch.
        Checkbox highlight = (Checkbox) ClientFixture.all(MainMenu.infoPanel, Checkbox.class).lastElement();
        Gui.edt(() -> highlight.setState(true));
        Gui.act(highlight, Boolean.TRUE);
        // the address's square turns red
        assertTrue(Gui.pixels(canvas.image, 0xff0000) > 0);
        Gui.edt(() -> highlight.setState(false));
        Gui.act(highlight, Boolean.FALSE);
        // Clearing the highlight removes all the red again.
        assertEquals(0, Gui.pixels(canvas.image, 0xff0000));
    }
}
