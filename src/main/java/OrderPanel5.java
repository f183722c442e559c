/*
 * Shows a form for a billing address and the product's own order options. Each entry is copied
 * into session product parameters under the "delivery_ra" prefix, and the order command is enabled
 * only when every required (starred) entry has a value. init builds the form in a fixed order:
 * initFields lays out the address rows, setProductOptions appends Choice or TextField rows parsed
 * from the product parameters, and two text trailers follow. Stored values are then loaded back
 * into the fields and the back and order buttons are installed in the main menu. keyUp and action
 * write edits to the session as they happen and recompute whether ordering is allowed; ordering
 * takes two presses, tracked in the static actionMode.
 */
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.util.Map;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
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
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OrderPanel5 extends Panel
                        implements Initiable
{

  /**
   * NoAction means the next press of the order button only asks for confirmation; Order1 means the
   * button is armed and the next press places the order.
   */
  private static final int NoAction	=0;
  private static final int Order1		=1;
  /**
   * Static, so one confirmation state is shared by every instance of this panel.
   */
  private static int		  actionMode	=NoAction;
  /**
   * Column width used for every TextField on this panel, including the option text fields.
   */
  private static int    fieldWidth  =18;

  /**
   * Static buttons are recreated on each init and handed to MainMenu, which shows them outside
   * this panel.
   */
  private static Button	backButton;
  private static Button	orderButton;

  Panel          		title;
  Label       		  titleLabel;
  Panel          		panel;
  GridBagLayout		  panelLayout;
  GridBagConstraints	panelConstraints;
  CanvasButton    policyinfoButton;

  /**
   * When true, the remark is a Checkbox that opens orderPanel6 instead of an inline TextField, and
   * remarkField is never created.
   */
  boolean         remarkArea    = true;

  Label  		      name1Label;
  TextField		    name1Field;

  Label  		      name2Label;
  TextField		    name2Field;

  Label		   	    adr1Label;
  TextField		    adr1Field;

  Label		   	    adr2Label;
  TextField		    adr2Field;

  Label		   	    zipLabel;
  TextField		    zipField;

  Label		   	    cityLabel;
  TextField		    cityField;

  Label		   	    countryLabel;
  TextField		    countryField;

  Label		     	  telLabel;
  TextField		    telField;

  Label		     	  faxLabel;
  TextField		    faxField;

  Label		     	  remarkLabel;
  TextField		    remarkField;
  Checkbox        remarkCheckbox;

  /**
   * Holds pairs: a Label at each even index, followed by its input component at the next odd
   * index. getProductOptionName and InfoIsComplete depend on this pairing.
   */
  Vector          OptionsProduct= new Vector(20);
  /**
   * Prefix for every session parameter key this panel reads or writes, for example "delivery_ra" +
   * "zip".
   */
  String          OptionsDeliveryPrefix="delivery_ra";

  /**
   * Set in init before initFields runs; addLabelAndTextField checks each label text against it
   * through OrderFields.isFieldOff.
   */
  String          FieldsOff     = "";


  /**
   * Builds only the title bar and an empty grid panel wrapped in a ScrollDecorator. The form
   * contents are added by init, so a new panel shows just the title until init is called.
   */
  public OrderPanel5()
  {
    super();

    setLayout(new BorderLayout());

    title   = new Panel();
    title.setLayout( new FlowLayout(FlowLayout.LEFT) );
    title.setBackground(Layout.ColorMenuTitleBackground);
    titleLabel  = new Label(Session.getString("orderPanel5.title"));
    titleLabel.setFont(new Font(Session.getFont(),Font.BOLD,18));
    titleLabel.setForeground(Layout.ColorMenuTitleText);
    title.add(titleLabel);
    add("North",title);

    panel = new Panel();
    panelLayout = new GridBagLayout();
    panel.setLayout(panelLayout);
    panelConstraints = new GridBagConstraints();
    panelConstraints.fill     = GridBagConstraints.NONE;
    panelConstraints.anchor   = GridBagConstraints.NORTHWEST;
    panelConstraints.insets   = new Insets(1,5,1,5);
    // The default gridwidth REMAINDER makes a component added with these constraints end its row.
    // The helpers set it to 1 for the label column and then restore it.
    panelConstraints.gridwidth= GridBagConstraints.REMAINDER;
    panel.setSize(0,0);
    add("Center",new ScrollDecorator(panel));
  }





  /**
   * Places the label in the left column and the component in the right column of one grid row. If
   * the label text is switched off by FieldsOff, both are skipped and left without a parent, which
   * InfoFieldIsComplete checks.
   */
  private void addLabelAndTextField(Label aLabel, Component aComponent)
  {
    if (OrderFields.isFieldOff(aLabel.getText(),FieldsOff)) return;
    panelConstraints.gridwidth = 1;
    panelLayout.setConstraints(aLabel,panelConstraints);
    panel.add(aLabel);
    // Restoring REMAINDER ends the row and returns the shared constraints to their default for the
    // next caller.
    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
    panelLayout.setConstraints(aComponent,panelConstraints);
    panel.add(aComponent);
  }





  /**
   * Rebuilds the address block from scratch; removeAll keeps repeated init calls from stacking
   * duplicate rows. Every field object is created even when it is not shown, because init, keyUp
   * and setDeliveryRAInformation read all of them unconditionally.
   */
  protected void initFields()
  {
    panel.removeAll();

    Label l = new Label(Session.getString("orderPanel5.billingAdress"));
    l.setFont(new Font(Session.getFont(),Font.BOLD,14));
    l.setForeground(Layout.ColorMenuText);
    panelLayout.setConstraints(l,panelConstraints);
    panel.add(l);

    // An info_policy product parameter adds an info button and a "Policy" label; pressing the
    // button is handled in action through showPolicyInfo.
    Hashtable p = Session.getProduct().getParams();
    String s = (String)p.get("info_policy");
    if (s != null)
    {
      GridBagConstraints constraints= new GridBagConstraints();
      constraints.fill       = GridBagConstraints.NONE;
      constraints.gridwidth  = 1;
      constraints.anchor     = GridBagConstraints.NORTHWEST;
      constraints.insets     = new Insets(0,5,0,0);
      this.policyinfoButton  = new CanvasButton(null,"infosmall1.gif","infosmall2.gif",this);
      panel.add(this.policyinfoButton,constraints);
      l = new Label("Policy");
      constraints.gridwidth  = GridBagConstraints.REMAINDER;
      panel.add(l,panelConstraints);
    }

    // The " *" suffix marks a field as required for InfoFieldIsComplete; name1, adr1, zip, city
    // and tel carry it.
    name1Label   = new Label(Session.getString("orderPanel4.name1Label")+" *");
    name1Label.setForeground(Layout.ColorMenuText);
    name1Field   = new TextField(fieldWidth);
    name1Field.setForeground(Layout.ColorMenuTextfieldForeground);
    name1Field.setBackground(Layout.ColorMenuTextfieldBackground);
	// The row appears only when Session.isOrderField allows "name1" and FieldsOff does not switch
	// it off.
	if (Session.isOrderField("name1"))	  addLabelAndTextField(name1Label,name1Field);

    name2Label   = new Label(Session.getString("orderPanel4.name2Label"));
    name2Label.setForeground(Layout.ColorMenuText);
    name2Field   = new TextField(fieldWidth);
    name2Field.setForeground(Layout.ColorMenuTextfieldForeground);
    name2Field.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("name2"))	  addLabelAndTextField(name2Label,name2Field);

    adr1Label    = new Label(Session.getString("orderPanel4.adress1Label")+" *");
    adr1Label.setForeground(Layout.ColorMenuText);
    adr1Field    = new TextField(fieldWidth);
    adr1Field.setForeground(Layout.ColorMenuTextfieldForeground);
    adr1Field.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("adr1"))	  addLabelAndTextField(adr1Label,adr1Field);

    adr2Label    = new Label(Session.getString("orderPanel4.adress2Label"));
    adr2Label.setForeground(Layout.ColorMenuText);
    adr2Field    = new TextField(fieldWidth);
    adr2Field.setForeground(Layout.ColorMenuTextfieldForeground);
    adr2Field.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("adr2"))	  addLabelAndTextField(adr2Label,adr2Field);

    zipLabel     = new Label(Session.getString("orderPanel4.zipLabel")+" *");
    zipLabel.setForeground(Layout.ColorMenuText);
    zipField     = new TextField(fieldWidth);
    zipField.setForeground(Layout.ColorMenuTextfieldForeground);
    zipField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("zip"))	  addLabelAndTextField(zipLabel,zipField);

    cityLabel    = new Label(Session.getString("orderPanel4.cityLabel")+" *");
    cityLabel.setForeground(Layout.ColorMenuText);
    cityField    = new TextField(fieldWidth);
    cityField.setForeground(Layout.ColorMenuTextfieldForeground);
    cityField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("city"))	  addLabelAndTextField(cityLabel,cityField);

    countryLabel = new Label(Session.getString("orderPanel4.countryLabel"));
    countryLabel.setForeground(Layout.ColorMenuText);
    countryField = new TextField(fieldWidth);
    countryField.setForeground(Layout.ColorMenuTextfieldForeground);
    countryField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("country"))  addLabelAndTextField(countryLabel,countryField);

    telLabel = new Label(Session.getString("orderPanel4.phoneLabel")+" *");
    telLabel.setForeground(Layout.ColorMenuText);
    telField = new TextField(fieldWidth);
    telField.setForeground(Layout.ColorMenuTextfieldForeground);
    telField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("tel"))	  addLabelAndTextField(telLabel,telField);

    faxLabel = new Label(Session.getString("orderPanel4.faxLabel"));
    faxLabel.setForeground(Layout.ColorMenuText);
    faxField = new TextField(fieldWidth);
    faxField.setForeground(Layout.ColorMenuTextfieldForeground);
    faxField.setBackground(Layout.ColorMenuTextfieldBackground);
	if (Session.isOrderField("fax"))	  addLabelAndTextField(faxLabel,faxField);

    remarkLabel = new Label(Session.getString("orderPanel4.remarkLabel"));
    remarkLabel.setForeground(Layout.ColorMenuText);
    // In text mode the remark is an ordinary row; in checkbox mode the row is built by hand
    // further down.
    if (remarkArea == false)
    {
      remarkField = new TextField(fieldWidth);
      remarkField.setForeground(Layout.ColorMenuTextfieldForeground);
      remarkField.setBackground(Layout.ColorMenuTextfieldBackground);
  	  addLabelAndTextField(remarkLabel,remarkField);
    }
    else
    {
      // Built directly rather than through addLabelAndTextField, so FieldsOff never hides the
      // remark checkbox row.
      panelConstraints.gridwidth = 1;
      panelLayout.setConstraints(remarkLabel,panelConstraints);
      panel.add(remarkLabel);
      remarkCheckbox = new Checkbox();
      remarkCheckbox.setForeground(Layout.ColorMenuTextfieldForeground);
      panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
      panelLayout.setConstraints(remarkCheckbox,panelConstraints);
      panel.add(remarkCheckbox,panelConstraints);
    }
  }





  /**
   * The order of steps matters. FieldsOff must be set before initFields consults it, and
   * initFields clears the panel, so it runs before the options and trailers are appended. The
   * fields are filled only after they exist, and InfoIsComplete is evaluated after they hold their
   * stored values. Resetting actionMode drops any confirmation left armed from an earlier visit.
   */
  @Override
  public void init()
  {
  	FieldsOff = OrderFields.getProductOptionsFieldsOff(Session.getProduct(),"order_ra_options");
  	
    initFields();
    setProductOptions(Session.getProduct());
    setFieldsTrailer();
    setTrailer(Session.getProduct());
    name1Field.setText(Session.getProductParam(OptionsDeliveryPrefix+"name1"));
    name2Field.setText(Session.getProductParam(OptionsDeliveryPrefix+"name2"));
    adr1Field.setText(Session.getProductParam(OptionsDeliveryPrefix+"adr1"));
    adr2Field.setText(Session.getProductParam(OptionsDeliveryPrefix+"adr2"));
    zipField.setText(Session.getProductParam(OptionsDeliveryPrefix+"zip"));
    cityField.setText(Session.getProductParam(OptionsDeliveryPrefix+"city"));
    countryField.setText(Session.getProductParam(OptionsDeliveryPrefix+"country"));
    telField.setText(Session.getProductParam(OptionsDeliveryPrefix+"tel"));
    faxField.setText(Session.getProductParam(OptionsDeliveryPrefix+"fax"));
    if (remarkArea == false)
    {
      remarkField.setText(Session.getProductParam(OptionsDeliveryPrefix+"remark"));
    }
    else
    {
      // The checkbox is ticked when a remark text is already stored, for example one entered
      // earlier in orderPanel6.
      if (Session.getProductParam(OptionsDeliveryPrefix+"remark").length() > 0)
      {
        remarkCheckbox.setState(true);
      }
      else
      {
        remarkCheckbox.setState(false);
      }
    }
    // The previous panel's command buttons are removed so only back and order are shown.
    MainMenu.removeCommandButtons();
    backButton = new Button("< "+Session.getString("orderPanel4.backButton"));
    backButton.setBackground(Layout.ColorMenuButtonBackground);
    MainMenu.addCommandButton(backButton);
    orderButton = new Button(Session.getString("orderPanel4.orderButton"));
    orderButton.setBackground(Layout.ColorMenuButtonBackground);
    orderButton.setEnabled(InfoIsComplete());
    MainMenu.addCommandButton(orderButton);
    actionMode  = NoAction;
    ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
  }





  /**
   * Options come from a Vector under "order_ra_options". If that key is absent, the numbered keys
   * order_ra_option0 through order_ra_option20 (21 keys) are collected in numeric order, and
   * missing numbers are skipped. Each string is parsed by Util.StringParseNameValues. Only the
   * first key is used: it gives the type, and its first value gives the label. For a CHOICE, the
   * remaining values are the items. For example, values ["Format *", "A4", "A3", "remark=Paper
   * size"] give label "Format *", items A4 and A3, and the remark line "Paper size".
   */
  private void setProductOptions(IServerProduct p)
  {
    Log.message("set product option "+p.getName());
    OptionsProduct.removeAllElements();
    Vector options=(Vector)p.getParams().get("order_ra_options");
    if (options == null)
    {
      for (int i=0;i<=20;i++)
      {
        String option="order_ra_option"+i;
        if (p.getParams().containsKey(option) == true)
        {
          if (options == null) options=new Vector(5);
          options.addElement((String)p.getParams().get(option));
        }
      }
    }
    if (options == null) return;
    // An empty list adds no rows.
    if (options.elements().hasMoreElements() == false) return;
    for (Enumeration e=options.elements();e.hasMoreElements();)
    {
      String option= (String)e.nextElement();
      String option_type  = "";
      String option_label = "";
      String option_remark= "";
      Map oo    = Util.StringParseNameValues(option);
      Enumeration o=oo.keys();
      if (o.hasMoreElements() == true)
      {
        option_type=(String)o.nextElement();
        Vector vv = (Vector)oo.get(option_type);
        Enumeration v = vv.elements();
        if (v.hasMoreElements() == true)
        {
    	  	option_label=(String)v.nextElement();
    	  	// Types are compared case-insensitively. A type other than CHOICE or TEXTFIELD adds no
    	  	// row and no remark line.
    	  	if (option_type.toUpperCase().compareTo("CHOICE") == 0 || option_type.toUpperCase().compareTo("TEXTFIELD") == 0)
    	    {
    	      if (option_type.toUpperCase().compareTo("CHOICE") == 0)
    	      {
    	        Choice opt = new Choice();
    	        while (v.hasMoreElements() == true)
    	        {
                  String search="REMARK=";
                  String value= (String)v.nextElement();
                  // The search is case-insensitive, but the substring is taken from the original
                  // text, so the remark keeps its case; "remark=Paper size" gives i=0 and the text
                  // "Paper size".
                  int i=value.toUpperCase().indexOf(search);
                  if (i >= 0)
                  {
                     option_remark=value.substring(i+search.length());
                  }
                  else
                  {
                    opt.addItem(value);
                  }
            	}
            	Label l= new Label(option_label);
              l.setForeground(Layout.ColorMenuText);
              // Choice rows are added directly, not through addLabelAndTextField, so FieldsOff
              // does not hide them.
              panelConstraints.gridwidth = 1;
              panelLayout.setConstraints(l,panelConstraints);
              panel.add(l);
              opt.setForeground(Layout.ColorMenuTextfieldForeground);
              opt.setBackground(Layout.ColorMenuTextfieldBackground);
              panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
              panelLayout.setConstraints(opt,panelConstraints);
              panel.add(opt);
              // The label goes in first and the control second, keeping the even/odd pairing in
              // OptionsProduct.
              OptionsProduct.addElement(l);
              OptionsProduct.addElement(opt);
              if (option_label.indexOf(" *") >=0)
              {
                option_label=option_label.substring(0,option_label.indexOf(" *"));
              }
              // The session key is the label without " *", lower-cased: "Format *" becomes
              // "delivery_raformat". After select restores the stored choice, selectProductOption
              // writes the current selection back to the session.
              String value = Session.getProductParam(OptionsDeliveryPrefix+option_label.toLowerCase());
              opt.select(value);
              selectProductOption(opt);
            }
  		      if (option_type.toUpperCase().compareTo("TEXTFIELD") == 0)
      	    {
      	      // For TEXTFIELD only the one value after the label is read, and it is used only when
      	      // it contains REMARK=.
      	      if (v.hasMoreElements() == true)
              {
                String search="REMARK=";
                String value= (String)v.nextElement();
                int i=value.toUpperCase().indexOf(search);
                if (i >= 0)
                {
                   option_remark=value.substring(i+search.length());
                }
  	        }
  	        Label l = new Label(option_label);
            l.setForeground(Layout.ColorMenuText);
            TextField opt = new TextField(fieldWidth);
            opt.setForeground(Layout.ColorMenuTextfieldForeground);
            opt.setBackground(Layout.ColorMenuTextfieldBackground);
  	        // Unlike choices, text options go through addLabelAndTextField and can be hidden by
  	        // FieldsOff, but they are still recorded in OptionsProduct.
  	        addLabelAndTextField(l,opt);
  	        OptionsProduct.addElement(l);
  	        OptionsProduct.addElement(opt);
  	        if (option_label.indexOf(" *") >=0)
  	        {
  	          option_label=option_label.substring(0,option_label.indexOf(" *"));
  	        }
  	        String value = Session.getProductParam(OptionsDeliveryPrefix+option_label.toLowerCase());
  	        opt.setText(value);
  	        selectProductOption(opt);
  	      }
  	    }
  	    // The remark is shown on its own row, with a blank label in the left column and the text
  	    // in the right column under the control.
  	    if (option_remark.length()> 0)
        {
  	      Label l  = new Label(" ");
          l.setForeground(Layout.ColorMenuText);
          panelConstraints.gridwidth = 1;
          panelLayout.setConstraints(l,panelConstraints);
          panel.add(l);
          l  = new Label(option_remark);
          l.setForeground(Layout.ColorMenuText);
          panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
          panelLayout.setConstraints(l,panelConstraints);
          panel.add(l);
        }
        }
      }
    }
  }




  /**
   * Finds the label stored just before the given component in OptionsProduct and returns its
   * lower-cased text, including any " *". Callers must pass a member of OptionsProduct: for
   * anything else indexOf returns -1 and elementAt(-2) throws.
   */
  private String getProductOptionName(Object option)
  {
    String n="";
    Label l =(Label)OptionsProduct.elementAt(OptionsProduct.indexOf(option)-1);
    n= l.getText().toLowerCase();
    return n;
  }





  /**
   * Chooses the control type by searching the upper-cased class name for CHOICE or TEXTFIELD. Any
   * other component yields "", and so does a Choice with no selected item.
   */
  private String getProductOptionValue(Object option)
  {
    String c="";
    String v="";
    c = option.getClass().getName().toUpperCase();
    if (c.indexOf("CHOICE") >= 0)
    {
      Choice o = (Choice)option;
      if (o.getSelectedItem() != null) v = o.getSelectedItem();
    }
    else if (c.indexOf("TEXTFIELD") >= 0)
    {
      TextField o = (TextField)option;
      v = o.getText();
    }
    return v;
  }





  private boolean InfoFieldIsComplete(Label aLabel, Component aComponent)
  {
    boolean c=true;
    String n= aLabel.getText();
    // A field is required only when its label contains " *" after its first character. Fields left
    // off the panel by isOrderField or FieldsOff have no parent, so they cannot block the order.
    if (n.trim().length() > 0 && n.indexOf(" *") > 0 && aComponent.getParent() != null)
    {
      // A value that is blank or ends in "..." counts as missing, so a placeholder item such as
      // "Select..." blocks the order.
      String v = getProductOptionValue(aComponent);
      if (v.trim().length() <= 0) c=false;
      if (v.endsWith("...") == true) c=false;
    }
    return c;
  }





  /**
   * Checks the address fields in a fixed order and stops at the first missing one. The country and
   * remark fields are never checked.
   */
  private boolean InfoIsComplete()
  {
    String v;
    String n;
    boolean c=true;
    if (c) c = InfoFieldIsComplete(name1Label,name1Field);
    if (c) c = InfoFieldIsComplete(name2Label,name2Field);
    if (c) c = InfoFieldIsComplete(adr1Label,adr1Field);
    if (c) c = InfoFieldIsComplete(adr2Label,adr2Field);
    if (c) c = InfoFieldIsComplete(zipLabel,zipField);
    if (c) c = InfoFieldIsComplete(cityLabel,cityField);
    if (c) c = InfoFieldIsComplete(telLabel,telField);
    if (c) c = InfoFieldIsComplete(faxLabel,faxField);
    if (c)
    {
      // Steps through OptionsProduct two entries at a time, checking the component at i+1. The
      // name is its lower-cased label, and the option is required only when " *" appears after the
      // label's first character.
      for(int i=0;c == true && i < OptionsProduct.size();i=i+2)
      {
        n= getProductOptionName(OptionsProduct.elementAt(i+1));
        v= getProductOptionValue(OptionsProduct.elementAt(i+1));
        if (n.trim().length() > 0 && n.indexOf(" *") > 0)
        {
          if (v.trim().length() <= 0) c=false;
          if (v.endsWith("...") == true) c=false;
        }
      }
    }
    return c;
  }





  /**
   * Appends the localized fields message one line per full-width label. Util.StringGetLine is
   * called with true for the first line and false for each later line until it returns null.
   */
  private void setFieldsTrailer()
  {
    String        line;
    Label         l;
    int           textheight=12;
    GridBagConstraints  textConstraints = new GridBagConstraints();
  	textConstraints.fill = GridBagConstraints.HORIZONTAL;
  	textConstraints.anchor = GridBagConstraints.NORTHWEST;
  	// The bottom gap is derived from 0.6 × 12 = 7.2 through Layout.getBottomInset.
  	textConstraints.insets = new Insets(1,5,Layout.getBottomInset(0.6*textheight),5);
  	textConstraints.gridwidth = GridBagConstraints.REMAINDER;

    String message = new String(Session.getString("orderPanel4.fieldsMessage"));
    for (line=Util.StringGetLine(true,message);line != null;line=Util.StringGetLine(false,message))
    {
      l = new Label(line);
      l.setFont(new Font(Session.getFont(),Font.PLAIN,textheight));
      l.setForeground(Layout.ColorMenuText);
      panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
      panelLayout.setConstraints(l,textConstraints);
      panel.add(l);
    }
  }





  /**
   * Appends one full-width label for each string in the product's order_la_trailer Vector, with a
   * null entry shown as an empty label. It returns early when the key is absent or the Vector is
   * empty. The bottom gap comes from 0.4 × 12 = 4.8.
   */
  private void setTrailer(IServerProduct p)
  {
    if (p.getParams().containsKey("order_la_trailer") == false) return;
    Vector      trailer=(Vector)p.getParams().get("order_la_trailer");
    int         textheight=12;
    GridBagConstraints  textConstraints = new GridBagConstraints();
  	textConstraints.fill = GridBagConstraints.HORIZONTAL;
  	textConstraints.anchor = GridBagConstraints.NORTHWEST;
  	textConstraints.insets = new Insets(1,5,Layout.getBottomInset(0.4*textheight),5);
  	textConstraints.gridwidth = GridBagConstraints.REMAINDER;
    if (trailer.elements().hasMoreElements() == false) return;
    String      def;
    Label       l;
    for (Enumeration e=trailer.elements();e.hasMoreElements();)
    {
      def = (String)e.nextElement();
      if (def == null) def="";
      l = new Label(def);
      l.setForeground(Layout.ColorMenuText);
      panel.add(l,textConstraints);
    }
  }






  /**
   * Copies all nine address fields to the session, including fields not shown; those still hold
   * the values loaded in init, so their stored values are written back unchanged. Called before
   * leaving through the back button or a confirmed order.
   */
  private void setDeliveryRAInformation()
  {
    String  name = "";
    String  value= "";
    name = "name1";
    value = name1Field.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
    name = "name2";
    value = name2Field.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
    name = "adr1";
    value = adr1Field.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
    name = "adr2";
    value = adr2Field.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
    name = "zip";
    value = zipField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
    name = "city";
    value = cityField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
    name = "country";
    value = countryField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
    name = "tel";
    value = telField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
    name = "fax";
    value = faxField.getText();
    Session.setProductParam(OptionsDeliveryPrefix+name,value);
    name = "remark";
    // In checkbox mode the remark text is owned by orderPanel6. Here a missing or empty stored
    // remark is only normalised to "".
    if (remarkArea == false)
    {
      value = remarkField.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else
    {
      value = Session.getProductParam(OptionsDeliveryPrefix+name);
      if (value == null || value.length() <= 0)
      {
        Session.setProductParam(OptionsDeliveryPrefix+name,"");
      }
    }
  }





  /**
   * A value starting with "http" is used as an absolute URL; any other value is appended to
   * Session.baseURL, so "policy.html" becomes baseURL + "policy.html". The document opens in a
   * browser window named "policyinfo". Any exception, such as a malformed URL, is logged and
   * swallowed.
   */
  private void showPolicyInfo()
  {
    try
    {
      Hashtable p = Session.getProduct().getParams();
      String file = (String)p.get("info_policy");
      if (file != null)
      {
        String url;
        if (file.indexOf("http") == 0)
        {
          url = file;
        }
        else
        {
          url = Session.baseURL+file;
        }
        Session.thisApplet.getAppletContext().showDocument(new URL(url),"policyinfo");
      }
    }
    catch(Exception e)
    {
      Log.error("showPolicyInfo(): "+e.toString());
    }
  }





  /**
   * Stores the option's value under the prefix plus its lower-cased label without " *"; "Format *"
   * set to "A4" becomes "delivery_raformat" = "A4". Nothing is written when the name or value is
   * blank, so clearing a text option leaves the previously stored value in place.
   */
  private void selectProductOption(Object option)
  {
    String n =getProductOptionName(option);
    String v =getProductOptionValue(option);
    if (n.trim().length() > 0)
    {
      int p = n.indexOf(" *");
      if (p > 0)
      {
        n = n.substring(0,p);
      }
    }
    if (n.trim().length() > 0 && v.trim().length() > 0)
    {
      Session.setProductParam(OptionsDeliveryPrefix+n,v);
    }
  }



  /**
   * On each key release, the focused field's text is written to the session at once, so typed
   * values persist however the panel is left. Any keystroke then resets actionMode and the order
   * button's colour and label, which cancels a pending confirmation, and recomputes whether
   * ordering is allowed.
   */
  @Override
  public boolean keyUp(Event e,int key)
  {
    // Clears any pressed look left on the policy info button.
    if (this.policyinfoButton != null) this.policyinfoButton.setDown(false);
    if (e.target == name1Field)
    {
      String name = "name1";
      String value= name1Field.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else if (e.target == name2Field)
    {
      String name = "name2";
      String value= name2Field.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else if (e.target == adr1Field)
    {
      String name = "adr1";
      String value= adr1Field.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else if (e.target == adr2Field)
    {
      String name = "adr2";
      String value= adr2Field.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else if (e.target == zipField)
    {
      String name = "zip";
      String value= zipField.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else if (e.target == cityField)
    {
      String name = "city";
      String value= cityField.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else if (e.target == countryField)
    {
      String name = "country";
      String value= countryField.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else if (e.target == telField)
    {
      String name = "tel";
      String value= telField.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else if (e.target == faxField)
    {
      String name = "fax";
      String value= faxField.getText();
      Session.setProductParam(OptionsDeliveryPrefix+name,value);
    }
    else if (e.target == remarkField)
    {
      // In checkbox mode remarkField is null, so this branch is reached only in text mode.
      if (remarkArea == false)
      {
        String name = "remark";
        String value= remarkField.getText();
        Session.setProductParam(OptionsDeliveryPrefix+name,value);
      }
    }
    else if (OptionsProduct.indexOf(e.target) >= 0)
    {
      selectProductOption(e.target);
    }
    actionMode=NoAction;
    String labelold = orderButton.getLabel();
    String labelnew = Session.getString("orderPanel4.orderButton");
    orderButton.setBackground(Layout.ColorMenuButtonBackground);
    orderButton.setEnabled(InfoIsComplete());
    // The button is relabelled and passed to MainMenu.addCommandButton again only when it still
    // shows the confirmation label.
    if (labelold.compareTo(labelnew) != 0)
    {
      orderButton.setLabel(labelnew);
      MainMenu.addCommandButton(orderButton);
    }
    return true;
  }




  /**
   * Events are checked in a fixed order: the policy button, the remark checkbox, the option
   * controls, and then action events from the command buttons.
   */
  @Override
  public boolean action(Event e, Object arg)
  {
    if (this.policyinfoButton != null) this.policyinfoButton.setDown(false);
    if (e.target == this.policyinfoButton)
    {
      this.policyinfoButton.setDown(true);
      showPolicyInfo();
      return true;
    }
    else if (e.target == remarkCheckbox)
    {
      // The remark is edited in orderPanel6 under the key "delivery_raremark"; when this panel is
      // initialised again, init ticks the checkbox if that value is non-empty.
      actionMode=NoAction;
      MainMenu.setPanel("orderPanel6");
      MainMenu.orderPanel6.run(OptionsDeliveryPrefix+"remark");
      return true;
    }
    else if (OptionsProduct.indexOf(e.target) >= 0)
    {
      // A new Choice selection is stored at once and the order button's enabled state is
      // recomputed.
      selectProductOption(e.target);
      orderButton.setEnabled(InfoIsComplete());
      return true;
    }
    else if (e.id == Event.ACTION_EVENT)
    {
      if (e.target == backButton)
      {
        // The address is saved before leaving so the values are restored when this panel is shown
        // again.
        setDeliveryRAInformation();
        MainMenu.setPanel("orderPanel4");
        return true;
      }
      // first press asks for confirmation, second press places the order
      if (e.target == orderButton && actionMode == NoAction)
      {
        // If required entries are missing, the press does nothing and actionMode stays NoAction.
        if (InfoIsComplete())
        {
          orderButton.setLabel(Session.getString("orderPanel4.orderConfirmButton"));
          orderButton.setBackground(Layout.ColorMenuButtonConfirm);
          actionMode=Order1;
        }
        return true;
      }
      if (e.target == orderButton && actionMode == Order1)
      {
        // On the confirmed press, the address is saved and the state reset before switching to
        // orderPanel7.
        setDeliveryRAInformation();
        actionMode=NoAction;
        MainMenu.setPanel("orderPanel7");
        return true;
      }
    }
    // Returning false leaves events this panel does not handle for AWT to pass on to the
    // containing components.
    return false;
  }

}
