/*
 * Before each test of a subclass, logs in as demo, keeping an open demo session, and puts the map
 * panel and its canvas in fields.
 */
import org.junit.Before;

/**
 * The test classes whose tests each start logged in as demo, with the map and its canvas at hand.
 */
public abstract class LoggedInAsDemo {

    GeoPanel map;
    GeoCanvas canvas;

    @Before
    public void login() throws Exception {
        ClientFixture.login("demo", "demo");
        map = MainDialog.geoPanel;
        canvas = GeoPanel.geoCanvas;
    }
}
