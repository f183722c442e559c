/*
 * Checks helpers of Util, Session, Layout and OrderFields directly, with no server and no panel.
 * Each test sets the state it needs on the static Session or on a fresh product, and reads the
 * results back through the same classes.
 */
import static org.junit.Assert.*;

import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.util.Map;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/**
 * Rules of the program's own code that the jobs rest on.
 */
public class RulesTest {

    @Test
    public void parsesNameValuesInWrittenOrder() {
        // Entries are separated by ";". Within an entry the name ends at ":" or at the first ",",
        // and the values after it are comma-separated, so "c,3" maps c to [3].
        Map m = Util.StringParseNameValues("b:1, 2;a;c,3");
        Enumeration k = m.keys();
        assertEquals("b", k.nextElement());
        assertEquals("a", k.nextElement());
        assertEquals("c", k.nextElement());
        assertEquals("[1, 2]", m.get("b").toString());
        // A name without values maps to an empty Vector.
        assertEquals(0, ((Vector) m.get("a")).size());
        assertEquals("[3]", m.get("c").toString());
        // Blank input gives null rather than an empty map.
        assertNull(Util.StringParseNameValues("  "));

        // Empty and blank items are dropped, and a list with nothing left gives null.
        assertEquals("[a, b]", Util.StringParseValues("a, ,b,").toString());
        assertNull(Util.StringParseValues(" , "));
        // With ";" as the separator, the spaces inside items are kept.
        assertEquals("[100x50 Meter, 1 km]", Util.StringParseValues("100x50 Meter;1 km", ";").toString());
    }

    @Test
    public void boxPolygonAreaAndRotation() {
        Session.setBoxType("BOX");
        Session.setBox(0, 0, 20, 10);
        // boxP counts the points: four corners plus the first corner repeated to close the ring.
        assertEquals(5, Session.boxP);
        assertTrue(Session.boxClosed());
        assertEquals(200, Session.getBoxArea(), 1e-9);
        assertEquals("0.0/0.0,20.0/0.0,20.0/10.0,0.0/10.0,0.0/0.0", Session.getBoxPolygonToString());
        assertEquals(0, Session.getBoxAngleMathDegrees(), 1e-9);

        // moved to a new centre the box keeps its size
        Session.setBoxCenter(100, 100);
        // A 20 by 10 box centred at 100,100 spans 90 to 110 in x and 95 to 105 in y.
        assertEquals(90, Session.getBoxMinX(), 1e-9);
        assertEquals(105, Session.getBoxMaxY(), 1e-9);

        // a quarter turn about the centre swaps the extent and keeps the area
        Session.rotateBoxinit(100, 100);
        // Seen from 100,100, the point moves from straight above to straight left, a
        // counterclockwise turn of 90 degrees.
        Session.rotateBox(100, 110);
        Session.rotateBox(90, 100);
        // The box is now 10 wide and 20 tall, so x runs from 95 to 105 and y from 90 to 110.
        assertEquals(95, Session.getBoxMinX(), 1e-9);
        assertEquals(90, Session.getBoxMinY(), 1e-9);
        assertEquals(200, Session.getBoxArea(), 1e-9);
        assertEquals(90, Session.getBoxAngleMathDegrees(), 1e-9);
    }

    @Test
    public void unknownBoxTypesBecomeBox() {
        Session.setBoxType("RANGEBOX");
        assertTrue(Session.isBoxTypeRangeBox());
        Session.setBoxType("CIRCLE");
        // Any other type, null included, is treated as a plain box.
        assertTrue(Session.isBoxTypeBox());
        Session.setBoxType(null);
        assertTrue(Session.isBoxTypeBox());
    }

    @Test
    public void colorSchemeParameterIsTheActiveScheme() {
        java.util.Hashtable params = new java.util.Hashtable();
        params.put("colorscheme", "bluewhite");
        Session.initParams(params);
        // Layout.init runs after initParams so that it can see the colorscheme parameter.
        Layout.init();
        assertTrue(Layout.isColorSchemeBlueWhite());
        assertFalse(Layout.isColorSchemeClassic());
    }

    @Test
    public void orderFieldsOffAreListedWholly() {
        IServerProduct p = new IServerProduct();
        // With no options set, the off list is a lone comma.
        assertEquals(",", OrderFields.getProductOptionsFieldsOff(p, "order_la_options"));
        Vector options = new Vector();
        options.addElement("OFF:tel");
        options.addElement("choice:fax");
        options.addElement("off:name2");
        p.getParams().put("order_la_options", options);
        String off = OrderFields.getProductOptionsFieldsOff(p, "order_la_options");
        // The OFF prefix matches in either case, choice entries are skipped, and the names are
        // wrapped in commas.
        assertEquals(",tel,name2,", off);
        assertTrue(OrderFields.isFieldOff("tel", off));
        // The surrounding commas make the check match whole names only, so "te" does not match
        // "tel".
        assertFalse(OrderFields.isFieldOff("te", off));
        assertFalse(OrderFields.isFieldOff("fax", off));
    }

    @Test
    public void measuresPolylines() {
        double[] x = {0, 3, 3};
        double[] y = {0, 4, 0};
        // The polyline stays open: 5 from (0,0) to (3,4) plus 4 down to (3,0) gives 9. The area is
        // the triangle's 3 × 4 / 2 = 6.
        assertEquals(9, Util.getPolylineLength(x, y, 3), 1e-9);
        assertEquals(6, Util.getPolylineArea(x, y, 3), 1e-9);
        assertEquals("2.50", Util.realToStringRound(2.5, 2));
        // 2.5 rounds up to 3 when no decimals are kept.
        assertEquals("3", Util.realToStringRound(2.5, 0));
    }

    @Test
    public void formatsNumbersInPlainDigits() {
        // ten million and more, and tiny values, without an exponent
        assertEquals("12345678", Util.realToStringRound(12345678.4, 0));
        assertEquals("0.0002", Util.realToStringRound(0.0002, 4));
        // a negative value above minus one, at the default accuracy of 0.01
        assertEquals("-0.05", Util.realToStringbyMeasureAccuracy(-0.05));
        // Both results keep the minus sign and two decimals.
        assertEquals("-0.50", Util.realToStringbyMeasureAccuracy(-0.5));
    }
}
