/*
 * Shows a message page in the menu area: a title bar, one label per line of the message, and an
 * optional back button to a named panel. init builds only a blank title whose run of spaces sets
 * the panel width. run(String, boolean, String) replaces all content, and run(int) turns the two
 * codes into localized messages and sets the shop status.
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
import java.util.Hashtable;
import java.util.Vector;


public class EmptyPanel extends Panel implements Initiable  {

    /**
     * Codes accepted by run(int).
     */
    public static int notConnected = 1;
    public static int noImageGet = 2;

    private Panel title, panel;
    private Label label;
    private Button backButton;
    private String backPanel;


    /**
     * The number of spaces in the title label sets its width. It starts at 50, plus 2 for each
     * character by which the longest view display name is longer than 23.
     */
    public void init() {
        int label_length = 50;
        String label_value = "";
        int view_length = 0;
        for(int i=0; i<label_length; i++) label_value = label_value +" ";
        Vector vs = Session.getViews();
        for(int i=0; i<vs.size(); i++) {
            Hashtable v = (Hashtable)vs.elementAt(i);
            String n = (String)v.get("display_name");
            if(view_length<n.length()) view_length = n.length();
        }
        // Example: a longest name of 30 characters runs 7 times and adds 14 spaces.
        for(int i=0; i<view_length-23; i++) {
             label_value =  label_value +" ";
             label_value =  label_value +" ";
        }

        int w = Session.getMenuWidth();
        // A positive menu width replaces the text with one space per 5 units from 14. For example,
        // a width of 64 gives 10 spaces.
        if (w > 0) {
        label_value =  "";
            for(int l = 14; l < w; l = l + 5) {
                label_value =  label_value +" ";
            }
         }
    removeAll();
    setLayout(new BorderLayout());

        title = new Panel();
        title.setLayout(new FlowLayout(FlowLayout.LEFT));
        label = new Label(label_value);
    label.setFont(new Font(Session.getFont(),Font.BOLD,18));


        title.add(label);
        add("North", title);

        validate();
    }


    /**
     * Rebuilds the panel for a message. A back button is added only when backbutton is true and
     * backpanel is not null. Util.StringGetLine is called first with true and then with false
     * until it returns null, and each line it returns becomes a plain label.
     */
    public void run(String message, boolean backbutton, String backpanel) {
      int textheight = 12;

      MainMenu.removeCommandButtons();
      backPanel = null;

      if (backbutton && (backpanel != null)) {
      backPanel = backpanel;
      backButton = new Button("< "+Session.getString("orderPanel2.backButton"));
      backButton.setBackground(Layout.ColorMenuButtonBackground);
      MainMenu.addCommandButton(backButton);
      }

      removeAll();
      setLayout(new BorderLayout());

      Panel title = new Panel();
      title.setLayout(new FlowLayout(FlowLayout.LEFT));
      title.setBackground(Layout.ColorMenuTitleBackground);

      Label l = new Label(Session.getString("emptyPanel.title"));
      l.setFont (new Font(Session.getFont(),Font.BOLD,18));
      l.setForeground(Layout.ColorMenuTitleText);
      title.add(l);
      add("North", title);

      Panel panel = new Panel();
      GridBagLayout panelLayout = new GridBagLayout();
      panel.setLayout(panelLayout);
      add("Center", new ScrollDecorator(panel));

      String line;
      GridBagConstraints textConstraints = new GridBagConstraints();
      textConstraints.fill = GridBagConstraints.HORIZONTAL;
      textConstraints.insets = new Insets(1, 5, Layout.getBottomInset((.6*textheight)), 5);
      textConstraints.gridwidth = GridBagConstraints.REMAINDER;
      for (line = Util.StringGetLine (true, message); line != null; line = Util.StringGetLine (false, message)) {
          l = new Label(line);
          l.setFont (new Font(Session.getFont(),Font.PLAIN,textheight));
          l.setForeground(Layout.ColorMenuText);
          panelLayout.setConstraints(l, textConstraints);
          panel.add(l);
      }
       validate();
       repaint();
    }


    /**
     * For each code, the key is looked up and its value is then looked up again as a key. The
     * message is shown without a back button, and both codes set the not-connected status. Any
     * other code only revalidates the panel.
     */
    public void run(int type) {
        if (type == notConnected) {
        String message = Session.getString(Session.getString("emptyPanel.notConnected"));
        run(message, false, null);
        ShopDialog.setStatus(Session.getString("commandStatus.notConnected"));
        }
        if (type == noImageGet) {
        String message = Session.getString(Session.getString("emptyPanel.noImageGet"));
        run(message, false, null);
        ShopDialog.setStatus(Session.getString("commandStatus.notConnected"));
        }
           validate();
           repaint();
    }


    /**
     * Handles only the back button, returning to the panel that run stored; other actions return
     * false.
     */
    public boolean action(Event e, Object o) {
        if (e.target == backButton) {
        MainMenu.setPanel(backPanel);
        return true;
        } else return false;
    }

}
