/*
 * Builds the menu area of the window: a row of menu buttons at the top, a card stack of menu
 * panels in the center and a strip of command buttons at the bottom. All of its state is static,
 * so other classes reach the panels and command strip through static fields once the constructor
 * has run. The constructor creates every button (hidden) and registers every panel under a card
 * name, and init() must follow it: init() picks the buttons from Session counts and privileges,
 * splits them into pages that fit one row, and opens the starting panel. setPanel switches panels,
 * and action routes clicks to paging or setPanel, or forwards them to the active panel.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Vector;

public class MainMenu extends Panel {

  /**
   * Row that shows the buttons of the current page only; it is cleared and refilled whenever a
   * page is measured or shown.
   */
  static private Panel menuButtons;
  
  // buttons for menu bar
  
  static private Button
    previousButton,
    nextButton,
    orderButton,
    metaButton,
    searchButton,
    viewButton,
    plotButton,
    measureButton,
    magnifierButton,
    overviewButton,
    infoButton,
    legendButton;

  /**
   * menuButtonsVector holds the buttons init() chose, in display order; menuButtonsPages holds one
   * Vector of buttons per row-sized page, including the "<" and ">" paging buttons.
   */
  static private Vector
    menuButtonsVector = new Vector(10),
    menuButtonsPages = new Vector(5);

  /**
   * While true, the next addMenuButtons call first splits menuButtonsVector into pages; the split
   * is done once per instance.
   */
  static private boolean
    menuButtonsFirst = true;

  /**
   * Index into menuButtonsPages of the page on screen, kept within the existing pages by
   * addMenuButtons.
   */
  static private int
    menuButtonsPage = 0;
  
  // command buttons for user interaction splitted from the menu buttons
  
  static public Panel commandButtons;
  
  // panels in which the menu panels are loaded
  
  static private Panel menuPanels;
  /**
   * Cards are registered under the same names that setPanel compares against, so a name used there
   * must match one added in the constructor.
   */
  static private CardLayout menuPanelLayout;  
  
  // instances of the different menu panels
  
  static public EmptyPanel emptyPanel;
  static public OrderPanel1 orderPanel1;
  static public OrderPanel2 orderPanel2;
  static public OrderPanel3 orderPanel3;
  static public OrderPanel4 orderPanel4;
  static public OrderPanel5 orderPanel5;
  static public OrderPanel6 orderPanel6;
  static public OrderPanel7 orderPanel7;
  static public SearchPanel searchPanel;
  static public ViewPanel viewPanel;
  static public PlotPanel plotPanel;
  static public InfoPanel infoPanel;
  static public MeasurePanel measurePanel;
  static public MagnifierPanel magnifierPanel;
  static public OverviewPanel overviewPanel;
  static public LegendPanel legendPanel;
  static public CoordPanel coordPanel;

  /**
   * Panel last chosen by setPanel; action forwards every event that is not a menu button to it.
   */
  static public Panel actPanel;
  
  /**
   * Last constructed instance, needed so the static setPanel can lay the whole menu out again.
   */
  static private Panel mainMenu;
  
  static private boolean
    overviewPanelFirst = true;
  
  /**
   * Highlights b by first returning all ten content buttons to the normal background and then
   * giving b the foreground colour; the paging buttons are not touched.
   */
  static private void selectButton(Button b)
  {
    orderButton.setBackground(Layout.ColorMenuButtonBackground);
    metaButton.setBackground(Layout.ColorMenuButtonBackground);
    searchButton.setBackground(Layout.ColorMenuButtonBackground);
    viewButton.setBackground(Layout.ColorMenuButtonBackground);
    plotButton.setBackground(Layout.ColorMenuButtonBackground);
    measureButton.setBackground(Layout.ColorMenuButtonBackground);
    magnifierButton.setBackground(Layout.ColorMenuButtonBackground);
    overviewButton.setBackground(Layout.ColorMenuButtonBackground);
    infoButton.setBackground(Layout.ColorMenuButtonBackground);
    legendButton.setBackground(Layout.ColorMenuButtonBackground);
    b.setBackground(Layout.ColorMenuButtonForeground);
  }
  
  public MainMenu() {
    super();
    mainMenu = this;
    
    // clear vectors
    menuButtonsVector.removeAllElements();
    menuButtonsPages.removeAllElements();
    // reset static values kept from a previous instance
    menuButtonsFirst = true;
    menuButtonsPage = 0;
    
    // defines menue buttons in various different groups
    
    setLayout(new BorderLayout());

    setBackground(Layout.ColorMenuBackground);    
   
    // menuButtons

    menuButtons = new Panel();
    if (Layout.isMenuPositionLeft())
      menuButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
    else
      menuButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
    menuButtons.setBackground(Layout.ColorMenuButtonPlaneBackground);

    previousButton = new Button("<");
    nextButton = new Button(">");
    searchButton = new Button(StringResource.getString("mainMenu.searchButton"));
    viewButton = new Button(StringResource.getString("mainMenu.viewButton"));
    plotButton = new Button(StringResource.getString("mainMenu.plotButton"));
    measureButton = new Button(StringResource.getString("mainMenu.measureButton"));
    magnifierButton = new Button(StringResource.getString("mainMenu.magnifierButton"));
    overviewButton = new Button(StringResource.getString("mainMenu.overviewButton"));
    infoButton = new Button(StringResource.getString("mainMenu.infoButton"));
    legendButton = new Button(StringResource.getString("mainMenu.legendButton"));
    orderButton = new Button(StringResource.getString("mainMenu.orderButton"));
    metaButton = new Button(StringResource.getString("mainMenu.metaButton"));

    previousButton.setBackground(Layout.ColorMenuButtonBackground);
    nextButton.setBackground(Layout.ColorMenuButtonBackground);
    searchButton.setBackground(Layout.ColorMenuButtonBackground);
    viewButton.setBackground(Layout.ColorMenuButtonBackground);
    plotButton.setBackground(Layout.ColorMenuButtonBackground);
    measureButton.setBackground(Layout.ColorMenuButtonBackground);
    magnifierButton.setBackground(Layout.ColorMenuButtonBackground);
    overviewButton.setBackground(Layout.ColorMenuButtonBackground);
    infoButton.setBackground(Layout.ColorMenuButtonBackground);
    legendButton.setBackground(Layout.ColorMenuButtonBackground);
    orderButton.setBackground(Layout.ColorMenuButtonBackground);
    metaButton.setBackground(Layout.ColorMenuButtonBackground);

    // Buttons stay hidden until a page containing them is put on the row.
    previousButton.setVisible(false);
    nextButton.setVisible(false);
    searchButton.setVisible(false);
    viewButton.setVisible(false);
    plotButton.setVisible(false);
    measureButton.setVisible(false);
    magnifierButton.setVisible(false);
    overviewButton.setVisible(false);
    infoButton.setVisible(false);
    legendButton.setVisible(false);
    orderButton.setVisible(false);
    metaButton.setVisible(false);

    // menu panels

    menuPanels = new Panel();
    menuPanelLayout = new CardLayout();
    menuPanels.setLayout(menuPanelLayout);
    menuPanels.setBackground(Layout.ColorMenuPlaneBackground);

    // Only the empty panel is initialised here; every other panel is initialised each time
    // setPanel shows it.
    emptyPanel = new EmptyPanel();
    emptyPanel.init();
    menuPanels.add("emptyPanel", emptyPanel);

    orderPanel1 = new OrderPanel1();
    menuPanels.add("orderPanel1", orderPanel1);

    orderPanel2 = new OrderPanel2();
    menuPanels.add("orderPanel2", orderPanel2);

    orderPanel3 = new OrderPanel3();
    menuPanels.add("orderPanel3", orderPanel3);

    orderPanel4 = new OrderPanel4();
    menuPanels.add("orderPanel4", orderPanel4);

    orderPanel5 = new OrderPanel5();
    menuPanels.add("orderPanel5", orderPanel5);
    
    orderPanel6 = new OrderPanel6();
    menuPanels.add("orderPanel6", orderPanel6);
    
    orderPanel7 = new OrderPanel7();
     menuPanels.add("orderPanel7", orderPanel7);

    searchPanel = new SearchPanel();
    menuPanels.add("searchPanel", searchPanel);

    viewPanel = new ViewPanel();
    menuPanels.add("viewPanel", viewPanel);

    plotPanel = new PlotPanel();
    menuPanels.add("plotPanel", plotPanel);
    
    measurePanel = new MeasurePanel();
    menuPanels.add("measurePanel", measurePanel);
    
    magnifierPanel = new MagnifierPanel();
    menuPanels.add("magnifierPanel", magnifierPanel);
    
    overviewPanel = new OverviewPanel();
    menuPanels.add("overviewPanel", overviewPanel);
    
    legendPanel = new LegendPanel();
    menuPanels.add("legendPanel", legendPanel);
    
    coordPanel = new CoordPanel();
    menuPanels.add("coordPanel", coordPanel);

    infoPanel = new InfoPanel();
    menuPanels.add("infoPanel", infoPanel);

    // command buttons
    
    commandButtons = new Panel();
    commandButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
    commandButtons.setBackground(Layout.ColorMenuButtonPlaneBackground);

    setLayout(new BorderLayout());
    add("North", menuButtons);
    add("Center", menuPanels);
    add("South", commandButtons);
  }

  /**
    Shows which menu-buttons are visible and which panels are available.

    */

  public void init() {

    // menu ends as the first available menu in the fixed order below, unless the stored preference
    // names one that is also available. For example, with queries, views and the plot privilege in
    // browser mode and preference "plot", menu becomes "search" at the first check and "plot" at
    // the plot check; a preference naming a menu that is not available is ignored.
    String menu = null;
    String selectedMenu = (String)Session.getPreference("menu");
    if (selectedMenu == null) selectedMenu = "none";

    if (Session.getQueryCount() > 0) {
      menuButtonsVector.addElement(searchButton);
      if (menu == null) menu = "search";
      if (selectedMenu.equals("search")) menu = selectedMenu;
    }
    
    if (Session.getViewCount() > 0) {
      menuButtonsVector.addElement(viewButton);
      if (menu == null) menu = "view";
      if (selectedMenu.equals("view")) menu = selectedMenu;
    }

    if ( (Session.getLegendImage() != null) && Session.browserMode) {
      menuButtonsVector.addElement(legendButton);
      if (menu == null) menu = "legend";
      if (selectedMenu.equals("legend")) menu = selectedMenu;
    }

    if (Session.getProductCount() > 0) {
      menuButtonsVector.addElement(orderButton);
      if (menu == null) menu = "order";
      if (selectedMenu.equals("order")) menu = selectedMenu;
    }
    if ( (Session.hasPrivilege("plot")) && Session.browserMode) {
      menuButtonsVector.addElement(plotButton);
      if (menu == null) menu = "plot";
      if (selectedMenu.equals("plot")) menu = selectedMenu;
    }

    if (Session.hasPrivilege("measure")) {
      menuButtonsVector.addElement(measureButton);
      if (menu == null) menu = "measure";
      if (selectedMenu.equals("measure")) menu = selectedMenu;
    }

    if ((Session.hasPrivilege("info")) && Layout.infopanel) {
      menuButtonsVector.addElement(infoButton);
      if (menu == null) menu = "info";
      if (selectedMenu.equals("info")) menu = selectedMenu;
    }

    if (Session.hasPrivilege("magnifier")) {
      menuButtonsVector.addElement(magnifierButton);
      if (menu == null) menu = "magnifier";
      if (selectedMenu.equals("magnifier")) menu = selectedMenu;
    }

    if (Layout.OverviewDisplay) {
      menuButtonsVector.addElement(overviewButton);
      if (menu == null) menu = "overview";
      if (selectedMenu.equals("overview")) menu = selectedMenu;
    }

    // With no available menu, no buttons are paged and no panel is selected.
    if (menu == null) return;

    // A single button would be the only choice, so the row is left empty while its panel is still
    // shown below.
    if (menuButtonsVector.size() == 1) menuButtonsVector.removeAllElements();
    addMenuButtons(false, false);

    validate();
    // The order menu has several numbered panels, and it opens on the first one.
    if (menu.equals("order"))
      setPanel(menu + "Panel1");
    else
      setPanel(menu + "Panel");

  }

  /**
   * Tests whether b fits on the given page: the row is refilled with that page's buttons plus b
   * and laid out so real positions are known. If b starts left of where the page's last button
   * ends, the flow layout has placed it on another row, so b is rejected and the page is left
   * unchanged; otherwise b is appended. A page is created when page equals the page count, so
   * pages must be filled in order.
   */
  public static boolean addMenuButtonAddToPage(int page, Button b) {
    boolean status = true;
    if (page >= menuButtonsPages.size())
      menuButtonsPages.addElement(new Vector(5));
    Vector v = (Vector)menuButtonsPages.elementAt(page);
    menuButtons.removeAll();
    Button bl;
    for (int i = 0; i < v.size(); i++) {
      bl = (Button)v.elementAt(i);
      bl.setVisible(true);
      menuButtons.add(bl);
    }
    menuButtons.validate();
    if (v.size() <= 0) bl = null;
    else bl = (Button) v.lastElement();
    b.setVisible(true);
    menuButtons.add(b);
    menuButtons.validate();
    // An empty page has no last button, so its first button is always accepted.
    if ( (bl != null) && (b.bounds().x < (bl.bounds().x + bl.bounds().width)))
      status = false;
    if (status)
      v.addElement(b);
    return (status);
  }

  /**
   * Takes the last button off an existing page and returns it, or returns null when the page does
   * not exist.
   */
  public static Button addMenuButtonRemoveLastFromPage(int page) {
    Button b = null;
    if (page >= menuButtonsPages.size()) return (b);
    Vector v = (Vector)menuButtonsPages.elementAt(page);
    b = (Button) v.lastElement();
    v.removeElement(b);
    return (b);
  }

  /**
   * Shows the current page, moved one step back or forward by the flags. On the first call after
   * construction it also splits the chosen buttons into pages.
   */
  public static void addMenuButtons(boolean previous, boolean next) {
    Button b = null;
    // The row is hidden while it is refilled and measured, and shown again at the end.
    menuButtons.setVisible(false);
    if (menuButtonsFirst) {
      menuButtonsFirst = false;
      menuButtonsPage = 0;
      b = orderButton;
      menuButtonsVector.indexOf(b);
      int bi = 0;

      // bi indexes the next button to place, pagei is the page being filled and pagebi counts the
      // content buttons already placed on it.
      int pagei = 0;
      int pagebi = 0;
      while (bi < menuButtonsVector.size()) {
        // Each page after the first starts with the "<" button.
        if ( (pagei > 0) && (pagebi == 0)) {
          addMenuButtonAddToPage(pagei, previousButton);
        }
        b = (Button)menuButtonsVector.elementAt(bi);

        boolean status = addMenuButtonAddToPage(pagei, b);

        // A rejected button is not skipped: bi stays, and the same button is tried again on the
        // next page.
        if (status) {
          bi++;
          pagebi++;
        }
        else {
          pagei++;
          pagebi = 0;
        }
        // Right after moving to a new page, ">" is appended to the page before it. If ">" does not
        // fit, that page's last button is taken off to make room, and bi is set back to it so it
        // is placed again. For example, with page 0 holding A, B and C, D is rejected; if ">" then
        // does not fit, C is removed and bi points to C, so page 1 becomes "<", C, D.
        if ( (pagei > 0) && (pagebi == 0)) {
          status = addMenuButtonAddToPage(pagei - 1, nextButton);
          if (!status) {
            b = addMenuButtonRemoveLastFromPage(pagei - 1);
            status = addMenuButtonAddToPage(pagei - 1, nextButton);
            bi = menuButtonsVector.indexOf(b);
          }
        }
      }
    }
    // The step is clamped to the existing pages; with no pages the loop leaves -1, which the next
    // check lifts to 0.
    if (previous)
      menuButtonsPage--;
    else if (next)
      menuButtonsPage++;
    while (menuButtonsPage > (menuButtonsPages.size() - 1))
      menuButtonsPage--;
    if (menuButtonsPage < 0)
      menuButtonsPage = 0;
    menuButtons.removeAll();
    // no pages exist when there are no menu buttons to show
    if (menuButtonsPages.size() > 0) {
      Vector v = (Vector) menuButtonsPages.elementAt(menuButtonsPage);
      Enumeration e = v.elements();
      while (e.hasMoreElements()) {
        b = (Button)e.nextElement();
        b.setVisible(true);
        menuButtons.add(b);
      }
    }
    menuButtons.validate();
    menuButtons.setVisible(true);
}

/**
 * Empties the bottom strip so a panel can put its own command buttons there with addCommandButton.
 */
public static void removeCommandButtons() {
  commandButtons.removeAll();
}

/**
 * The strip is validated after each addition so the new button is laid out at once.
 */
public static void addCommandButton(Component b) {
  commandButtons.add(b);
  commandButtons.validate();
}

/**
 * Corners of the area box seen on the last resetOrderPanel call that found one; they start at
 * zero.
 */
private static double
  l_minx = 0,
  l_miny = 0,
  l_maxx = 0,
  l_maxy = 0;

/**
 * Sends the user back to the first order panel when the area box has changed or no longer exists,
 * but only if a price function is set and one of order panels 2 to 7 is visible. The stored
 * corners are updated on every call that finds a box, so a change triggers only one reset.
 */
public static void resetOrderPanel() {
  boolean reset = false;

  if (!Session.hasPriceFunction()) return;
  if ( (!orderPanel2.isVisible()) &&
      (!orderPanel3.isVisible()) &&
      (!orderPanel4.isVisible()) &&
      (!orderPanel5.isVisible())&&
      (!orderPanel6.isVisible()) &&
      (!orderPanel7.isVisible()) ) return;
  if (Session.boxExists()) {
    double
        minx = Session.getBoxMinX(),
        miny = Session.getBoxMinY(),
        maxx = Session.getBoxMaxX(),
        maxy = Session.getBoxMaxY();

    if ( (minx != l_minx) ||
        (miny != l_miny) ||
        (maxx != l_maxx) ||
        (maxy != l_maxy))
      reset = true;
    l_minx = minx;
    l_miny = miny;
    l_maxx = maxx;
    l_maxy = maxy;
  }
  else reset = true;
  if (reset) {
        setPanel("orderPanel1");
  }
}

  /**
   * Only setPanel switches panels. It initialises the named panel, highlights its menu button,
   * records it as actPanel, brings its card to the front and lays out the menu. The coordinate and
   * empty panels leave the highlight unchanged. A name matching no branch still reaches the card
   * show, which then finds no card and leaves actPanel as it was.
   */
  public static void setPanel(String p) {
    if      (p.compareTo("orderPanel1") == 0) { orderPanel1.init(); selectButton(orderButton); actPanel = orderPanel1; }
    else if (p.compareTo("orderPanel2") == 0) { orderPanel2.init(); selectButton(orderButton); actPanel = orderPanel2; }
    else if (p.compareTo("orderPanel3") == 0) { orderPanel3.init(); selectButton(orderButton); actPanel = orderPanel3; }
    else if (p.compareTo("orderPanel4") == 0) { orderPanel4.init(); selectButton(orderButton); actPanel = orderPanel4; }
    else if (p.compareTo("orderPanel5") == 0) { orderPanel5.init(); selectButton(orderButton); actPanel = orderPanel5; }
    else if (p.compareTo("orderPanel6") == 0) { orderPanel6.init(); selectButton(orderButton); actPanel = orderPanel6; }
    else if (p.compareTo("orderPanel7") == 0) { orderPanel7.init(); selectButton(orderButton); actPanel = orderPanel7; }
    else if (p.compareTo("searchPanel") == 0) { searchPanel.init(); selectButton(searchButton); actPanel = searchPanel; }
    else if (p.compareTo("viewPanel") == 0) { viewPanel.init(); selectButton(viewButton); actPanel = viewPanel; }
    else if (p.compareTo("plotPanel") == 0) { plotPanel.init(); selectButton(plotButton); actPanel = plotPanel; }
    else if (p.compareTo("measurePanel") == 0) { measurePanel.init(); selectButton(measureButton); actPanel = measurePanel; }
    else if (p.compareTo("magnifierPanel") == 0) { magnifierPanel.init(); selectButton(magnifierButton); actPanel = magnifierPanel; }
    else if (p.compareTo("overviewPanel") == 0) { overviewPanel.init(); selectButton(overviewButton); actPanel = overviewPanel; }
    else if (p.compareTo("legendPanel") == 0) { legendPanel.init(); selectButton(legendButton); actPanel = legendPanel; }
    else if (p.compareTo("infoPanel") == 0) { infoPanel.init(); selectButton(infoButton); actPanel = infoPanel; }
    else if (p.compareTo("coordPanel") == 0) { coordPanel.init(); actPanel = coordPanel; }
    else if (p.compareTo("emptyPanel") == 0) { emptyPanel.init(); actPanel = emptyPanel; }
    menuPanelLayout.show(menuPanels,p);
    menuPanels.doLayout();
    commandButtons.doLayout();
    mainMenu.doLayout();
    // These panels are run only after their card is shown and laid out.
    if (p.compareTo("orderPanel2") == 0)
      orderPanel2.run();
    else if (p.compareTo("orderPanel7") == 0)
      orderPanel7.run();
    else if (p.compareTo("magnifierPanel") == 0)
      magnifierPanel.run();
    else if (p.compareTo("overviewPanel") == 0)
      overviewPanel.run();
  }

  /**
   * The empty panel is made active first and then told which message to display.
   */
  public static void setNotConnected() {
    setPanel("emptyPanel");
    emptyPanel.run(EmptyPanel.notConnected);
  }

  public static void setNoImageGet() {
    setPanel("emptyPanel");
    emptyPanel.run(EmptyPanel.noImageGet);
  }

  /**
   * Before any event is handled, including events passed on to the active panel, the map's
   * measuring and info state is cleared and its mode reset.
   */
  @Override
  public boolean action(Event e, Object o) {

    int i = 0;

    // clean up measure and info if a panel is selected
    MainDialog.geoPanel.setMeasureClean();
    MainDialog.geoPanel.setInfoClean();
    MainDialog.geoPanel.setState(GeoPanel.NoAction);
    // looks if one of the menu-buttons is pressed,
    // if no, the event is passed to the active panel
    if(e.target == previousButton) {
      addMenuButtons(true, false);
      i = 1;
    }
    // Paging only redraws the button row; the shown panel stays as it is.
    if(e.target == nextButton) {
      addMenuButtons(false, true);
      i = 1;
    }
    if (i == 1) return (true);
    // The order button always starts again at the first order panel, whichever order panel was
    // open.
    if(e.target == orderButton)  {
      setPanel("orderPanel1"); return (true); }
    else if(e.target == searchButton)   {
      setPanel("searchPanel"); return (true); }
    else if(e.target == viewButton)     {
      setPanel("viewPanel"); return (true); }
    else if(e.target == plotButton)     {
      setPanel("plotPanel"); return (true); }
    else if(e.target == measureButton)     {
      setPanel("measurePanel"); return (true); }
    else if(e.target == overviewButton) {
      setPanel("overviewPanel"); return (true); }
    else if(e.target == magnifierButton)     {
      setPanel("magnifierPanel"); return (true); }
    else if (e.target == legendButton) {
      setPanel("legendPanel"); return (true); }
    else if (e.target == infoButton) {
      setPanel("infoPanel"); return (true); }
    else return (actPanel.action(e, o));

  }
}
