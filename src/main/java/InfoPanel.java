/*
 * Shows the objects found at a map position and the values of the one the user picks. getInfo
 * fetches a Vector of Hashtables with "class", "link" and an optional "id" from Session. It drops
 * entries whose class or link is blank, and duplicates, then calls display, which builds
 * linksList. select then either shows the query parameters of the chosen link as name/value labels
 * or opens the link in the browser. linksList rows and linksVector entries share indices, and
 * displayHighlightObject passes the selected id to the geo canvas for highlighting. init must run
 * before display, because display uses infoButton.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class InfoPanel extends Panel implements Initiable {

    // ==================================================
    // Private AWT elements.
    // ==================================================
    private Panel title;
    /**
     * Holds panelObjects above panelValues, and is the panel wrapped in the scroll decorator.
     */
    private Panel panel;

    private Panel panelObjects;
    private Panel panelValues;

    /**
     * Reassigned for each content panel, so after construction it refers to the layout of
     * panelValues.
     */
    private GridBagLayout panelLayout;
    /**
     * One constraints object is shared by every add: callers set gridwidth before adding, and put
     * fill and insets back after temporary changes.
     */
    private GridBagConstraints constraints;

    private Button infoButton;

    // ==================================================
    // Private globals.
    // ==================================================

    // The last get links
    private Vector linksVector = null;
    /**
     * Rebuilt by display; row i stands for linksVector element i. It is null when there is nothing
     * to select, which makes select return early.
     */
    private List linksList = null;
    /**
     * The position of the last query, shown in the header of the found list.
     */
    private double linksX;
    private double linksY;

    // The browser display selection.
    private Checkbox browserDisplayCheckbox = null;
    /**
     * Remembers the browser choice across rebuilds of the checkbox, which display recreates each
     * time.
     */
    private boolean browserDisplay = false;

    // The object highlighting display selection.
    private Checkbox highlightObjectCheckbox = null;
    /**
     * The highlight choice, kept here because display recreates the highlight checkbox.
     */
    private boolean highlightObject = false;

    // The currently and the last highlighted object id.
    private Long highlightObjectID = null;
    /**
     * Non-null while the geo canvas shows a highlight, so clearing it redraws the canvas only
     * once.
     */
    private Long highlightObjectLastID = null;

    // The last view find by info.
    private String lastView = "";

    // ==================================================
    // Constructor.
    // ==================================================

    /**
     * Initialize a new menu panel.
     */
    public InfoPanel() {

        // initialize major UI elements.
        setLayout(new BorderLayout());

        title = new Panel(new FlowLayout(FlowLayout.LEFT));
        title.setBackground(Layout.ColorMenuTitleBackground);
        Label l = new Label(Session.getString("infoPanel.title"));
        l.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        l.setForeground(Layout.ColorMenuTitleText);
        title.add(l);
        add("North", title);

        // Layout constraints for the content panels.
        constraints = new GridBagConstraints();
        // Components keep their natural size, one per row, anchored at the top left.
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(1, 5, 1, 5);

        panel = new Panel();
        panelLayout = new GridBagLayout();
        panel.setLayout(panelLayout);
        // Only the outer content panel scrolls; the two inner panels grow inside it.
        add("Center", new ScrollDecorator(panel));

        panelObjects = new Panel();
        panelLayout = new GridBagLayout();
        panelObjects.setLayout(panelLayout);
        panel.add(panelObjects, constraints);

        panelValues = new Panel();
        panelLayout = new GridBagLayout();
        panelValues.setLayout(panelLayout);
        panel.add(panelValues, constraints);

        // The browser checkbox starts from the layout default until the user changes it.
        browserDisplay = Layout.infopanelbrowserdefault;
    }

    // ==================================================
    // Actions.
    // ==================================================

    public void init() {

        // The panel's button replaces any command buttons in the main menu; it stays disabled
        // until display finds info in the session.
        MainMenu.removeCommandButtons();
        infoButton = new Button(Session.getString("infoPanel.infoButton"));
        infoButton.setBackground(Layout.ColorMenuButtonBackground);
        infoButton.setEnabled(false);
        MainMenu.addCommandButton(infoButton);

        // A complete reset happens here only if the session view changed since the last reset.
        reset(false);
    }

    /**
     * This prepare the link for opening it in the browser.
     */
    private String prepareLinkBase(String link) {

        // Null or blank links are returned unchanged.
        if (link == null) {
            return link;
        }
        if (link.trim().equals("")) {
            return link;
        }

        // handling special links
        // Add Server URL for object functions.
        if (link.startsWith("/")) {
            // A server-relative path gets the server parameter prefixed, e.g. "/obj?id=4" becomes
            // that server plus "/obj?id=4".
            link = Session.getParam("server") + link;
        }
        // Add http for browser functions needs the http:// to work.
        if ((!link.startsWith("http://")) && (!link.startsWith("https://"))) {
            link = "http://" + link;
        }

        // prepare the link
        // Insert user and password into link.
        link = Util.StringReplace(link, "%25user%25", Session.userName);
        link = Util.StringReplace(link, "%25password%25", Session.userPassword);

        return link;
    }

    /**
     * This prepare the link for displaying in the info panel. The display param is important. Params marked with a minus
     * are hidden from info display.
     */
    private String prepareLinkDisplay(String link, boolean browser) {

        if (link == null) {
            return link;
        }
        if (link.trim().equals("")) {
            return link;
        }
        // A link without a query part has no parameters to hide, so it is returned as is.
        if (link.indexOf("?") < 0) {
            return link;
        }

        // handling the value part for display
        String base = link.substring(0, link.indexOf("?") + 1);
        String values = link.substring(link.indexOf("?") + 1);
        String values_new = "";

        // handling values
        Vector pairs = Util.StringParseValues(values, "&");
        Enumeration e1 = pairs.elements();
        while (e1.hasMoreElements()) {
            String entry = (String) e1.nextElement();
            String name = null, value = null;

            // handling a pair
            Vector pair = Util.StringParseValues(entry, "=");
            Enumeration e2 = pair.elements();
            if (e2.hasMoreElements())
                name = (String) e2.nextElement();
            if (e2.hasMoreElements())
                value = (String) e2.nextElement();
            if (name == null)
                continue;
            // A name without a value is kept as "name=".
            if (value == null)
                value = "";

            // handling name
            if (name.length() > 0 && name.substring(0, 1).compareTo("-") == 0) {
                if (!browser) {
                    continue;
                }
                else {
                    name = name.substring(1);
                }
            }

            // add to new link
            if (values_new.length() > 0)
                values_new = values_new + "&";
            values_new = values_new + name + "=" + value;
        }

        return base + values_new;
    }

    /**
     * This reset the info panel. The display is realized in the next select call. If the reset complete parameter is
     * set, also the linksList is resetted.
     */
    public void reset(boolean resetcomplete) {

        // special control that the view is not changed.
        if (lastView.compareTo(Session.getView()) != 0) {
            lastView = Session.getView();
            resetcomplete = true;
        }

        // complete reset
        if (resetcomplete) {
            // A null linksVector makes display show the "no selected objects" state, and clearing
            // the id lets displayHighlightObject remove any highlight.
            linksVector = null;
            display();
            highlightObjectID = null;
            displayHighlightObject();
        }
    }

    /**
     * This displays a message in object panel.
     */
    private void message(String message) {

        // Clearing linksVector means a later display without a new query shows the unselected
        // state.
        linksVector = null;
        panelObjects.removeAll();
        panelValues.removeAll();
        validate();
        repaint();
        // The parent is also repainted and validated so the emptied panels are shown at once.
        getParent().repaint();
        getParent().validate();

        Label l = new Label(message);
        l.setForeground(Layout.ColorMenuText);
        // gridwidth is left at 1; later adds set their own gridwidth before use.
        constraints.gridwidth = 1;
        panelObjects.add(l, constraints);

        validate();
        repaint();
    }

    /**
     * This displays the objects in this class.
     */
    private void display() {

        panelObjects.removeAll();
        panelValues.removeAll();
        validate();
        repaint();
        // Until the list is rebuilt, select does nothing.
        linksList = null;

        // Four states are shown: no info in the session, no query yet (null vector), a query with
        // no result (empty vector), and a list of results.
        if (!Session.hasInfo()) {
            infoButton.setEnabled(false);
            Label l = new Label(Session.getString("infoPanel.noObjectsavaiable"));
            l.setForeground(Layout.ColorMenuText);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            panelObjects.add(l, constraints);
        }
        else {
            infoButton.setEnabled(true);

            // prepare the list of links
            if (linksVector == null) {

                // no selection occured at all
                Label l = new Label(Session.getString("infoPanel.noselectedObjects"));
                l.setForeground(Layout.ColorMenuText);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                panelObjects.add(l, constraints);
                // With no query done yet, a lost connection is also reported to the main menu.
                if (!Session.isConnected()) {
                    MainMenu.setNotConnected();
                }
            }
            else if (linksVector.isEmpty()) {

                // there are no objects to display
                Label l = new Label(Session.getString("infoPanel.nofoundObjects"));
                l.setForeground(Layout.ColorMenuText);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                panelObjects.add(l, constraints);

            }
            else {

                // handling a list
                boolean hasids = false;
                String m = Session.getString("infoPanel.foundObjects") + " "
                        + Util.realToStringbyMeasureAccuracy(linksX) + "/"
                        + Util.realToStringbyMeasureAccuracy(linksY);
                Label l = new Label(m);
                l.setForeground(Layout.ColorMenuText);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                panelObjects.add(l, constraints);

                // prepare the links vector to classes vector
                linksList = new List(linksVector.size(), false);
                linksList.clear();
                Enumeration en = linksVector.elements();
                while (en.hasMoreElements()) {
                    Hashtable h = (Hashtable) en.nextElement();
                    String object = (String) h.get("class");
                    String link = (String) h.get("link");
                    Long id = null;
                    try {
                        // The cast sits in a try, so an id of another type leaves id null.
                        id = (Long) h.get("id");
                    }
                    catch (Exception e) {
                    }

                    // set class entry
                    if ((!object.trim().equals("")) && (!link.trim().equals("")))
                        linksList.add(object);

                    // add the id
                    if (id != null)
                        hasids = true;
                }

                // show links vector
                constraints.fill = GridBagConstraints.BOTH;
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                panelObjects.add(linksList, constraints);
                constraints.fill = GridBagConstraints.NONE;
                l = new Label(Session.getString("infoPanel.selectObjectforValues"));
                l.setForeground(Layout.ColorMenuText);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                panelObjects.add(l, constraints);

                // checkbox for direct display in browser
                browserDisplayCheckbox = new Checkbox(Session.getString("infoPanel.displayBrowser"));
                browserDisplayCheckbox.setForeground(Layout.ColorMenuText);
                browserDisplayCheckbox.setState(browserDisplay);
                if (Session.browserMode && Layout.infopanelbrowserselect) {
                    constraints.gridwidth = GridBagConstraints.REMAINDER;
                    panelObjects.add(browserDisplayCheckbox, constraints);
                }

                // checkbox for higlighing the selected object (only if ids are available)
                if (hasids) {
                    highlightObjectCheckbox = new Checkbox(Session.getString("infoPanel.highlightObject"));
                    highlightObjectCheckbox.setForeground(Layout.ColorMenuText);
                    highlightObjectCheckbox.setState(highlightObject);
                    constraints.gridwidth = GridBagConstraints.REMAINDER;
                    panelObjects.add(highlightObjectCheckbox, constraints);
                }
            }
        }

        validate();
        repaint();
    }

    /**
     * This displays the values of a selected object.
     */
    private void select() {

        panelValues.removeAll();
        validate();
        repaint();

        // The id is cleared first, so an early return or an exception leaves no highlight; the
        // early returns call displayHighlightObject to remove an old one.
        highlightObjectID = null;
        try {
            if (linksList == null) {
                displayHighlightObject();
                return;
            }
            int i = linksList.getSelectedIndex();
            if (i < 0) {
                displayHighlightObject();
                return;
            }
            // The selected row index is used directly in linksVector; see the index rule on
            // linksList.
            Hashtable h = (Hashtable) linksVector.elementAt(i);
            String object = (String) h.get("class");
            String link = (String) h.get("link");
            Long id = null;
            try {
                id = (Long) h.get("id");
            }
            catch (Exception e) {
            }

            // handling special links & security (user, password)
            link = prepareLinkBase(link);

            // handling browser display
            browserDisplay = false;
            if (browserDisplayCheckbox != null && browserDisplayCheckbox.isVisible()) {
                browserDisplay = browserDisplayCheckbox.getState();
            }
            // The browser path needs both the checkbox state and the session browser mode;
            // otherwise values are shown in the panel.
            if (browserDisplay && Session.browserMode) {

                // handling link for display
                link = prepareLinkDisplay(link, true);

                // display in browser
                Session.thisApplet.getAppletContext().showDocument(new URL(link), "info");

            }
            else {
                // handling link for display
                link = prepareLinkDisplay(link, false);

                // resplit the values
                String values = link.substring(link.indexOf("?") + 1);
                Vector pairs = Util.StringParseValues(values, "&");

                // standard panel display
                int textheight = 12;
                constraints.insets = new Insets(1, 5, 1, 5);
                Label l = new Label(Session.getString("infoPanel.Object"));
                l.setForeground(Layout.ColorMenuText);
                l.setFont(new Font(Session.getFont(), Font.BOLD, textheight));
                constraints.gridwidth = 1;
                panelValues.add(l, constraints);
                l = new Label(object);
                l.setForeground(Layout.ColorMenuText);
                l.setFont(new Font(Session.getFont(), Font.BOLD, textheight));
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                panelValues.add(l, constraints);
                // After the object header row, a bottom inset derived from 0.6 times the text
                // height (7.2 here) separates the value rows.
                constraints.insets = new Insets(1, 5, Layout.getBottomInset(0.6 * textheight), 5);

                // handling values
                Enumeration e1 = pairs.elements();
                while (e1.hasMoreElements()) {
                    String entry = (String) e1.nextElement();
                    String name = null, value = null;

                    // handling a pair
                    Vector pair = Util.StringParseValues(entry, "=");
                    Enumeration e2 = pair.elements();
                    if (e2.hasMoreElements())
                        name = (String) e2.nextElement();
                    if (e2.hasMoreElements())
                        value = (String) e2.nextElement();
                    if (name == null)
                        continue;
                    // A parameter without a value is shown as "-".
                    if (value == null)
                        value = "-";

                    // display name / value
                    name = Util.URLDecoder(name);
                    value = Util.URLDecoder(value);
                    l = new Label(name);
                    l.setForeground(Layout.ColorMenuText);
                    l.setFont(new Font(Session.getFont(), Font.BOLD, textheight));
                    constraints.gridwidth = 1;
                    panelValues.add(l, constraints);
                    l = new Label(value);
                    l.setForeground(Layout.ColorMenuText);
                    l.setFont(new Font(Session.getFont(), Font.PLAIN, textheight));
                    constraints.gridwidth = GridBagConstraints.REMAINDER;
                    panelValues.add(l, constraints);
                }

                // set end to values
                l = new Label("");
                l.setForeground(Layout.ColorMenuText);
                l.setFont(new Font(Session.getFont(), Font.BOLD, textheight));
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                panelValues.add(l, constraints);
                constraints.insets = new Insets(1, 5, 1, 5);

                // set end of values
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                validate();
                repaint();
            }

            // handling an id highlight existing
            if (id == null)
                highlightObjectID = null;
            else
                highlightObjectID = new Long(id.longValue());
            displayHighlightObject();
        }
        catch (Exception e) {
            Log.error("infoPanel.select(): " + e.toString());
        }
    }

    /**
     * This set the highlight object to the geo canvas dependend by the selection in this panel
     */
    private void displayHighlightObject() {

        // Highlighting shows the full session extent with just the selected id in the id list.
        if (highlightObjectCheckbox != null && highlightObjectCheckbox.getState() && highlightObjectID != null) {
            Vector ids = new Vector(1);
            ids.addElement(highlightObjectID);
            GeoPanel.geoCanvas.view(Session.getMinX(), Session.getMinY(), Session.getMaxX(), Session.getMaxY(), ids,
                                    Layout.GeoViewAnimate);
            highlightObjectLastID = highlightObjectID;
        }
        else if (highlightObjectLastID != null) {
            GeoPanel.geoCanvas.view(Session.getMinX(), Session.getMinY(), Session.getMaxX(), Session.getMaxY(), null,
                                    Layout.GeoViewAnimate);
            highlightObjectLastID = null;
        }
    }

    /**
     * This get the info for one position.
     */
    public void getInfo(double x, double y, String oclass) {

        try {
            // The message clears both panels and shows the search status while the query runs.
            message(Session.getString("commandStatus.searchInfo"));
            ShopDialog.setStatus(Session.getString("commandStatus.searchInfo"));

            // get the new info
            linksX = x;
            linksY = y;
            linksVector = Session.getLinks(x, y, oclass);

            // remove entries without class or link, which the list leaves out, so its indices match
            for (int i = linksVector.size() - 1; i >= 0; i--) {
                Hashtable h = (Hashtable) linksVector.elementAt(i);
                if (((String) h.get("class")).trim().equals("") || ((String) h.get("link")).trim().equals(""))
                    linksVector.removeElementAt(i);
            }

            // remove double entries
            boolean eliminated = true;
            // After each removal the scan starts over, until a full pass removes nothing; the
            // first of equal class and link pairs is kept, e.g. [A/x, B/y, A/x] loses index 2.
            while (eliminated) {
                eliminated = false;
                for (int i = 0; i < linksVector.size(); i++) {
                    Hashtable h1 = (Hashtable) linksVector.elementAt(i);
                    String class1 = (String) h1.get("class");
                    String link1 = (String) h1.get("link");

                    for (int j = i + 1; j < linksVector.size(); j++) {
                        Hashtable h2 = (Hashtable) linksVector.elementAt(j);
                        String class2 = (String) h2.get("class");
                        String link2 = (String) h2.get("link");

                        if (class1.compareTo(class2) == 0 && link1.compareTo(link2) == 0) {
                            eliminated = true;
                            linksVector.removeElementAt(j);
                        }
                        if (eliminated)
                            break;
                    }
                    if (eliminated)
                        break;
                }
            }

            // display the first result detail
            display();
            // The first row is selected and shown at once; linksList is null when nothing was
            // found.
            if (linksVector != null && linksList != null) {
                linksList.select(0);
                select();
            }

            ShopDialog.setStatus(Session.getString("commandStatus.getInfo"));

        }
        catch (Exception e) {
            // Any failure falls back to the unselected state.
            linksVector = null;
            display();
        }
    }

    /**
     * This gets directly the first information entry for this position.
     */
    public void getInfoFirstLink(double x, double y, String oclass) {

        try {
            ShopDialog.setStatus(Session.getString("commandStatus.searchInfo"));

            // get the new info
            String link = Session.getFirstLink(x, y, oclass);
            // Null means the lookup failed, and the connection state is then reported; a blank
            // link means nothing is there.
            if (link == null) {
                if (!Session.isConnected()) {
                    MainMenu.setNotConnected();
                }
                return;
            }
            if (link.trim().equals("")) {
                ShopDialog.setStatus(Session.getString("commandStatus.noInfo"));
                return;
            }

            // handling special links & security (user, password)
            link = prepareLinkBase(link);

            Session.thisApplet.getAppletContext().showDocument(new URL(link), "info");

            ShopDialog.setStatus(Session.getString("commandStatus.getInfo"));

        }
        catch (Exception e) {
            Log.error("infoPanel.getInfoFirstLink(): " + e.toString());
            ShopDialog.setStatus(Session.getString("commandStatus.noInfo"));
        }
    }

    // ==================================================
    // Overwritten event methods.
    // ==================================================

    /**
     * Check on events for the info entry.
     */
    public boolean handleEvent(final Event e) {

        switch (e.id) {
        case Event.LIST_SELECT:
            // Every list selection event is consumed, but only one on linksList updates the
            // values.
            if (e.target == linksList) {
                select();
            }
            return true;
        }
        return super.handleEvent(e);
    }

    /**
     * Check on actions for data area.
     */
    public boolean action(final Event e, final Object o) {

        if (e.target == infoButton) {
            // The info button fully resets the panel and hands control to the geo panel's info
            // mode.
            reset(true);
            MainDialog.geoPanel.setInfo();
            return true;
        }
        else if (e.target == browserDisplayCheckbox) {
            // select reads the new checkbox state and shows the current row again in the chosen
            // way.
            select(); // This displays only, no recurrsion
            return true;
        }
        else if (e.target == highlightObjectCheckbox) {
            // The choice is stored for the next display, and the current highlight is updated at
            // once.
            highlightObject = highlightObjectCheckbox.getState();
            displayHighlightObject();
            return true;
        }
        return false;
    }
}
