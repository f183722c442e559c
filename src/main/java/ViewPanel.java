/*
 * AWT panel for choosing a view and switching its layers. It has a title with a Choice of views, a
 * scrolling column of layer checkboxes, and an update button placed among MainMenu's command
 * buttons. selectView(name) reloads views from Session, hides those named background* or
 * overview*, finds the chosen view by display name and rebuilds the checkboxes. updateLayers then
 * sends Session the names of active layers. Checkbox changes write state back into the layer
 * entries; choosing a view or pressing update redraws GeoPanel's canvas.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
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

public class ViewPanel extends Panel implements Initiable {

    private Panel           title;
    private Panel           panel;
    private GridBagLayout   panelLayout;
    private GridBagConstraints panelConstraints;
    private Choice          choice;
    private Button          update;

    /**
     * Session's views after filtering; the Choice items follow the same order.
     */
    private Vector          views;
    private Hashtable       actView = null;

    /**
     * Holds the layer Hashtables that got an enabled checkbox or are always_on. They are the same
     * objects as in actView's layer list, so states set by itemStateChanged reach updateLayers.
     */
    private Vector          layers;

    //-----------------------------------------------------------------------------
    // ViewPanel
    //-----------------------------------------------------------------------------
	public ViewPanel() {
        // Only builds widgets; init fills in views and checkboxes.
        super();

        setLayout(new BorderLayout());

        // title

        title = new Panel();
        title.setLayout(new FlowLayout(FlowLayout.LEFT));
        title.setBackground(Layout.ColorMenuTitleBackground);

        Label l = new Label(Session.getString("viewPanel.title"));
        l.setFont(new Font(Session.getFont(), Font.BOLD, 18));
        l.setForeground(Layout.ColorMenuTitleText);

        title.add(l);

        choice = new Choice();
        choice.setForeground(Layout.ColorMenuTextfieldForeground);
        choice.setBackground(Layout.ColorMenuTextfieldBackground);
        // This blank item gives the Choice a wide preferred size until init replaces the items.
        choice.addItem("                                          ");
        title.add(choice);

        add("North", title);

        // panel

        panel = new Panel();
        panelLayout = new GridBagLayout();
        panel.setLayout(panelLayout);
        panelConstraints = new GridBagConstraints();
        panelConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelConstraints.insets = new Insets(1, 5, 1, 5);
        panelConstraints.gridwidth = GridBagConstraints.REMAINDER;

        add("Center", new ScrollDecorator(panel));
        
        // Not added to this panel; init gives it to MainMenu.
        update = new Button(Session.getString("viewPanel.execute"));
        update.setBackground(Layout.ColorMenuButtonBackground);
	}

    //-----------------------------------------------------------------------------
    // updateLayers
    //-----------------------------------------------------------------------------
    private void updateLayers() {
      // Each name is inserted at index 0, so Session gets them reversed: A, B, C all on gives [C,
      // B, A]. Layers absent from layers never reach Session.
      Vector ls = new Vector(10);
      Hashtable l;
      String name, state;

      for (int i = 0; i < layers.size(); i++) {

        l = (Hashtable)layers.elementAt(i);

        name = (String)l.get("name");

        state = (String)l.get("state");
        if (state == null)
          state = "off";

        if (state.equals("on") || state.equals("always_on")) {
          ls.insertElementAt(name, 0);
        }
      }
      MainDialog.geoPanel.getBackgroundLayer();
      // set layers in session
      Session.setLayers(ls);
    }
    
    //-----------------------------------------------------------------------------
    // init
    //-----------------------------------------------------------------------------
    @Override
    public void init() {
        Hashtable v;
        
        // Fills the choice from views as left by the previous selectView; selectView below
        // rebuilds views from Session. Before the first selectView there are none yet.
        if (views == null)
          selectView();
        choice.removeAll();

        int count = 0;
        Enumeration e = views.elements();

        while (e.hasMoreElements()) {
          v = (Hashtable)e.nextElement();
          choice.addItem((String)v.get("display_name"));
          ++count;
        }

        // With at most one view there is nothing to choose, so the Choice is hidden; with more it
        // is shown again.
        choice.setVisible(count > 1);

        choice.validate();

        title.validate();

        // Runs after the Choice holds the display names, so choice.select can mark the current
        // view.
        selectView();

        MainMenu.removeCommandButtons();
        MainMenu.addCommandButton(update);

        validate();
    }

    //-----------------------------------------------------------------------------
    // selectView
    //-----------------------------------------------------------------------------
    private void selectView(String name) {
      choice.select(name);
      
      Vector vs = Session.getViews();
      
      // filter out the embedded background and overview views
		  views = new Vector(10);
      for (int i=0; i < vs.size(); i++) {
			  Hashtable h = (Hashtable)vs.elementAt(i);
				String vn = (String)h.get("name");
				if (!vn.startsWith("background") && !vn.startsWith("overview")) 
				    views.addElement(h);
			}
			
      actView = null;
      Enumeration e = views.elements();
      while (e.hasMoreElements()) {
          actView = (Hashtable)e.nextElement();
          String n = (String)actView.get("display_name");
          if (n.compareTo(name) == 0)
              break;
      }
      // a name that matches no listed view leaves no view, not the last one
      if (actView != null && ((String)actView.get("display_name")).compareTo(name) != 0)
          actView = null;
		
      if (actView == null) {
          Log.error("unkown view " + name);
          // no checkboxes of another view are left to tick
          panel.removeAll();
          return;
      }

      // Set only once the name has matched a listed view.
      Session.setView(name);
		
      panel.removeAll();

      Label lab = new Label(Session.getString("viewPanel.chooseLayer"));
      lab.setFont(new Font(Session.getFont(), Font.BOLD, 14));
      lab.setForeground(Layout.ColorMenuText);

      panelLayout.setConstraints(lab, panelConstraints);
      panel.add(lab);

      layers = new Vector(10);

      Vector ls = (Vector)actView.get("layers");
      double area = Session.getArea();
      int scale = Session.getScale();

      // always_off layers get no checkbox. on and off layers must be within range: min_range and
      // min_scale are inclusive, max_range and max_scale exclusive, so max_scale 5000 excludes
      // scale 5000. An out-of-range layer is skipped, or shown disabled and unchecked when
      // show_all_layers is on; either way it stays out of layers.
      for (int i = 0; i < ls.size(); ++i) {
          boolean active = true;
          Hashtable l = (Hashtable)ls.elementAt(i);


          Checkbox b = new Checkbox((String)l.get("display_name"));
          b.setForeground(Layout.ColorMenuText);

          String state = (String)l.get("state");
          if (state == null)
              state = "off";
          if (state.equals("always_off"))
              continue;

          if (state.equals("on") || state.equals("off")) {
            Double min_range = (Double)l.get("min_range");
            if (min_range != null)
                if (area < min_range) {
                    if (Session.getParam("show_all_layers").equals("on"))
                        active = false;
                    else
                        continue;
                }
            Integer min_scale = (Integer)l.get("min_scale");
            if (min_scale != null)
                if (scale < min_scale.intValue()) {
                    if (Session.getParam("show_all_layers").equals("on"))
                        active = false;
                    else
                        continue;
                }
            Double max_range = (Double)l.get("max_range");
            if (max_range != null)
                if (area >= max_range) {
                    if (Session.getParam("show_all_layers").equals("on"))
                        active = false;
                    else
                        continue;
                }
            Integer max_scale = (Integer)l.get("max_scale");
            if (max_scale != null)
                if (scale >= max_scale.intValue()) {
                    if (Session.getParam("show_all_layers").equals("on"))
                        active = false;
                    else
                        continue;
                }
          }

          if (active) {
            if (state.equals("on") || state.equals("always_on"))
                b.setState(true);
            else
                b.setState(false);

            layers.addElement(l);
          }
          else {
              b.disable();
              b.setState(false);
          }

          panelLayout.setConstraints(b, panelConstraints);
          // always_on layers stay in layers but get no visible checkbox, so they cannot be
          // switched off.
          if (!state.equals("always_on"))
            panel.add(b);
      }

      // Session gets the new view's layers at once, without a redraw.
      updateLayers();

      validate();
    } // selectView(name) - inner routine !

    //-----------------------------------------------------------------------------
    // selectView
    //-----------------------------------------------------------------------------
    public void selectView() {
      selectView(Session.getView());
    }
    
    //-----------------------------------------------------------------------------
    // updateView
    //-----------------------------------------------------------------------------
    public void updateView() {
        // Redraws GeoPanel's canvas over Session's current extent, then MainDialog's geoPanel
        // buttons.
        if (actView == null)
          return;
       
        // redraw
        GeoPanel.geoCanvas.redraw(Session.getMinX(), Session.getMinY(), Session.getMaxX(), Session.getMaxY(), true);
        // possibly activated or deactivated buttons
        MainDialog.geoPanel.redrawButtons();
    }

    //-----------------------------------------------------------------------------
    // itemStateChanged
    //-----------------------------------------------------------------------------
    public void itemStateChanged(Object target) {
      // Every layer whose display_name equals the checkbox label gets state on or off, so entries
      // sharing a display name change together. No redraw happens here.
      Checkbox b;

      if (target instanceof Checkbox) {

        b = (Checkbox)target;

        Vector ls = (Vector)actView.get("layers");
        Hashtable l;

        for (int i = 0; i < ls.size(); i++) {
          l = (Hashtable)ls.elementAt(i);

          if (b.getLabel().equals((String)l.get("display_name"))) {
            if (b.getState())
                l.put("state", "on");
            else
                l.put("state", "off");
          }
        }
        // set, which layers should be active
        updateLayers();
      }
    }

    //-----------------------------------------------------------------------------
    // action
    //-----------------------------------------------------------------------------
    @Override
    public boolean action(Event e, Object o) {

      // o is the chosen display name; storing it first lets selectView() read it back from
      // Session.
      if (e.target == choice) {
          Session.setView((String)o);
          selectView();
          // update view, to get the fresh view shown
          updateView();
          return true;
      }

      if (e.target == update) {
          updateView();
          return true;
      }

      // Other ACTION_EVENTs are consumed. Any other event id returns false, which in AWT's old
      // event model passes the event on to the container.
      switch (e.id) {
          case Event.ACTION_EVENT:

            if (e.target instanceof Checkbox)
                itemStateChanged(e.target);

            return true;

        default:
            return false;
      }
    }

}
