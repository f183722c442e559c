import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

/**
* The overview panel shows the map in overview
*
*/

public class OverviewPanel extends Panel implements Initiable {
    //==============================================================
    // Fields
    //==============================================================
    private Panel title;
    private Panel panel;
    private GridBagLayout panelLayout;
    private Panel geoPanel;

    // GridBagConstraints for the geometry and text panel
    private GridBagConstraints textConstraints;
    private GridBagConstraints geoConstraints;
    // Menu buttons
    private Button resetButton;

    /**
     * Static, so all OverviewPanel instances share one canvas. It exists only after run(), and
     * set() and setViewRange() rely on it.
     */
    private static OverviewGeoCanvas geoCanvas;

    // Has this panel been initialized?
    private boolean initialized = false;

    // Initial geometry and position
    private double initialMinX, initialMinY;
    private double initialMaxX, initialMaxY;

    //==============================================================
    // Constructor
    //==============================================================

    public OverviewPanel () {
        setLayout (new BorderLayout());
        // Add title
        title = new Panel (new FlowLayout (FlowLayout.LEFT));
        title.setBackground (Layout.ColorMenuTitleBackground);
        Label l = new Label (Session.getString ("overviewPanel.title"));
        l.setFont (new Font (Session.getFont(), Font.BOLD, 18));
        l.setForeground (Layout.ColorMenuTitleText);
        title.add (l);
        add ("North", title);
        // Set Center Panel
        panelLayout = new GridBagLayout();
        panel = new Panel (panelLayout);
        add ("Center", new ScrollDecorator (panel));
        // Set the Geometry panel constraints
        geoConstraints = new GridBagConstraints();
        geoConstraints.fill = GridBagConstraints.NONE;
        geoConstraints.gridwidth = GridBagConstraints.REMAINDER;
        geoConstraints.anchor = GridBagConstraints.CENTER;
        geoConstraints.insets = new Insets (1, 5, 1, 5);
        // Set the Text panel constraints
        int textheight = 14;
        textConstraints = new GridBagConstraints();
        textConstraints.fill = GridBagConstraints.NONE;
        textConstraints.insets = new Insets (0, 0,
            Layout.getBottomInset (0.40 * textheight), 0);
        textConstraints.gridwidth = GridBagConstraints.REMAINDER;
        textConstraints.gridx = GridBagConstraints.RELATIVE;
        textConstraints.gridy = GridBagConstraints.RELATIVE;
        // Remember initial geometry and position, so we can reset
        initialMinX = Session.getMinXOverview();
        initialMinY = Session.getMinYOverview();
        initialMaxX = Session.getMaxXOverview();
        // reset() restores these values and compares against them to detect a changed overview
        // range.
        initialMaxY = Session.getMaxYOverview();
    }

    //==============================================================
    // Interface Initiable
    //==============================================================

    /**
    * Initialize the MainMenu Buttons.
    */

    public void init () {
        // Clear and initialize the MainMenu Buttons
        MainMenu.removeCommandButtons();
        // Make Buttons
        resetButton = new Button (Session.getString ("overviewPanel.reset"));
        resetButton.setBackground (Layout.ColorMenuButtonBackground);
        // Add command buttons to the main menu
        MainMenu.addCommandButton (resetButton);
    }

    //==============================================================
    // Build
    //==============================================================

    /**
    * Build the overview geometry panel.
    */

    public void run () {
        // ONE time initialization.
        if (!initialized) {
            // Everything in this block runs once; later run() calls do nothing.
            this.geoPanel = new Panel (new BorderLayout());
            geoCanvas = new OverviewGeoCanvas ();
            // Size of the geoCanvas in the geoPanel of MainDialog
            int gw = MainDialog.geoPanel.geoCanvas.preferredSize().width;
            int gh = MainDialog.geoPanel.geoCanvas.preferredSize().height;
            int w = (int) ((MainDialog.mainMenu.size().width)*0.90);
            int h = (int) (w*((double) gh/(double) gw));
            // The canvas is square. For example, a 300-pixel-wide main menu gives w=270 and a
            // 270x270 canvas.
            h = w;
            geoCanvas.resize (w, h);
            geoPanel.resize (w, h);
            geoPanel.add ("Center", new BorderDecorator (geoCanvas, 3,
                Layout.ColorViewBorder, 4));
            panel.add (geoPanel, geoConstraints);
            // Add text describing how to choose overview position and size
            int textheight = 12;
            // Set the Text panel constraints
            textConstraints = new GridBagConstraints();
            textConstraints.fill = GridBagConstraints.NONE;
            textConstraints.anchor = GridBagConstraints.CENTER;
            textConstraints.insets = new Insets (1, 5, Layout.getBottomInset (0.60 * textheight), 5);
            textConstraints.gridwidth = GridBagConstraints.REMAINDER;
            // Show more help
            String help = new String (Session.getString ("overviewPanel.help"));
            // The first call passes true and later calls pass false. Each non-null line becomes
            // its own label, and null ends the loop.
            for (String line = Util.StringGetLine (true, help);
                   line != null;
                   line = Util.StringGetLine (false, help)) {
                Label l = new Label (line);
                l.setFont (new Font (Session.getFont(), Font.PLAIN, textheight));
                l.setForeground (Layout.ColorMenuText);
                panelLayout.setConstraints (l, textConstraints);
                panel.add (l);
            }
            // Mark initialized
            initialized = true;
            // Redraw internals
            validate();
            // Show default dimensions
            reset (true);
        }
    }

    //==============================================================
    // Methods
    //==============================================================

    /**
    * Update overview panel, particularly the map.
    */

    public void reset (boolean force) {
        // Do we have to reset?
        boolean ok = force;
        // Without force, a reset still happens before initialization, or when the session overview
        // range differs from the initial one by exact double comparison.
        if (!ok) ok = !initialized;
        if (!ok) {
            // Has geometry changed?
            if (initialMinX!=Session.getMinXOverview() ||
                initialMinY!=Session.getMinYOverview() ||
                initialMaxX!=Session.getMaxXOverview() ||
                initialMaxY!=Session.getMaxYOverview()) ok=true;
        }
        if (!ok) return;
        // Reset requested if true, or initialization not yet done.
        Session.setRangeOverview (initialMinX, initialMinY, initialMaxX, initialMaxY);
        set();
    }

    /**
     * Redraws from the session overview range; the canvas widens that range to its own aspect and
     * writes it back.
     */
    public void set () {
        // Show new position of the geometry.
        geoCanvas.view (Session.getMinXOverview(), Session.getMinYOverview(),
            Session.getMaxXOverview(), Session.getMaxYOverview());
    }

    /**
    * Set the view range in the session and geo panel, depending on adjust.
    */

    public void setViewRange (boolean adjust) {
        boolean set = false;
        double rminx=0, rminy=0, rmaxx=0, rmaxy=0;
        double ominx=0, ominy=0, omaxx=0, omaxy=0;
        // Without adjust, the overview range is kept and only repainted, which moves the red range
        // box.
        if (adjust) {
            rminx = Session.getMinX();
            rminy = Session.getMinY();
            rmaxx = Session.getMaxX();
            rmaxy = Session.getMaxY();
            ominx = Session.getMinXOverview();
            ominy = Session.getMinYOverview();
            omaxx = Session.getMaxXOverview();
            omaxy = Session.getMaxYOverview();
            // Compare View range and Overview range. If they do not overlap,
            // center the overview range on the view range, keeping its size.
            // Else,
            // if the View range completely encloses the Overview range,
            // set the Overview range to 4 times the view range.
            if (rmaxx<ominx || rminx>omaxx ||
                rmaxy<ominy || rminy>omaxy) {
                // Shift overview center to the view center
                double x = (rminx + rmaxx)/2;
                // Ranges count as disjoint only if they are separated on some axis; ranges that
                // merely touch count as overlapping.
                double y = (rminy + rmaxy)/2;
                double w = (omaxx - ominx);
                double h = (omaxy - ominy);
                // Example: view x 1000..1100 and overview x 0..200 give center 1050 and width 200,
                // so the overview becomes 950..1150.
                ominx = x - w/2; omaxx = x + w/2;
                ominy = y - h/2; omaxy = y + h/2;
                set = true;
            }
            else if (rmaxx>omaxx && rminx<ominx &&
                rmaxy>omaxy && rminy<ominy) {
                // Enlarge overview around the view center
                double x = (rminx + rmaxx)/2;
                // Enclosure is strict on all four sides; a view touching any overview edge counts
                // as partial overlap and changes nothing.
                double y = (rminy + rmaxy)/2;
                double w = (rmaxx - rminx)*2;
                double h = (rmaxy - rminy)*2;
                // w and h are already twice the view size and are applied on both sides, so the
                // overview spans four times the view. Example: view x 0..100 gives center 50, w
                // 200, and overview -150..250.
                ominx = x - w; omaxx = x + w;
                ominy = y - h; omaxy = y + h;
                set = true;
            }
        }
        // Apply the new Overview range, if set is true.
        if (set) {
            Session.setRangeOverview (ominx, ominy, omaxx, omaxy);
            set();
        }
        else {
            // Partial overlap, or no adjust, keeps the overview range; the repaint still redraws
            // the range box for the current view.
            geoCanvas.viewRepaint ();
        }
    }

    //==============================================================
    // Event patrol
    //==============================================================

    public boolean handleEvent (Event e) {
        // Returning false handles nothing here, so AWT's postEvent passes the event on to the
        // parent.
        return false;
    }

    public boolean action (Event e, Object o) {
        if (e.target == resetButton) {
            // Forced, so the initial range is restored even when the session range already equals
            // it.
            reset(true);
            return true;
        }
        return false;
    }
}
