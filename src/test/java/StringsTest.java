/*
 * Starts the client anew through its main entry point before each check and reads strings back
 * from Session, covering the language argument, the German default, a label the server's changes
 * file renames, and the language picked in the login dialog.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Frame;

import org.junit.Test;

/**
 * The client's strings and its language, against the server stand-in (run under Xvfb).
 */
public class StringsTest {

    // the program as GeoShopClientF.main starts it, with these arguments besides the server
    private static LoginDialog start(String... args) throws Exception {
        // Every open frame is disposed first, so a start never leaves the windows of an earlier
        // start behind.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) frames[i].dispose();
        // The server argument goes first and the caller's arguments follow, e.g.
        // start("language=en") passes server=<host> and then language=en.
        String[] a = new String[args.length + 1];
        a[0] = "server=" + ClientFixture.host();
        System.arraycopy(args, 0, a, 1, args.length);
        GeoShopClientF.main(a);
        return (LoginDialog) ClientFixture.waitFor(LoginDialog.class);
    }

    @Test
    public void stringsLoadInTheLanguageGivenElseGerman() throws Exception {
        start("language=en");
        assertEquals("Log in", Session.getString("loginDialog.loginButton"));
        start();
        assertEquals("Anmelden", Session.getString("loginDialog.loginButton"));
        assertEquals("de", Session.getLanguage());
    }

    @Test
    public void changesFileOverridesTheStringsWithABareServer() throws Exception {
        // the server is given as host:port; the sample shop's changes file renames the label
        start("language=en");
        assertEquals("Shop server", Session.getString("loginDialog.serverNameLabel"));
    }

    @Test
    public void languageChosenAtLoginReachesTheSession() throws Exception {
        LoginDialog login = start("user=demo", "password=demo", "autologin=false");
        ((Choice) ClientFixture.all(login, Choice.class).elementAt(0)).select(1);
        // Item 1 of the dialog's first Choice is picked before connecting, and the checks below
        // then expect order language 1 and English strings.
        login.connect();
        ClientFixture.waitFor(MainDialog.class);
        assertEquals(1, Session.getOrder().getLanguage());
        assertEquals("Search", Session.getString("mainMenu.searchButton"));
        // the choice is offered again after logout, as chosen
        MainDialog.logout();
        login = (LoginDialog) ClientFixture.waitFor(LoginDialog.class);
        assertEquals("English", ((Choice) ClientFixture.all(login, Choice.class).elementAt(0)).getSelectedItem());
    }
}
