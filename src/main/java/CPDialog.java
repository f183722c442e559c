/*
 * Builds a panel for changing the password, with a title strip on top and a GridBag panel of two
 * masked entry fields. Construct it first, because the constructor creates cpPanel. Then call
 * init, which fills cpPanel, hands both buttons to ShopDialog and sets the confirm button from
 * cpIsPossible. Enter or the confirm button leads to changePassword, which sends the new password
 * through Session and returns to the main dialog on success. All components live in static fields,
 * so every instance works on the last cpPanel and fields created.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class CPDialog extends Panel {

    private static String[] languageText;
    private static Label PasswordLabel;
    /**
     * Masked entry; cpIsPossible compares its text with confirmPasswordField.
     */
    private static TextField PasswordField;
    private static Label confirmPasswordLabel;
    private static TextField confirmPasswordField;
    private static Panel cpPanel;
    /**
     * Never added to cpPanel; init and keyUp pass it to ShopDialog.addCommandButton instead.
     */
    private static Button cpButton;
    private static Button cancelButton;

    /**
     * Fuegt in ein Panel ein Label und ein Textfeld hinzu.
     */
    protected void addLabelAndTextField( Panel panel, 
                                         GridBagConstraints c,
                                         Label label,
                                         Component component ) {
        // The cast requires the panel to use a GridBagLayout; any other layout throws
        // ClassCastException.
        GridBagLayout gridbag = (GridBagLayout)panel.getLayout();
        
        // Width 1 keeps the label in one cell. REMAINDER ends the row, so each call makes one
        // label/field row.
        c.gridwidth = 1;
        gridbag.setConstraints( label, c );
        panel.add( label );

        // und das Textfeld (neben dem Label)
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints( component, c );
        panel.add( component );
    }
    
    /**
     * Clears cpPanel and creates new fields, so each init call discards any text typed before. One
     * constraints object serves both rows, which therefore share fill and insets.
     */
    protected void initFields() {
	// cpPanel leeren	
	cpPanel.removeAll();
	
        GridBagLayout gridbag = (GridBagLayout)cpPanel.getLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        c.fill=GridBagConstraints.BOTH;
        // The small bottom inset of 1 keeps the two rows close together.
        c.insets = new Insets(5,5,1,5);
       
        // Felder erzeugen
	PasswordLabel = new Label( Session.getString("cpDialog.PasswordLabel") );
        PasswordLabel.setForeground( Layout.ColorDialogText );
	PasswordField = new TextField( 20 );
        PasswordField.setForeground( Layout.ColorDialogText );
        PasswordField.setBackground( Layout.ColorDialogTextfieldBackground );
	PasswordField.setEchoCharacter('*');
	addLabelAndTextField( cpPanel, c, PasswordLabel, PasswordField );
	
	confirmPasswordLabel = new Label( Session.getString("cpDialog.confirmPasswordLabel") );
        confirmPasswordLabel.setForeground( Layout.ColorDialogText );
	confirmPasswordField = new TextField( 20 );
        confirmPasswordField.setForeground( Layout.ColorDialogText );
        confirmPasswordField.setBackground( Layout.ColorDialogTextfieldBackground );
	confirmPasswordField.setEchoCharacter('*');
	addLabelAndTextField( cpPanel, c, confirmPasswordLabel, confirmPasswordField );
	
	
	// Buttons erzeugen (werden als Kommando-Buttons im ShopDialog angezeigt)
	cpButton = new Button( Session.getString("cpDialog.cpButton") );
        cpButton.setBackground( Layout.ColorDialogButtonBackground );
	c.weightx = 0.0;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.insets = new Insets(20,5,5,5);
	// Starts disabled; init then sets the real state from cpIsPossible.
	cpButton.disable();
        
        cancelButton = new Button( Session.getString("cpDialog.cancelButton") );
        cancelButton.setBackground( Layout.ColorDialogButtonBackground );
	c.weightx = 0.0;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.insets = new Insets(20,5,5,5);
	cancelButton.enable();

	// Lays out the rebuilt components.
	validate();
    }
    
    /**
     * Builds only the title strip and an empty cpPanel; the fields appear when init runs
     * initFields.
     */
    public CPDialog() {
	setLayout( new BorderLayout() );
	
	Panel title = new Panel(new GridBagLayout() );
        title.setBackground( Layout.ColorDialogTitleBackground );
	GridBagConstraints c = new GridBagConstraints();
	Label l;
	l = new Label( "GeoShop Client Version 2012.0u" );
	l.setFont( new Font( Session.getFont(), Font.PLAIN, 18 ) );
        l.setForeground( Layout.ColorDialogTitleText );
	c.anchor = GridBagConstraints.WEST;
	// With weight 100 against 0, this label takes all extra width, which pushes the second label
	// to the east edge.
	c.weightx = 100;
	title.add( l, c );
	l = new Label( "(c) Example Software AG, 1998-2016" );
	l.setFont( new Font( Session.getFont(), Font.PLAIN, 18 ) );
        l.setForeground( Layout.ColorDialogTitleText );
	c.anchor = GridBagConstraints.EAST;
	c.weightx = 0;
	title.add( l, c );
	
	
	cpPanel = new Panel();
	cpPanel.setLayout( new GridBagLayout() );
	
	add( "North", title );
	add( "Center", cpPanel );
	
    }
    
    /**
     * initFields must run first because it creates cpButton. The fields are new and empty, so
     * cpIsPossible is false and the button starts disabled.
     */
    public void init() {
	initFields();
	cpButton.enable( cpIsPossible() );
	cpButton.requestFocus();
	ShopDialog.addCommandButton(cpButton);
        ShopDialog.addCommandButton(cancelButton);
	ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
    }
    
    /**
     * Requires both texts to be non-empty and identical: "abc"/"abc" gives true, ""/"" gives
     * false, "abc"/"abd" gives false.
     */
    public boolean cpIsPossible() {
	return (PasswordField.getText() != null 
	    && !PasswordField.getText().equals("") 
	    && confirmPasswordField.getText() != null 
	    && !confirmPasswordField.getText().equals("") && PasswordField.getText().equals(confirmPasswordField.getText()));	
	
    }
    
    public void changePassword() {
	// Enter can call this while the fields differ or are empty; the guard makes that do nothing.
	if( cpIsPossible() == false ) {return;}

	// Sends the confirm field's text, which by the guard equals the first field's text.
	if( Session.changePassword(confirmPasswordField.getText()) ) {
	    ShopDialog.setDialog( ShopDialog.MainDialogId );
	} else {
	    ShopDialog.setStatus( Session.getString("cpDialog.cpError") );
	}
    }
    
    
     /**
      * Enter submits. Any other key re-evaluates the button after every
      * keystroke. Returning true consumes the event.
      */
     public boolean keyUp( Event e, int key ) {
	// Button je nach Eingabe freigeben, bei Enter ausloesen
	if (key == Event.ENTER) {
	    changePassword();
	} else {
	    cpButton.enable( cpIsPossible() );
	    // Passes both buttons to ShopDialog again after the enabled state changes.
	    ShopDialog.addCommandButton(cpButton);
            ShopDialog.addCommandButton(cancelButton);
	}
	return true;
    }

    
    /**
     * Returning false for other targets lets the AWT 1.0 event model pass the event up to the
     * parent.
     */
    public boolean action( Event e, Object arg ) {
	if ( e.target == cpButton ) {
	    changePassword();
	    return true;
	} else if ( e.target == cancelButton ) {
	    ShopDialog.setDialog( ShopDialog.MainDialogId );
	    return true;
        } else {
            return false;
        }
    }
}
