import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Panel;
import java.net.URL;

/**
 * This class is a main dialog.
 * <br>
 * In this dialog,
 * a geo-panel(GeoPanel) and a menu-panel(MainMenu) resided.
 * And "Change Password" button and "Logout" button are placed.
 */
public class MainDialog 
    extends Panel {
    /**
     * image view panel.
     */
    public static GeoPanel geoPanel;
    /**
     * logout button.
     */
    private static Button logoutButton;
    /**
     * Change password button.
     */
    private static Button cpButton;
    /**
     * menu panel.
     */
    public static MainMenu mainMenu;

    /**
     * logout of this service.
     */
    public static void logout(){
	// Disconnects first. Without auto-login the login dialog returns. With auto-login the browser
	// goes to the logout URL if one is set; otherwise nothing more happens. Any exception,
	// including a malformed URL, is only logged.
	try {
	    Session.disconnect();
	    // Logout for AutoLogin
	    if (!LoginDialog.AutoLoginDone) {
		ShopDialog.setDialog(ShopDialog.LoginDialogId);
	    }
	    else if (Layout.AutoLoginLogoutURL != null) {
		Session.thisApplet.getAppletContext().showDocument(new URL(Layout.AutoLoginLogoutURL));
	    }
	}
	catch (Exception e) {
	    Log.error("logout: " + e.toString());
	}
    }
    
    /**
     * change the password.
     */
    public static void changePassword(){
	ShopDialog.setDialog(ShopDialog.CPDialogId);
    }

    public void init(){
	this.setLayout(new BorderLayout());
	
	// geo-panel
	MainDialog.geoPanel = new GeoPanel();

	this.add("Center", 
		 new BorderDecorator(MainDialog.geoPanel,
				     5,
				     Layout.ColorViewBorder, 4));

	// menu-panel
	MainDialog.mainMenu = new MainMenu();
	String mp = "East";
	if (Layout.isMenuPositionLeft()) mp = "West";
	this.add(mp, new BorderDecorator(MainDialog.mainMenu,
					 5,
					 Layout.ColorMenuBorder, 4));

	// Change Password Button
	this.cpButton = new Button();
	this.cpButton.setBackground(Layout.ColorDialogButtonBackground);
	this.cpButton.setLabel(Session.getString("selectionDialog.cpButton"));
	// The button is always created but offered only with the change_password privilege.
	if (Session.hasPrivilege("change_password")) {
	    ShopDialog.addCommandButton(this.cpButton);
	}

	// logout
	this.logoutButton = new Button();
	this.logoutButton.setBackground(Layout.ColorDialogButtonBackground);
	this.logoutButton.setLabel(Session.getString("selectionDialog.logoutButton"));
	// Hidden when auto-login has no logout URL, since logout() would then only disconnect.
	if (!LoginDialog.AutoLoginDone || Layout.AutoLoginLogoutURL != null)
	    ShopDialog.addCommandButton(this.logoutButton);

	
	// Layout is validated, and both static fields are assigned, before the subpanels' init() runs,
	// so code reached from there can use MainDialog.geoPanel and mainMenu.
	this.validate();

	/* initialize subpanels */
	MainDialog.geoPanel.init();
	MainDialog.mainMenu.init();
    }

    public boolean action(Event evt, Object what){
	if (evt.target == this.logoutButton){
	    MainDialog.logout();
	    return true;
	}
	else if (evt.target == this.cpButton){
	    MainDialog.changePassword();
	    return true;
	}
	return false;
    }

    public boolean handleEvent(Event evt){
	// Always false without calling super, so postEvent passes every event on to the parent
	// container.
	return false;
    }
}
