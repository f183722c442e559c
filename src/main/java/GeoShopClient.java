/*
 * Applet entry point. init turns on debug logging, reads session parameters from the applet,
 * initializes Layout and fills the applet with a ShopDialog. destroy logs out through MainDialog.
 */
import java.applet.Applet;
import java.awt.BorderLayout;


public class GeoShopClient extends Applet {

  public static final String Appli = "GeoShop Client Version 2012.0u";
  public static final String Copyright = "(c) Examplesoft GmbH, 1998-2016";

  public String getAppletInfo() {
    return "Name: Examplesoft " +
      "GeoShop Client\r\nAuthor: " +
      "Jane Doe, John Roe, Alex Sample, Sam Example";
  }

  public GeoShopClient() {
  }

  public void start() {
  }

  public void stop() {
  }

  /**
   * start and stop do nothing, so logout happens only here.
   */
  public void destroy() {
      MainDialog.logout();
  }

  public void init() {
    setLayout(new BorderLayout());

    Log.setDebug(true);
    Log.debug(Appli);
    Log.debug("Initializing GeoShopApplet");

    Session.initParams(this);
    Layout.init();

    ShopDialog shopDialog = new ShopDialog();
    shopDialog.init();
    add("Center", shopDialog);
    Log.debug("Initializing GeoShopApplet Done");
  }

}
