/*
 * Shows one order step. run() checks two Session area limits and builds either the price view or a
 * message listing the allowed areas. init_price blocks on Session.calculatePrice and enables Next
 * only when the price is not negative and the first line is not the error text. Back always leads
 * to orderPanel1. Next leads to orderPanel3 when the product has an info_nutzungsbestimmungen
 * parameter and to orderPanel4 otherwise. init() does nothing, so the content appears only through
 * run().
 */
import ch.infogrips.geoshop.server.IServerModel;
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.util.Map;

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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This panel shows the price and messages you cannot buy something because 
 * the area limit is exceeded.
 */
public class OrderPanel2 extends Panel implements Initiable 
{
    // GUI
    Panel title;
    /**
     * Emptied with removeAll and refilled by each init_ method.
     */
    Panel panel;
    GridBagLayout panelLayout;
    GridBagConstraints panelConstraints;

    private Button nextButton;
    private Button backButton;
    /**
     * Font size for every label here; it is also the base for the bottom inset.
     */
    int textheight = 12;
    
    /**
     * Creates a new panel.
     */
    public OrderPanel2()
    {
	setLayout(new BorderLayout());

	//----- title ------
	title = new Panel();
        title.setLayout(new FlowLayout(FlowLayout.LEFT));
	title.setBackground(Layout.ColorMenuTitleBackground);
        Label l = new Label(Session.getString("orderPanel2.title"));
        l.setFont(new Font(Session.getFont(), Font.BOLD, 18));
	l.setForeground(Layout.ColorMenuTitleText);
        title.add(l);
	add("North", title);
		
	//----- panel -----
	panel = new Panel();
	panelLayout = new GridBagLayout();
	panel.setLayout(panelLayout);
	panelConstraints = new GridBagConstraints();
	panelConstraints.fill = GridBagConstraints.HORIZONTAL;
	// Each label gets its own row. The bottom inset is based on 0.6 * 12 = 7.2.
	panelConstraints.insets = new Insets(1, 5, Layout.getBottomInset(0.6*this.textheight), 5);
	panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	// A weighty of 0 keeps rows from taking extra vertical space.
	panelConstraints.weighty = 0;
        add("Center", new ScrollDecorator(panel));
    }

    public void init_price()
    {
	// Starts true and is cleared by a negative price or by an error first line.
	boolean next = true;
	panel.removeAll();
	MainMenu.removeCommandButtons();

				// Command buttons: BACK -> previous panel, NEXT -> usage conditions or order
				this.backButton = new Button("< "+Session.getString("orderPanel2.backButton"));
				backButton.setBackground(Layout.ColorMenuButtonBackground);
				MainMenu.addCommandButton(this.backButton);

				// Checks the same parameter as action(), so the Next label matches where the
				// button leads.
				Hashtable p = Session.getProduct().getParams();
		                Object nb = p.get("info_nutzungsbestimmungen");
				if (nb != null)
					this.nextButton = new Button("> "+Session.getString("orderPanel2.usageConditionButton"));
				else
					this.nextButton = new Button("> "+Session.getString("orderPanel2.orderButton"));
				nextButton.setBackground(Layout.ColorMenuButtonBackground);
				nextButton.setEnabled(next);
				MainMenu.addCommandButton(this.nextButton);

				// Disable buttons while calculation
				backButton.disable();
		   		nextButton.disable();

				// WAIT MESSAGE
                                {
                                String message = new String(Session.getString("commandStatus.calcPrice2"));
                                // The first call (true) starts at the top of the message and later
                                // calls (false) return the following lines until null; each line
                                // becomes its own label.
                                String line = Util.StringGetLine(true, message);
                                while (line != null)
					{
                        	        Label l = new Label(line);
		                        l.setFont(new Font(Session.getFont(), Font.PLAIN, textheight));
					l.setForeground(Layout.ColorMenuText);
                		        this.panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		                        this.panelLayout.setConstraints(l, panelConstraints);
					panel.add(l);
					line = Util.StringGetLine(false, message);
					}
                                }

				// The wait message is laid out and a repaint is requested before the blocking
				// calculation call.
				validate();
				repaint();
	
				ShopDialog.setStatus(Session.getString("commandStatus.calcPrice"));
				// Expected layout: element 0 is the price as a Double, element 1 is the currency,
				// and the rest are text lines. For example, [-1.0, currency, "x"] shows "x" and
				// leaves Next disabled.
				Vector pi = Session.calculatePrice();
				ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));

				// Removes the wait message before the result is listed.
				panel.removeAll();

				// Title
		                Label t = new Label(Session.getString("orderPanel2.titlePrice"));
		                t.setFont(new Font(Session.getFont(), Font.BOLD, textheight));
				t.setForeground(Layout.ColorMenuText);

		                this.panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		                this.panelLayout.setConstraints(t, this.panelConstraints);
				panel.add(t);

				// PRICE
	                        Enumeration e = pi.elements();
				Double price	= (Double)e.nextElement();
				if(price < 0)
					next = false;
				// skip the currency
				e.nextElement();
				
				// Body
				int i = 0;
	                        while(e.hasMoreElements())
					{
					i++;
			        	Label l = new Label((String)e.nextElement());
					l.setFont(new Font(Session.getFixedFont(), Font.PLAIN, textheight));
					l.setForeground(Layout.ColorMenuText);
        				this.panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
                        		this.panelLayout.setConstraints(l, this.panelConstraints);
					panel.add(l);
					// Only the first body line is compared with the error text, ignoring case.
					if(i == 1 && l.getText().equalsIgnoreCase(Session.getString("orderPanel2.errorPrice")))
						next = false;
					}
				backButton.enable();
				if (next)
					nextButton.enable();
					else
					nextButton.disable();
				validate();
				repaint();
    }

    /**
     * Builds the lines in pi, shows each as a fixed-font label, and then leaves only a Back
     * command button.
     */
    public void init_areaLimit()
    {
    	boolean next = true;
	panel.removeAll();
	Label l = new Label(Session.getString("orderPanel2.titleMessage"));
	l.setFont(new Font(Session.getFont(), Font.BOLD, textheight));
	l.setForeground(Layout.ColorMenuText);
	this.panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	this.panelLayout.setConstraints(l, this.panelConstraints);
	panel.add(l);

	// Calculate Message
	Vector pi = new Vector(10);
	// floor(area + 1) turns 1234.2 into 1235 and 1234.0 into 1235.
	Double a = new Double(Math.floor(Session.getBoxArea() + 1.0));
	pi.addElement("");
	pi.addElement(Session.getString("orderPanel2.selectedArea") + ": " + a.longValue() + " m2");
	pi.addElement("");
	String areatoobig = Session.getString("orderPanel2.areaTooBig");
	String line = Util.StringGetLine(true, areatoobig);
	while (line != null)
		{
		pi.addElement(line);
		line = Util.StringGetLine(false, areatoobig);
		}

	// This block runs only when the box exceeds the user preference limit; it maps model names to
	// display names so the limits can be shown by display name.
	if (! Session.checkBoxAreawithinUserPreferenceLimit())
		{
		IServerProduct product = Session.getProduct();
		Vector models = product.getModels();
		Map modelsname = null;
		Enumeration m = models.elements();
                	while(m.hasMoreElements())
				{
				if(modelsname == null)
					modelsname = new Map(5);
				IServerModel model = (IServerModel)m.nextElement();
				modelsname.put(model.getModelName(), model.getDisplayName());
				}
		// Keys have the form "A" or "A.B": A names the model and B the rest. A "*" or empty part
		// is shown as "Alle Ebenen", and keys with a null limit are skipped.
		Map limits = (Map)Session.getPreference("area.limits");
		Enumeration k = limits.keys();
		String ml = "";
                	while(k.hasMoreElements())
				{
				String key = (String)k.nextElement();
				a = (Double)limits.get(key);
				if(a == null)
					continue;
				a = new Double(Math.floor(a.doubleValue()));
				String modelLabel = "";
				String t = "";
				int p = key.indexOf(".");
				if(p < 0)
					{
					modelLabel = key;
					}
				else	{
					modelLabel = key.substring(0, p);
					t = key.substring(p+1);
					}
				if(modelLabel.compareTo("*") == 0)
					modelLabel = "Alle Ebenen";
				if(t.compareTo("*") == 0)
					t = "Alle Ebenen";
				if(t.compareTo("") == 0)
					t = "Alle Ebenen";
				if(modelsname != null && modelsname.containsKey(modelLabel))
					modelLabel = (String)modelsname.get(modelLabel);
				// The model heading is added only when it differs from the previous key's, so
				// consecutive keys of one model share a heading; ml remembers the last one.
				if(modelLabel.compareTo(ml) != 0)
					pi.addElement(modelLabel);
				// A limit of 5000.7 with rest B becomes "   5000 m2 B".
				pi.addElement("   " + a.longValue() + " m2 " + t);
				ml = modelLabel;
				}
		pi.addElement("");
		}

	// Adds the fixed selection limit as one more line when the box exceeds it.
	if (! Session.checkBoxAreawithinSelectionLimit())
		{
		a = new Double(Session.getBoxAreaSelectionLimit());
		line = a.longValue() + " m2  " +"Alle Ebenen" ;
		pi.addElement(line);
		}
	
        Enumeration e = pi.elements();
        while(e.hasMoreElements())
	        {
	        l = new Label((String)e.nextElement());
		l.setFont(new Font(Session.getFixedFont(), Font.PLAIN, textheight));
		l.setForeground(Layout.ColorMenuText);
		this.panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		this.panelLayout.setConstraints(l, this.panelConstraints);
		panel.add(l);

		}

	MainMenu.removeCommandButtons();
	this.backButton = new Button("< "+Session.getString("orderPanel2.backButton"));
	backButton.setBackground(Layout.ColorMenuButtonBackground);
	MainMenu.addCommandButton(this.backButton);
	validate();
	repaint();
    }
    
	public void init()
	{
		
	}

  /**
   * Shows the price only when both limit checks pass; otherwise the limit message is shown.
   */
  public void run() 
	{
        if ((Session.checkBoxAreawithinUserPreferenceLimit()) && (Session.checkBoxAreawithinSelectionLimit()))
		init_price();
	else 
		init_areaLimit();

    }
    
    /**
     * Repeats the parameter check from init_price so Next leads to the step its label announced.
     */
    public boolean action(Event e, Object o) 
	{
		if (e.target == nextButton)
			{
			Hashtable p = Session.getProduct().getParams();
		        Object nb = p.get("info_nutzungsbestimmungen");
			if (nb != null)
				MainMenu.setPanel("orderPanel3");
			else
				MainMenu.setPanel("orderPanel4");
			return true;
			}
		if(e.target == backButton)
			{
			MainMenu.setPanel("orderPanel1");
			return true;
			}
		return false;
    	}
	
}
