import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.TextField;
import java.util.Vector;

import org.junit.Test;

/**
 * Change of password and logout, through the buttons beside the status line.
 */
public class AccountJobsTest {

    /**
     * Unlike Gui.press, this returns the button, so a test can check whether it is enabled. It
     * searches every frame and takes the first showing button with that key's label.
     */
    static Button button(String key) {
        Vector v = ClientFixture.all(null, Button.class);
        for (int i = 0; i < v.size(); i++) {
            Button b = (Button) v.elementAt(i);
            if (b.isShowing() && b.getLabel().equals(Session.getString(key))) return b;
        }
        throw new AssertionError("no button " + key);
    }

    @Test
    public void changePassword() throws Exception {
        ClientFixture.login("demo", "demo");
        Gui.press(null, "selectionDialog.cpButton");
        Vector f = ClientFixture.all(ClientFixture.waitFor(CPDialog.class), TextField.class);
        ClientFixture.type((TextField) f.elementAt(0), "secret");
        // The confirmation differs from the new password, so the change button stays disabled.
        // ClientFixture.type sends a key release, which makes the dialog check again.
        ClientFixture.type((TextField) f.elementAt(1), "secrex");
        assertFalse(button("cpDialog.cpButton").isEnabled());
        ClientFixture.type((TextField) f.elementAt(1), "secret");
        assertTrue(button("cpDialog.cpButton").isEnabled());
        Gui.press(null, "cpDialog.cpButton");
        ClientFixture.waitFor(MainDialog.class);
        // the new password opens the shop, the old one no longer does
        MainDialog.logout();
        ClientFixture.login("demo", "secret");
        // The old password is refused, and connect returns the server's login error code.
        assertEquals(GeoShopServer.errorLogin, Session.connect(ClientFixture.host(), "demo", "demo"));
        ClientFixture.login("demo", "secret");
        // Sets the password back to demo for the tests that log in as demo/demo.
        assertTrue(Session.changePassword("demo"));
    }

    @Test
    public void logout() throws Exception {
        ClientFixture.login("demo", "demo");
        ClientFixture.order("Data", "Address list (CSV)");
        Gui.edt(() -> MainMenu.setPanel("orderPanel4"));
        // Typed with a key release, so the program takes in the text before the logout.
        ClientFixture.type(MainMenu.orderPanel4.name2Field, "Planning office");
        Gui.press(null, "selectionDialog.logoutButton");
        ClientFixture.waitFor(LoginDialog.class);
        assertFalse(Session.isConnected());
        // the address is back at the next login
        ClientFixture.login("demo", "demo");
        Gui.edt(() -> MainMenu.setPanel("orderPanel4"));
        // The field shows the address that was typed before the logout.
        assertEquals("Planning office", MainMenu.orderPanel4.name2Field.getText());
    }
}
