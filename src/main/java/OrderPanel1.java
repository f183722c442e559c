/*
 * Builds the AWT order page for choosing a product and its settings: a product choice that can
 * walk through product groups, buttons and format, orientation and scale choices for the map
 * selection, option widgets, topic checkboxes and trailer text. setProduct empties and rebuilds
 * the static content panel whenever the shown entry changes, writing box data, topics and option
 * values into Session as it goes. The static lists OptionsProduct and TopicsProduct and the static
 * buttons let the public static methods setselectedArea, setSelectedTopic and itemStateDoChange
 * re-check the page without an instance, enabling the next button only when topics, the selection
 * box and mandatory options are complete. Input arrives through the old action and keyUp callbacks
 * and, on Java 1.8 or later, through mouse and item listeners on the product choice, where a short
 * timer re-enters a group that is picked again.
 */
import ch.infogrips.geoshop.server.IServerModel;
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.util.Map;
import ch.infogrips.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 *
 *  Produktauswahl/Prdodukteoptionen
 *
 */
public class OrderPanel1 extends Panel implements Initiable, MouseListener, ItemListener {

    /**
     * Heading strip placed at the north edge; it holds only titleLabel.
     */
    Panel title;
    Label titleLabel;
    /**
     * Content area that setProduct empties with removeAll and refills on each product change; it
     * is static, so constructing a second instance replaces it for both.
     */
    static Panel panel;
    GridBagLayout panelLayout;
    /**
     * Constraints for a single cell with small insets. setProductOptions switches gridwidth to
     * REMAINDER to end a row and sets it back to 1 after each add, because every later add reuses
     * this same object.
     */
    GridBagConstraints panelConstraints;
    /**
     * Single cell without insets, used to place the nested product, format, button and option
     * sub-panels flush in the content panel.
     */
    GridBagConstraints panelConstraints0;
    /**
     * REMAINDER makes the component close its row; newLine pairs it with an empty label to push
     * the next component onto a fresh row.
     */
    GridBagConstraints panelConstraintsNL;

    /**
     * Created anew by initButtons on every rebuild and disabled at first; itemStateDoChange
     * returns without work while it is still null.
     */
    static Button nextButton;
    /**
     * Display name of the entry the panel was last built for. setProduct returns at once when its
     * argument matches, so repeated events for the same entry do not rebuild; ProductTimerTask
     * clears it to force a rebuild of a group entry.
     */
    String ProductLast = "";
    /**
     * Set per product from selection_coordinput (ON in any case) and handed to every geoPanel
     * placement call in action.
     */
    static boolean coordinput = false;
    /**
     * Set per product from topics_visible, falling back to topic_selection_visible; only OFF (any
     * case) hides the topic headings and checkboxes, and then every topic is created checked so
     * the session still receives it.
     */
    static boolean topics_visible = true;

    /**
     * Rebuilt by setProduct; holds subgroup entries, product display names and, below the root
     * group, the back entry.
     */
    Choice productChoice;
    Choice formatChoice;
    /**
     * Format-related choices exist only for FormatBox or RangeBox products, orientation and scale
     * only for FormatBox; their items come from the selection_formats entry of the selected
     * format.
     */
    Choice formatOrientationChoice;
    Choice scaleChoice;
    /**
     * Static selection buttons created by setProductSelection; action compares event targets
     * against them, and setselectedArea passes the two placement buttons to itemStateDoChange only
     * to recompute the next button.
     */
    static Button placeBoxButton;
    static Button placePolygonButton;
    static Button moveButton;
    static Button rotateButton;
    /**
     * Null until setProductSelection runs; setselectedArea skips the text update while it is null.
     */
    static Label selectedAreaLabel;
    /**
     * The format and scale info buttons are created only when info_format or info_scale is set;
     * the product one is created on every rebuild but stays hidden without info_product. action
     * clears their pressed look on every event and presses one before opening its page.
     */
    CanvasButton productinfoButton = null;
    CanvasButton formatinfoButton = null;
    CanvasButton scaleinfoButton = null;
    /**
     * Parameter table of the current product, replaced only when setProduct actually switches to a
     * product; while a group page is shown it still holds the previous product's table.
     */
    Hashtable ProductParams;
    /**
     * True once the current product created at least one topic checkbox;
     * getProductSelectionIsComplete then also demands a selected topic while topics are visible.
     */
    static boolean CheckTopics;
    /**
     * Every TopicCheckbox of the current product in creation order. setProductOptions empties it,
     * so it must run before the topic builders; itemStateDoChange scans it for dependent topics.
     */
    static Vector TopicsProduct = new Vector(10);
    /**
     * Maps each option Choice to a Hashtable from shown item to stored product value;
     * getProductOptionValue reads the stored value through it.
     */
    static Hashtable choiceValues = new Hashtable(10); // choice-bezogene Hashtable mit den dahinterliegenden Produktwerten

    // Default Formatdaten; evtl. decken anderslautende Daten aus der DB
    private String FormatA0 = "840/1188";
    /**
     * Width/height in millimetres of the ISO A sizes, split at the slash by selectScale. With
     * scale 1:500 the A4 entry yields 210 × 0.5 = 105 by 297 × 0.5 = 148.5 for the box size.
     */
    private String FormatA1 = "594/840";
    private String FormatA2 = "420/594";
    private String FormatA3 = "297/420";
    private String FormatA4 = "210/297";

    /**
     * Column count of every TEXTFIELD option.
     */
    private static int fieldWidth = 20;

    /**
     * Flat list of triples: option name, label (with any trailing " *" mandatory marker), then the
     * widget. Lookups find the widget with indexOf and step back two or one slots; the
     * completeness check walks it in steps of three with the widget at i + 2.
     */
    private static Vector OptionsProduct = new Vector(10);

    /**
     * Prefix of the session product parameters that remember selections, e.g. selection_format,
     * selection_scale or selection_<option name>.
     */
    String SelectionPrefix = "selection_";

    // Flag fuer ProductGroups
    // Es darf nur einmal direkt der RootGroup gesetzt werden!
    // Ist diese Variable nicht gesetzt, kommt man mit der Ruecksprungoption bei einem Gruppenproduct statt in die Auswahl der Root Produkte an den Anfang des Programms.
    boolean ProductGroupFirst = true;

    // Flag for Session Preferences
    boolean ProductCallFirst = true;
    /**
     * Set in init when the session holds a product preference; the first group-aware setProduct
     * then enters the group found for that product under root and builds the product page.
     */
    boolean ProductPreSelected = false;

    /**
     *	Konstruktor
     */
    public OrderPanel1() {
        // Fixes the outer layout once: title strip north, the scrollable content panel in the
        // centre; all product-specific content is added later by setProduct.
        setLayout(new BorderLayout());

        // Titel
        title = new Panel();
        title.setLayout(new FlowLayout(FlowLayout.LEFT));
        title.setBackground(Layout.ColorMenuTitleBackground);
        titleLabel = new Label(Session.getString("orderPanel1.title"));
        titleLabel.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        titleLabel.setForeground(Layout.ColorMenuTitleText);
        title.add(titleLabel);
        add("North", title);

        // Panel
        panel = new Panel();
        panelLayout = new GridBagLayout();
        panel.setLayout(panelLayout);
        add("Center", new ScrollDecorator(panel));

        // Layout
        panelConstraints = new GridBagConstraints();
        panelConstraints.fill = GridBagConstraints.NONE;
        panelConstraints.anchor = GridBagConstraints.WEST;
        panelConstraints.insets = new Insets(1, 5, 1, 5);
        panelConstraints.gridwidth = 1;

        panelConstraints0 = new GridBagConstraints();
        panelConstraints0.fill = GridBagConstraints.NONE;
        panelConstraints0.anchor = GridBagConstraints.WEST;
        panelConstraints0.insets = new Insets(0, 0, 0, 0);
        panelConstraints0.gridwidth = 1;

        panelConstraintsNL = new GridBagConstraints();
        panelConstraintsNL.fill = GridBagConstraints.NONE;
        panelConstraintsNL.anchor = GridBagConstraints.WEST;
        panelConstraintsNL.insets = new Insets(1, 5, 1, 5);
        panelConstraintsNL.gridwidth = GridBagConstraints.REMAINDER;
    }

    /**
     * Ends the current row of the given GridBag panel by adding an empty label spanning the
     * remainder; components added afterwards start on the next row.
     */
    private void newLine(Panel panel) {
        panel.add(new Label(""), panelConstraintsNL);
    }

    /**
     * Replaces the main menu's command buttons with a fresh, disabled next button captioned from
     * orderPanel1.calculatePrice when a price function exists and the price menu is shown, else
     * from orderPanel1.nextButton. The closing setselectedArea refreshes the area text and,
     * through itemStateDoChange, sets the button's enabled state from the current selection.
     */
    private void initButtons() {
        MainMenu.removeCommandButtons();
        if (Session.hasPriceFunction() && Session.displayPriceMenu()) {
            nextButton = new Button("> " + Session.getString("orderPanel1.calculatePrice"));
        } else {
            nextButton = new Button("> " + Session.getString("orderPanel1.nextButton"));
        }
        nextButton.setBackground(Layout.ColorMenuButtonBackground);
        nextButton.setEnabled(false);
        MainMenu.addCommandButton(nextButton);
        setselectedArea();
    }

    /**
     *
     * 	Initialisierung
     *
     */
    @Override
    public void init() {
        // Does nothing while the session has no products. Only the first call applies the product
        // preference. The display name falls back to the first product's when the session product
        // has an empty one, and with product groups the entry shown in the existing choice wins,
        // so returning to this page keeps the group position.
        Vector products = Session.getProducts();
        if (products == null) {
            return;
        }
        if (products.size() < 1) {
            return;
        }
        if (ProductCallFirst) {
            ProductCallFirst = false;
            String pname = (String) Session.getPreference("product");
            if (pname != null) {
                ProductPreSelected = true;
                Session.setProductByName(pname);
            }
        }
        String product = Session.getProduct().getDisplayName();
        if (product.equals("")) {
            IServerProduct p = (IServerProduct) products.elementAt(0);
            product = p.getDisplayName();
        }
        if (Session.hasProductGroup() && productChoice != null) {
            product = productChoice.getSelectedItem();
        }
        // setProduct returns early when the name equals ProductLast, so re-entering the page with
        // an unchanged entry keeps the built panel, while initButtons still reinstalls the command
        // button.
        setProduct(product);
        initButtons();
        validate();
    }

    /**
     *
     * 	Pruefen ob die Produktauswahl (Box,Topics,Options) vollstaendig ist
     *
     */
    private static boolean getProductSelectionIsComplete() {
        // Decides whether the next button may be enabled. A box is required unless the box type is
        // off; when topic checkboxes exist, at least one session topic is also required, but only
        // while topics are visible. Mandatory options are checked only after that passes.
        boolean status = false;
        if (CheckTopics) {
            if ((Session.countTopic() <= 0 && topics_visible) || (!Session.isBoxTypeOff() && !Session.boxExists())) {
                status = false;
            } else {
                status = true;
            }
        } else { // wenn keine Themen und Flaeche out off
            if (!Session.isBoxTypeOff() && !Session.boxExists()) {
                status = false;
            } else {
                status = true;
            }
        }
        if (status) {
            // A label ending in " *" marks a mandatory option: an empty or blank value, or one
            // ending in "...", fails the check. Example: a TEXTFIELD labelled "Name *" holding two
            // spaces makes the result false and ends the scan.
            for (int i = 0; i < OptionsProduct.size(); i += 3) {
                getProductOptionName(OptionsProduct.elementAt(i + 2));
                String l = getProductOptionLabel(OptionsProduct.elementAt(i + 2));
                String v = getProductOptionValue(OptionsProduct.elementAt(i + 2));
                if (l.endsWith(" *") == true) { // Pflichtoption, darf nicht leer sein
                    if (v == null || v.trim().length() <= 0) {
                        status = false;
                        break;
                    } else {
                        if (v.endsWith("...")) {
                            status = false;
                            break;
                        }
                    }
                }
            }
        }
        return status;
    }

    /**
     *
     * 	Formatauswahl darstellen
     *
     */
    private void setProductSelectionFormats(IServerProduct p) {
        // Adds a sub-panel with the format choice and, for FormatBox, the orientation and scale
        // choices, each followed by an info button or a row break. The format's earlier selection
        // is restored before the orientation and scale choices are filled, because both read
        // formatChoice's selected item to find their format entry. Range boxes get the format
        // choice only.
        if (!Session.isBoxTypeFormatBox() && !Session.isBoxTypeRangeBox()) {
            return;
        }
        // Formatauswahl
        // Auswahlfeld erstellen
        formatChoice = new Choice();
        // Formate holen
        setFormatChoice();
        // Panel
        Panel formatScalePanel = new Panel(new GridBagLayout());
        // Format Beschriftung
        Label l = new Label("Format");
        l.setForeground(Layout.ColorMenuText);
        formatScalePanel.add(l, panelConstraints);
        // Format Auswahl
        formatChoice.setForeground(Layout.ColorMenuTextfieldForeground);
        formatChoice.setBackground(Layout.ColorMenuTextfieldBackground);
        formatScalePanel.add(formatChoice, panelConstraints);
        // vorherige Auswahl selektieren
        String value = Session.getProductParam(SelectionPrefix + "format");
        // Restores the format from selection_format; a name that is not among the items leaves the
        // default chosen by setFormatChoice.
        formatChoice.select(value);

        if (Session.isBoxTypeFormatBox()) {
            // Orientation Auswahl
            formatOrientationChoice = new Choice();
            setFormatOrientationChoice();
            formatOrientationChoice.setForeground(Layout.ColorMenuTextfieldForeground);
            formatOrientationChoice.setBackground(Layout.ColorMenuTextfieldBackground);
            formatScalePanel.add(formatOrientationChoice, panelConstraints);
            // vorherige Auswahl selektieren
            value = Session.getProductParam(SelectionPrefix + "formatorientation");
            formatOrientationChoice.select(value);
        }

        // The info button, when present, takes the row-ending constraints; otherwise newLine
        // closes the row, so the scale label starts a new row either way.
        String info_format = (String) ProductParams.get("info_format");
        if (info_format != null) {
            formatinfoButton = new CanvasButton(null, "infosmall1.gif", "infosmall2.gif", this);
            formatScalePanel.add(formatinfoButton, panelConstraintsNL);
        } else {
            newLine(formatScalePanel);
        }

        if (Session.isBoxTypeFormatBox()) {
            // Massstab Auswahl
            // Auswahlfeld erstellen
            scaleChoice = new Choice();
            // Werte holen
            setScaleChoice();
            // Beschriftung
            l = new Label(Session.getString("orderPanel1.scale"));
            l.setForeground(Layout.ColorMenuText);
            formatScalePanel.add(l, panelConstraints);
            // Werte
            scaleChoice.setForeground(Layout.ColorMenuTextfieldForeground);
            scaleChoice.setBackground(Layout.ColorMenuTextfieldBackground);
            formatScalePanel.add(scaleChoice, panelConstraints);
            // Info Button fuer Orientation und Mastaben
            String info_scale = (String) ProductParams.get("info_scale");
            if (info_scale != null) {
                scaleinfoButton = new CanvasButton(null, "infosmall1.gif", "infosmall2.gif", this);
                formatScalePanel.add(scaleinfoButton, panelConstraintsNL);
            } else {
                newLine(formatScalePanel);
            }
            // vorherige Auswahl selektieren
            value = Session.getProductParam(SelectionPrefix + "scale");
            scaleChoice.select(value);
        }
        // The finished sub-panel is placed flush in the content panel and its row closed.
        panel.add(formatScalePanel, panelConstraints0);
        newLine(panel);
    }

    /**
     *
     * 	Selektion darstellen
     *
     */
    private void setProductSelection(IServerProduct p) {
        // Builds the selection section unless the box type is off: an optional heading from
        // selection_title (OFF suppresses it), the placement, move and optional rotate buttons,
        // the selected-area label, and the format section above or below the buttons depending on
        // selection_formats_position.
        if (Session.isBoxTypeOff()) {
            return;
        }
        String title = Session.getString("orderPanel1.fence");
        if (ProductParams.containsKey("selection_title")) {
            title = (String) ProductParams.get("selection_title");
        }
        if (title.compareTo("OFF") != 0) {
            Label l;
            l = new Label(title);
            l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
            l.setForeground(Layout.ColorMenuText);
            panel.add(l, panelConstraintsNL);
        }
        // position bestimmen
        String selection_formats_position = (String) ProductParams.get("selection_formats_position");
        if (selection_formats_position == null) {
            selection_formats_position = "";
        }
        // Any value other than exactly TOP, including a missing one, is treated as BOTTOM.
        if (selection_formats_position.compareTo("TOP") != 0) {
            selection_formats_position = "BOTTOM"; // Default
        }
        // Formatauswahl
        if (Session.isBoxTypeFormatBox() || Session.isBoxTypeRangeBox()) {
            if (selection_formats_position.compareTo("TOP") == 0) {
                setProductSelectionFormats(p);
            }
        }
        // Panel
        Panel buttonPanel = new Panel(new FlowLayout());
        // Button für Box
        placeBoxButton = new Button(Session.getString("orderPanel1.fenceBoxButton"));
        placeBoxButton.setBackground(Layout.ColorMenuButtonBackground);
        buttonPanel.add(placeBoxButton);
        // placeBoxButton is created for every box type that is not off; a polygon button is added
        // only for polygon box types.
        if (Session.isBoxTypePolygon()) {
            placePolygonButton = new Button(Session.getString("orderPanel1.fencePolygonButton"));
            placePolygonButton.setBackground(Layout.ColorMenuButtonBackground);
            buttonPanel.add(placePolygonButton);
        }
        // move Button
        moveButton = new Button(Session.getString("orderPanel1.fenceMoveButton"));
        moveButton.setBackground(Layout.ColorMenuButtonBackground);
        buttonPanel.add(moveButton);
        // Rotation default; hat der Produktmanager etwas anderes parametrisiert, wird der Defaultwert ueberschrieben
        String selection_rotate = (String) ProductParams.get("selection_rotate");
        // Without a selection_rotate parameter rotation defaults to ON for format boxes and
        // polygons and OFF otherwise; an explicit value overrides this and is compared
        // case-insensitively. Example: a range box without the parameter gets no rotate button.
        if (selection_rotate == null) {
            if (Session.isBoxTypeFormatBox()) {
                selection_rotate = "ON";
            }
            if (Session.isBoxTypePolygon()) {
                selection_rotate = "ON";
            }
        }
        if (selection_rotate == null) {
            selection_rotate = "OFF";
        }
        if (selection_rotate.toUpperCase().equals("ON")) {
            // rotate Button
            rotateButton = new Button(Session.getString("orderPanel1.fenceRotateButton"));
            rotateButton.setBackground(Layout.ColorMenuButtonBackground);
            buttonPanel.add(rotateButton);
        }
        // Panel hinzufuegen
        panel.add(buttonPanel, panelConstraints0);
        newLine(panel);
        // Selektionsfläche
        selectedAreaLabel = new Label("");
        selectedAreaLabel.setForeground(Layout.ColorMenuText);
        panel.add(selectedAreaLabel, panelConstraints);
        panel.add(selectedAreaLabel, panelConstraintsNL);
        // Fills the new label right away, showing 0 m2 until a box exists, and recomputes the next
        // button.
        setselectedArea();
        // Formatauswahl
        if (Session.isBoxTypeFormatBox() || Session.isBoxTypeRangeBox()) {
            if (selection_formats_position.compareTo("BOTTOM") == 0) {
                setProductSelectionFormats(p);
            }
        }
    }

    /**
     *
     * 	Optionen darstellen
     *
     */
    private void setProductOptions(IServerProduct p) {
        // Builds one widget per supported option from the product's selection_options, records
        // each as a triple in OptionsProduct and stores its starting value in the session via
        // selectProductOption. It also empties TopicsProduct, which is why it runs before the
        // topic builders. Options arrive either as a Vector of definition strings or as a Map from
        // name to definition string.
        Panel optionsPanel = null;
        boolean option_first = true;
        OptionsProduct.removeAllElements();
        TopicsProduct.removeAllElements();

        Map options = null;
        // Optionen als Vector
        if (p.getParams().get("selection_options") instanceof Vector) {
            Vector v = (Vector) p.getParams().get("selection_options");
            options = new Map(v.size());
            for (int i = 0; i < v.size(); i++) {
                Vector values = StringUtil.toVector((String) (v.elementAt(i)));
                options.put(values.elementAt(1), (String) (v.elementAt(i)));
            }
        } else {
            options = (Map) p.getParams().get("selection_options");
        }
        // No options, or an empty map, adds nothing; OptionsProduct stays empty and the
        // completeness check then has no options to test.
        if (options == null) {
            return;
        }
        if (options.size() == 0) {
            return;
        }
        Vector vv;
        for (Enumeration e = options.keys(); e.hasMoreElements();) {
            String option_name = (String) e.nextElement();
            // A definition splits into type, label, then type-specific values from index 2. The
            // session parameter query.<name> may list allowed values; when that list is non-empty,
            // only choice items found in it are offered.
            vv = StringUtil.toVector((String) options.get(option_name));
            String option_type = (String) vv.elementAt(0);
            String option_label = (String) vv.elementAt(1);
            Vector option_value_list = Util.StringParseValues(Session.getParam("query." + option_name));
            int option_value_size = 0;
            if (option_value_list != null) {
                option_value_size = option_value_list.size();
            }
            // Types are matched case-insensitively; any other type is skipped without a widget.
            if (!(option_type.toUpperCase().compareTo("CHOICE") == 0 || option_type.toUpperCase().compareTo("CHOICE2") == 0 || option_type.toUpperCase().compareTo("TEXTFIELD") == 0 || option_type.toUpperCase().compareTo("CHECKBOX") == 0)) {
                continue;
            }
            // Options Panel
            if (option_first) {
                // The options sub-panel and its heading (selection_options_title, OFF to omit) are
                // created only when the first supported option is met, so a product with only
                // unknown types shows no options section.
                option_first = false;
                // Options Panel
                optionsPanel = new Panel(new GridBagLayout());
                // Beschriftung
                String title = "Optionen";
                if (ProductParams.containsKey("selection_options_title")) {
                    title = (String) ProductParams.get("selection_options_title");
                }
                if (title.compareTo("OFF") != 0) {
                    Label l;
                    l = new Label(title);
                    l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
                    l.setForeground(Layout.ColorMenuText);
                    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
                    optionsPanel.add(l, panelConstraints);
                    panelConstraints.gridwidth = 1;
                }
            }
            // CHOICE: every value from index 2 on becomes an item and maps to itself in the value
            // table, so the stored product value equals the shown text.
            if (option_type.toUpperCase().compareTo("CHOICE") == 0) {
                // Beschriftung
                Label l = new Label(option_label);
                l.setForeground(Layout.ColorMenuText);
                panelConstraints.gridwidth = 1;
                optionsPanel.add(l, panelConstraints);
                // Choice Objekt
                Choice opt = new Choice();
                // Choice-spezifische Hashtable fuer Produktwerte
                Hashtable values = new Hashtable(20);
                choiceValues.put(opt, values);
                // Auswahlen
                for (int i = 2; i < vv.size(); i++) {
                    boolean ok = true;
                    String value = (String) (vv.elementAt(i));
                    // Liste in der "query" Spalte vorhanden?
                    if (option_value_size > 0) {
                        ok = false;
                        for (int j = 0; j < option_value_size; j++) {
                            String option_value = (String) option_value_list.elementAt(j);
                            if (option_value.equals(value)) {
                                ok = true;
                                break;
                            }
                        }
                    }
                    if (ok) {
                        values.put(value, value); // Wert zur dem label dazuspeichern
                        opt.addItem(value); // nur der Wert wird angezeigt
                    }
                }
                opt.setForeground(Layout.ColorMenuTextfieldForeground);
                opt.setBackground(Layout.ColorMenuTextfieldBackground);
                panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
                optionsPanel.add(opt, panelConstraints);
                panelConstraints.gridwidth = 1;
                // Werte speichern
                OptionsProduct.addElement(option_name);
                OptionsProduct.addElement(option_label);
                OptionsProduct.addElement(opt);
                // vorherige (preference) Auswahl selektieren
                String value = Session.getProductParam(SelectionPrefix + option_name);
                // The earlier selection is restored before selectProductOption writes the current
                // item back; an unmatched or missing value leaves the first item selected, and
                // that item is stored.
                opt.select(value);
                selectProductOption(opt);
            }
            if (option_type.toUpperCase().compareTo("CHOICE2") == 0) {
                // Beschriftung
                Label l = new Label(option_label);
                l.setForeground(Layout.ColorMenuText);
                panelConstraints.gridwidth = 1;
                optionsPanel.add(l, panelConstraints);
                // Option Objekt
                Choice opt = new Choice();
                // Choice-spezifische Hashtable fuer Produktwerte
                Hashtable values = new Hashtable(20);
                choiceValues.put(opt, values);
                // CHOICE2: values come in pairs from index 2, shown item then stored value, so the
                // loop steps by two. Example: values [Large, L, Small] give items Large and Small,
                // stored as L and, for the unpaired last item, an empty string.
                for (int i = 2; i < vv.size(); i += 2) {
                    boolean ok = true;
                    String value = (String) (vv.elementAt(i)); // Wert eines Options-Labels
                    // Liste in der "query" Spalte vorhanden?
                    if (option_value_size > 0) {
                        // The query filter is tested against the shown item, not against the
                        // stored value.
                        ok = false;
                        for (int j = 0; j < option_value_size; j++) {
                            String option_value = (String) option_value_list.elementAt(j);
                            if (option_value.equals(value)) { // belegt mit Wert
                                ok = true;
                                break;
                            }
                        }
                    }
                    if (ok) {
                        if (i + 1 < vv.size()) {
                            values.put(value, (String) (vv.elementAt(i + 1))); // Wert zur dem label dazuspeichern
                            opt.addItem(value); // nur der Wert wird angezeigt
                        } else {
                            values.put(value, ""); // Wert zur dem label dazuspeichern
                            opt.addItem(value); // nur der Wert wird angezeigt
                        }
                    }
                }
                opt.setForeground(Layout.ColorMenuTextfieldForeground);
                opt.setBackground(Layout.ColorMenuTextfieldBackground);
                panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
                optionsPanel.add(opt, panelConstraints);
                panelConstraints.gridwidth = 1;
                // Werte speichern
                OptionsProduct.addElement(option_name);
                OptionsProduct.addElement(option_label);
                OptionsProduct.addElement(opt);
                // vorherige (preference) Auswahl selektieren
                String value = Session.getProductParam(SelectionPrefix + option_name);
                opt.select(value);
                selectProductOption(opt);
            } else if (option_type.toUpperCase().compareTo("TEXTFIELD") == 0) {
                // Beschriftung
                Label l = new Label(option_label);
                l.setForeground(Layout.ColorMenuText);
                panelConstraints.gridwidth = 1;
                optionsPanel.add(l, panelConstraints);
                // Option Objekt
                TextField opt = new TextField(fieldWidth);
                opt.setForeground(Layout.ColorMenuTextfieldForeground);
                opt.setBackground(Layout.ColorMenuTextfieldBackground);
                panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
                optionsPanel.add(opt, panelConstraints);
                panelConstraints.gridwidth = 1;
                // Werte speichern
                OptionsProduct.addElement(option_name);
                // The label is stored with its " *" marker, which getProductSelectionIsComplete
                // looks for to treat the field as mandatory.
                OptionsProduct.addElement(option_label);
                OptionsProduct.addElement(opt);
                if (option_label.indexOf(" *") >= 0) {
                    option_label = option_label.substring(0, option_label.indexOf(" *"));
                }
                // vorherige Auswahl selektieren
                String value = Session.getProductParam(SelectionPrefix + option_name);
                // The field takes its earlier text from the session, and selectProductOption then
                // stores whatever text the field holds.
                opt.setText(value);
                selectProductOption(opt);
            } else if (option_type.toUpperCase().compareTo("CHECKBOX") == 0) {
                // CHECKBOX: the label becomes the caption and index 2 holds the default; only the
                // exact lowercase "on" starts it checked. Unlike the other kinds no earlier
                // session value is restored, and the stored value is "on" or "off".
                Checkbox opt = new Checkbox(option_label);
                opt.setForeground(Layout.ColorMenuTextfieldForeground);
                panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
                optionsPanel.add(opt, panelConstraints);
                panelConstraints.gridwidth = 1;
                // Default?
                String option_default = (String) (vv.elementAt(2));
                if (option_default.equals("on")) {
                    opt.setState(true);
                } else {
                    opt.setState(false);
                }
                // Werte speichern
                OptionsProduct.addElement(option_name);
                OptionsProduct.addElement(option_label);
                OptionsProduct.addElement(opt);
                selectProductOption(opt);
            }
        }
        // The options section is added only when a supported option created it.
        if (optionsPanel != null) {
            panel.add(optionsPanel, panelConstraints0);
            newLine(panel);
        }
    }

    /**
     * Returns the lower-cased name stored two slots before the widget in OptionsProduct. The
     * widget must be in the list: otherwise indexOf gives -1 and the index -3 throws.
     */
    private static String getProductOptionName(Object option) {
        return ((String) OptionsProduct.elementAt(OptionsProduct.indexOf(option) - 2)).toLowerCase();
    }

    /**
     * Returns the label stored one slot before the widget, with its " *" marker kept.
     */
    private static String getProductOptionLabel(Object option) {
        return ((String) OptionsProduct.elementAt(OptionsProduct.indexOf(option) - 1));
    }

    /**
     * The component kind is read from its upper-cased class name, so any class whose name contains
     * the same word is treated alike. For a Choice the stored product value is returned, not the
     * shown text; for CHOICE both are the same, for CHOICE2 it is the paired value. An unknown
     * kind, or a Choice without a value table or without items, yields an empty string.
     */
    private static String getProductOptionValue(Object option) {
        String c = "";
        String v = "";

        c = option.getClass().getName().toUpperCase();
        if (c.indexOf("CHOICE") >= 0) {
            Choice o = (Choice) option;
            Hashtable values = (Hashtable) choiceValues.get(o);
            if (values != null && o.getSelectedItem() != null) {
                v = (String) values.get(o.getSelectedItem());
            }
        } else if (c.indexOf("TEXTFIELD") >= 0) {
            TextField o = (TextField) option;
            v = o.getText();
        } else if (c.indexOf("CHECKBOX") >= 0) {
            Checkbox o = (Checkbox) option;
            if (o.getState()) {
                v = "on";
            } else {
                v = "off";
            }
        }
        return v;
    }

    /**
     * Tells whether the product parameter named by param (topics_preselected_fixed or
     * topics_preselected_choice in this class) lists the topic under the model. Each Vector entry
     * is parsed by Util.StringParseNameValues into a model-to-topics map, and the first entry
     * holding the pair returns true. A missing or empty parameter gives false.
     */
    private static boolean getProductModelTopicpreselected(String param, String model, String topic) {
        Vector options = (Vector) Session.getProduct().getParams().get(param);
        if (options == null) {
            return false;
        }
        if (!options.elements().hasMoreElements()) {
            return false;
        }
        Enumeration e = options.elements();
        String def;
        Map models; // Hashtable
        Vector topics;
        while (e.hasMoreElements()) {
            def = (String) e.nextElement();
            models = Util.StringParseNameValues(def);
            topics = (Vector) models.get(model);
            if (topics != null && topics.contains(topic)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether one entry of topics_choice_dependence lists both model/topic pairs, which
     * links the two checkboxes. Both pairs must sit in the same entry, swapping the pairs gives
     * the same answer, and a pair named in any entry is linked to itself, which itemStateDoChange
     * meets harmlessly because the states then already match.
     */
    private static boolean getProductModelTopicDependence(String model1, String topic1, String model2, String topic2) {
        String param = "topics_choice_dependence";
        Vector options = (Vector) Session.getProduct().getParams().get(param);
        if (options == null) {
            return false;
        }
        if (!options.elements().hasMoreElements()) {
            return false;
        }
        Enumeration e = options.elements();
        String def;
        Map models; // Hashtable
        Vector topics1;
        Vector topics2;
        while (e.hasMoreElements()) {
            def = (String) e.nextElement();
            models = Util.StringParseNameValues(def);
            topics1 = (Vector) models.get(model1);
            if (topics1 != null && topics1.contains(topic1)) {
                topics2 = (Vector) models.get(model2);
                if (topics2 != null && topics2.contains(topic2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *
     * 	ModelTopics darstellen
     *
     */
    private void setProductModelTopic(IServerProduct p) {
        // Builds topic checkboxes from the product's models: one bold label per model and one
        // TopicCheckbox per topic name, each added to TopicsProduct and mirrored into the
        // session's topic list. CheckTopics is reset first and becomes true only when at least one
        // topic exists, so models without topics impose no topic requirement.
        CheckTopics = false;
        // Models
        Vector models = p.getModels();
        if (models == null) {
            return;
        }
        if (!models.elements().hasMoreElements()) {
            return;
        }

        // Überschrift
        String title = Session.getString("orderPanel1.chooseTopics");
        if (ProductParams.containsKey("topics_title")) {
            title = (String) ProductParams.get("topics_title");
        }
        if (title.compareTo("OFF") != 0) {
            Label l = new Label(title);
            l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
            l.setForeground(Layout.ColorMenuText);
            if (topics_visible) {
                panel.add(l, panelConstraintsNL);
            }
        }
        // Models und Topics
        String modelName;
        String topicName;
        Label modelNameLabel;
        TopicCheckbox topicNameCheckbox;
        IServerModel morg;
        IServerModel m;
        Font modelFont = new Font(Session.getFont(), Font.BOLD, 12);
        for (Enumeration e = models.elements(); e.hasMoreElements();) {
            morg = (IServerModel) e.nextElement();
            m = new IServerModel(morg);
            modelName = m.getModelName();
            modelNameLabel = new Label(m.getDisplayName());
            modelNameLabel.setFont(modelFont);
            modelNameLabel.setForeground(Layout.ColorMenuText);
            if (topics_visible) {
                panel.add(modelNameLabel, panelConstraintsNL);
            }

            // Model Topics
            for (Enumeration topicEnum = m.getTopicNames(); topicEnum.hasMoreElements();) {
                topicName = (String) topicEnum.nextElement();
                topicNameCheckbox = new TopicCheckbox(topicName, modelName);
                // Starting state: every topic when hidden, otherwise those preselected as fixed or
                // as choice; all others start unchecked.
                if (!topics_visible) {
                    topicNameCheckbox.setState(true); // selektieren, weil sie nicht angezeigt werden.
                } else if (getProductModelTopicpreselected("topics_preselected_fixed", modelName, topicName)) {
                    topicNameCheckbox.setState(true); // selektieren, weil sie vorgegeben sind
                } else if (getProductModelTopicpreselected("topics_preselected_choice", modelName, topicName)) {
                    topicNameCheckbox.setState(true); // selektieren, weil sie vorgegeben sind
                } else {
                    topicNameCheckbox.setState(false);
                }
                topicNameCheckbox.setForeground(Layout.ColorMenuText);
                if (topics_visible) {
                    panel.add(topicNameCheckbox, panelConstraintsNL);
                }
                TopicsProduct.addElement(topicNameCheckbox);
                // The remove-then-add pair leaves the session holding the topic exactly when its
                // box is checked, whatever it held before the rebuild.
                setSelectedTopic(modelName, topicName, false); // Topic in der download Liste loeschen, wenn doppelt
                if (topicNameCheckbox.getState()) {
                    setSelectedTopic(modelName, topicName, true); // Topic in der download Liste setzen
                }
                CheckTopics = true;
            }
        }
    }

    /**
     *
     * 	Topics darstellen
     *
     */
    private void setProductTopicDisplay(IServerProduct p) {
        // Builds the topic section from the topics_display list instead of the models; it is
        // called only when that parameter exists. An entry "text:<line>" becomes a plain label,
        // "topic:<definition>" is parsed after the prefix, and any other prefix leaves the whole
        // entry as the definition. Every entry needs a colon, since without one indexOf gives -1
        // and substring(0, -1) throws.
        CheckTopics = false;
        Vector topicsdisplay = (Vector) p.getParams().get("topics_display");
        int textheight = 14;
        // topics check boxes
        GridBagConstraints topicConstraints = new GridBagConstraints();
        topicConstraints.fill = GridBagConstraints.NONE;
        topicConstraints.anchor = GridBagConstraints.WEST;
        topicConstraints.insets = new Insets(5, 5, Layout.getBottomInset(0.5 * textheight), 5);
        topicConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // text
        GridBagConstraints textConstraints = new GridBagConstraints();
        textConstraints.fill = GridBagConstraints.HORIZONTAL;
        textConstraints.insets = new Insets(1, 5, Layout.getBottomInset(-0.5 * textheight), 5);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // Topics
        if (!topicsdisplay.elements().hasMoreElements()) {
            return;
        }
        // Überschrift
        String title = Session.getString("orderPanel1.chooseTopics");
        if (ProductParams.containsKey("topics_title")) {
            title = (String) ProductParams.get("topics_title");
        }
        if (title.compareTo("OFF") != 0) {
            Label l;
            l = new Label(title);
            l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
            l.setForeground(Layout.ColorMenuText);
            if (topics_visible) {
                panel.add(l, panelConstraintsNL);
            }
        }
        // Topics
        String modelName = "";
        String modelNameLast = "";
        String topicName;
        Label l;
        Label modelNameLabel;
        TopicCheckbox topicNameCheckbox;
        Font modelFont = new Font(Session.getFont(), Font.BOLD, 12);

        for (Enumeration e = topicsdisplay.elements(); e.hasMoreElements();) {
            String def = (String) e.nextElement();
            int p1 = def.indexOf(":");
            String label = def.substring(0, p1);
            if (label.toLowerCase().trim().compareTo("text") == 0) {
                String textdef = "";
                if (p1 + 1 < def.length()) {
                    textdef = def.substring(p1 + 1);
                }
                l = new Label(textdef);
                l.setForeground(Layout.ColorMenuText);
                panel.add(l, textConstraints);
                continue;
            }
            String modeldef = "";
            if (label.toLowerCase().trim().compareTo("topic") == 0) {
                if (p1 + 1 < def.length()) {
                    modeldef = def.substring(p1 + 1);
                }
            } else {
                modeldef = def;
            }
            if (modeldef.compareTo("") == 0) {
                continue;
            }
            // Only the first model key and its first topic become the checkbox; setSelectedTopic
            // maps that pair to the models listed after it in the same entry, which are the topics
            // actually recorded in the session.
            Map models = Util.StringParseNameValues(modeldef); // Hashtable
            // erstes Model mit erstem Topic
            Enumeration m = models.keys();
            if (m.hasMoreElements()) {
                modelName = (String) m.nextElement();
                Vector topics = (Vector) models.get(modelName);
                Enumeration t = topics.elements();
                if (t.hasMoreElements()) {
                    topicName = (String) t.nextElement();
                    if (modelName == null || topicName == null) {
                        continue;
                    }
                    // Model Namen darstellen
                    if (modelName.compareTo(modelNameLast) != 0) {
                        // A model heading is shown only when the model differs from the previous
                        // entry's, so consecutive entries of one model share a heading; a text
                        // entry between them does not reset this.
                        modelNameLabel = new Label(modelName);
                        modelNameLabel.setFont(modelFont);
                        modelNameLabel.setForeground(Layout.ColorMenuText);
                        if (topics_visible) {
                            panel.add(modelNameLabel, panelConstraintsNL);
                        }
                    }
                    // Topic Checkbox darstellen
                    topicNameCheckbox = new TopicCheckbox(topicName, modelName);
                    if (!topics_visible) {
                        topicNameCheckbox.setState(true); // selektieren, weil sie unsichtbar sind
                    } else if (getProductModelTopicpreselected("topics_preselected_fixed", modelName, topicName)) {
                        topicNameCheckbox.setState(true); // selektieren, weil sie vorgegeben ist
                    } else if (getProductModelTopicpreselected("topics_preselected_choice", modelName, topicName)) {
                        topicNameCheckbox.setState(true); // selektieren, weil sie vorgegeben ist
                    } else {
                        topicNameCheckbox.setState(false);
                    }
                    topicNameCheckbox.setForeground(Layout.ColorMenuText);
                    if (topics_visible) {
                        panel.add(topicNameCheckbox, topicConstraints);
                    }
                    TopicsProduct.addElement(topicNameCheckbox);
                    setSelectedTopic(modelName, topicName, false); // Topic in der download Liste loeschen, wenn doppelt
                    if (topicNameCheckbox.getState()) {
                        setSelectedTopic(modelName, topicName, true); // Topic in der download Liste setzen
                    }
                    CheckTopics = true;
                }
            }
            modelNameLast = modelName;
        }
    }

    /**
     *
     *  Trailer darstellen
     *
     */
    private void setProductTrailer(IServerProduct p) {
        // Adds each product_trailer entry as a full-width label row and a null entry as an empty
        // row; it is called only when the parameter exists.
        Vector producttrailer = (Vector) p.getParams().get("product_trailer");
        int textheight = 12;
        // text
        GridBagConstraints textConstraints = new GridBagConstraints();
        textConstraints.fill = GridBagConstraints.HORIZONTAL;
        textConstraints.insets = new Insets(1, 5, Layout.getBottomInset(0.4 * textheight), 5);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // Trailer
        if (!producttrailer.elements().hasMoreElements()) {
            return;
        }
        // Text darstellen
        Label l;
        for (Enumeration e = producttrailer.elements(); e.hasMoreElements();) {
            String def = (String) e.nextElement();
            if (def == null) {
                def = "";
            }
            l = new Label(def);
            l.setForeground(Layout.ColorMenuText);
            panel.add(l, textConstraints);
        }
    }

    /**
     *
     *  Ansicht anpassen
     *
     */
    private void setProductView(IServerProduct p) {
        // Switches the map to the view named by the product's view parameter when it names another
        // existing view, then asks the view panel to select and redraw it. Any exception is caught
        // and dropped, so a failure does not reach the caller.
        try {
            String view = (String) ProductParams.get("view");
            if (view == null) {
                return;
            }
            if (view.compareTo(Session.getViewName()) == 0) {
                return;
            }
            if (!Session.existsViewName(view)) {
                return;
            }
            Session.setViewName(view);
            MainMenu.viewPanel.selectView();
            MainMenu.viewPanel.updateView();
        } catch (Exception e) {
        }
    }

    /**
     * Overload for the session's current product; the other overload reads ProductParams rather
     * than the product it receives.
     */
    private void setProductView() {
        setProductView(Session.getProduct());
    }

    /**
     *
     *  Produkt anpassen
     *
     */
    private void setProduct(String product) {
        // Rebuilds the whole content panel for an entry named by its display name. It clears the
        // session's box, format, scale and selection parameters, decides with product groups
        // whether the name is a product or a group to enter, fills productChoice, and for a
        // product sets it in the session and adds the selection, options, topics and trailer
        // sections. ProductLast ends as the entry actually shown, which differs from the argument
        // when a group was entered.
        IServerProduct p = null;
        Hashtable params = null;
        String info_product = null;

        // An unchanged name returns before anything is cleared.
        if (product.compareTo(ProductLast) == 0) {
            return;
        }
        ProductLast = product;

        // Initialisieren
        panel.removeAll();
        // Boxdata
        Session.unsetBox();
        // The previous box, its clip polygon, format data and selection parameters are dropped
        // before the new sections are built, and the map is repainted without them.
        Session.unsetBoxClipPolygon();
        Session.setBoxType("");
        Session.setBoxFormat("");
        Session.setBoxFormatOrientation("");
        Session.setBoxScale("");

        // Parameter
        Session.removeProductParamsSelection();
        // geoPanel
        GeoPanel.geoCanvas.viewRepaint();

        // Produkt
        //
        // Besonderheiten fuer Produkte aus ProductGroups
        //
        boolean isproduct = true;
        // On the first call the root group becomes active, and a preference product found under
        // root switches to its group with isproduct true. Later, a name that is a group enters it;
        // the back entry never counts as a product. Without groups isproduct stays true.
        if (Session.hasProductGroup()) {
            if (ProductGroupFirst) {
                isproduct = false;
                Session.setActProductGroupByName("root");
                if (ProductPreSelected) {
                    String gn = Session.getProductGroupNameByProductName("root", Session.getProduct().getName());
                    if (gn != null) {
                        Session.setActProductGroupByName(gn);
                        isproduct = true;
                    }
                }
            } else if (Session.getProductGroupByName(product) != null) {
                isproduct = false;
                Session.setActProductGroupByName(product);
            } else {
                isproduct = true;
            }
            if (product.compareTo(Session.getString("orderPanel1.chooseProductBackMain")) == 0) {
                isproduct = false;
            }
            ProductGroupFirst = false;
        }

        // Panel hinzufügen
        Panel productPanel = new Panel(new GridBagLayout());

        // Label
        Label l = new Label(Session.getString("orderPanel1.chooseProduct"));
        l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
        l.setForeground(Layout.ColorMenuText);
        productPanel.add(l, panelConstraints);

        // Produkt Info Button
        productinfoButton = new CanvasButton(null, "infosmall1.gif", "infosmall2.gif", this);
        productPanel.add(productinfoButton, panelConstraints);
        // The product info button is created on every rebuild but hidden; it is shown further down
        // only when the product has info_product.
        productinfoButton.hide();
        newLine(productPanel);

        // Auswahl der Produkte
        productChoice = new Choice();
        productChoice.setForeground(Layout.ColorMenuTextfieldForeground);
        productChoice.setBackground(Layout.ColorMenuTextfieldBackground);

        // The mouse and item listeners are attached only on Java 1.8 or later; older runtimes
        // reach setProduct through the action callback.
        if (Session.JavaVersionBiggerEqualThan("1.8")) {
            productChoice.addMouseListener(this);
            productChoice.addItemListener(this);
        }

        if (Session.hasProductGroup()) {
            if (!isproduct) {
                Session.setActProductGroupByName(product);
            }
            // Entering a group clears product so the first entry filled below becomes the
            // selection.
            if (!isproduct) {
                product = null;
            }
            // Gruppen der aktuellen Gruppe bestimmen
            Vector grouplist = Session.getActProductGroupGroupList();
            // Subgroups are listed before products. Products are shown by display name after a
            // lookup by internal name among the session products; names not found are left out.
            if (grouplist != null) {
                for (Enumeration e = grouplist.elements(); e.hasMoreElements();) {
                    Map gm = (Map) e.nextElement();
                    productChoice.add((String) gm.get("display_name")); // Eintragen
                    if (product == null) {
                        product = (String) gm.get("display_name");
                    }
                }
            }
            // Produkte der aktuellen Gruppe bestimmen
            Vector productlist = Session.getActProductGroupProductList();
            if (productlist != null) {
                for (Enumeration e = productlist.elements(); e.hasMoreElements();) {
                    String pn = (String) e.nextElement();
                    Vector products = Session.getProducts();
                    for (Enumeration ep = products.elements(); ep.hasMoreElements();) {
                        IServerProduct pp = (IServerProduct) ep.nextElement();
                        if (pn.compareTo(pp.getName()) == 0) {
                            productChoice.add(pp.getDisplayName()); // Eintragen
                            if (product == null) {
                                product = pp.getDisplayName();
                            }
                            break;
                        }
                    }
                }
            }
            // Below the root group a back entry closes the list.
            if (Session.getActProductGroupDisplayName().compareTo("root") != 0) {
                productChoice.add(Session.getString("orderPanel1.chooseProductBackMain"));
            }
            // An entry to select that is not itself a group is a product page to build. Example:
            // entering a group whose first entry is a product builds that product at once, while a
            // leading subgroup leaves only the choice.
            if (Session.getProductGroupByName(product) == null) {
                isproduct = true;
            }
        }
        // Without groups every session product is listed by display name.
        if (!Session.hasProductGroup()) {
            Vector products = Session.getProducts();
            for (Enumeration e = products.elements(); e.hasMoreElements();) {
                IServerProduct pp = (IServerProduct) e.nextElement();
                productChoice.add(pp.getDisplayName()); // Eintragen
            }
        }
        // A name not in the list leaves the first item selected.
        productChoice.select(product);
        productPanel.add(productChoice, panelConstraintsNL);
        // Produktauswahl darstellen
        panel.add(productPanel, panelConstraintsNL);

        // A group page shows only the product choice: buttons are reset and ProductLast records
        // the shown entry, so picking it again through action does not rebuild.
        if (Session.hasProductGroup() && isproduct == false) {
            initButtons();
            validate();
            ProductLast = productChoice.getSelectedItem();
            return;
        }

        // Parameters whose names start with delivery_la or delivery_ra are copied from the
        // outgoing product and written into the new one, so they survive the product change.
        if (isproduct) {
            // Produktparameter retten (delivery_la/delivery_ra Parameter)
            p = Session.getProduct();
            params = new Hashtable();
            for (Enumeration e = p.getParams().keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                if (key.indexOf("delivery_la") == 0 || key.indexOf("delivery_ra") == 0) {
                    params.put(key, (String) (p.getParams().get(key)));
                }
            }
            // Produkt neu setzen
            Session.setProduct(product);
            // If the session cannot resolve the display name, the message is logged and the panel
            // keeps only the product choice.
            p = Session.getProduct();
            // Sicherheitsabfrage
            if (p == null) {
                Log.message("unknown product " + product);
                return;
            }
            // delivery Parameter setzen
            Enumeration e1 = params.keys();
            while (e1.hasMoreElements()) {
                String key = (String) e1.nextElement();
                Session.setProductParam(key, (String) params.get(key));
                params.remove(key);
            }
            ProductParams = p.getParams();
            // Einige Parameter bestimmen
            Session.setBoxType((String) ProductParams.get("selection_type"));
            info_product = (String) ProductParams.get("info_product");
            if (info_product != null) {
                productinfoButton.show();
            }
            String coordinput_s = (String) ProductParams.get("selection_coordinput");
            coordinput = false;
            if (coordinput_s != null && coordinput_s.toUpperCase().equals("ON")) {
                coordinput = true;
            }
            String topics_visible_s = (String) ProductParams.get("topics_visible"); // default ON
            topics_visible = true;
            if (topics_visible_s == null) {
                topics_visible_s = (String) ProductParams.get("topic_selection_visible"); // default ON
            }
            if (topics_visible_s != null && topics_visible_s.toUpperCase().equals("OFF")) {
                topics_visible = false;
            }
        }
        // selection_position puts the selection section before the options (TOP, also for any
        // other or missing value) or after the topics (BOTTOM).
        String selection_position = (String) ProductParams.get("selection_position");
        if (selection_position == null) {
            selection_position = "";
        }
        if (selection_position.compareTo("BOTTOM") != 0) {
            selection_position = "TOP"; // Default
        }
        if (selection_position.compareTo("TOP") == 0) {
            // Selektionsparameter
            setProductSelection(p);
        }
        // Optionen
        setProductOptions(p);
        // Modelle/Themen
        if (p.getParams().containsKey("topics_display")) {
            // Topics come from topics_display when present, otherwise from the product's models.
            setProductTopicDisplay(p);
        } else {
            setProductModelTopic(p);
        }
        if (selection_position.compareTo("BOTTOM") == 0) {
            // Selektionsparameter
            setProductSelection(p);
        }
        // Trailertext
        if (p.getParams().containsKey("product_trailer")) {
            setProductTrailer(p);
        }
        // Boxdata
        setLastBox();
        // negiere Bestellbutton
        initButtons();
        // Anzeige
        validate();
        // letzte Produktauswahl merken, um Aenderungen zu erkennen
        ProductLast = productChoice.getSelectedItem();
    }

    /**
     *
     * 	 Formatauswahl definieren
     *
     */
    private void setFormatChoice() {
        // Refills formatChoice from the product's selection_formats list of Hashtables, one item
        // per "format" value; without that parameter the choice stays empty. The first entry whose
        // format_default is exactly ON becomes the default, and an earlier selection still among
        // the items overrides it. Example: A4 and A3 (default ON) with earlier selection A4 end on
        // A4, without it on A3. On a newly created choice the earlier selection is null.
        String selected = formatChoice.getSelectedItem(); // vorherige Auswahl retten
        formatChoice.removeAll();

        String param = "selection_formats";

        if (!Session.getProduct().getParams().containsKey(param)) {
            return;
        }
        String name_default = null;
        // Formate aus dem Server
        Vector formats = (Vector) Session.getProduct().getParams().get(param);
        for (Enumeration e = formats.elements(); e.hasMoreElements();) {
            Hashtable format = (Hashtable) e.nextElement();
            String name = (String) format.get("format");
            // Default Auswahl vorbereiten
            if (name_default == null) {
                name_default = (String) format.get("format_default");
                if (name_default != null && name_default.compareTo("ON") != 0) {
                    name_default = null;
                } else if (name_default != null) {
                    name_default = name;
                }
            }
            formatChoice.addItem(name);
        }
        if (name_default != null) {
            formatChoice.select(name_default);
        }
        if (selected != null) {
            for (int i = 0; i < formatChoice.countItems(); i++) {
                if (selected.compareTo(formatChoice.getItem(i)) == 0) {
                    formatChoice.select(selected);
                }
            }
        }
    }

    /**
     *
     * 	 Format Orientation Auswahl definieren
     *
     */
    private void setFormatOrientationChoice() {
        // Refills the orientation choice from the first selection_formats entry whose name equals
        // the selected format and that has a parseable orientations value; its orientation_default
        // is selected, then an earlier selection still offered overrides it. formatChoice needs a
        // selection, since its item is compared by compareTo. The choice is hidden when it offers
        // one orientation or none.
        String format_selected = formatChoice.getSelectedItem();
        String selected = formatOrientationChoice.getSelectedItem(); // vorherige Auswahl retten
        formatOrientationChoice.removeAll();

        String param = "selection_formats";

        if (!Session.getProduct().getParams().containsKey(param)) {
            return;
        }
        // Formate aus dem Server
        Vector formats = (Vector) Session.getProduct().getParams().get(param);
        for (Enumeration e = formats.elements(); e.hasMoreElements();) {
            Hashtable format = (Hashtable) e.nextElement();
            String name = (String) format.get("format");
            // Entspricht der Name
            if (format_selected.compareTo(name) != 0) {
                continue;
            }
            // Orientations
            String values = (String) format.get("orientations");
            if (values == null) {
                continue;
            }
            Vector vvalues = Util.StringParseValues(values);
            if (vvalues == null) {
                continue;
            }
            for (Enumeration ve = vvalues.elements(); ve.hasMoreElements();) {
                String value = (String) ve.nextElement();
                formatOrientationChoice.addItem(value);
            }
            // Default Auswahl selektieren
            String value = (String) format.get("orientation_default");
            if (value != null) {
                formatOrientationChoice.select(value);
            }
            break;
        }
        if (selected != null) {
            for (int i = 0; i < formatOrientationChoice.countItems(); i++) {
                if (selected.compareTo(formatOrientationChoice.getItem(i)) == 0) {
                    formatOrientationChoice.select(selected);
                }
            }
        }
        // nicht sichtbar, wenn nur eine Orientation vorhanden ist
        if (formatOrientationChoice.countItems() <= 1) {
            formatOrientationChoice.hide();
        } else {
            formatOrientationChoice.show();
        }
    }

    /**
     *
     * 	 Massstab Auswahl definieren
     *
     */
    private void setScaleChoice() {
        // Same lookup for the selected format's scales and scale_default; unlike orientation, the
        // scale choice stays visible even with one item.
        String format_selected = formatChoice.getSelectedItem();
        String selected = scaleChoice.getSelectedItem(); // vorherige Auswahl retten
        scaleChoice.removeAll();

        String param = "selection_formats";

        if (!Session.getProduct().getParams().containsKey(param)) {
            return;
        }
        String name_default = null;
        // Formate aus dem Server
        Vector formats = (Vector) Session.getProduct().getParams().get(param);
        for (Enumeration e = formats.elements(); e.hasMoreElements();) {
            Hashtable format = (Hashtable) e.nextElement();
            String name = (String) format.get("format");
            // Entspricht der Name
            if (format_selected.compareTo(name) != 0) {
                continue;
            }
            // Scales
            String values = (String) format.get("scales");
            if (values == null) {
                continue;
            }
            Vector vvalues = Util.StringParseValues(values);
            if (vvalues == null) {
                continue;
            }
            for (Enumeration ve = vvalues.elements(); ve.hasMoreElements();) {
                String value = (String) ve.nextElement();
                scaleChoice.addItem(value);
            }
            // Default Auswahl selektieren
            String value = (String) format.get("scale_default");
            if (value != null) {
                scaleChoice.select(value);
            }
            break;
        }
        if (selected != null) {
            for (int i = 0; i < scaleChoice.countItems(); i++) {
                if (selected.compareTo(scaleChoice.getItem(i)) == 0) {
                    scaleChoice.select(selected);
                }
            }
        }
    }

    /**
     *
     * 	URL Info für Product anzeigen
     *
     */
    private void showProductInfo() {
        // Opens the info_product page in the browser window named productinfo. A value beginning
        // with http is used as the full URL, anything else is appended to Session.baseURL; any
        // exception, such as a malformed URL, is logged.
        try {
            String url, file;
            file = (String) ProductParams.get("info_product");
            if (file != null) {
                if (file.indexOf("http") == 0) {
                    url = file;
                } else {
                    url = Session.baseURL + file;
                }
                Session.thisApplet.getAppletContext().showDocument(new URL(url), "productinfo");
            }
        } catch (Exception e) {
            Log.error("showProductInfo(): " + e.toString());
        }
    }

    /**
     *
     * 	URL Info für Format anzeigen
     *
     */
    private void showFormatInfo() {
        // Same as showProductInfo for info_format, opening in the formatinfo window.
        try {
            String url, file;
            file = (String) ProductParams.get("info_format");
            if (file != null) {
                if (file.indexOf("http") == 0) {
                    url = file;
                } else {
                    url = Session.baseURL + file;
                }
                Session.thisApplet.getAppletContext().showDocument(new URL(url), "formatinfo");
            }
        } catch (Exception e) {
            Log.error("showFormatInfo(): " + e.toString());
        }
    }

    /**
     *
     * 	URL Info für Orientation/Massstab anzeigen
     *
     */
    private void showScaleInfo() {
        // Same as showProductInfo for info_scale, opening in the scaleinfo window.
        try {
            String url, file;
            file = (String) ProductParams.get("info_scale");
            if (file != null) {
                if (file.indexOf("http") == 0) {
                    url = file;
                } else {
                    url = Session.baseURL + file;
                }
                Session.thisApplet.getAppletContext().showDocument(new URL(url), "scaleinfo");
            }
        } catch (Exception e) {
            Log.error("showScaleInfo(): " + e.toString());
        }
    }

    /**
     * Asks the geo panel to place the last box again; setProduct calls it after clearing the
     * session box and building the sections, and initButtons then evaluates that box.
     */
    private void setLastBox() {
        MainDialog.geoPanel.placeLastBox();
    }

    /**
     * Adds the topic to, or removes it from, the session's topics. Without topics_display the
     * given pair is used directly. With it the pair is a key: in each entry whose first model and
     * first topic match, the topics of every model enumerated after that first model are added or
     * removed, not the key itself. Example: an entry parsed to A with x, then B with y and z,
     * turns the A/x checkbox into B/y and B/z.
     */
    public static void setSelectedTopic(String model, String topic, boolean add) {
        if (Session.getProduct().getParams().containsKey("topics_display")) { // topics_display
            Vector topicsdisplay = (Vector) Session.getProduct().getParams().get("topics_display");
            Enumeration e = topicsdisplay.elements();
            while (e.hasMoreElements()) {
                String def = (String) e.nextElement();
                // Text entries are skipped; an entry without a colon makes substring throw here as
                // well.
                int p = def.indexOf(":");
                String label = def.substring(0, p);
                String modeldef = "";
                if (label.toLowerCase().trim().compareTo("text") == 0) {
                    continue;
                }
                if (label.toLowerCase().trim().compareTo("topic") == 0) {
                    if (p + 1 < def.length()) {
                        modeldef = def.substring(p + 1);
                    }
                } else {
                    modeldef = def;
                }
                if (modeldef.compareTo("") == 0) {
                    continue;
                }
                Map models = Util.StringParseNameValues(modeldef); // Hashtable
                // Models/Topics
                Enumeration m = models.keys();
                if (m.hasMoreElements()) {
                    String modelName = (String) m.nextElement();
                    Vector topics = (Vector) models.get(modelName);
                    Enumeration t = topics.elements();
                    if (t.hasMoreElements()) {
                        String topicName = (String) t.nextElement();
                        if (modelName.compareTo(model) == 0 && topicName.compareTo(topic) == 0) {
                            // Continues the same key enumeration, so only models after the
                            // matching first one are visited; every entry with the same first pair
                            // contributes its topics.
                            while (m.hasMoreElements()) {
                                modelName = (String) m.nextElement();
                                topics = (Vector) models.get(modelName);
                                t = topics.elements();
                                while (t.hasMoreElements()) {
                                    topicName = (String) t.nextElement();
                                    if (add) {
                                        Session.addTopic(modelName, topicName);
                                    } else {
                                        Session.removeTopic(modelName, topicName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else { // model topics
            if (add) {
                Session.addTopic(model, topic);
            } else {
                Session.removeTopic(model, topic);
            }
        }
    }

    /**
     *
     * 	 Selektionsflaeche anzeigen
     *
     */
    public static void setselectedArea() {
        // Writes the rounded box area into the label: at least 1 m2 whenever a box exists, 0
        // without one. Example: 0.4 rounds to 0 and is shown as 1; 1234.6 is shown as 1235.
        if (selectedAreaLabel != null) {
            long area;
            if (Session.boxExists()) {
                area = Math.round(Session.getBoxArea());
                if (area < 1) {
                    area = 1;
                }
            } else {
                area = 0;
            }
            String s = Session.getString("orderPanel1.selectedArea") + ": " + area + " m2";
            // Pads the text with spaces to at least 45 characters, which widens the label's
            // preferred size beyond the bare figure.
            while (s.length() < 45) {
                s += " ";
            }
            selectedAreaLabel.setText(s);
            selectedAreaLabel.validate();
        }
        // actions
        itemStateDoChange(placeBoxButton);
        // The placement buttons are not topic checkboxes, so these calls only recompute the next
        // button's enabled state, and nothing happens while nextButton is null.
        itemStateDoChange(placePolygonButton);
    }

    /**
     *
     * 	 Berechnung Flaechendefinition fuer FormatBox
     *
     */
    public void selectScale() {
        // Sets the format box size from the selected format, orientation and scale, then rebuilds
        // the clip polygon from the most specific layout_def entry of that format. Unknown format
        // names fall back to the A4 size and to A4 for the lookup. The scale item must read
        // "1:<number>", since its first two characters are cut off.
        String format = formatChoice.getSelectedItem();
        String f;

        // Format
        if (format.compareTo("A4") == 0) {
            f = FormatA4;
        } else if (format.compareTo("A3") == 0) {
            f = FormatA3;
        } else if (format.compareTo("A2") == 0) {
            f = FormatA2;
        } else if (format.compareTo("A1") == 0) {
            f = FormatA1;
        } else if (format.compareTo("A0") == 0) {
            f = FormatA0;
        } else {
            format = "A4";
            f = FormatA4;
        }
        int p = f.indexOf("/");
        double width = Double.valueOf(f.substring(0, p)).doubleValue();
        double height = Double.valueOf(f.substring(p + 1)).doubleValue();
        // Format Orientation
        String orientation = formatOrientationChoice.getSelectedItem();
        // An orientation beginning with "quer" swaps width and height; any other value, or none,
        // keeps the stored order.
        if (orientation != null && orientation.indexOf("quer") == 0) {
            double d = width;
            width = height;
            height = d;
        }
        // Massstab
        String scale = scaleChoice.getSelectedItem();
        // Example: A4 at 1:500 gives s = 0.5, so the box is 105 by 148.5, or 148.5 by 105 when
        // swapped.
        double s = Double.valueOf(scale.substring(2)).doubleValue() / 1000.0; // abschneiden von  1: und umrechnen auf m (/1000)
        // Picture size
        Session.setBoxSize(s * width, s * height);
        // Earlier vertices are cleared before the layout's clip polygon is added.
        Session.unsetBoxClipPolygon();
        // Werte aus der Datenbank
        Vector fmts = (Vector) ProductParams.get("selection_formats");
        if (fmts != null) {
            Enumeration e = fmts.elements();
            while (e.hasMoreElements()) {
                Hashtable fmt = (Hashtable) e.nextElement();
                String value = (String) fmt.get("format");
                if (value == null) {
                    continue;
                }
                if (value.compareTo(format) != 0) {
                    continue;
                }
                String lk;
                Hashtable ld;
                lk = null;
                ld = null;
                if (format == null) {
                    format = "*";
                }
                if (orientation == null) {
                    orientation = "hoch";
                }
                if (scale == null) {
                    scale = "*";
                }
                // spezifischsten vorhandenen Layout-Eintrag suchen
                for (int i = 1; i <= 15; i++) {
                    // Tries 15 keys from most to least specific, with * as wildcard for format,
                    // orientation and scale, then shorter keys without scale, without orientation,
                    // and bare layout_def; the first key present wins. For A3, quer, 1:500 the
                    // first try is layout_def,A3,quer,1:500 and the second layout_def,A3,quer,*.
                    if (i == 1) {
                        lk = "layout_def," + format + "," + orientation + "," + scale;
                    } else if (i == 2) {
                        lk = "layout_def," + format + "," + orientation + ",*";
                    } else if (i == 3) {
                        lk = "layout_def," + format + ",*," + scale;
                    } else if (i == 4) {
                        lk = "layout_def," + format + ",*,*";
                    } else if (i == 5) {
                        lk = "layout_def,*," + orientation + "," + scale;
                    } else if (i == 6) {
                        lk = "layout_def,*," + orientation + ",*";
                    } else if (i == 7) {
                        lk = "layout_def,*,*," + scale;
                    } else if (i == 8) {
                        lk = "layout_def,*,*,*";
                    } else if (i == 9) {
                        lk = "layout_def," + format + "," + orientation;
                    } else if (i == 10) {
                        lk = "layout_def," + format + ",*";
                    } else if (i == 11) {
                        lk = "layout_def,*," + orientation;
                    } else if (i == 12) {
                        lk = "layout_def,*,*";
                    } else if (i == 13) {
                        lk = "layout_def," + format;
                    } else if (i == 14) {
                        lk = "layout_def,*";
                    } else if (i == 15) {
                        lk = "layout_def";
                    }
                    ld = (Hashtable) fmt.get(lk);
                    if (ld != null) {
                        break;
                    }
                }
                // Without a layout, or with one lacking scale, layout_scale or clip_area, the scan
                // ends and the box keeps no clip polygon.
                if (ld == null) {
                    break;
                }
                String l_scale = (String) ld.get("scale");
                String l_layout_scale = (String) ld.get("layout_scale");
                String l_clip_area = (String) ld.get("clip_area");
                if (l_scale == null || l_layout_scale == null || l_clip_area == null) {
                    break;
                }
                double d_scale = Double.valueOf(scale.substring(2)).doubleValue();
                double d_base_scale = Double.valueOf(l_scale.substring(2)).doubleValue();
                double d_layout_scale = Double.valueOf(l_layout_scale.substring(2)).doubleValue();
                // s = (1 / base scale) × (chosen scale / layout scale). Example: chosen 1:500,
                // base 1:1000 and layout 1:1000 give s = 0.001 × 0.5 = 0.0005, so a clip_area
                // value of 200 becomes 0.1.
                s = 1.0 / d_base_scale * (d_scale / d_layout_scale);
                // clip_area is a comma list of x,y pairs, each scaled by s and added as a vertex;
                // an odd count makes the second nextElement throw.
                StringTokenizer st = new StringTokenizer(l_clip_area, ","); // Komma
                while (st.hasMoreElements()) {
                    double x = s * Double.valueOf((String) st.nextElement()).doubleValue();
                    double y = s * Double.valueOf((String) st.nextElement()).doubleValue();
                    Session.setBoxClipPolygonVertex(x, y);

                }
            }
        }
        // Selektionsflaeche
        setselectedArea();
    }

    /**
     *
     * 	 Flaecheneinheit fuer RangeBox
     *
     */
    public void selectRange() {
        // Reads a range box size from the format text: it splits at "/" or, when there is none, at
        // "x", trims both sides and keeps only their leading digits. Example: "100 x 250 m" gives
        // width 100 and height 250. Text with neither separator makes substring throw, and a side
        // without leading digits leaves an empty string that Double.valueOf rejects.
        String format = formatChoice.getSelectedItem();
        int p = format.indexOf("/");
        if (p < 0) {
            p = format.indexOf("x");
        }
        String w = format.substring(0, p).trim();
        String h = format.substring(p + 1).trim();
        for (p = 0; p < w.length() && Character.isDigit(w.charAt(p)); p++) {
        }
        w = w.substring(0, p);
        for (p = 0; p < h.length() && Character.isDigit(h.charAt(p)); p++) {
        }
        h = h.substring(0, p);
        double width = Double.valueOf(w).doubleValue();
        double height = Double.valueOf(h).doubleValue();
        // Picture size
        Session.setBoxSize(width, height);
        Session.unsetBoxClipPolygon();
        // Selektionsflaeche
        setselectedArea();
    }

    /**
     *
     * 	 Produktoption speichern
     *
     */
    private void selectProductOption(Object option) {
        // Stores the widget's current value under selection_<lower-cased option name>; an option
        // with a blank name is not stored.
        String n = getProductOptionName(option);
        String v = getProductOptionValue(option);
        if (n.trim().length() > 0) {
            Session.setProductParam(SelectionPrefix + n, v);
        }
    }

    /**
     *
     * 	 Event Behandlung
     *
     */
    @Override
    public boolean keyUp(Event e, int key) {
        // Optionen (Choice oder TextField)
        if (OptionsProduct.indexOf(e.target) >= 0) {
            // Each key release in an option widget stores its value at once, so typed text reaches
            // the session without an action event; every key release is reported as handled.
            selectProductOption(e.target);
            return true;
        }
        return true;
    }

    /**
     * Applies a topic checkbox change to the session and to linked checkboxes, then sets the next
     * button's enabled state; any other target only gets the last step. A topic preselected as
     * fixed is forced back on. Each checkbox linked through topics_choice_dependence takes the
     * clicked box's state, and its session topic follows. Nothing happens before initButtons has
     * created nextButton.
     */
    public static void itemStateDoChange(Object target) {
        if (nextButton == null) {
            return;
        }
        if (target instanceof TopicCheckbox) {
            TopicCheckbox aTopicCheckbox = (TopicCheckbox) target;
            // Themen
            if (getProductModelTopicpreselected("topics_preselected_fixed", aTopicCheckbox.getModelName(), aTopicCheckbox.getTopicName())) {
                aTopicCheckbox.setState(true); // cannot be deleted, if selected
            }
            if (aTopicCheckbox.getState()) {
                setSelectedTopic(aTopicCheckbox.getModelName(), aTopicCheckbox.getTopicName(), true);
            } else {
                setSelectedTopic(aTopicCheckbox.getModelName(), aTopicCheckbox.getTopicName(), false);
            }
            // Linked boxes are changed with setState, which posts no event, so links of the linked
            // boxes are not followed further.
            for (int i = 0; i < TopicsProduct.size(); i++) {
                TopicCheckbox topicCheckbox2 = (TopicCheckbox) TopicsProduct.elementAt(i);
                if (getProductModelTopicDependence(aTopicCheckbox.getModelName(), aTopicCheckbox.getTopicName(), topicCheckbox2.getModelName(), topicCheckbox2.getTopicName())) {
                    if (aTopicCheckbox.getState() != topicCheckbox2.getState()) {
                        if (aTopicCheckbox.getState()) {
                            setSelectedTopic(topicCheckbox2.getModelName(), topicCheckbox2.getTopicName(), true);
                        } else {
                            setSelectedTopic(topicCheckbox2.getModelName(), topicCheckbox2.getTopicName(), false);
                        }
                        topicCheckbox2.setState(aTopicCheckbox.getState());
                    }
                }
            }
        }
        nextButton.setEnabled(getProductSelectionIsComplete());
    }

    /**
     *
     * 	Event Behandlung
     *
     */
    @Override
    public boolean action(Event e, Object o) {
        // Infos zuruecksetzen
        if (productinfoButton != null) {
            // Every event first releases the pressed look of the info buttons, and any target
            // other than the two placement buttons cancels a running map action.
            productinfoButton.setDown(false);
        }
        if (formatinfoButton != null) {
            formatinfoButton.setDown(false);
        }
        if (scaleinfoButton != null) {
            scaleinfoButton.setDown(false);
        }
        // Selektion zuruecksetzen
        if (e.target != placeBoxButton && e.target != placePolygonButton) {
            MainDialog.geoPanel.setState(GeoPanel.NoAction);  // fuer Abbruch Auswahl
            ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
        }
        // Auswahaktionen
        if (e.target == nextButton) { // Weiter
            // Gesamtflaeche mit Selektion und Nutzerabbildungslimit vergleichen und ggf. zurueck zur Auswahlseite
            if (!Session.checkBoxAreawithinSelectionLimit() || !Session.checkBoxAreawithinUserPreferenceLimit()) {
                MainMenu.setPanel("orderPanel2");
                return true;
            }
            if (Session.hasPriceFunction()) {
                if (Session.displayPriceMenu()) {
                    MainMenu.setPanel("orderPanel2");
                } else {
                    // The first element is the price, the second is skipped and any rest are
                    // message lines. Example: a price of -1 with two lines shows both on
                    // emptyPanel, which is given orderPanel1; a price of 0 or more goes to
                    // orderPanel3 when the product has info_nutzungsbestimmungen, else to
                    // orderPanel4.
                    Vector pi = Session.calculatePrice();
                    Enumeration pe = pi.elements();
                    Double price = (Double) pe.nextElement();
                    pe.nextElement();
                    if (price < 0) {
                        String message = "";
                        while (pe.hasMoreElements()) {
                            message += (String) pe.nextElement() + "\n";
                        }
                        MainMenu.setPanel("emptyPanel");
                        MainMenu.emptyPanel.run(message, true, "orderPanel1");
                        return (true);
                    } else {
                        String nb = (String) ProductParams.get("info_nutzungsbestimmungen");
                        if (nb != null) {
                            MainMenu.setPanel("orderPanel3");
                        } else {
                            MainMenu.setPanel("orderPanel4");
                        }
                    }
                }
            } else { // no price function
                String nb = (String) ProductParams.get("info_nutzungsbestimmungen");
                if (nb != null) {
                    MainMenu.setPanel("orderPanel3");
                } else {
                    MainMenu.setPanel("orderPanel4");
                }
            }
            return true;
        }
        // Produkt
        else if (e.target == productChoice) { // Auswahl Choice
            // Picking an entry rebuilds the page and may switch the map view.
            setProduct(((Choice) e.target).getSelectedItem());
            setProductView();
            return true;
        }
        // Selektion
        else if (e.target == placeBoxButton) { // Auswahl Button
            // The placement mode follows the box type: format box, range box, or a free box
            // otherwise, each given coordinput.
            if (Session.isBoxTypeFormatBox()) {
                MainDialog.geoPanel.placeSelectionFormatBoxInit(coordinput);
            } else if (Session.isBoxTypeRangeBox()) {
                MainDialog.geoPanel.placeSelectionRangeBoxInit(coordinput);
            } else {
                MainDialog.geoPanel.placeSelectionBoxInit(coordinput);
            }
            return true;
        } else if (e.target == placePolygonButton) { // Auswahl Button
            MainDialog.geoPanel.placeSelectionPolygonInit(coordinput);
            return true;
        } else if (e.target == moveButton) { // Move Button
            MainDialog.geoPanel.moveSelection();
            return true;
        } else if (e.target == rotateButton) { // Rotate Button
            MainDialog.geoPanel.rotateSelection();
            return true;
        }
        // Selektion_Formats
        else if (e.target == formatChoice) { // Auswahl Choice
            // A new format refills orientation and scale for it, copies all three selections into
            // the session and recomputes the box; range boxes only take the format and their size
            // from its text.
            if (Session.isBoxTypeFormatBox()) {
                setFormatOrientationChoice();
                setScaleChoice();
                Session.setBoxFormatOrientation(formatOrientationChoice.getSelectedItem());
                Session.setBoxFormat(formatChoice.getSelectedItem());
                Session.setBoxScale(scaleChoice.getSelectedItem());
                selectScale();
                GeoPanel.geoCanvas.viewRepaint();
            }
            if (Session.isBoxTypeRangeBox()) {
                Session.setBoxFormat(formatChoice.getSelectedItem());
                selectRange();
                GeoPanel.geoCanvas.viewRepaint();
            }
            return true;
        } else if (e.target == formatOrientationChoice) { // Auswahl Choice
            if (Session.isBoxTypeFormatBox()) {
                Session.setBoxFormatOrientation(formatOrientationChoice.getSelectedItem());
                selectScale();
                GeoPanel.geoCanvas.viewRepaint();
            }
            return true;
        } else if (e.target == scaleChoice) { // Auswahl Choice
            if (Session.isBoxTypeFormatBox()) {
                Session.setBoxScale(scaleChoice.getSelectedItem());
                selectScale();
                GeoPanel.geoCanvas.viewRepaint();
            }
            return true;
        }
        // Produktinfo Button
        else if (e.target == productinfoButton) { // Auswahl Button
            productinfoButton.setDown(true);
            showProductInfo();
            return true;
        }
        // Format Button
        else if (e.target == formatinfoButton) { // Auswahl Button
            formatinfoButton.setDown(true);
            showFormatInfo();
            return true;
        }
        // Massstab Button
        else if (e.target == scaleinfoButton) { // Auswahl Button
            scaleinfoButton.setDown(true);
            showScaleInfo();
            return true;
        }
        // Optionen (Choice oder TextField)
        else if (OptionsProduct.indexOf(e.target) >= 0) {
            selectProductOption(e.target);
            return true;
        }
        // System
        switch (e.id) {
            // Remaining action events from Checkboxes that are not options, the topic checkboxes
            // among them, go through itemStateDoChange; other action events are swallowed, and
            // non-action events return false.
            case Event.ACTION_EVENT:
                if (e.target instanceof Checkbox) {
                    itemStateDoChange(e.target);
                }
                return true; // break;
            default:
                return false;
        }
    }

    // Task
    public class ProductTimerTask extends TimerTask {

        /**
         * Scheduled by mouseReleased to run 200 ms after a release on the product choice; it runs
         * once, because both the task and its timer are cancelled during the first run.
         */
        @Override
        public void run() {
            // The rebuild runs on the event thread, which also handles the choice's events.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Clearing ProductLast makes setProduct rebuild when the entry shown, selected
                    // again, is a group: choosing it again enters it. A product's panel stays as
                    // it is.
                    if (Session.getProductGroupByName(productChoice.getSelectedItem()) != null) {
                        ProductLast = "";
                    }
                    setProduct(productChoice.getSelectedItem());
                    setProductView();
                }
            });
            cancel();
            producttimer.cancel();
        }
    }

    /**
     * The pending one-shot reload; each scheduling creates a new Timer, and itemStateChanged
     * cancels the latest one.
     */
    ProductTimerTask producttimertask;
    Timer producttimer;

    /**
     * Release count, time of the last release, press count and time of the last press on the
     * product choice, in milliseconds; mouseReleased compares the release time with the press
     * time.
     */
    int mri = 0;
    long mrt = 0;
    int mpi = 0;
    long mpt = 0;

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Schedules the reload when the press lasted over 200 ms, or when a shorter click is at
        // least the second release since the last reset; both paths reset the count. Example: a
        // first 150 ms click only counts, a second one schedules. A press of exactly 200 ms
        // schedules nothing.
        if (Session.JavaVersionBiggerEqualThan("1.8") && e.getComponent() == productChoice) {
            mri += 1;
            mrt = System.currentTimeMillis();
            long dt = mrt - mpt;
            if (dt < 200 && mri > 1) {
                producttimertask = new ProductTimerTask();
                // A daemon timer, so a pending reload does not keep the runtime alive.
                producttimer = new Timer(true);
                producttimer.scheduleAtFixedRate(producttimertask, 200, 200);
                mri = 0;
            } else if (dt > 200) {
                producttimertask = new ProductTimerTask();
                producttimer = new Timer(true);
                producttimer.scheduleAtFixedRate(producttimertask, 200, 200);
                mri = 0;
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only records the press time that mouseReleased measures against.
        if (Session.JavaVersionBiggerEqualThan("1.8") && e.getComponent() == productChoice) {
            mpi += 1;
            mpt = System.currentTimeMillis();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // With the item listener the choice posts no old action event, so a choice from the list or
        // by keyboard rebuilds the panel here.
        if (e.getSource() == productChoice) {
            // A pick sets the release count back and cancels a pending reload, so it rebuilds once.
            mri = 0;
            if (producttimer != null) {
                producttimer.cancel();
            }
            // setProduct returns early when the entry equals ProductLast, so an unchanged pick
            // does not rebuild.
            setProduct(productChoice.getSelectedItem());
            setProductView();
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

}
