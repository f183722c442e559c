/*
 * Builds and runs a search form: a choice of the session's queries, one text field per query
 * field, and optional value lists that narrow as the user types. init fills the choice and
 * installs the execute button. selectQuery rebuilds the form for the chosen query. executeQuery
 * sends the field texts to a coordinate view or a database search and passes the result to the geo
 * canvas. Value lists live in maps keyed by field name; selectList loads one entry into shared
 * cursor fields that updateList then reads, so selectList must run first.
 */
import ch.infogrips.util.Map;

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
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SearchPanel extends Panel implements Initiable {

  private Panel title, panel;

  private Choice choice;

  private GridBagConstraints constraints1, //
      constraints2, //
      constraints3;

  private Button execute;

  /**
   * Query descriptions from the session; each is a Hashtable read for display_name, name, fields,
   * view and background.
   */
  private Vector queries;

  /**
   * Description of the query now shown; null until selectQuery finds one, and executeQuery does
   * nothing while it is null.
   */
  private Hashtable actQuery = null;

  /**
   * Display name of the query now shown; null marks the first selection, which is the one that
   * takes over the session's saved parameters.
   */
  private String lastQueryName = null;

  /**
   * Field name to TextField for the current query; replaced on every query change.
   */
  private Map fields = null;

  /**
   * Field name to last entered text, kept across query changes so a field with the same name is
   * refilled; may be replaced by the session's saved parameters.
   */
  private Hashtable values = new Hashtable (10);

  /**
   * The three list maps are keyed by field name and hold the List widget, its filtered value
   * vector and the name of the field it depends on; only fields with a value list appear, and only
   * dependent ones in listdependencies.
   */
  private Hashtable listvaluefields = null;

  private Hashtable listvalues = null;

  private Hashtable listdependencies = null;

  public SearchPanel () {
    setLayout (new BorderLayout ());

    title = new Panel (new FlowLayout (FlowLayout.LEFT));
    title.setBackground (Layout.ColorMenuTitleBackground);

    Label l = new Label (Session.getString ("searchPanel.title"));
    l.setFont (new Font (Session.getFont (), Font.BOLD, 18));
    l.setForeground (Layout.ColorMenuTitleText);
    title.add (l);

    choice = new Choice ();
    choice.setForeground (Layout.ColorMenuTextfieldForeground);
    choice.setBackground (Layout.ColorMenuTextfieldBackground);
    // Placeholder entry so the choice is not empty before init, which removes it.
    choice.addItem ("                                          ");
    title.add (choice);

    add ("North", title);

    panel = new Panel (new GridBagLayout ());
    add (panel);

    // Label cell: RELATIVE makes it the next-to-last cell of its row.
    constraints1 = new GridBagConstraints ();
    constraints1.fill = GridBagConstraints.NONE;
    constraints1.gridwidth = GridBagConstraints.RELATIVE;
    constraints1.anchor = GridBagConstraints.NORTHWEST;
    constraints1.insets = new Insets (1, 5, 1, 5);
    constraints1.weighty = 0;
    constraints1.weightx = 0;

    // Input cell: REMAINDER ends the row and the widget fills its cell.
    constraints2 = new GridBagConstraints ();
    constraints2.fill = GridBagConstraints.BOTH;
    constraints2.gridwidth = GridBagConstraints.REMAINDER;
    constraints2.anchor = GridBagConstraints.NORTHWEST;
    constraints2.insets = new Insets (5, 2, 1, 5);
    constraints2.weighty = 0;
    constraints2.weightx = 0;

    // Used for one trailing empty label; its weights take all spare space, so the rows above stay
    // packed at the top left.
    constraints3 = new GridBagConstraints ();
    constraints3.fill = GridBagConstraints.BOTH;
    constraints3.gridwidth = GridBagConstraints.REMAINDER;
    constraints3.anchor = GridBagConstraints.NORTHWEST;
    constraints3.insets = new Insets (1, 5, 1, 5);
    constraints3.weighty = 100;
    constraints3.weightx = 100;

    // Created once here but shown only through MainMenu in init.
    execute = new Button (Session.getString ("searchPanel.execute"));
    execute.setBackground (Layout.ColorMenuButtonBackground);
  }

  public void init () {
    queries = Session.getQueries ();

    choice.removeAll ();
    Hashtable q;
    Enumeration e = queries.elements ();
    while (e.hasMoreElements ()) {
      q = (Hashtable) e.nextElement ();
      choice.addItem ((String) q.get ("display_name"));
    }

    choice.validate ();
    title.validate ();

    // Restores the session's current query, if any, in both the choice and the form.
    if (Session.getQuery () != null) {
      choice.select (Session.getQuery ());
      selectQuery (Session.getQuery ());
    }

    // The execute button replaces whatever command buttons the main menu held.
    MainMenu.removeCommandButtons ();
    MainMenu.addCommandButton (execute);
  }

  private void selectQuery (String name) {
    // Saves the current field texts before the form is rebuilt, so a field with the same name in
    // the next query keeps its text.
    if (fields != null) {
      Enumeration e = fields.keys ();
      while (e.hasMoreElements ()) {
        String n = (String) e.nextElement ();
        TextField field = (TextField) fields.get (n);
        values.put (n, field.getText ());
      }
    }

    // Only on the first selection: saved session parameters, if any, become the values, and the
    // session copy is cleared so they are used once.
    if (lastQueryName == null) {
      Hashtable v = Session.getQueryParams ();
      if (v != null) {
        values = v;
      }
      Session.setQueryParams (null);
    }

    // look, if query is already active
    if ((lastQueryName != null) && (name.compareTo (lastQueryName) == 0)) return;
    lastQueryName = name;

    // go through all queries and check the new name
    actQuery = null;
    // Matches the query by display name, the same string shown in the choice.
    Enumeration e = queries.elements ();
    while (e.hasMoreElements ()) {
      actQuery = (Hashtable) e.nextElement ();
      String n = (String) actQuery.get ("display_name");
      if (n.compareTo (name) == 0) break;
    }

    if (actQuery == null) {
      Log.error ("unkown query " + name);
      return;
    }

    // we found the new query
    Session.setQuery (name);

    // Discards the old widgets and maps; all are rebuilt for the new query.
    panel.removeAll ();
    fields = new Map (10);
    Vector fs = (Vector) actQuery.get ("fields");
    Hashtable f;
    String fn, fd;
    TextField tf;
    listvaluefields = new Hashtable (10);
    listvalues = new Hashtable (10);
    listdependencies = new Hashtable (10);
    // These locals shadow the fields of the same name declared further down, which only selectList
    // sets.
    List listvaluefield = null;
    Vector listvector = null;
    Enumeration fieldEnum = fs.elements ();
    while (fieldEnum.hasMoreElements ()) {
      f = (Hashtable) fieldEnum.nextElement ();
      fn = (String) f.get ("name");
      fd = (String) f.get ("display_name");

      tf = new TextField (20);
      tf.setForeground (Layout.ColorMenuTextfieldForeground);
      tf.setBackground (Layout.ColorMenuTextfieldBackground);

      if (values != null) {
        String val = (String) values.get (fn);
        if (val != null) {
          tf.setText (val);
        }
      }
      fields.put (fn, tf);

      // The session parameter query.<field name> yields the prefixes that fix or restrict this
      // field; when the result is null, no filtering happens and the field is always shown.
      Vector fclist = Util.StringParseValues (Session.getParam ("query." + fn));
      int fcsize = 0;
      if (fclist != null) {
        fcsize = fclist.size ();
      }

      int listvectorsize = 0;
      listvector = (Vector) f.get ("values");
      if (listvector != null) {
        // Filter listvector Eintraege on fclist
        if (fcsize > 0) {
          Vector newlistvector = new Vector (10);
          Enumeration listValueEnum = listvector.elements ();
          while (listValueEnum.hasMoreElements ()) {
            String lv = (String) listValueEnum.nextElement ();
            // An entry that starts with several prefixes is added once per prefix.
            for (int fci = 0; fci < fcsize; fci++) {
              if (lv.startsWith ((String) fclist.elementAt (fci))) {
                newlistvector.addElement (lv);
              }
            }
          }
          listvector = (Vector) newlistvector.clone ();
        }
        listvectorsize = listvector.size ();
      }

      // The field is shown when no prefix parameter exists or more than one list value remains;
      // e.g. prefixes [A] with values [A1, B2] leave [A1], so the field is hidden and below gets
      // the text A.
      if ((fclist == null) || (listvectorsize > 1)) {
        Label l = new Label (fd);
        l.setForeground (Layout.ColorMenuText);
        panel.add (l, constraints1);
        panel.add (tf, constraints2);
      }

      // Exactly one prefix becomes the field text; otherwise the field keeps the text kept for its
      // name, and starts empty when none was kept.
      if (fcsize == 1) {
        tf.setText ((String) fclist.elementAt (0));
      }
      else if (values == null || values.get (fn) == null) {
        tf.setText ("");
      }

      if (f.get ("values") != null) {
        // there is a value list
        int lsize = 18;

        // The list shows 18 rows unless visible_values says otherwise; without it the rows shrink
        // to the value count, e.g. 5 values give 5 rows and 40 give 18. With prefixes, rows also
        // shrink to the filtered count.
        if (f.get ("visible_values") != null) {
          lsize = ((Integer) f.get ("visible_values")).intValue ();
        }
        else {
          if (listvector.size () < lsize) {
            lsize = listvector.size ();
          }
        }
        if (fcsize > 0) {
          if (listvectorsize < lsize) {
            lsize = listvectorsize;
          }
        }

        listvaluefield = new List (lsize, false);
        listvaluefield.clear ();
        // The empty label fills the label column so the list sits under the field's input column.
        if ((fcsize == 0) || (listvectorsize > 1)) {
          Label l = new Label ("");
          l.setForeground (Layout.ColorMenuText);
          panel.add (l, constraints1);
          panel.add (listvaluefield, constraints2);
        }

        // is there a depending list
        listvaluefields.put (fn, listvaluefield);
        // The filtered vector is stored, so later updates only see values that passed the
        // prefixes.
        listvalues.put (fn, listvector);
        String depends_on = (String) f.get ("depends_on");
        if (depends_on != null) {
          listdependencies.put (fn, depends_on);
        }
      }
    }

    // Lists without a dependency are filled unfiltered; updateList then refills the lists that
    // depend on them.
    Enumeration listKeys = listvaluefields.keys ();
    while (listKeys.hasMoreElements ()) {
      String lf = (String) listKeys.nextElement ();
      List lv = (List) listvaluefields.get (lf);
      lv.setForeground (Layout.ColorMenuTextfieldForeground);
      lv.setBackground (Layout.ColorMenuTextfieldBackground);
      String df = (String) listdependencies.get (lf);
      // update all lists, which have no dependencies
      // dependent lists are updated recursively
      if (df == null) {
        // selectList finds the entry by the identity of its List and loads it into the cursor
        // fields that updateList reads.
        selectList (lv);
        if (listname == null) {
          Log.message ("list " + lf + " not found");
          continue;
        }
        updateList (true, false, false);
      }
    }

    Label l = new Label ("");
    panel.add (l, constraints3);

    validate ();
  }

  private void executeQuery () {
    if (actQuery == null) return;

    // Each field's current text becomes a parameter under its field name.
    Hashtable params = new Hashtable (10);
    String n;
    TextField field;
    Enumeration e = fields.keys ();
    while (e.hasMoreElements ()) {
      n = (String) e.nextElement ();
      field = (TextField) fields.get (n);
      params.put (n, field.getText ());
    }

    String name = (String) actQuery.get ("name");

    // The query's view and background, when set, go to the session before the search runs.
    String vname = (String) actQuery.get ("view");
    if (vname != null) {
      Session.setViewName (vname);
    }

    String background = (String) actQuery.get ("background");
    if (background != null) {
      Session.setBackground (background);
    }

    Vector ids = null;

    Double zoomarea = Session.getQueryZoomArea ();

    // The query named xy does not use the database: fields x and y are parsed as doubles and
    // passed to the canvas view with the session's zoom area; any exception, such as from
    // non-numeric or missing text, only sets the status text.
    if (name.equals ("xy")) {
      // coordinate search
      double x1;
      double y1;
      String s;
      try {
        s = (String) params.get ("x");
        x1 = Double.valueOf (s).doubleValue ();

        s = (String) params.get ("y");
        y1 = Double.valueOf (s).doubleValue ();

        MainMenu.resetOrderPanel ();
        GeoPanel.geoCanvas.view (x1, y1, zoomarea.doubleValue (), ids, Layout.GeoViewAnimate);
      } catch (Exception ex) {
        ShopDialog.setStatus ("Falsches Zahlenformat.");
      }
    }
    else {
      // database search
      Vector results = Session.executeQuery (params);
      // null means the search gave no result set; the menu is told only when the session is no
      // longer connected.
      if (results == null) {
        if (!Session.isConnected ()) {
          MainMenu.setNotConnected ();
        }
        return;
      }
      // Results are read by size: 0 means no hit, 3 means a point x, y plus ids viewed at the zoom
      // area, and any other size is read as a box x1, y1, x2, y2 plus ids at index 4; the
      // session's search offsets are added to every coordinate.
      if (results.size () == 0) {
        ShopDialog.setStatus ((String) actQuery.get ("display_name") + " " + Session.getString (
            "searchPanel.notFound") + ".");
        return;
      }
      else if (results.size () == 3) {
        // zoom
        double x1 = ( (Double) results.elementAt (0)).doubleValue ()
            + Session.getSearchOffsetX ();
        double y1 = ( (Double) results.elementAt (1)).doubleValue ()
            + Session.getSearchOffsetY ();
        ids = (Vector) results.elementAt (2);
        MainMenu.resetOrderPanel ();
        GeoPanel.geoCanvas.view (x1, y1, zoomarea.doubleValue (), ids, Layout.GeoViewAnimate);
      }
      else {
        // view
        double x1 = ( (Double) results.elementAt (0)).doubleValue ()
            + Session.getSearchOffsetX ();
        double y1 = ( (Double) results.elementAt (1)).doubleValue ()
            + Session.getSearchOffsetY ();
        double x2 = ( (Double) results.elementAt (2)).doubleValue ()
            + Session.getSearchOffsetX ();
        double y2 = ( (Double) results.elementAt (3)).doubleValue ()
            + Session.getSearchOffsetY ();
        ids = (Vector) results.elementAt (4);
        MainMenu.resetOrderPanel ();
        GeoPanel.geoCanvas.view (x1, y1, x2, y2, ids, Layout.GeoViewAnimate);
      }
    }
  }

  /**
   * Cursor fields set by selectList and read by updateList and the event handlers; listname is
   * null when the last selectList found no match, and the other four may then hold an unrelated
   * entry.
   */
  private String listname = null;

  private TextField listfield = null;

  private List listvaluefield = null;

  private Vector listvector = null;

  private String listdepend = null;

  /**
   * Matches o by identity (==) against each entry's text field, List, value vector and dependency
   * name, stopping at the first hit; a String argument thus matches only the very object stored as
   * a dependency.
   */
  private void selectList (Object o) {
    listname = null;
    // Before any query is selected there are no lists, so listname stays null.
    if (listvaluefields == null) return;

    // find the list belonging to the given object
    Enumeration en = listvaluefields.keys ();
    while (en.hasMoreElements ()) {
      listname = (String) en.nextElement ();
      listfield = (TextField) fields.get (listname);
      listvaluefield = (List) listvaluefields.get (listname);
      listvector = (Vector) listvalues.get (listname);
      listdepend = (String) listdependencies.get (listname);
      if ( (o == listfield) || (o == listvaluefield) || (o == listvector) || (o == listdepend)) {
        break;
      }
      listname = null;
    }
  }

  /**
   * Builds the lowercase prefix for list ln from the texts of the fields it depends on, outermost
   * first, each followed by a comma; e.g. C depends on B and B on A, with texts North and Area1,
   * so getListPrefix(C) gives north,area1, while a list with no dependency gives the empty string.
   */
  private String getListPrefix (String ln) {
    String ld = (String) listdependencies.get (ln);

    if (ld == null) return "";

    TextField depval = (TextField) fields.get (ld);
    return (getListPrefix (ld) + depval.getText () + ",").toLowerCase ();
  }

  /**
   * update_main rebuilds the cursor list from its vector; use_filter keeps entries whose lowercase
   * form starts with the prefix, and use_value also requires the trimmed field text right after
   * it. Entries are shown with the prefix cut off: with prefix north, and typed ar, North,Area1 is
   * kept and shown as Area1.
   */
  private void updateList (boolean update_main, boolean use_filter, boolean use_value) {
    String value;
    String prefix;
    String lv;
    // The name is kept because the recursive calls below overwrite the cursor fields.
    String lname = listname;

    prefix = getListPrefix (lname);
    value = listfield.getText ().toLowerCase ().trim ();

    if (update_main) {
      listvaluefield.clear ();
      Enumeration valueEnum = listvector.elements ();
      while (valueEnum.hasMoreElements ()) {
        lv = (String) valueEnum.nextElement ();
        if (lv == null) continue;
        if (use_filter) {
          if (use_value) {
            if (lv.toLowerCase ().startsWith (prefix + value)) {
              listvaluefield.add (lv.substring (prefix.length ()));
            }
          }
          else {
            if (lv.toLowerCase ().startsWith (prefix)) {
              listvaluefield.add (lv.substring (prefix.length ()));
            }
          }
        }
        else {
          listvaluefield.add (lv.substring (prefix.length ()));
        }
      }
    }

    // Update all lists, which depends on this one
    String ln;
    String dl;
    // Each list whose dependency names this one is selected through that dependency string and
    // refilled, filtered by its prefix only, which recurses down the chain.
    Enumeration en = listdependencies.keys ();
    while (en.hasMoreElements ()) {
      ln = (String) en.nextElement ();
      dl = (String) listdependencies.get (ln);
      if (dl.equals (lname)) {
        selectList (dl);
        updateList (true, true, false);
      }
    }

    listvaluefield.validate ();
    panel.validate ();
    panel.doLayout ();
  }

  /**
   * Enter runs the query from any component; other keys refilter the value list tied to the target
   * by prefix plus typed text and cascade to its dependents. Returns false when the target is tied
   * to no list.
   */
  public boolean keyUp (Event e, int key) {
    if (key == Event.ENTER) {
      executeQuery ();
      return true;
    }

    selectList (e.target);
    if (listname == null) return false;

    updateList (true, true, true);

    return true;
  }

  public boolean handleEvent (Event e) {
    switch (e.id) {

      case Event.LIST_SELECT:
        selectList (e.target);
        if (listname != null) {
          // The event argument is the selected row index; its item fills the field and is stored
          // in values.
          int index = ( (Integer) e.arg).intValue ();
          listfield.setText (listvaluefield.getItem (index));
          values.put (listname, listvaluefield.getItem (index));
          // update_main false leaves this list as it is and only refills the lists that depend on
          // it, using the new text.
          updateList (false, true, true);
        }
        return true;

      // Deselection is consumed without change.
      case Event.LIST_DESELECT:
        return true;

      default:
        return super.handleEvent (e);
    }
  }

  public boolean action (Event e, Object o) {
    if (e.target == choice) {
      // The choice passes the chosen display name, which selectQuery matches against the queries.
      selectQuery ( (String) o);
      return true;
    }
    if (e.target == execute) {
      executeQuery ();
      return true;
    }
    return false;
  }
}
