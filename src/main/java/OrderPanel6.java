/*
 * Lets the user edit one of two remarks in a text area. run(type) rebuilds the panel for
 * "delivery_laremark", whose text comes from the current order's remark, or for
 * "delivery_raremark", whose text comes from the product parameter of that name. Edits are stored
 * only when back is pressed, which writes the text back and returns to the calling step. init does
 * nothing, so run must build the panel before it is shown.
 */
import ch.infogrips.geoshop.server.IServerOrder;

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
import java.awt.TextArea;

public class OrderPanel6 extends Panel implements Initiable {
  
    Panel title;
    Panel panel;
    private GridBagLayout panelLayout;
    private GridBagConstraints panelConstraints;
    String panelType;

    TextArea remarkArea;
    private Button backButton;

    private static int textRows = 25;
    private static int textColumns = 33;

    public OrderPanel6() {
	setLayout(new BorderLayout());
	
        /* title */
	title = new Panel();
	title.setLayout(new FlowLayout(FlowLayout.LEFT));
	title.setBackground(Layout.ColorMenuTitleBackground);
	Label l = new Label(Session.getString("orderPanel6.title"));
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
	panelConstraints.insets = new Insets(1,5,1,5);
	panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	panelConstraints.weighty = 0;
    } 

    public void init() {
    }
    
    /**
     * Any other type shows only the back button, which then leads to orderPanel1.
     */
    public void run(String type) {

	panelType = type;
	panel.removeAll();  
	
	if (panelType.compareTo("delivery_laremark") == 0) {	    
	    // text
	    Label l = new Label(Session.getString("orderPanel6.deliveryRemark"));
	    l.setFont(new Font(Session.getFont(),Font.BOLD,14));
	    l.setForeground(Layout.ColorMenuText);
	    panelLayout.setConstraints(l,panelConstraints);
	    panel.add(l);
	   
	    // text area
	    remarkArea = new TextArea(textRows,textColumns);
	    remarkArea.setForeground(Layout.ColorMenuTextfieldForeground);
	    remarkArea.setBackground(Layout.ColorMenuTextfieldBackground);
	    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    panelLayout.setConstraints(remarkArea,panelConstraints);
	    panel.add(remarkArea);

	    IServerOrder order = Session.getOrder();
	    // The text passes through StringInsertControls for display; the back handler applies
	    // StringRemoveControls before storing it.
	    remarkArea.setText(Util.StringInsertControls(order.getRemark()));
	}
	
	if (panelType.compareTo("delivery_raremark") == 0) {	    
	    // text
	    Label l = new Label(Session.getString("orderPanel6.billingRemark"));
	    l.setFont(new Font(Session.getFont(),Font.BOLD,14));
	    l.setForeground(Layout.ColorMenuText);
	    panelLayout.setConstraints(l,panelConstraints);
	    panel.add(l);
	   
	    // text area
	    remarkArea = new TextArea(textRows,textColumns);
	    remarkArea.setForeground(Layout.ColorMenuTextfieldForeground);
	    remarkArea.setBackground(Layout.ColorMenuTextfieldBackground);
	    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    panelLayout.setConstraints(remarkArea,panelConstraints);
	    panel.add(remarkArea);

	    remarkArea.setText(Util.StringInsertControls
			       (Session.getProductParam(panelType)));    
	}

	/* buttons */
	MainMenu.removeCommandButtons();
	backButton = new Button("< "+Session.getString("orderPanel6.backButton"));
	backButton.setBackground(Layout.ColorMenuButtonBackground);
	MainMenu.addCommandButton(backButton);
 
	validate();
	repaint();
    }
	
    public boolean action(Event e, Object what) {
	if (e.target == backButton) {
	    // The delivery remark goes both to the order and to the product parameter before
	    // orderPanel4 is shown; the billing remark only goes to the parameter and leads to
	    // orderPanel5. remarkArea is read only in the two branches whose run created it.
	    if (panelType.compareTo("delivery_laremark") == 0) {
		Session.getOrder().setRemark
		    (Util.StringRemoveControls(remarkArea.getText()));
		Session.setProductParam
		    (panelType,Util.StringRemoveControls(remarkArea.getText()));
		MainMenu.setPanel("orderPanel4");
	    }
	    else if (panelType.compareTo("delivery_raremark") == 0) {
		Session.setProductParam
		    (panelType,Util.StringRemoveControls(remarkArea.getText()));
		MainMenu.setPanel("orderPanel5");
	    }
	   else MainMenu.setPanel("orderPanel1");
	    return true;
	}
	return false;
    }
}
