/*
 * Builds the panel where the user picks a paper format and a scale, places a plot fence on the map
 * and sends the fenced area to a plot service. init reads a serialized Vector of format Hashtables
 * from a URL and fills the format choice, and selectFormat copies the matching entry into
 * plotkeys, ploturl, ploturlencode, width and height. selectFormat then rebuilds the scale choice,
 * and selectScale turns the chosen scale into a box size passed to Session. action routes choice
 * and button events, and plotFence builds a query string from the box, the scale and the format's
 * remaining keys. plotFence relies on selectFormat having run first, which its check for at least
 * one format ensures.
 */
import ch.infogrips.io.SerialInputStream;
import ch.infogrips.util.Base64Codec;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Class to display plot params within an applet
public class PlotPanel extends Panel implements Initiable {
    private Panel title;
    private Panel panel;
    private Choice formatChoice;
    private Choice scaleChoice;
    private GridBagConstraints constraints1;
    private GridBagConstraints constraints2;
    private Button placeButton;
    private Button plotButton;

    // list of Hashes with possible paper formats & scales
    private Vector opts = null;
    /**
     * Path segment placed after plotURL() and a slash when plotFence builds the final address.
     */
    private String ploturl = null;
    /**
     * When this equals "on" in any case, plotFence Base64-encodes the whole query string.
     */
    private String ploturlencode = null;
    /**
     * width and height come from the selected format, and scale is the scale denominator divided
     * by 1000, so 1:500 gives 0.5 and a box of 0.5*width by 0.5*height.
     */
    private double width = 1., height = 1., scale = 1.;

    // the Hashtable of selected format & scale
    private Hashtable plotkeys = null;

    // default scales
    private String scalesDefault = "1:200,1:250,1:500,1:1000,"
            + "1:2000,1:5000,1:10000,1:25000,1:100000";

    // constructor
    public PlotPanel() {
        // A title strip goes North and the form goes in the Center, inside a left-aligned
        // FlowLayout that keeps the form at its preferred size.
        setLayout(new BorderLayout());
        this.title = new Panel(new FlowLayout(FlowLayout.LEFT));
        this.title.setBackground(Layout.ColorMenuTitleBackground);
        Label l = new Label(Session.getString("plotPanel.title"));
        l.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        l.setForeground(Layout.ColorMenuTitleText);
        this.title.add(l);
        add("North", this.title);
        this.panel = new Panel(new FlowLayout(FlowLayout.LEFT));
        // constraints1 (RELATIVE) places a label, and constraints2 (REMAINDER) ends the row after
        // its choice, so each label and choice pair forms one grid row.
        this.constraints1 = new GridBagConstraints();
        this.constraints1.fill = GridBagConstraints.NONE;
        this.constraints1.gridwidth = GridBagConstraints.RELATIVE;
        this.constraints1.anchor = GridBagConstraints.WEST;
        this.constraints1.insets = new Insets(1, 5, 1, 5);
        this.constraints2 = new GridBagConstraints();
        this.constraints2.fill = GridBagConstraints.NONE;
        this.constraints2.gridwidth = GridBagConstraints.REMAINDER;
        this.constraints2.anchor = GridBagConstraints.WEST;
        this.constraints2.insets = new Insets(5, 5, 1, 5);
        Panel p = new Panel(new GridBagLayout());
        Label formatLabel = new Label(
                Session.getString("plotPanel.paperFormat"));
        formatLabel.setForeground(Layout.ColorMenuText);
        p.add(formatLabel, this.constraints1);
        this.formatChoice = new Choice();
        this.formatChoice.setForeground(Layout.ColorMenuTextfieldForeground);
        this.formatChoice.setBackground(Layout.ColorMenuTextfieldBackground);
        p.add(this.formatChoice, this.constraints2);
        Label scaleLabel = new Label(
                Session.getString("plotPanel.plotScale"));
        scaleLabel.setForeground(Layout.ColorMenuText);
        p.add(scaleLabel, this.constraints1);
        this.scaleChoice = new Choice();
        this.scaleChoice.setForeground(Layout.ColorMenuTextfieldForeground);
        this.scaleChoice.setBackground(Layout.ColorMenuTextfieldBackground);
        p.add(this.scaleChoice, this.constraints2);
        this.panel.add(p);
        add("Center", this.panel);
    }

    // sets up the command buttons and loads the paper formats
    public void init() {
        // Removes the previous panel's command buttons first; the two buttons added here are later
        // recognised in action by object identity.
        MainMenu.removeCommandButtons();
        this.placeButton = new Button(
                Session.getString("plotPanel.placeFence"));
        this.placeButton.setBackground(Layout.ColorMenuButtonBackground);
        MainMenu.addCommandButton(this.placeButton);
        this.plotButton = new Button(Session.getString("plotPanel.execute"));
        this.plotButton.setBackground(Layout.ColorMenuButtonBackground);
        MainMenu.addCommandButton(this.plotButton);
        // use layout parameters set from outside the applet if present,
        // otherwise the default layout options
        if (Session.plotLayout != null) {
            // The externally set layout path is appended to baseURL exactly as given, so it must
            // carry its own leading slash.
            loadLayoutOptions(Session.baseURL + Session.plotLayout);
        } else {
            loadLayoutOptions(plotURL() + "/layout.opt");
        }
        // set drop down choice of paper formats
        this.formatChoice.removeAll();
        // Each entry's display_name becomes an item; after a failed load opts is an empty Vector,
        // so the choice stays empty and selectFormat is skipped below.
        for (int i = 0; i < this.opts.size(); i++) {
            Hashtable o = (Hashtable) this.opts.elementAt(i);
            this.formatChoice.addItem((String) o.get("display_name"));
        }
        // The old fence is cleared before selectFormat sets a new box size from the chosen format
        // and scale; without formats there is none to choose.
        Session.unsetPlotBox();
        if (this.formatChoice.getItemCount() > 0)
            selectFormat();
        // Lays out the container again because the choice contents and sizes have changed.
        validate();
        GeoPanel.geoCanvas.viewRepaint();
    }

    private String plotURL() {
        return Session.baseURL + "/plot";
    }

    /**
     * Reads one serialized object from the URL and casts it to Vector. On any exception it logs
     * the error, sets opts to an empty Vector so init can still loop over it, closes the stream if
     * it was opened and returns false.
     */
    private boolean loadLayoutOptions(String url) {
        InputStream fi = null;
        try {
            URL opturl = new URL(url);
            fi = opturl.openStream();
            SerialInputStream si = new SerialInputStream(fi);

            this.opts = (Vector) si.read();
            fi.close();
            return (true);
        } catch (Exception e) {
            Log.error("loadLayoutOptions(): "
                    + e.toString());
            this.opts = new Vector(0);
            try {
                if (fi != null) fi.close();
            } catch (Exception e2) {
            }

            return (false);
        }
    }

    /**
     * Splits the format's "scales" string, or scalesDefault when that key is absent or null, at
     * commas into scale items, then tries to restore the earlier selection by its text.
     */
    public void selectFormatsetScales() {
        String s = null;
        // the currently selected, to reselect it after resetting the list
        String selected = null;
        // Read before removeAll, which would discard the selection.
        selected = this.scaleChoice.getSelectedItem();
        this.scaleChoice.removeAll();
        if (this.plotkeys.containsKey("scales")) {
            s = (String) this.plotkeys.get("scales");
        }
        if (s == null) {
            s = this.scalesDefault;
        }
        // Wrapping in commas lets one loop take every item between two commas: ",1:200,1:500,"
        // yields "1:200" from positions 1 to 6 and "1:500" from 7 to 12, then indexOf returns -1
        // and the loop ends.
        s = "," + s + ",";
        int p1 = s.indexOf(",", 0) + 1;
        int p2 = s.indexOf(",", p1);
        while (p2 >= 0) {
            // Adding to the emptied Choice selects the first item, so selectScale always finds a
            // selected item when the list is not empty.
            this.scaleChoice.addItem(s.substring(p1, p2));
            p1 = p2 + 1;
            p2 = s.indexOf(",", p1);
        }
        if (selected != null) {
            this.scaleChoice.select(selected);
        }
    }

    /**
     * Finds the opts entry whose display_name matches the selected item without regard to case,
     * and stores its plot settings in the fields.
     */
    private void selectFormat() {
        String s = this.formatChoice.getSelectedItem().toLowerCase();
        for (int i = 0; i < this.opts.size(); i++) {
            this.plotkeys = (Hashtable) this.opts.elementAt(i);
            String n = ((String) this.plotkeys.get("display_name")).toLowerCase();
            if (n.equals(s)) {
                this.ploturl = (String) this.plotkeys.get("plot_url");
                this.ploturlencode = (String) this.plotkeys.get("plot_url_encode");
                // width and height must be stored as Double objects in the layout data; any other
                // type makes this cast throw.
                this.width = ((Double) this.plotkeys.get("width")).doubleValue();
                this.height = ((Double) this.plotkeys.get("height")).doubleValue();
                selectFormatsetScales();
                // Runs after the scale list is rebuilt and width and height are updated, so the
                // box size uses the new format.
                selectScale();
                return;
            }
        }
        Log.error("format " + s + " not found");
    }

    private void selectScale() {
        // Drops the first two characters, the "1:" prefix: "1:2000" gives "2000", so scale becomes
        // 2.0 and the box is 2.0*width by 2.0*height.
        String s = this.scaleChoice.getSelectedItem().substring(2);
        this.scale = Double.valueOf(s).doubleValue() / 1000.;
        Session.setPlotBoxSize(this.scale * this.width, this.scale * this.height);
    }

    /**
     * Clears any existing box, repaints so it disappears, then switches the geo panel into its
     * plotFence state.
     */
    private void placeFence() {
        Session.unsetPlotBox();
        GeoPanel.geoCanvas.viewRepaint();
        MainDialog.geoPanel.setState(GeoPanel.plotFence);
    }

    private void plotFence() {
        // Without a paper format there is no frame to plot.
        if (!Session.plotBoxExists() || this.formatChoice.getItemCount() == 0) {
            ShopDialog.setStatus(Session.getString(
                    "commandStatus.noPlotFence"));
            return;
        }
        // save current map height, width and position first
        double minx = Session.getMinX();
        double miny = Session.getMinY();
        double maxx = Session.getMaxX();
        double maxy = Session.getMaxY();
        // set plot height and width and position
        Session.setRange(Session.getPlotBoxMinX(), Session.getPlotBoxMinY(),
                Session.getPlotBoxMaxX(), Session.getPlotBoxMaxY());
        if (MainMenu.viewPanel != null)
            MainMenu.viewPanel.selectView();
        if (MainDialog.geoPanel != null)
            MainDialog.geoPanel.selectBackground();
        String layers = Session.getLayerString();
        // reset map height and width and position
        Session.setRange(minx, miny, maxx, maxy);
        if (MainMenu.viewPanel != null)
            MainMenu.viewPanel.selectView();
        if (MainDialog.geoPanel != null)
            MainDialog.geoPanel.selectBackground();
        // Box coordinates are truncated to int, and scale is turned back into its denominator, so
        // 0.5 is sent as 500.
        String url = "base_url=" + Session.baseURL + "&view="
                + Session.getViewName() + "&viewname=" + Session.getView()
                + "&layers=" + layers + "&scale=" + (int) (this.scale * 1000.)
                + "&min=" + (int) Session.getPlotBoxMinX() + "/"
                + (int) Session.getPlotBoxMinY() + "&max="
                + (int) Session.getPlotBoxMaxX() + "/"
                + (int) Session.getPlotBoxMaxY() + "&width=" + this.width +
                "&height=" + this.height
                + "&rand=" + (int) (Math.random() * 100000.)
                + "&language=" + Session.getLanguage();
        // Passes every other format key through under its lower-cased name, including display_name
        // and plot_url_encode; plot_url, width, height, scales and queryparameter are left out.
        Enumeration e = this.plotkeys.keys();
        while (e.hasMoreElements()) {
            String k = (String) e.nextElement();
            String v = this.plotkeys.get(k).toString();
            k = k.toLowerCase();
            if (!k.equals("plot_url") && !k.equals("width") && !k.equals("queryparameter")
                    && !k.equals("scales") && !k.equals("height")) {
                url += "&" + k + "=" + v;
            }
        }
        // possibility to add query params to plot
        String querycode = (String) this.plotkeys.get("queryparameter");
        if (querycode != null) {
            // A queryparameter of "name" or "display_name", in any case, picks which labels name
            // the current query and its fields.
            if ((querycode.toUpperCase().compareTo("DISPLAY_NAME") == 0 ||
                    (querycode.toUpperCase().compareTo("NAME") == 0))) {
                Hashtable query = Session.getQueryDefinition(Session.getQueryName());
                Hashtable queryparams = Session.getQueryParams();
                if (query != null) {
                    String key = "name";
                    if (querycode.toUpperCase().compareTo("DISPLAY_NAME") == 0) {
                        key = "display_name";
                    }
                    // Adds the query label, then ";label=value" for each field, using an empty
                    // value when no parameter is set; a query labelled parcel with field nr set to
                    // 12 gives "&query=parcel;nr=12".
                    String part = "&query=" + (String) query.get(key);
                    Vector fields = (Vector) query.get("fields");
                    Enumeration e1 = fields.elements();
                    while (e1.hasMoreElements()) {
                        Hashtable field = (Hashtable) e1.nextElement();
                        String fn = (String) field.get("name");
                        String fd = (String) field.get(key);
                        String fv = "";
                        if (queryparams != null) {
                            fv = (String) queryparams.get(fn);
                            if (fv == null) {
                                fv = "";
                            }
                        }
                        part += ";" + fd + "=" + fv;
                    }
                    url += part;
                }
            }
        }
        // Added last, so with encoding on the session id is inside the Base64 text too.
        url += "&sessionid=" + Session.sessionId;
        if (this.ploturlencode != null && this.ploturlencode.toLowerCase().equals("on")) {
            url = Base64Codec.encode(url);
        }
        url = plotURL() + "/" + this.ploturl + "?" + url;
        try {
            // Opens the address in a browser window or frame named "plot"; failures are only
            // logged.
            Session.thisApplet.getAppletContext().showDocument(new URL(url),
                    "plot");
        } catch (Exception e1) {
            Log.error("plotFence(): " + e1.toString());
        }
    }

    /**
     * Every event goes to the superclass, whose default handling sends action events on to action
     * below.
     */
    public boolean handleEvent(Event e) {
        switch (e.id) {
        default:
            return (super.handleEvent(e));
        }
    }

    /**
     * Returns true for events it handled and false for all others, which AWT then passes to the
     * parent container.
     */
    public boolean action(Event e, Object o) {
        if (e.target == this.formatChoice) {
            selectFormat();
            GeoPanel.geoCanvas.viewRepaint();
            return (true);
        }
        if (e.target == this.scaleChoice) {
            selectScale();
            GeoPanel.geoCanvas.viewRepaint();
            return (true);
        }
        if (e.target == this.placeButton) {
            placeFence();
            return (true);
        }
        if (e.target == this.plotButton) {
            plotFence();
            return (true);
        }
        return (false);
    }
}
