/*
 * Shows an AWT form where the user enters the delivery address and product-specific options of an
 * order, then sends them to the next panel. init builds the form each time it runs. It reads the
 * product parameters, lays out the address fields, option widgets, an optional checkbox and
 * trailer text, fills the fields from the session order, and installs the back and order buttons.
 * keyReleased copies each keystroke's text into the session order and enables the order button
 * only while every required field has a value. action handles clicks and moves between the
 * numbered order panels, and ordering needs a second confirming click. init must run before any
 * event, because the buttons, fields and option list it creates are read by the handlers.
 */
import ch.infogrips.geoshop.server.IServerOrder;
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.util.Map;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 *  The default order panel containing all relevant fields where the order data can be entered.
 *
 */


public class OrderPanel4 extends Panel implements Initiable, KeyListener {

    /**
     * The two states of the order button: NoAction means the next click checks the form, and
     * Order1 means the confirm label is showing and the next click submits.
     */
    private static final int NoAction = 0;
    private static final int Order1   = 1;

    /**
     * Static, so all instances share it. init, keystrokes and most clicks reset it to NoAction,
     * and only a click on a complete form sets Order1.
     */
    private static int actionMode  = NoAction;
    /**
     * Column width given to every TextField built here, including text options.
     */
    private static int fieldWidth  = 18;

    /**
     * Static and rebuilt by every init, then handed to MainMenu. keyReleased and action read
     * orderButton without a null check.
     */
    private static Button backButton, orderButton;

    Panel title, panel;
    Label titleLabel;
    GridBagLayout panelLayout;
    GridBagConstraints panelConstraints;
    CanvasButton policyinfoButton;

    /**
     * RAOption comes from initRAOption. RACheckboxState starts true and is not reset by init, so
     * the user's choice survives a rebuild. With it true, the button keeps its plain order label.
     */
    boolean RAOption = false;
    Checkbox RACheckbox; boolean RACheckboxState = true; 
    /**
     * When true, the remark is a checkbox that opens orderPanel6. When false, it is an inline
     * TextField that keyReleased syncs.
     */
    boolean remarkArea = true;
    Label name1Label; TextField name1Field;
    Label name2Label; TextField name2Field;
    Label adr1Label;  TextField adr1Field;
    Label adr2Label;  TextField adr2Field;
    Label zipLabel;   TextField zipField;
    Label cityLabel;  TextField cityField;
    Label countryLabel; TextField countryField;
    Label telLabel;   TextField telField;
    Label faxLabel;   TextField faxField;
    Label emailLabel; TextField emailField;
    Label remarkLabel; TextField remarkField; Checkbox remarkCheckbox;
    /**
     * Holds product options as pairs, with the label at an even index and its input component
     * right after it. getProductOptionName and the loop in orderInfoIsComplete depend on that
     * order.
     */
    Vector OptionsProduct = new Vector(20); 
    /**
     * Prefix for the session product parameters written here. For example, "city" becomes the key
     * "delivery_lacity".
     */
    String OptionsDeliveryPrefix = "delivery_la"; 
    /**
     * Read from the product in init before any field is added, and consulted by
     * addLabelAndTextField with each label's text.
     */
    String FieldsOff = "";

    /**
     * panelConstraints starts with gridwidth REMAINDER, so a component added with it fills a whole
     * row. Helpers that need two columns set it to 1 and restore REMAINDER afterwards.
     */
    public OrderPanel4() { 
	super();
	setLayout(new BorderLayout());

	title = new Panel();
	title.setLayout(new FlowLayout(FlowLayout.LEFT));
	title.setBackground(Layout.ColorMenuTitleBackground);
	titleLabel = new Label(Session.getString("orderPanel4.title"));
	titleLabel.setFont(new Font(Session.getFont(),Font.BOLD,18));
	titleLabel.setForeground(Layout.ColorMenuTitleText);
	title.add(titleLabel);
	add("North",title);

	panel = new Panel();
	panelLayout = new GridBagLayout();
	panel.setLayout(panelLayout);
	panelConstraints = new GridBagConstraints();
	panelConstraints.fill = GridBagConstraints.NONE;
	panelConstraints.anchor = GridBagConstraints.NORTHWEST;
	panelConstraints.insets = new Insets(1, 5, 1, 5);
	panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	panel.setSize(0, 0);
	add("Center", new ScrollDecorator(panel));
    }

    /**
     * Reset to false first, so a product without the key does not inherit the previous product's
     * value. For example, "on" or "ON" gives true, while "yes" or "1" gives false.
     */
    private void initRAOption(IServerProduct p) {
    	String option = "order_ra_option"; String value = "";
	RAOption = false; // Default
	if (!p.getParams().containsKey(option)) return;
	value = (String) p.getParams().get(option);
	if (value.toUpperCase().compareTo("ON") != 0) return;
	RAOption = true;
    }
	
    /**
     * Puts the label in a one-cell column and the component in the rest of the row, then listens
     * for its keys. A field switched off by FieldsOff is never added, so it has no parent, and
     * orderInfoFieldIsComplete then skips it.
     */
    private void addLabelAndTextField(Label aLabel, Component aComponent) {
	if (OrderFields.isFieldOff(aLabel.getText(),FieldsOff)) return;
	panelConstraints.gridwidth = 1;
	panelLayout.setConstraints(aLabel, panelConstraints);
	panel.add(aLabel);
	panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	panelLayout.setConstraints(aComponent, panelConstraints);
	panel.add(aComponent);
	aComponent.addKeyListener(this);
    }

    protected void initFields() {

	// Clears everything from a previous init, so every part added later in init is appended in
	// order rather than duplicated.
	panel.removeAll();

	Label l;

	if (RAOption) { 
	    l = new Label(Session.getString("orderPanel4.shippingAdress"));
	} else {
	    l = new Label(Session.getString("orderPanel4.enterOrderInfo")); 
	}
	l.setFont(new Font(Session.getFont(),Font.BOLD,14));
	l.setForeground(Layout.ColorMenuText);
	panelLayout.setConstraints(l, panelConstraints);
	panel.add(l);

	Hashtable p = Session.getProduct().getParams();
	String s = (String)p.get("info_policy");
	// The info button and its label are added only when the product names a policy document.
	// showPolicyInfo opens that document.
	if (s != null) {
	    GridBagConstraints constraints;
	    constraints = new GridBagConstraints();
	    constraints.fill = GridBagConstraints.NONE;
	    constraints.gridwidth = 1;
	    constraints.anchor = GridBagConstraints.NORTHWEST;
	    constraints.insets = new Insets(0, 5, 0, 0);
	    policyinfoButton = new CanvasButton(null,"infosmall1.gif","infosmall2.gif",this);
	    panel.add(policyinfoButton,constraints);	
	    l = new Label("Policy");
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    panel.add(l,panelConstraints);
	}

	// A trailing " *" marks a field as required. orderInfoFieldIsComplete looks for exactly that
	// text in the label.
	name1Label = new Label(Session.getString("orderPanel4.name1Label")+" *");
	name1Label.setForeground(Layout.ColorMenuText);
	name1Field = new TextField(fieldWidth);
	name1Field.setForeground(Layout.ColorMenuTextfieldForeground);
	name1Field.setBackground(Layout.ColorMenuTextfieldBackground);
	// Every field is created even when it is not shown, so init, keyReleased and
	// setDeliveryLAInformation can use it without null checks.
	if (Session.isOrderField("name1")) addLabelAndTextField(name1Label, name1Field);
	name2Label = new Label(Session.getString("orderPanel4.name2Label"));
	name2Label.setForeground(Layout.ColorMenuText);
	name2Field = new TextField(fieldWidth);
	name2Field.setForeground(Layout.ColorMenuTextfieldForeground);
	name2Field.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("name2")) addLabelAndTextField(name2Label, name2Field);
	adr1Label = new Label(Session.getString("orderPanel4.adress1Label")+" *");
	adr1Label.setForeground(Layout.ColorMenuText);
	adr1Field = new TextField(fieldWidth);
	adr1Field.setForeground(Layout.ColorMenuTextfieldForeground);
	adr1Field.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("adr1")) addLabelAndTextField(adr1Label, adr1Field);
	adr2Label = new Label(Session.getString("orderPanel4.adress2Label"));
	adr2Label.setForeground(Layout.ColorMenuText);
	adr2Field = new TextField(fieldWidth);
	adr2Field.setForeground(Layout.ColorMenuTextfieldForeground);
	adr2Field.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("adr2")) addLabelAndTextField(adr2Label, adr2Field);
	zipLabel = new Label(Session.getString("orderPanel4.zipLabel")+" *");
	zipLabel.setForeground(Layout.ColorMenuText);
	zipField = new TextField(fieldWidth);
	zipField.setForeground(Layout.ColorMenuTextfieldForeground);
	zipField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("zip")) addLabelAndTextField(zipLabel, zipField);
	cityLabel = new Label(Session.getString("orderPanel4.cityLabel")+" *");
	cityLabel.setForeground(Layout.ColorMenuText);
	cityField = new TextField(fieldWidth);
	cityField.setForeground(Layout.ColorMenuTextfieldForeground);
	cityField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("city")) addLabelAndTextField(cityLabel, cityField);
	countryLabel = new Label(Session.getString("orderPanel4.countryLabel"));
	countryLabel.setForeground(Layout.ColorMenuText);
	countryField = new TextField(fieldWidth);
	countryField.setForeground(Layout.ColorMenuTextfieldForeground);
	countryField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("country")) addLabelAndTextField(countryLabel, countryField);
	telLabel   = new Label(Session.getString("orderPanel4.phoneLabel")+" *");
	telLabel.setForeground(Layout.ColorMenuText);
	telField   = new TextField(fieldWidth);
	telField.setForeground(Layout.ColorMenuTextfieldForeground);
	telField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("tel")) addLabelAndTextField(telLabel, telField);
	faxLabel   = new Label(Session.getString("orderPanel4.faxLabel"));
	faxLabel.setForeground(Layout.ColorMenuText);
	faxField   = new TextField(fieldWidth);
	faxField.setForeground(Layout.ColorMenuTextfieldForeground);
	faxField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("fax")) addLabelAndTextField(faxLabel, faxField);
	emailLabel = new Label(Session.getString("orderPanel4.emailLabel")+" *");
	emailLabel.setForeground(Layout.ColorMenuText);
	emailField = new TextField(fieldWidth);
	emailField.setForeground(Layout.ColorMenuTextfieldForeground);
	emailField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("email")) addLabelAndTextField(emailLabel, emailField);
	remarkLabel = new Label(Session.getString("orderPanel4.remarkLabel"));
	remarkLabel.setForeground(Layout.ColorMenuText);
	// The inline branch goes through addLabelAndTextField, so it honours FieldsOff and gets key
	// events.
	if (!remarkArea) {
	    remarkField = new TextField(fieldWidth);
	    remarkField.setForeground(Layout.ColorMenuTextfieldForeground);
	    remarkField.setBackground(Layout.ColorMenuTextfieldBackground);
	    addLabelAndTextField(remarkLabel, remarkField);
	} else {	
	    // Let's add now the label and the checkbox
	    panelConstraints.gridwidth = 1;
            panelLayout.setConstraints(remarkLabel, panelConstraints);
            panel.add(remarkLabel);
	    remarkCheckbox = new Checkbox();
	    remarkCheckbox.setForeground(Layout.ColorMenuTextfieldForeground);
	    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
            panelLayout.setConstraints(remarkCheckbox, panelConstraints);
            panel.add(remarkCheckbox,panelConstraints);	    
	}
    }

    /**
     * Parameters are read first because initFields needs RAOption for its heading, and
     * addLabelAndTextField needs FieldsOff. The later calls append in order: fields, options,
     * checkbox, fields message, trailer.
     */
    public void init() {

	/* Let's read the product parameters */
	initRAOption(Session.getProduct());
	FieldsOff = OrderFields.getProductOptionsFieldsOff(Session.getProduct(),"order_la_options"); 

	/* Textfields */
	initFields();

	/* Product Options  */
	setProductOptions(Session.getProduct());

	setRAField();

	setFieldsTrailer();

	setTrailer(Session.getProduct());

	// Fields that are hidden are still filled from the order, so setDeliveryLAInformation still
	// copies their values.
	IServerOrder o = Session.getOrder();

	name1Field.setText(o.getName1());		
	// Prefixing "" turns a missing preference into the text "null". Only an explicit "false", in
	// any case, locks the field and greys it.
	if ((""+Session.getPreference("order.name1_edit")).toLowerCase().equals("false")) { 
	    name1Field.setEditable(false); 
	    name1Field.setBackground(Color.lightGray);  
	}
	
	name2Field.setText(o.getName2());		
	if ((""+Session.getPreference("order.name2_edit")).toLowerCase().equals("false")) { 
	    name2Field.setEditable(false); 
	    name2Field.setBackground(Color.lightGray);  
	}

	adr1Field.setText(o.getAdr1());			
	if ((""+Session.getPreference("order.adr1_edit")).toLowerCase().equals("false")) { 
	    adr1Field.setEditable(false); 
	    adr1Field.setBackground(Color.lightGray);   
	}

	adr2Field.setText(o.getAdr2());
	if ((""+Session.getPreference("order.adr2_edit")).toLowerCase().equals("false")) { 
	    adr2Field.setEditable(false); 
	    adr2Field.setBackground(Color.lightGray); 
	}

	zipField.setText(o.getZIP());
	if ((""+Session.getPreference("order.zip_edit")).toLowerCase().equals("false")) { 
	    zipField.setEditable(false); 
	    zipField.setBackground(Color.lightGray);   
	}

	cityField.setText(o.getCity());
	if ((""+Session.getPreference("order.city_edit")).toLowerCase().equals("false")) {
	    cityField.setEditable(false); 
	    cityField.setBackground(Color.lightGray);   
	}

	countryField.setText(o.getCountry());
	if ((""+Session.getPreference("order.country_edit")).toLowerCase().equals("false")) { 
	    countryField.setEditable(false); 
	    countryField.setBackground(Color.lightGray);   
	}

	telField.setText(o.getTel());
	if ((""+Session.getPreference("order.tel_edit")).toLowerCase().equals("false")) { 
	    telField.setEditable(false); 
	    telField.setBackground(Color.lightGray);   
	}

	faxField.setText(o.getFax());
	if ((""+Session.getPreference("order.fax_edit")).toLowerCase().equals("false")) { 
	    faxField.setEditable(false); 
	    faxField.setBackground(Color.lightGray);   
	}

	emailField.setText(o.getEMail());
	if ((""+Session.getPreference("order.email_edit")).toLowerCase().equals("false")) { 
	    emailField.setEditable(false); 
	    emailField.setBackground(Color.lightGray);   
	}

	// In checkbox mode the box shows whether the order already has a remark: "" leaves it
	// unchecked, and "x" checks it.
	if (!remarkArea) { 
	    if (o.getRemark() != null) remarkField.setText(o.getRemark());
	} else { 
	    remarkCheckbox.setState(false);
	    if ((o.getRemark() != null) && (o.getRemark().length() > 0)) remarkCheckbox.setState(true);
	}

	/* Command Buttons */
	MainMenu.removeCommandButtons();

	backButton = new Button("< "+Session.getString("orderPanel4.backButton")); 
	backButton.setBackground(Layout.ColorMenuButtonBackground); 
	MainMenu.addCommandButton(backButton);

	orderButton = new Button(Session.getString("orderPanel4.orderButton"));
	// With the option on and the box unchecked, the button leads to the billing-address panel
	// instead of ordering.
	if ((RAOption) && (!RACheckboxState)) { 
	    orderButton.setLabel("> "+Session.getString("orderPanel4.billingAdressButton"));
	}
	orderButton.setBackground(Layout.ColorMenuButtonBackground);
	// orderInfoIsComplete may also strip spaces from the email, in both the field and the order,
	// before it checks.
	orderButton.setEnabled(orderInfoIsComplete());
	MainMenu.addCommandButton(orderButton);

	// Discards any confirmation pending from an earlier visit.
	actionMode = NoAction;	
	ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
    }
    
    /**
     * Option definitions come either from the Vector in "order_la_options" or, failing that, from
     * single keys order_la_option0 to order_la_option20. Each definition is parsed into a map. The
     * first key enumerated is the type, CHOICE or TEXTFIELD in any case, and the first value is
     * the label. Other types add nothing.
     */
    private void setProductOptions(IServerProduct p) {
	Vector options = null; Enumeration e = null;
	Label l;
        Log.message("set product option " + p.getName());
        // The list is rebuilt on each init, together with the cleared panel.
        OptionsProduct.removeAllElements();
	/* order_la_options?  */
	options = (Vector)p.getParams().get("order_la_options");
	/* order_la_option<i>?  */
	if (options == null) {
	    // Runs for 0 through 20 inclusive, 21 keys in all. Gaps are allowed, so option2 and
	    // option7 are both collected.
	    for (int i=0; i<=20; i++) {
		String option = "order_la_option"+i; 
		if (p.getParams().containsKey(option)) { 
		    if (options == null) options = new Vector(5);
		    options.addElement((String)p.getParams().get(option));
		}
	    }
	}

	if (options == null) return;
	if (!options.elements().hasMoreElements()) return;


	e = options.elements(); 
	while (e.hasMoreElements()) {

	    String option = (String)e.nextElement(); 
	    String option_type = "";
	    String option_label  = ""; 
	    String option_remark = "";
	    Map oo = Util.StringParseNameValues(option);
	    Enumeration o = oo.keys();
	    // Definitions with no name or no values are skipped.
	    if (!o.hasMoreElements()) continue; 
	    option_type = (String)o.nextElement();
	    Vector vv = (Vector)oo.get(option_type);
	    Enumeration v = vv.elements(); 
	    if (!v.hasMoreElements()) continue; 
	    option_label = (String)v.nextElement();
	    if ((option_type.toUpperCase().compareTo("CHOICE") == 0) ||
		(option_type.toUpperCase().compareTo("TEXTFIELD") == 0)) {

		// Each later value becomes an item of the Choice, except one holding "REMARK=" in any
		// case. The text after that marker becomes the remark, so "remark=see map" gives "see
		// map".
		if (option_type.toUpperCase().compareTo("CHOICE") == 0) { 
		    Choice opt = new Choice(); 
		    while (v.hasMoreElements()) {
			String search = "REMARK="; String value = (String)v.nextElement(); int i; 
			if ((i = value.toUpperCase().indexOf(search))>=0) { 
			    option_remark = value.substring(i+search.length());
			} else {
		            opt.addItem(value); 
			}
		    }
		    l = new Label(option_label); 
		    l.setForeground(Layout.ColorMenuText);
		    panelConstraints.gridwidth = 1;
		    panelLayout.setConstraints(l, panelConstraints);
		    panel.add(l);
		    opt.setForeground(Layout.ColorMenuTextfieldForeground);
		    opt.setBackground(Layout.ColorMenuTextfieldBackground);
		    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		    panelLayout.setConstraints(opt, panelConstraints);
		    panel.add(opt);
		    // Label first, component second, which keeps the pair order that the name lookup
		    // relies on.
		    OptionsProduct.addElement(l);  
		    OptionsProduct.addElement(opt);  
		    // Cuts the required marker to build the parameter key, so "Format *" gives
		    // "delivery_laformat". The stored value is preselected, then selectProductOption
		    // writes the current selection back.
		    if (option_label.indexOf(" *") >= 0) option_label = option_label.substring(0,option_label.indexOf(" *"));
		    String value = Session.getProductParam(OptionsDeliveryPrefix+option_label.toLowerCase());
		    opt.select(value);
		    selectProductOption(opt);
		}
		// Only the second value is checked for a remark, and any further values are ignored. The
		// field is added through addLabelAndTextField, so FieldsOff may hide it, but it enters
		// OptionsProduct either way.
		if (option_type.toUpperCase().compareTo("TEXTFIELD") == 0) {
		    if (v.hasMoreElements()) { 
			String search = "REMARK="; String value = (String)v.nextElement(); int i; 
				if ((i = value.toUpperCase().indexOf(search))>=0) option_remark = value.substring(i+search.length());
		    }
		    l = new Label(option_label); 
		    l.setForeground(Layout.ColorMenuText);
		    TextField opt = new TextField(fieldWidth); 
		    opt.setForeground(Layout.ColorMenuTextfieldForeground);
		    opt.setBackground(Layout.ColorMenuTextfieldBackground);
		    addLabelAndTextField(l, opt);  
		    OptionsProduct.addElement(l); 
		    OptionsProduct.addElement(opt); 
		    if (option_label.indexOf(" *") >= 0) option_label = option_label.substring(0,option_label.indexOf(" *"));
		    String value = Session.getProductParam(OptionsDeliveryPrefix+option_label.toLowerCase());
		    opt.setText(value);
		    selectProductOption(opt);
	        }
		// The remark gets a row of its own: a blank label in the first column and the remark text
		// in the rest.
		if (option_remark.length() > 0) { 
		    l = new Label(" ");
		    l.setForeground(Layout.ColorMenuText);
		    panelConstraints.gridwidth = 1;
		    panelLayout.setConstraints(l, panelConstraints);
		    panel.add(l);
		    l = new Label(option_remark);
		    l.setForeground(Layout.ColorMenuText);
		    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		    panelLayout.setConstraints(l, panelConstraints);
		    panel.add(l);
		}
	    }

	}

    }

    /**
     * The argument must be a component stored in OptionsProduct, because its label is the element
     * just before it. The name is lowercased and keeps any marker, so "Format *" gives "format *".
     */
    private String getProductOptionName(Object option) {
	String n = "";
	Label l = (Label)OptionsProduct.elementAt(OptionsProduct.indexOf(option)-1);
	n = l.getText().toLowerCase();
	return n;
    }

    /**
     * Dispatches on the upper-cased class name, so any class whose name contains CHOICE or
     * TEXTFIELD matches. Other components, and a Choice with nothing selected, give "".
     */
    private String getProductOptionValue(Object option) {
	String c = "";
	String v = "";
	c = option.getClass().getName().toUpperCase();
	if (c.indexOf("CHOICE") >=0) {
	    Choice o = (Choice)option;
	    if (o.getSelectedItem() != null) v = o.getSelectedItem();
	} else if (c.indexOf("TEXTFIELD") >=0) {
	    TextField o = (TextField)option;
	    v = o.getText();
	}
	return v;
    }

    /**
     * Added only when the option is on, and set to RACheckboxState so a rebuild keeps the user's
     * choice.
     */
    private void setRAField() {
	if (!RAOption) return;
	GridBagConstraints constraints;
	constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.NONE;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	constraints.insets = new Insets(0, 5, 0, 0);
	RACheckbox = new Checkbox(Session.getString("orderPanel4.billingAdressCheckbox"));
	RACheckbox.setForeground(Layout.ColorMenuText);
	panel.add(RACheckbox,constraints);
	RACheckbox.setState(RACheckboxState);
    }

    /**
     * StringGetLine is called with true for the first line and with false afterwards until it
     * returns null. Each line becomes a full-width 12-point label whose bottom inset comes from
     * Layout.getBottomInset(7.2).
     */
    private void setFieldsTrailer() {
	Label l; String line;
	int textheight = 12;
	GridBagConstraints textConstraints = new GridBagConstraints();
	textConstraints.fill = GridBagConstraints.HORIZONTAL; 
	textConstraints.anchor = GridBagConstraints.NORTHWEST;
	textConstraints.insets = new Insets(1, 5, Layout.getBottomInset(.6*textheight),  5);
	textConstraints.gridwidth = GridBagConstraints.REMAINDER;
	String message = new String(Session.getString("orderPanel4.fieldsMessage"));
	line = Util.StringGetLine(true,message);
	while (line != null) {
	    l = new Label(line); 
	    l.setFont(new Font(Session.getFont(),Font.PLAIN,textheight));
	    l.setForeground(Layout.ColorMenuText);
	    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    panelLayout.setConstraints(l, textConstraints);
	    panel.add(l);
	    line = Util.StringGetLine(false,message);
	}
    }

    /**
     * Each entry of the "order_la_trailer" Vector becomes a full-width label in the default font,
     * and a null entry becomes an empty label. An empty Vector adds nothing.
     */
    private void setTrailer(IServerProduct p) {
        if (!p.getParams().containsKey("order_la_trailer")) return;
	Vector trailer = (Vector)p.getParams().get("order_la_trailer");

	Label l;
	int textheight = 12;
	GridBagConstraints textConstraints = new GridBagConstraints();
	textConstraints.fill = GridBagConstraints.HORIZONTAL; 
	textConstraints.anchor = GridBagConstraints.NORTHWEST;
	textConstraints.insets = new Insets(1, 5, Layout.getBottomInset(.6*textheight),  5);
	textConstraints.gridwidth = GridBagConstraints.REMAINDER;

	if (!trailer.elements().hasMoreElements()) return;
	Enumeration e = trailer.elements();
	while (e.hasMoreElements()) {
	    String def = (String)e.nextElement(); if (def==null) def = "";
	    l = new Label(def); 
	    l.setForeground(Layout.ColorMenuText);
	    panel.add(l,textConstraints);
	}
    }

    /**
     * Copies each address field into the product parameters under the prefix, for example
     * cityField "Bern" becomes "delivery_lacity"="Bern". This includes fields that are hidden or
     * locked.
     */
    private void setDeliveryLAInformation() { 
	String name = ""; String value = "";
	name = "name1";     value = name1Field.getText();     Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "name2";     value = name2Field.getText();     Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "adr1";      value = adr1Field.getText();      Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "adr2";      value = adr2Field.getText();      Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "zip";       value = zipField.getText();       Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "city";      value = cityField.getText();      Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "country";   value = countryField.getText();   Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "tel";       value = telField.getText();       Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "fax";       value = faxField.getText();       Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "email";     value = emailField.getText();     Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	name = "remark";    
	// In checkbox mode the remark belongs to orderPanel6. Only a missing or empty value is
	// rewritten, as "".
	if (remarkArea) {
	    // Don't Touch the old value in case of the remark TextArea was not selected
	    value = Session.getProductParam(OptionsDeliveryPrefix+name);
	    if ((value == null) || (value.length() <= 0)) { Session.setProductParam(OptionsDeliveryPrefix+name,""); }
	} else {
	    value = remarkField.getText();    
	    Session.setProductParam(OptionsDeliveryPrefix+name,value);  
	}
	// This key is stored without the prefix, as ON or OFF from the checkbox state.
	name = "delivery_raasla"; if (RACheckboxState) { value = "ON"; } else { value = "OFF"; }
	Session.setProductParam(name,value);
    }

    /**
     * A value that starts with "http" is used as the full URL. Anything else is appended to
     * Session.baseURL, so "policy.html" is resolved against the applet's base. Any exception, such
     * as a malformed URL, is logged rather than thrown.
     */
    private void showPolicyInfo() {
        try {
	    String url;
            Hashtable p = Session.getProduct().getParams();
	    String file = (String)p.get("info_policy");
	    if (file != null) {
		if (file.indexOf("http")==0) {
		    url = file;
		} else {
		    url = Session.baseURL+file;
		}
                Session.thisApplet.getAppletContext().showDocument(new URL(url),"policyinfo");
	    }
            } catch (Exception e) {
                Log.error("showPolicyInfo(): "+e.toString()); 
            }
    }

    private boolean orderInfoFieldIsComplete(Label aLabel, Component aComponent) {
	// Hidden inputs count as complete. Fields left out by isFieldOff or isOrderField are never
	// added, so they have no parent and are not checked either (init runs before the panel shows).
	if (!aComponent.isVisible()) return true; 
	boolean c = true; 
	String n = aLabel.getText(); 
	// A field counts as required only if " *" appears after the first character of a non-blank
	// label. A blank value or one ending in "...", such as "Select...", counts as missing.
	if ((n.trim().length()>0) && (n.indexOf(" *") > 0) && (aComponent.getParent() != null)) {  
	    String v = getProductOptionValue(aComponent); 
	    if (v.trim().length()<=0) c = false; 
	    if (v.endsWith("...")) c = false; 
	}
	return c;
    }

    /**
     * Fields are checked in order and checking stops at the first gap. Country is not checked, and
     * its label has no marker anyway. Product options follow.
     */
    private boolean orderInfoIsComplete() { 	 
	if (Session.getOrder().getEMail().indexOf(" ") >= 0) {
	    String s = Session.getOrder().getEMail(); 
	    s = Util.StringReplace(s,	" ", "");
	    emailField.setText(s); 
	    Session.getOrder().setEMail(s); 
	}
	boolean c = true;
	if (c) c = orderInfoFieldIsComplete(name1Label,name1Field);	
	if (c) c = orderInfoFieldIsComplete(name2Label,name2Field);	
	if (c) c = orderInfoFieldIsComplete(adr1Label,adr1Field);	
	if (c) c = orderInfoFieldIsComplete(adr2Label,adr2Field);	
	if (c) c = orderInfoFieldIsComplete(zipLabel,zipField);	
	if (c) c = orderInfoFieldIsComplete(cityLabel,cityField);	
	if (c) c = orderInfoFieldIsComplete(telLabel,telField);	
	if (c) c = orderInfoFieldIsComplete(faxLabel,faxField);	
	if (c) c = orderInfoFieldIsComplete(emailLabel,emailField);	
	// Steps by two across the label/component pairs, with i+1 being the component. The same
	// required and "..." rules apply, but there is no visibility or parent check.
	if (c) for (int i=0; c && i<OptionsProduct.size(); i+=2) {
	    String n = getProductOptionName(OptionsProduct.elementAt(i+1)); 
	    String v = getProductOptionValue(OptionsProduct.elementAt(i+1)); 
	    if ((n.trim().length()>0) && (n.indexOf(" *") > 0)) {  
		if (v.trim().length()<=0) c = false; 
		if (v.endsWith("...")) c = false; 
   	    }
	}
	return c;
    }
	
    /**
     * Stores the option under the prefix plus its lowercased label without the marker, so "Format
     * *" with "A4" gives "delivery_laformat"="A4". An empty value is not stored, so clearing a
     * text option leaves the earlier parameter as it was.
     */
    private void selectProductOption(Object option) {
	String n = getProductOptionName(option); 
	String v = getProductOptionValue(option);
	if (n.trim().length() > 0) {
	    int p = n.indexOf(" *");    
	    if (p > 0) n = n.substring(0,p);
	}
	if ((n.trim().length() > 0) && (v.trim().length() > 0)) {
	     Session.setProductParam(OptionsDeliveryPrefix+n,v);
	}; 
    }
    
    /**
     * Does nothing that changes state, even for the space key in the email field.
     */
    public void keyPressed(KeyEvent e) { 
	if (e.getComponent() == emailField) {
	    if (e.getKeyCode() == KeyEvent.VK_SPACE) { /* SPACE mind the key */ }
	}
    }

    /**
     * Copies the edited field's text into the session order, matching the field by identity. The
     * remark is copied only when it is an inline field, and text options go through
     * selectProductOption.
     */
    public void keyReleased(KeyEvent e) {
	if (policyinfoButton != null) { policyinfoButton.setDown(false); }
	if (e.getComponent() == name1Field) Session.getOrder().setName1(name1Field.getText());
	else if (e.getComponent() == name2Field) Session.getOrder().setName2(name2Field.getText());
	else if (e.getComponent() == adr1Field) Session.getOrder().setAdr1(adr1Field.getText());
	else if (e.getComponent() == adr2Field) Session.getOrder().setAdr2(adr2Field.getText());
	else if (e.getComponent() == zipField) Session.getOrder().setZIP(zipField.getText());
	else if (e.getComponent() == cityField) Session.getOrder().setCity(cityField.getText());
	else if (e.getComponent() == countryField) Session.getOrder().setCountry(countryField.getText());
	else if (e.getComponent() == telField) Session.getOrder().setTel(telField.getText());
	else if (e.getComponent() == faxField) Session.getOrder().setFax(faxField.getText());
	else if (e.getComponent() == emailField) Session.getOrder().setEMail(emailField.getText());
	else if (e.getComponent() == remarkField) { if (!remarkArea) { Session.getOrder().setRemark(remarkField.getText()); } }
	else if (OptionsProduct.indexOf(e.getComponent())>=0) {
	    selectProductOption(e.getComponent());
	}
	// Any key release cancels a pending confirmation. Comparing labels then restores the order
	// label when the confirm label was showing.
	actionMode = NoAction;
	String labelold = orderButton.getLabel();
	String labelnew = Session.getString("orderPanel4.orderButton");
	if ((RAOption) && (!RACheckboxState)) { 
	    labelnew = "> "+Session.getString("orderPanel4.billingAdressButton");
	}
	orderButton.setBackground(Layout.ColorMenuButtonBackground);
	orderButton.setEnabled(orderInfoIsComplete());
	if (labelold.compareTo(labelnew) != 0) {
    	    orderButton.setLabel(labelnew);
	    // The button is handed to MainMenu again only when its label actually changed.
	    MainMenu.addCommandButton(orderButton);
	}
    }

    public void keyTyped(KeyEvent e) { 
    }

    /**
     * Runs in a fixed order. The info button is released on every event. The info button, RA
     * checkbox, remark checkbox and product options are handled whatever the event id, and the
     * back and order buttons require an ACTION_EVENT.
     */
    public boolean action(Event e, Object o) {

	if (policyinfoButton != null) { policyinfoButton.setDown(false); }
	if (e.target == policyinfoButton) {
	    policyinfoButton.setDown(true);
	    showPolicyInfo();
	    return true;
	}

	// Unchecking the box means a separate billing address follows, so the button label changes to
	// lead there.
	if (e.target == RACheckbox) {
	    RACheckboxState = RACheckbox.getState();
	    if (!RACheckboxState) { 
		orderButton.setLabel("> "+Session.getString("orderPanel4.billingAdressButton"));
	    } else {
		orderButton.setLabel(Session.getString("orderPanel4.orderButton"));
	    }
	    orderButton.setBackground(Layout.ColorMenuButtonBackground);
	    actionMode = NoAction;
	    return true;
	} 

	// Switches to orderPanel6 and passes the key "delivery_laremark", under which the remark is
	// kept.
	if (e.target == remarkCheckbox) {
	    actionMode = NoAction;
	    MainMenu.setPanel("orderPanel6");
	    MainMenu.orderPanel6.run(OptionsDeliveryPrefix+"remark");
	    return true;
	}

	// A Choice selection is stored at once, and the button's enabled state is recomputed.
	if (OptionsProduct.indexOf(e.target)>=0) {
	    selectProductOption(e.target);
	    orderButton.setEnabled(orderInfoIsComplete());
	    return true;
	}

	if (e.id != Event.ACTION_EVENT) { return false; }

	// Goes back to orderPanel3 if the product has "info_nutzungsbestimmungen". Otherwise it goes
	// to orderPanel2 when the session has a price function and shows the price menu, and to
	// orderPanel1 in all other cases.
	if (e.target == backButton) {
	    Hashtable p = Session.getProduct().getParams();
	    Object nb = p.get("info_nutzungsbestimmungen");
	    if (nb != null) { 
		MainMenu.setPanel("orderPanel3"); 
	    } else {
	        if ((Session.hasPriceFunction()) && (Session.displayPriceMenu())) {
		    MainMenu.setPanel("orderPanel2"); 
		} else { 
	    	    MainMenu.setPanel("orderPanel1"); 
		}
	    }
	    return true;
	}

	else if (e.target == orderButton) {
	    // With a billing address pending, a complete form is saved and goes straight to
	    // orderPanel5. Otherwise the first click on a complete form shows the confirm label and
	    // sets Order1. An incomplete form changes nothing.
	    if ((RAOption) && (!RACheckboxState)) { 
		if (orderInfoIsComplete()) {
		    actionMode = NoAction;
		    setDeliveryLAInformation();
		    MainMenu.setPanel("orderPanel5"); 
		}
	    } else if (actionMode == NoAction) {
    		if (orderInfoIsComplete()) {
		    orderButton.setLabel(Session.getString("orderPanel4.orderConfirmButton"));
		    orderButton.setBackground(Layout.ColorMenuButtonConfirm);
		    actionMode = Order1;
		}
	    } else if (actionMode == Order1) {
		// Saves the form and goes to orderPanel7 without checking it again. Any key release after
		// the first click has already reset actionMode, so edited data needs another check.
		actionMode = NoAction;
		setDeliveryLAInformation();
		MainMenu.setPanel("orderPanel7"); 
	    }
	    return true;
	}

	return false;
   }
}
