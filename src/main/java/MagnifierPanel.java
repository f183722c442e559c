/*
 * Builds a side-menu panel that holds a magnifier canvas, help text and a zoom-factor choice, and
 * steers that canvas to model positions. The constructor lays out the title and a scrolling area
 * and turns a session string into the magnifier key; init fills the scrolling area only once but
 * adds a fresh reset button on every call. set centres the magnifier and then leaves it closed,
 * while open, move and close use the MagnifierOpen flag to decide whether view runs. view asks the
 * canvas to draw and, if that fails, retries with a lowered MagnifierZoomFactorLimit before
 * falling back to defaults.
 */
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

public class MagnifierPanel extends Panel implements Initiable {
    private Panel title;
    private Panel panel;
    private GridBagLayout panelLayout;
    private GridBagConstraints textConstraints; 
    private GridBagConstraints choiceConstraints;
    private GridBagConstraints geoConstraints;
    private Button              resetButton;
    private boolean             initialized = false;
    private Choice              choiceMagnifierZoomFactor;
    private int                 textheight = 12;
    public  Panel               geoPanel;
    public  MagnifierGeoCanvas  geoCanvas;
    /**
     * Stays 0 until setDefaults sets 3 or the choice handler parses the selected item.
     */
    public  int		        MagnifierZoomFactor;
    public  int                 MagnifierZoomFactorMax = 10;
    /**
     * view lowers this after a failed draw and keeps the highest value that still drew.
     */
    public  int                 MagnifierZoomFactorLimit = 5;
    /**
     * Holds either an Event modifier mask or a character code, chosen in the constructor; it is
     * -9999 until a panel is constructed.
     */
    public  static int          MagnifierKey = -9999;
    /**
     * The pair -1.0, -1.0 means no earlier position, which makes set use the main view's centre.
     */
    private double              MagnifierXLast = -1.0;
    private double              MagnifierYLast = -1.0;
    /**
     * open and move only act while this is true.
     */
    private boolean             MagnifierOpen = false;

    public MagnifierPanel() {
        this.setLayout(new BorderLayout());
        this.title = new Panel(new FlowLayout(FlowLayout.LEFT));
        this.title.setBackground(Layout.ColorMenuTitleBackground);
        Label l = new Label(Session.getString("magnifierPanel.title"));
        l.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        l.setForeground(Layout.ColorMenuTitleText);
        this.title.add(l);
        this.add("North", this.title);
        this.panelLayout = new GridBagLayout();
        this.panel = new Panel(this.panelLayout);
        this.add("Center", new ScrollDecorator(this.panel));

	this.geoConstraints = new GridBagConstraints();
	this.geoConstraints.fill = GridBagConstraints.NONE;
	this.geoConstraints.gridwidth = GridBagConstraints.REMAINDER;
	this.geoConstraints.anchor = GridBagConstraints.CENTER;
	this.geoConstraints.insets = new Insets(1, 5, 1, 5);

	this.textConstraints = new GridBagConstraints();
	this.textConstraints.fill = GridBagConstraints.NONE;
	// The bottom gap scales with the text height: 0.6 * 12 = 7.2 is passed to
	// Layout.getBottomInset.
	this.textConstraints.insets = new Insets(1, 5, Layout.getBottomInset(0.6*this.textheight), 5);
	this.textConstraints.gridwidth = GridBagConstraints.REMAINDER;

	this.choiceConstraints = new GridBagConstraints();
	this.choiceConstraints.fill = GridBagConstraints.NONE;
	this.choiceConstraints.anchor = GridBagConstraints.WEST;
	this.choiceConstraints.insets = new Insets(0, 0, 0, 0);
	this.choiceConstraints.gridwidth = GridBagConstraints.REMAINDER;

        // Magnifier key
        String value = Session.getString("magnifierPanel.key").toUpperCase();
        // The value is upper-cased first, so "control" and "Control" both select the Ctrl mask.
        if (value.compareTo("CONTROL") == 0) { 
            MagnifierKey = Event.CTRL_MASK;
        }
        else if (value.compareTo("SHIFT") == 0) { 
            MagnifierKey = Event.SHIFT_MASK;
        }
        else {
            // Any other value gives the code of its first character, for example "M" gives 77. The
            // value must be non-empty here.
            MagnifierKey = value.charAt(0);
        }
    }

    public void init() {
	// Command buttons are cleared on every call, which is why the reset button is created again
	// below even when the panel is already built.
	MainMenu.removeCommandButtons();
	if (this.initialized == false) {
            this.panel.removeAll();
            // panel
            this.geoPanel = new Panel(new BorderLayout());
            this.geoCanvas = new MagnifierGeoCanvas();
            // The canvas is a square at 90% of the menu width, so a 200-pixel menu gives 180 by
            // 180.
            int w = (int) (0.9 * MainDialog.mainMenu.size().width);
            int h = w;
            this.geoCanvas.resize(w, h);
            this.geoPanel.resize(w, h);
            this.geoPanel.add("Center", new BorderDecorator(this.geoCanvas, 3, Layout.ColorViewBorder, 4));
            this.panel.add(this.geoPanel, this.geoConstraints);
	    // Help
	    this.textConstraints = new GridBagConstraints();
	    this.textConstraints.fill = GridBagConstraints.NONE;
	    this.textConstraints.insets = new Insets(1, 5, Layout.getBottomInset(0.6*this.textheight), 5);
	    this.textConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    String help = new String(Session.getString("magnifierPanel.help"));
	    // Passing true starts reading from the help text and false continues it; null ends the
	    // loop.
	    String line = Util.StringGetLine(true, help);
	    while (line != null) {
	      Label l = new Label(line);
	      l.setFont(new Font(Session.getFont(), Font.PLAIN, this.textheight));
	      l.setForeground(Layout.ColorMenuText);
	      this.panelLayout.setConstraints(l, this.textConstraints);
	      this.panel.add(l);
	      line = Util.StringGetLine(false, help);
	    }
	    // blank line
            {
	      Label l = new Label("");
	      l.setFont(new Font(Session.getFont(), Font.PLAIN, this.textheight));
	      l.setForeground(Layout.ColorMenuText);
	      this.textConstraints.insets = new Insets(1, 5, 1, 5);
	      this.textConstraints.gridwidth = GridBagConstraints.REMAINDER;
	      this.panelLayout.setConstraints(l, this.textConstraints);
	      this.panel.add(l);
            }
            // zoom factor
	    Label l = new Label(Session.getString("magnifierPanel.Factor"));
	    l.setFont(new Font(Session.getFont(), Font.PLAIN, this.textheight));
	    l.setForeground(Layout.ColorMenuText);
	    this.textConstraints.insets = new Insets(1, 5, 1, 5);
	    this.textConstraints.fill = GridBagConstraints.HORIZONTAL;
	    // RELATIVE puts the label in the next-to-last cell, so the choice, whose constraints use
	    // REMAINDER, closes the same row.
	    this.textConstraints.gridwidth = GridBagConstraints.RELATIVE;
	    this.panelLayout.setConstraints(l, this.textConstraints);
	    this.panel.add(l);
	    this.choiceMagnifierZoomFactor = new Choice();
	    this.choiceMagnifierZoomFactor.setForeground(Layout.ColorMenuTextfieldForeground);
	    this.choiceMagnifierZoomFactor.setBackground(Layout.ColorMenuTextfieldBackground);
	    // The items are "1" through "10", so parseInt in action always receives a number.
	    for (int i = 1; i <= this.MagnifierZoomFactorMax; i++) {
		this.choiceMagnifierZoomFactor.addItem(String.valueOf(i));
            }
	    this.choiceMagnifierZoomFactor.select(String.valueOf(this.MagnifierZoomFactor));
	    this.panelLayout.setConstraints(this.choiceMagnifierZoomFactor, this.choiceConstraints);
	    this.panel.add(this.choiceMagnifierZoomFactor);

	    // This runs after the choice exists, because setDefaults selects an item in it.
	    this.setDefaults();
	    this.initialized = true;
	}
	this.validate();
	// action compares the event target with this field, so only the button from the latest init is
	// recognised.
	this.resetButton = new Button(Session.getString("magnifierPanel.reset"));
	this.resetButton.setBackground(Layout.ColorMenuButtonBackground);
	MainMenu.addCommandButton(this.resetButton);
    }
    
    public void run() {
	this.set();
    }
    
    /**
     * init must have run first, because this selects an item in the choice it creates.
     */
    public void setDefaults() {
        this.MagnifierZoomFactor = 3;
        this.choiceMagnifierZoomFactor.select((String.valueOf(this.MagnifierZoomFactor)));
    }

    public void set() {
        double x;
        double y;
        // For example, model left 100 and right 300 give x = 200.
        if (this.MagnifierXLast == -1.0 && this.MagnifierYLast == -1.0) {
            x = (MainDialog.geoPanel.geoCanvas.getModelLeft() + MainDialog.geoPanel.geoCanvas.getModelRight()) / 2;
            y = (MainDialog.geoPanel.geoCanvas.getModelBottom() + MainDialog.geoPanel.geoCanvas.getModelTop()) / 2;
        }
        else {
            x = (this.geoCanvas.getModelLeft() + this.geoCanvas.getModelRight()) / 2;
            y = (this.geoCanvas.getModelBottom() + this.geoCanvas.getModelTop()) / 2;
        }
        // reset magnifier open/close history and show defult
        this.MagnifierXLast = -1.0;
        this.MagnifierYLast = -1.0;
        this.MagnifierOpen = false;
        // open runs view only because the flag was just cleared.
        this.open(x, y);
        // reset again Ctrl key press flag since it is set by the above open(x,y)
        this.MagnifierOpen = false;
        // give the focus back to the main geo panel to receive keyboard inputs
        MainDialog.geoPanel.requestFocus();
    }

    public void open(double x, double y) {
        if (this.MagnifierOpen == true) { return; }
        this.MagnifierOpen = true;
        this.view(x, y);
    }

    public void move(double x, double y) {
        if (this.MagnifierOpen == false) { return; }
        // A repeat of the last position skips a redraw.
        if (x == this.MagnifierXLast && y == this.MagnifierYLast) { return; }
        this.MagnifierXLast = x;
        this.MagnifierYLast = y;
        this.view(x, y);
    }

    public void close() {
        this.MagnifierOpen = false;
    }

    public void view(double x, double y) {
        // Nothing is drawn while the panel is hidden or before init has made the canvas.
        if (this.isVisible() == false) { return; }
        if (this.geoCanvas == null) { return; }
        boolean status;
        status = this.geoCanvas.view(x, y);
        if (status == true) { return; }
        // automatically reduce zoom factor when requested too big for image download
        int zoomfactorlimitfound = -1;
        int zoomfactorlimit = this.MagnifierZoomFactorLimit;
        this.MagnifierZoomFactorLimit = 2;
        do {
            status = this.geoCanvas.view(x, y);
            if (status == false) { break; }
            zoomfactorlimitfound = MagnifierZoomFactorLimit;
            this.MagnifierZoomFactorLimit++;
        } while (this.MagnifierZoomFactorLimit < zoomfactorlimit);
        if (zoomfactorlimitfound >= 2) {
            this.MagnifierZoomFactorLimit = zoomfactorlimitfound;
            status = this.geoCanvas.view(x, y);
        }
        // if failed, reset to defaults
        if (status == false) {
            this.setDefaults();
            if (Session.isConnected() == false) { MainMenu.setNotConnected(); }
            else { MainMenu.setNoImageGet(); }
        }
    }

    public boolean action(Event e, Object o) {
        if (e.target == this.resetButton) {
	    this.setDefaults();
	    // Defaults are applied before set, so the redraw uses zoom factor 3.
	    this.set();
	    return true;
	}
        if (e.target == this.choiceMagnifierZoomFactor) {
            MagnifierZoomFactor = Integer.parseInt(this.choiceMagnifierZoomFactor.getSelectedItem());
            this.set();
            return true;
	}
        else {
	    return false;
	}
    }
}
