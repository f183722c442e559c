/*
 * Shows a document that must count as read before the next order step is enabled. init takes the
 * file name from the product parameter info_nutzungsbestimmungen and picks one of three modes:
 * plain text loaded from a URL and shown line by line, an HTML page opened in a browser window
 * through an icon, or a serialized map holding text and icon names, whose icon works as a toggle.
 * Each loader shows a localized error text if loading fails. NBRead, NBIcon, NBButton and NBFile
 * are shared by init, the loaders and action, so a loader must run before clicks are handled.
 */
import ch.infogrips.io.SerialInputStream;
import ch.infogrips.util.Map;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.io.InputStream;
import java.util.Vector;

public class OrderPanel3 extends Panel implements Initiable {

    Panel title;
    Panel panel;
    private GridBagLayout panelLayout;
    private GridBagConstraints panelConstraints;
    private GridBagConstraints textConstraints;
    private Button nextButton;
    private Button backButton;
    private int textheight = 12;

    /**
     * Lines rendered by setNBMenu; each is plain text or a string Util.StringParseHREF splits into
     * text1, hreftext, hreflink and text2.
     */
    private Vector NBText = null;
    private String NBUrl = null;
    /**
     * Null until the first init, then kept across later init calls, so a page already opened still
     * counts as read when the user returns.
     */
    private Boolean NBRead = null;

    /**
     * File name or URL; setNBMenu overwrites it with the last hreflink it renders, and showNB
     * opens whatever it holds.
     */
    private String NBFile = null;
    CanvasButton NBIcon = null;
    private Button NBButton = null;

    /**
     * Mode codes chosen in init and checked again in action.
     */
    private int NBTypeText = 1;
    private int NBTypeHtml = 2;
    private int NBTypeOpt = 3;
    private int NBType = NBTypeText;

    public OrderPanel3() {
	setLayout(new BorderLayout());
	
	/* title */
	title = new Panel();
	title.setLayout(new FlowLayout(FlowLayout.LEFT));
	title.setBackground(Layout.ColorMenuTitleBackground);
	Label l = new Label(Session.getString("orderPanel3.title"));
	l.setFont(new Font(Session.getFont(),Font.BOLD,18));
	l.setForeground(Layout.ColorMenuTitleText);
	title.add(l);
	add("North",title);     

	/* panel */
	panel = new Panel();
	panelLayout = new GridBagLayout();
	panel.setLayout(panelLayout);
	add("Center",new ScrollDecorator(panel));
            
	panelConstraints = new GridBagConstraints();
	panelConstraints.fill = GridBagConstraints.HORIZONTAL;
	panelConstraints.insets = new Insets(8,5,1,5);
	panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	panelConstraints.weighty = 0;

	// Used for text labels; setNBMenu switches gridwidth to RELATIVE inside a link line and back
	// to REMAINDER after it, so later plain lines fill whole rows.
	textConstraints = new GridBagConstraints();
	textConstraints.fill = GridBagConstraints.HORIZONTAL;
	// The bottom gap scales with the text size: 0.4 × 12 = 4.8 is passed to Layout.getBottomInset.
	textConstraints.insets = 
	    new Insets(1,5,Layout.getBottomInset(0.4*textheight),5);
	textConstraints.gridwidth = GridBagConstraints.REMAINDER;
	textConstraints.weighty = 0;
    }


    public void init() {
	panel.removeAll();  
	ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
	
	NBFile = (String)Session.getProduct().getParams().get
	    ("info_nutzungsbestimmungen");
	NBType = NBTypeText;
	
	// ".htm" must appear after the first character, so "terms.html" (index 5) is HTML, "rules.opt"
	// falls to the option test, and "terms.txt" stays plain text; a name containing both matches
	// HTML first.
	if (NBFile.toLowerCase().indexOf(".htm") > 0) NBType = NBTypeHtml;
	else if (NBFile.toLowerCase().indexOf("opt") >= 0) 
	    NBType = NBTypeOpt;
	
	if (NBRead == null) NBRead = new Boolean(false);
	    
	// Plain text needs no confirmation, so it counts as read as soon as it is shown.
	if (NBType == NBTypeText) {
	    setNBText();
	    NBRead = new Boolean(true);
	}
	else if (NBType == NBTypeHtml) setNBHtml();
	else if (NBType == NBTypeOpt) setNBOpt();

	// Only the HTML and option loaders create NBIcon; its pressed state mirrors NBRead.
	if (NBIcon != null) NBIcon.setDown(NBRead);

	/* buttons */
	MainMenu.removeCommandButtons();
	backButton = new Button("< "+Session.getString("orderPanel3.backButton"));
	backButton.setBackground(Layout.ColorMenuButtonBackground);
	MainMenu.addCommandButton(backButton);
	nextButton = new Button("> "+Session.getString("orderPanel3.nextButton"));
	nextButton.setBackground(Layout.ColorMenuButtonBackground);
	MainMenu.addCommandButton(nextButton);
	nextButton.setEnabled(NBRead.booleanValue());
 
	validate();
	repaint();	   
    }


    /**
     * With error set, NBText is replaced by the lines of orderPanel3.error followed by the file
     * name. Each entry becomes one grid row: a plain label when no link is parsed, otherwise
     * text1, a link button and text2 side by side, closed by a blank label.
     */
    private void setNBMenu(boolean error) {
	if (error) {
	    NBText = new java.util.Vector(0);
	    String errors = Session.getString("orderPanel3.error");
	    String line = Util.StringGetLine(true,errors);
	    while (line != null) {
		NBText.addElement(line);
		line = Util.StringGetLine(false,errors);
	    }
	    if (NBFile != null) NBText.addElement(NBFile);
	}

	java.util.Enumeration en = NBText.elements();
	while (en.hasMoreElements()) {

	    String s = (String)en.nextElement();
	    // Null entries, as a deserialized vector may hold, are skipped.
	    if (s == null) continue;
	    ch.infogrips.util.Map m = Util.StringParseHREF(s);

	    if (m == null) {
		Label l = new Label(s);
		l.setFont(new Font(Session.getFont(),Font.PLAIN,textheight));
		l.setForeground(Layout.ColorMenuText);
		panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panelLayout.setConstraints(l,textConstraints);
		panel.add(l);
	    }
	    else {
		for (int i=0;i<3;i++) {
		    String key = null;
		    String link = null;
		    if (i == 0) key = "text1";
		    else if (i == 1) key = "hreftext";
		    else if (i == 2) key = "text2";
		    else break;
		    s = (String)m.get(key);
		    if (s != null) {
			// Only hreftext can become a button, and only when hreflink is present; otherwise it
			// shows as a plain label.
			if (key.compareTo("hreftext") == 0)
			    link = (String)m.get("hreflink");
			if (link != null) {
			    NBButton = new Button(s);
			    NBButton.setBackground(Layout.ColorMenuButtonBackground);
			    NBButton.setForeground(Color.blue);
			    GridBagConstraints buttonConstraints = (GridBagConstraints)
				textConstraints.clone();
			    buttonConstraints.gridwidth = GridBagConstraints.RELATIVE;
			    panelConstraints.gridwidth = GridBagConstraints.RELATIVE;
			    panelLayout.setConstraints(NBButton,buttonConstraints);
			    panel.add(NBButton);	    
			    // The button keeps no link of its own: showNB opens NBFile, so with several link
			    // lines the last button and the last link win.
			    NBFile = link;
			}
			else {
			    Label l = new Label(s);
			    l.setFont(new Font(Session.getFont(),Font.PLAIN,textheight));
			    l.setForeground(Layout.ColorMenuText);
			    textConstraints.gridwidth = GridBagConstraints.RELATIVE;
			    panelConstraints.gridwidth = GridBagConstraints.RELATIVE;
			    panelLayout.setConstraints(l,textConstraints);
			    panel.add(l);
			}
		    }
		}
		// This blank REMAINDER label ends the row and resets textConstraints for the next entry.
		Label l = new Label(" ");
		l.setFont(new Font(Session.getFont(),Font.PLAIN,textheight));
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panelLayout.setConstraints(l,textConstraints);
		panel.add(l);	    
	    }
	}
    }

    private void setNBText() {
	java.io.InputStream fi = null;
	try {
	    // Holds one line; a line longer than 1024 bytes overflows it, and the catch below then
	    // shows the error text.
	    char char_buffer[] = new char[1024];
            NBText = new java.util.Vector(0);
	    String url;
	    // Names starting with "http" are absolute URLs; any other name is appended to
	    // Session.baseURL.
	    if (NBFile.indexOf("http") == 0) url = NBFile;
	    else url = Session.baseURL+NBFile;
            // This local URL shadows the String field of the same name, which stays unchanged.
            java.net.URL NBUrl = new java.net.URL(url);
            fi = NBUrl.openStream();
            int i = 0;
            int last = -1;
            for (;;) {
                // Each byte becomes one char by value; for "a\r\nb" the CR stores "a", the LF adds
                // nothing, and "b" is stored after the loop.
                int b = fi.read();
                if (b < 0) break;
                else if (b == '\n' || b == '\r') {
		    // A LF right after a CR ends no second line, so a CR LF pair ends only one line.
		    if (b == '\r' || last != '\r') NBText.addElement(new String(char_buffer,0,i));
                    i=0;
                }
                else char_buffer[i++] = (char)b;
                last = b;
            }
            // The last line may end without a line break.
            if (i > 0) NBText.addElement(new String(char_buffer,0,i));
            fi.close();
            setNBMenu(false);
            return;
        }
        catch (Exception e) {
	    Log.error("setNBText(): "+e.toString());
	    try { if (fi != null) fi.close(); } catch (java.io.IOException x) { }
            setNBMenu(true);
        }
    }

   /**
    * Relative names are probed by opening and closing the stream, so an unreachable file shows the
    * error text instead; names starting with "http" are not probed.
    */
   private void setNBHtml() {

	try {
	    String url;
	    if (NBFile.indexOf("http") == 0) url = NBFile;
	    else {
		url = Session.baseURL+NBFile;
		java.net.URL NBUrl = new java.net.URL(url);
		java.io.InputStream fi = NBUrl.openStream();
		fi.close();
	    }

	    /* icon */
	    Label l = new Label("");
	    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    panelLayout.setConstraints(l,panelConstraints);
	    panel.add(l);
	    NBIcon = new CanvasButton(null,"infosmall1.gif","infosmall2.gif",this);
	    // The icon (RELATIVE) and the display label (REMAINDER) share one row.
	    panelConstraints.gridwidth = GridBagConstraints.RELATIVE;
	    panel.add(NBIcon,panelConstraints);
	    l = new Label(Session.getString("orderPanel3.display"));
	    l.setForeground(Layout.ColorMenuText);
	    l.setFont(new Font(Session.getFont(),Font.BOLD,12));
	    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    panel.add(l,panelConstraints);
	    String message = new String
		(Session.getString("orderPanel3.message"));
	    // For "a\n\nb" this adds three labels, the middle one empty; a trailing newline adds none
	    // because the loop stops once the rest is empty.
	    while (message.length() > 0) {
		int p = message.indexOf("\n");
		String m;
		if (p >= 0) {
		    m = new String(message.substring(0,p));
		    message = message.substring(p+1);
		}
		else {
		    m = new String(message);
		    message = "";
		}
		l = new Label(m);
		l.setFont(new Font(Session.getFont(),Font.PLAIN,textheight));
		l.setForeground(Layout.ColorMenuText);
		panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panelLayout.setConstraints(l,textConstraints);
		panel.add(l);
	    }
	    
        }
   
        catch (Exception e) {
	    Log.error("setNBHtml(): "+e.toString());
	    setNBMenu(true);
        }
    }

    /**
     * Reads a serialized map from baseURL plus NBFile, with no "http" check; "text" feeds
     * setNBMenu and icon1/icon2 name the toggle icon's images.
     */
    private void setNBOpt() {

	Map m = null;
	InputStream fi = null;
	try {
	    String url = Session.baseURL+NBFile;
	    java.net.URL opturl = new java.net.URL(url);
	    fi = opturl.openStream();
	    SerialInputStream si = new SerialInputStream(fi);
	    m = (Map)si.read();
	    fi.close();
        }
        catch (Exception e) {
	    Log.error("setNBOpt(): "+e.toString());
	    try { if (fi != null) fi.close(); } catch (java.io.IOException x) { }
	    setNBMenu(true);
	    // Returning here keeps the second block from running without a map.
	    return;
        }

	try {
	    // A null map or a missing "text" entry throws inside this block, so the error text is
	    // shown instead.
	    NBText = (Vector)m.get("text");
	    setNBMenu(false);

	    String icon1 = (String)m.get("icon1");
	    String icon2 = (String)m.get("icon2");
	    if (icon1 == null) icon1 = "nb1.gif";
	    if (icon2 == null) icon2 = "nb2.gif";
	    
	    NBIcon = new CanvasButton(null,icon1,icon2,this);
	    panelConstraints.gridwidth = GridBagConstraints.RELATIVE;
	    panel.add(NBIcon,panelConstraints);

        }
        catch (Exception e) {
	    Log.error("setNBOpt(): "+e.toString());
	    setNBMenu(true);
        }
    }

    /**
     * Returns true when the applet context took the URL without an exception; action then counts
     * the page as read.
     */
    private boolean showNB() {
	try {
	    String url;
	    if (NBFile.indexOf("http") == 0) url = NBFile;
	    else url = Session.baseURL+NBFile;
	    Session.thisApplet.getAppletContext().showDocument
		(new java.net.URL(url),"NBinfo");
	    return true;
	}
        catch (Exception e) {
	    Log.error("showNB(): "+e.toString());
	}
	return false;
    }

    public boolean action(Event e, Object what) {
	
	if (e.target == NBIcon) {
	    // HTML mode marks it read only after the page was opened; option mode toggles the flag, so
	    // a second click disables next again.
	    if (NBType == NBTypeHtml) {
		if (showNB()) {
		    NBRead = new Boolean(true);
		    NBIcon.setDown(true);
		}
	    }
	    else if (NBType == NBTypeOpt) {
		NBRead = new Boolean(!NBRead.booleanValue());
		NBIcon.setDown(NBRead);
	    }
	    nextButton.setEnabled(NBRead.booleanValue());
	    return true;
	}
	if (e.target == NBButton) {
	    // The link button opens NBFile, which setNBMenu set to the link target.
	    if (NBType == NBTypeOpt || NBType == NBTypeText) showNB();
	    return true;
	}

	if (e.target == nextButton) {
	    MainMenu.setPanel("orderPanel4");
	    return true;
	}
	if (e.target == backButton) {
	    // Back skips the price step unless the session has a price function and shows its menu.
	    if (Session.hasPriceFunction() && Session.displayPriceMenu())
		MainMenu.setPanel("orderPanel2");
	    else MainMenu.setPanel("orderPanel1");
	    return true;
	}
	return false;
    }
}
