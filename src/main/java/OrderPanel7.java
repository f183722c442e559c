/*
 * Sends the current order and reports the result. init clears the panel and installs back and next
 * buttons. run needs those buttons, so it must follow init. It shows a wait text, calls
 * Session.sendOrder, waits for the result, and then replaces the wait text with a success or
 * failure text. Back is shown only after a failure and returns to orderPanel4; next starts over at
 * orderPanel1.
 */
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

public class OrderPanel7 extends Panel implements Initiable {

    Panel title;
    Panel panel;
    private GridBagLayout panelLayout;
    private GridBagConstraints panelConstraints;
    private Button backButton;
    private Button nextButton;

    public OrderPanel7() {
	setLayout(new BorderLayout());
	
	/* title */
	title = new Panel();
	title.setLayout(new FlowLayout(FlowLayout.LEFT));
	title.setBackground(Layout.ColorMenuTitleBackground);
	Label l = new Label(Session.getString("orderPanel7.title"));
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
	panel.removeAll();  

	/* buttons */
	MainMenu.removeCommandButtons();
	backButton = new Button("< "+Session.getString("orderPanel7.backButton"));
	backButton.setBackground(Layout.ColorMenuButtonBackground);
	MainMenu.addCommandButton(backButton);
	nextButton = new Button(Session.getString("orderPanel7.nextOrderButton"));
	nextButton.setBackground(Layout.ColorMenuButtonBackground);
	MainMenu.addCommandButton(nextButton);
 
	validate();
	repaint();	   
    }

    public void run() {
	int textheight = 12;

	// The bottom gap scales with the text size: 0.6 × 12 = 7.2 is passed to Layout.getBottomInset.
	GridBagConstraints textConstraints = new GridBagConstraints();
	textConstraints.fill = GridBagConstraints.HORIZONTAL;
	textConstraints.insets = 
	    new Insets(1,5,Layout.getBottomInset(0.6*textheight),5);
	textConstraints.gridwidth = GridBagConstraints.REMAINDER;

	// Both buttons are unusable during the send; back stays hidden unless the send fails.
	backButton.hide();
	backButton.disable();
	nextButton.disable();

	// The previous status text is kept and restored once the send finishes.
	String status = ShopDialog.getStatus();
	String message = Session.getString("commandStatus.sendOrderWait");
	ShopDialog.setStatus(message);

	/* send order */
	message = Session.getString(Session.getString("commandStatus.sendOrderWait2"));
	String line = Util.StringGetLine(true,message);
	while (line != null) {	     	
	    Label l = new Label(line);
	    l.setFont(new Font(Session.getFont(),Font.PLAIN,textheight));
	    l.setForeground(Layout.ColorMenuText);
	    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    panelLayout.setConstraints(l,textConstraints);
	    panel.add(l);
	    line= Util.StringGetLine(false,message);
	}
	// The layout is refreshed before sendOrder, which returns only when the send is done, so the
	// wait text is already in place.
	validate();
	repaint();
	long orderNr = Session.sendOrder(false);

	// A non-negative result is the order number. -2 and every other negative value both show the
	// failure text and the back button; for -2 the menu is also marked as not connected if the
	// session has lost its connection.
	if (orderNr >= 0) {
            message = Session.getString
		(Session.getString("commandStatus.sendOrderSuccess2"));
	}
	else if (orderNr == -2) {
	    if (!Session.isConnected()) MainMenu.setNotConnected();
            message = Session.getString
		(Session.getString("commandStatus.sendOrderFailed2"));
	    backButton.show();
	}
        else {
            message = Session.getString
		(Session.getString("commandStatus.sendOrderFailed2"));
	    backButton.show();
	}
	panel.removeAll();
	// %ORDERNR% is replaced by the result, so 1234 becomes "1234"; a failure text with the
	// placeholder shows the negative code.
	message = Util.StringReplace
	    (message,"%ORDERNR%",Long.toString(orderNr));
	line = Util.StringGetLine(true,message);
	while (line != null) {	     	
	    Label l = new Label(line);
	    l.setFont(new Font(Session.getFont(),Font.PLAIN,textheight));
	    l.setForeground(Layout.ColorMenuText);
	    panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    panelLayout.setConstraints(l,textConstraints);
	    panel.add(l);
	    line= Util.StringGetLine(false,message);
	}
	ShopDialog.setStatus(status);

	// Both buttons are enabled again whether the send worked or not.
	backButton.enable();
	nextButton.enable();
	validate();
	repaint();
    }
	
    public boolean action(Event e, Object what) {
	
	if (e.target == backButton) {
	    MainMenu.setPanel("orderPanel4");
	    return true;
	}
	if (e.target == nextButton) {
	    MainMenu.setPanel("orderPanel1");
	    return true;
	}
	return false;
    }
}
