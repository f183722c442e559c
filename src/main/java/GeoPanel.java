import ch.infogrips.util.Map;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
The geoPanel represents the upper part of the mainPanel.
It consists of the button panel on top, the geoCanvas in the
center and the background-panel at the bottom.
@see MainMenu
@see GeoCanvas
*/
public class GeoPanel extends Panel
{

/** a flag for the current state (no action). */
public static final int NoAction= 0;

/** a flag for the current state (zoom in). */
private static final int ZoomIn1= 1;

/** a flag for the current state (zoom in). */
private static final int ZoomIn2= 2;

/** a flag for the current state (zoom out). */
private static final int ZoomOut= 3;

/** a flag for the current state (zoom center). */
private static final int ZoomCenter= 4;

/** a flag for the current state (measure). */
private static final int Measure= 7;

/** a flag for the current state (get info). */
public static final int getInfo= 9;

/** a flag for the current state (plot fence). */
public static final int plotFence= 10;

/** a flag for the current state (zoom pan). */
private static final int ZoomPan1= 11;

/** a flag for the current state (zoom pan). */
private static final int ZoomPan2= 12;

/** a flag for the current state (selection). */
public static final int SelectionPolygon1= 21;

/** a flag for the current state (selection). */
public static final int SelectionPolygon2= 22;

/** a flag for the current state (selection). */
public static final int SelectionFormatBox1= 23;

/** a flag for the current state (selection). */
public static final int SelectionFormatBox2= 24;

/** a flag for the current state (selection). */
public static final int SelectionBox1= 25;

/** a flag for the current state (selection). */
public static final int SelectionBox2= 26;

/** a flag for the current state (selection). */
public static final int SelectionMove1= 27;

/** a flag for the current state (selection). */
public static final int SelectionMove2= 28;

/** a flag for the current state (selection). */
public static final int SelectionRotate1= 29;

/** a flag for the current state (selection). */
public static final int SelectionRotate2= 30;

/** a flag for the current state (selection). */
public static final int SelectionRangeBox1= 31;

/** a flag for the current state (selection). */
public static final int SelectionRangeBox2= 32;


/** a flag for the current state (see above). */
public int actionState= NoAction;

/** a flag for the current state (see above). */
public int actionStateLast= NoAction;

double veryfirstX;
double veryfirstY;
/**
 * This is the model point where a zoom-in, pan, move or rotate gesture started.
 */
double firstX;
double firstY;
/**
 * This is the latest cursor position in model coordinates, updated on move and drag. The magnifier
 * opens there when its key is pressed.
 */
public static double secondX;
public static double secondY;


/** a flag to determine if the point of a measurement has already
  * been set. */
static boolean measurePointPlaced= false;

/** a flag to determine if an polyline has already been plotted. */
static boolean measureLengthPlaced= false;

/** a flag to determine if an area has already been plotted. */
static boolean measureAreaPlaced= false;

/** the X coordinate for plotting the preview cross. */
static double measurePointX= 0.0;
/** the Y coordinate for plotting the preview cross. */
static double measurePointY= 0.0;
/** the X coordinate for plotting the preview line. */
static double measureFirstX= 0.0;
/** the Y coordinate for plotting the preview line. */
static double measureFirstY= 0.0;
/** the X coordinate for plotting the preview line. */
static double measureSecondX= 0.0;
/** the Y coordinate for plotting the preview line. */
static double measureSecondY= 0.0;

/** the number of measured points. */
static int measurePolylineI= 0;
/**
 * This is the capacity of the measure arrays. Area mode uses one slot beyond the clicked points
 * for the temporary closing vertex, so it can store one point fewer than length mode.
 */
static final int measurePolylineIMax= 100;
/** the measured points. The view coordinates are stored in the array. */
private double measurePolylineX[]= new double[measurePolylineIMax];
private double measurePolylineY[]= new double[measurePolylineIMax];

/** a msg to display the selected point coordinate or the length. */
static String measureMsg;

/** a flag for the current measure type. */
static int measureType= 0;
public static int measureTypeNone= 0;
public static int measureTypePoint= 1;
public static int measureTypeLength= 2;
public static int measureTypeArea= 3;

/** a flag to determine if the point of a get info has already
  * been set. */
static boolean infoPointPlaced= false;
/** the X coordinate for plotting the placed info point. */
static double infoPointX= 0.0;
/** the Y coordinate for plotting the placed info point. */
static double infoPointY= 0.0;
/** the X coordinate of the last info point. */
static double infoFirstX= 0.0;
/** the Y coordinate of the last info point. */
static double infoFirstY= 0.0;
/** the X coordinate of the current info point. */
static double infoSecondX= 0.0;
/** the Y coordinate of the current info point. */
static double infoSecondY= 0.0;

/** the icon for get info. */
static Image infoImage= null;


/** the currently pressed key, -1 if none. */
public static int KeyDown= -1;

/** the panel holding the zoom and selection buttons. */
Panel buttons;

/** the buttonsPanel consists of another two parts: the zoomControlPanel
  * in the left and the selectionControlPanel in the right part. */
Panel zoomControlPanel;
Panel selectionControlPanel;

/** pointers for the singleZoom-Buttons.*/
CanvasButton zoomInButton;
CanvasButton zoomOutButton;
CanvasButton zoomMagnifierButton;
CanvasButton zoomPreviousButton;
CanvasButton zoomHomeButton;
CanvasButton zoomCenterButton;
CanvasButton zoomPanButton;
/** a pointer for the selection button. */
CanvasButton selectButton;
/** a pointer for the measure button. */
CanvasButton measureButton;
/** a pointer for the info button. */
CanvasButton infoButton;
/** a pointer for the print button. */
CanvasButton printButton;
/** a pointer for the legend button. */
CanvasButton legendButton;
/** a pointer for the help button. */
CanvasButton helpButton;

/** the panel for the background selection choice. */
Panel backgroundPanel;
/** the layer definitions of the background view. */
Vector backgroundLayers;
/** the choice for the background selector. */
Choice backgroundChoice;
/** the Vector of the layer names for the background choice. */
Vector backgroundChoiceLayers;

/** the main view of the applet.*/
public static GeoCanvas geoCanvas;


/** the contructor. */
public GeoPanel()
{ super();
  // define layout
  this.setLayout(new BorderLayout());
  // create subpanels
  // - create buttons subpanel
  this.buttons= new Panel();
  this.buttons.setLayout(new GridBagLayout());
  GridBagConstraints buttonConstraints= new GridBagConstraints();
  this.setBackground(Layout.ColorPanelBackground);
  // - create zoomControlPanel
  this.zoomControlPanel= new Panel();
  this.zoomControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));
  // The zoom panel takes all extra width, so the selection buttons stay at their preferred size on
  // the right.
  buttonConstraints.weightx= 100.0;
  buttonConstraints.fill= GridBagConstraints.BOTH;
  this.buttons.add(this.zoomControlPanel, buttonConstraints);
  // - create selectionControlPanel
  this.selectionControlPanel= new Panel();
  this.selectionControlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 3));
  buttonConstraints.weightx= 0.0;
  this.buttons.add(this.selectionControlPanel, buttonConstraints);
  // - create background Panel
  this.backgroundPanel= new Panel();
  this.backgroundPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));
  // - create the geoCanvas panel
  this.geoCanvas= new GeoCanvas();
  // print the msg
  ShopDialog.setStatus(Session.getString("commandStatus.updateScreen"));
} // constructor


/** return the currently selected background-layer for the view. */
public String getBackgroundLayer()
{ if (this.backgroundChoice == null || this.backgroundChoice.getSelectedIndex() < 0) return null;
                                else return (String)this.backgroundChoiceLayers.elementAt(this.backgroundChoice.getSelectedIndex());
} // getBackgroundLayer


/** this method shows or hides the buttons depending on the session privileges and mode.
*/
public void redrawButtons()
{ // (de)select the buttons
  if (Session.getProductCount() > 0) this.selectButton.setVisible(true);
                                else this.selectButton.setVisible(false);
  // Selection new mode hides the select button even when products exist.
  if (Layout.isSelectionNewMode()) this.selectButton.setVisible(false);
  if (Session.hasPrivilege("info") && Session.hasInfo()) this.infoButton.setVisible(true);
                                                   else this.infoButton.setVisible(false);
  if (Session.getLegendURL() != null && Session.browserMode) this.legendButton.setVisible(true);
                                                       else this.legendButton.setVisible(false);
  if (Session.hasPrivilege("magnifier")) this.zoomMagnifierButton.setVisible(true);
                                    else this.zoomMagnifierButton.setVisible(false);
  if (Session.hasPrivilege("print") && Session.browserMode) this.printButton.setVisible(true);
                    else this.printButton.setVisible(false);
  if (Session.browserMode) this.helpButton.setVisible(true);
                else this.helpButton.setVisible(false);
  this.validate();
} // redrawButtons


/** this method creates the list of possible background-layers according
  * to the current view area and scale. */
public void selectBackground()
{ int act= -1;
  if (this.backgroundLayers == null) return;
  // The session's background, the choice's own unless popView restored an earlier one, is read
  // before the Choice is rebuilt, so it is selected again if still visible at the new scale.
  String backgroundact= this.backgroundChoice == null ? null : Session.getBackground();
  double area= Session.getArea();
  this.backgroundPanel.removeAll();
  Label lab= new Label(Session.getString("geoPanel.background")+":");
  lab.setForeground(Layout.ColorPanelText);
  this.backgroundPanel.add(lab);
  this.backgroundChoice= new Choice();
  this.backgroundChoice.setBackground(Layout.ColorPanelTextfieldBackground);
  this.backgroundChoice.setForeground(Layout.ColorPanelText);
  this.backgroundPanel.add(this.backgroundChoice);
  this.backgroundChoiceLayers= new Vector (10);
  // - search for the background layers visible at the current area and scale
  int j= 0;
  int i;
  int scale= Session.getScale();
  for (i= 0; i < this.backgroundLayers.size(); i++)
  { Hashtable l= (Hashtable)this.backgroundLayers.elementAt(i);
    String state= (String)l.get("state");
    // A layer with state "always_off" is never offered. Min limits are inclusive and max limits
    // exclusive, for both the area and the scale. A missing limit does not filter.
    if (state.equals("always_off")) continue;
    Double min_range= (Double)l.get("min_range");
    if (min_range != null && area < min_range.doubleValue()) continue;
    Integer min_scale= (Integer)l.get("min_scale");
    if (min_scale != null && scale < min_scale.intValue()) continue;
    Double max_range= (Double)l.get("max_range");
    if (max_range != null && area >= max_range.doubleValue()) continue;
    Integer max_scale = (Integer)l.get("max_scale");
    if (max_scale != null && scale >= max_scale.intValue()) continue;
    // The first layer marked "on" is the default. A still visible earlier selection overrides it,
    // and index 0 is the fallback.
    if (state.equals("on") && act < 0) act= j;
    this.backgroundChoice.addItem((String)l.get("display_name"));
    // The display name goes into the Choice and the layer name into this Vector at the same index.
    // The selected index maps back through it.
    this.backgroundChoiceLayers.addElement((String)l.get("name"));
    j++;
  }
  if (backgroundact != null)
  { for (i= 0; i < this.backgroundChoiceLayers.size(); i++)
    { String val= (String)this.backgroundChoiceLayers.elementAt(i);
      if (val.equals(backgroundact)) { act= i; break; }
    }
  }
  if (act < 0) act= 0;
  // With no background layer visible here, the choice stays empty and no background is shown.
  if (this.backgroundChoiceLayers.size() == 0) Session.setBackground("none");
  else
  { this.backgroundChoice.select(act);
    Session.setBackground((String)this.backgroundChoiceLayers.elementAt(this.backgroundChoice.getSelectedIndex()));
  }
  this.validate();
} // selectBackground()


/**
This method builds the buttons and subpanels and displays the initial view.
*/
public void init()
{
  // decode the arguments for the background application
  Vector views= Session.getViews();
  for (int i= 0; i < views.size(); i++)
  { Hashtable h= (Hashtable)views.elementAt(i);
    String name= (String)h.get("name");
    // Only the view entry named "background" supplies the background layers. Without one,
    // backgroundLayers stays null, and no background panel or choice is shown.
    if (name.equals("background"))
    { this.backgroundLayers= (Vector)h.get("layers");
      break;
    }
  }
  // create background panel
  this.selectBackground();
  // create the buttons
  this.zoomControlPanel.removeAll();
  this.zoomCenterButton= new CanvasButton(Session.getString("balloonHelp.zoomCenter"), "zoomcenter1.gif", "zoomcenter2.gif", this);
  this.zoomControlPanel.add(this.zoomCenterButton);

  this.zoomPanButton= new CanvasButton(Session.getString("balloonHelp.zoomPan"), "zoompan1.gif", "zoompan2.gif", this);
  this.zoomControlPanel.add(this.zoomPanButton);

  this.zoomInButton= new CanvasButton(Session.getString("balloonHelp.zoomIn"), "zoomin1.gif", "zoomin2.gif", this);
  this.zoomControlPanel.add(this.zoomInButton);

  this.zoomOutButton= new CanvasButton(Session.getString("balloonHelp.zoomOut"), "zoomout1.gif", "zoomout2.gif", this);
  this.zoomControlPanel.add(this.zoomOutButton);

  this.zoomMagnifierButton= new CanvasButton(Session.getString("balloonHelp.zoomMagnifier"), "zoomglass1.gif", "zoomglass2.gif", this);
  this.zoomControlPanel.add(this.zoomMagnifierButton);

  this.zoomPreviousButton= new CanvasButton(Session.getString("balloonHelp.zoomPrevious"), "zoomprev1.gif", "zoomprev2.gif", this);
  this.zoomControlPanel.add(this.zoomPreviousButton);

  this.zoomHomeButton= new CanvasButton(Session.getString("balloonHelp.zoomHome"), "zoomhome1.gif", "zoomhome2.gif", this);
  this.zoomControlPanel.add(this.zoomHomeButton);

  this.selectionControlPanel.removeAll();
  this.selectButton= new CanvasButton(Session.getString("balloonHelp.selection"), "select1.gif", "select2.gif", "select3.gif", "select4.gif", this);
  this.selectionControlPanel.add(this.selectButton);
  if (Layout.isSelectionNewMode()) this.selectButton.setVisible(false);

  this.measureButton= new CanvasButton(Session.getString("balloonHelp.measure"), "measure1.gif", "measure2.gif", this);
  this.selectionControlPanel.add(this.measureButton);

  this.infoButton= new CanvasButton(Session.getString("balloonHelp.info"), "info1.gif", "info2.gif", this);
  this.selectionControlPanel.add(this.infoButton);

  this.legendButton= new CanvasButton(Session.getString("balloonHelp.legend"), "legend1.gif", "legend2.gif", this);
  this.selectionControlPanel.add(this.legendButton);

  this.printButton= new CanvasButton(Session.getString("balloonHelp.print"), "print1.gif", "print2.gif", this);
  this.selectionControlPanel.add(this.printButton);

  this.helpButton= new CanvasButton(Session.getString("balloonHelp.help"), "help1.gif", "help2.gif", this);
  this.selectionControlPanel.add(this.helpButton);

  this.setInfoImage();

  // add the subpanels
  // - add the buttons
  this.add("North", this.buttons);
  // - add the canvas panel
  this.add("Center", this.geoCanvas);
  // - add the backgroundChoice panel
  if (this.backgroundLayers != null) this.add("South", this.backgroundPanel);
  // set the mode
  this.selectButton.setSelected(Session.boxExists());
  // reset the states and force an update of the buttons
  this.setState(GeoPanel.NoAction);
  // redrawButtons runs after setState so the visibility rules override anything the state change
  // did.
  this.redrawButtons();
  // display the data
  this.viewinit();
  // reset the states again
  this.setState(GeoPanel.NoAction);
} // init()


/**
This method displays the initial view and executes the queries given
in the parameters query, query2 ... query20.
*/
public void viewinit()
{ int queryi= 0;
  boolean queryfirst= true;
  String querytype= "";
  String querysubtype= "";
  String querydef= null;
  Map querymap= null;
  Hashtable queryparams= null;
  Vector queryresults= null;
  String querynamefirst= "";
  Hashtable queryparamsfirst= null;
  double x1= 0;
  double y1= 0;
  double x2= 0;
  double y2= 0;
  Vector idssub= null;
  double xmin= 0;
  double ymin= 0;
  double xmax= 0;
  double ymax= 0;
  Vector ids= null;
  Double zoomarea= null;
  // do first zoom into given area
    this.view(Session.getMinX(), Session.getMinY(), Session.getMaxX(), Session.getMaxY(), false);

  // now check for other queries
  queryfirst= true;
  queryi= 0;
  while (true)
  { queryi++;
    // The parameters are read as "query", then "query2" to "query20". A parameter holding the
    // empty string is skipped.
    if (queryi == 1) { querydef= Session.getParam("query"); }
    else if (queryi > 1 && queryi <= 20) { querydef= Session.getParam("query"+String.valueOf(queryi)); }
    else break;
    if (querydef.equals("")) continue;
    querymap= Util.StringParseNameValues(querydef, ";", "=", ",");
    Enumeration k= querymap.keys();
    if (!k.hasMoreElements()) continue;
    String queryname= (String)k.nextElement();
    // An unknown query name is skipped before anything is executed, and the session query name is
    // cleared again.
    if (!Session.setQueryName(queryname)) // check query name before painting
    { Session.setQueryName("");
      continue;
    }
    queryparams= new Hashtable(10);
    while (k.hasMoreElements())
    { String name= (String)k.nextElement();
      String value= "";
      Vector values= (Vector)querymap.get(name);
      Enumeration v= values.elements();
      while (v.hasMoreElements())
      { if (value != "") value += ",";
        value += (String)v.nextElement();
      }
      queryparams.put(name, value);
    }
    queryresults= Session.executeQuery(queryparams);
    if (queryresults == null || queryresults.size() == 0) { Session.setQueryName(""); continue; }
    if (queryfirst)
    { querynamefirst= queryname;
      queryparamsfirst= queryparams;
    }
    querysubtype= "";
    // Results of at most 3 elements are a point (x, y, ids); longer results are an area (x1, y1,
    // x2, y2, ids).
    if (queryresults.size() <= 3)
    { querysubtype= "point";
      x1= ((Double)queryresults.elementAt(0)).doubleValue();
      y1= ((Double)queryresults.elementAt(1)).doubleValue();
      x2= x1;
      y2= y1;
      idssub= (Vector)queryresults.elementAt(2);
    }
    else
    { querysubtype= "area";
      x1= ((Double)queryresults.elementAt(0)).doubleValue();
      y1= ((Double)queryresults.elementAt(1)).doubleValue();
      x2= ((Double)queryresults.elementAt(2)).doubleValue();
      y2= ((Double)queryresults.elementAt(3)).doubleValue();
      idssub= (Vector)queryresults.elementAt(4);
    }
    // Once any query yields an area, the combined result is treated as an area. Points only set
    // the type while nothing else has been found.
    if (querysubtype == "point")
    { if (querytype == "") querytype= querysubtype;
    } else if (querysubtype == "area") { querytype= querysubtype;
    }
    // The first hit starts the bounding box and later hits extend it, so the final view covers all
    // results.
    if (querysubtype != "")
    { if (queryfirst == true)
      { queryfirst= false;
        xmin= x1;
        ymin= y1;
        xmax= x2;
        ymax= y2;
      }
      else
      { if (x1 < xmin) xmin= x1;
        if (y1 < ymin) ymin= y1;
        if (x2 > xmax) xmax= x2;
        if (y2 > ymax) ymax= y2;
      }
      if (idssub != null)
      { if (ids == null) ids= new Vector(1);
        for (int j= 0; j < idssub.size(); j++)
          ids.addElement(idssub.elementAt(j));
      }
    }
  }
  // The order panel is reset only if at least one query returned results.
  if (querytype != "") MainMenu.resetOrderPanel();
  // A point result uses the lower left corner of the combined box with the configured query zoom
  // area. For a single point, that corner is the point itself.
  if (querytype == "point")
  { zoomarea= Session.getQueryZoomArea();
    this.geoCanvas.view(xmin, ymin, zoomarea.doubleValue(), ids, Layout.GeoViewAnimate);
  } else if (querytype == "area")
   this.geoCanvas.view(xmin, ymin, xmax, ymax, ids, Layout.GeoViewAnimate);
  if (querytype != "" && MainMenu.overviewPanel.isVisible())
    { MainMenu.overviewPanel.setViewRange(true); }
  // Each query overwrote the session query name. The first successful query and its parameters are
  // put back here.
  if (querynamefirst != "") // remember the first query found
    { Session.setQueryName(querynamefirst);
      Session.setQueryParams(queryparamsfirst);
    }
} // viewinit


/**
This method does everything for a transition into a new view area.
@see GeoCanvas
*/
private void view(double x1, double y1, double x2, double y2, boolean animate)
{ MainMenu.resetOrderPanel();
  this.geoCanvas.view(x1, y1, x2, y2, animate);
  if (MainMenu.overviewPanel.isVisible()) MainMenu.overviewPanel.setViewRange(true);
} // view


/**
This method replaces the first occurrence of a substring in a given String with a replacement string.
@param input the full String which contains the sub string for replacement.
@param substring the substring searched.
@param replacement the replacement String.
@return the new String with the replaced substring.
*/
private String replace(String input, String substring, String replacement)
{ int index= input.indexOf(substring);
  // Only the first occurrence is replaced. Example: "a-b-c" with "-" replaced by "+" gives
  // "a+b-c".
  if (index < 0) return input; // do nothing
  String output= input.substring(0, index);
  output= output+replacement;
  output= output+input.substring(index+substring.length());
  return output;
} // replace


/** this method depresses the given button automatically and releases other buttons.
*/
private void pressButton(CanvasButton b)
{ if (b == this.selectButton) this.selectButton.setSelectedActive(true);
                         else this.selectButton.setSelectedActive(false);
  this.zoomCenterButton.setDown(false);
  this.zoomPanButton.setDown(false);
  this.zoomInButton.setDown(false);
  this.zoomOutButton.setDown(false);
  this.zoomMagnifierButton.setDown(false);
  this.measureButton.setDown(false);
  this.selectButton.setDown(false);
  this.infoButton.setDown(false);
  b.setDown(true);
} // pressButton


/** this method sets the current state for the canvas. The panel reacts on the
    commands from the mouse event or button pressing and this method
    should be a central place to put all general actions and decisions.
    @param actionState - one of the possible status for the GeoPanel.
*/
public void setState(int actionState)
{ this.actionState= actionState;
  // remove any preview image from other actions than measure
  if (this.actionState != Measure) this.setMeasureClean();
  // remove any preview image from other actions than info
  if (this.actionState != getInfo) this.setInfoClean();
  // close selection if finished
  this.setSelectionTerminate();
  // initialize some routines on startup
  if (this.actionState == NoAction)
  { this.actionStateLast= actionState;
    // Only NoAction is remapped to the configured start tool (ZoomIn1, ZoomOut, or ZoomCenter
    // otherwise), so callers pass NoAction to mean "back to the default tool". The comparison
    // ignores case, so "ZoomIn" and "zoomin" both select zoom in.
    if (Layout.ZoomButtonStart.toLowerCase().equals("zoomin")) this.actionState= GeoPanel.ZoomIn1;
    else if (Layout.ZoomButtonStart.toLowerCase().equals("zoomout")) this.actionState= GeoPanel.ZoomOut;
    else this.actionState= GeoPanel.ZoomCenter;
  }
  // do action
  switch (this.actionState)
  { case GeoPanel.NoAction:
      this.actionStateLast= this.actionState;
      break;
    case GeoPanel.ZoomIn1:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.zoomSelectionDrag"));
      this.pressButton(this.zoomInButton);
      break;
    // ZoomIn2 and SelectionBox2 leave actionStateLast alone, so it keeps pointing at ZoomIn1 or
    // SelectionBox1. Returning to actionStateLast therefore restarts the gesture instead of
    // resuming it halfway.
    case GeoPanel.ZoomIn2:
      ShopDialog.setStatus(Session.getString("commandStatus.zoomSelectionDrag"));
      break;
    case GeoPanel.ZoomOut:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.zoomOut"));
      this.pressButton(this.zoomOutButton);
      break;
    case GeoPanel.ZoomCenter:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.zoomCenter"));
      this.pressButton(this.zoomCenterButton);
      break;
    case GeoPanel.Measure:
      this.actionStateLast= this.actionState;
      break;
    case GeoPanel.getInfo:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.getInfo"));
      this.pressButton(this.infoButton);
      break;
    case GeoPanel.plotFence:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.plotFence"));
      break;
    case GeoPanel.ZoomPan1:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.zoomPanFirst"));
      this.pressButton(this.zoomPanButton);
      break;
    case GeoPanel.ZoomPan2:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.zoomPanDrag"));
      this.pressButton(this.zoomPanButton);
      break;
    case GeoPanel.SelectionPolygon1:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.selectionPolygonFirst"));
      this.pressButton(this.selectButton);
      break;
    case GeoPanel.SelectionPolygon2:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.selectionPolygonSecond")+" "+
                           Session.getString("commandStatus.selectionPolygonEnd"));
      this.pressButton(this.selectButton);
      break;
    case GeoPanel.SelectionFormatBox1:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.selectionFormatBox"));
      this.pressButton(this.selectButton);
      break;
    case GeoPanel.SelectionBox1:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.selectionBoxDrag"));
      this.pressButton(this.selectButton);
      break;
    case GeoPanel.SelectionBox2:
      ShopDialog.setStatus(Session.getString("commandStatus.selectionBoxDrag"));
      this.pressButton(this.selectButton);
      break;
    case GeoPanel.SelectionMove1:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.selectionMove"));
      this.pressButton(this.selectButton);
      break;
    case GeoPanel.SelectionMove2:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.selectionMove"));
      this.pressButton(this.selectButton);
      break;
    case GeoPanel.SelectionRotate1:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.selectionRotateFirst"));
      this.pressButton(this.selectButton);
      break;
    case GeoPanel.SelectionRotate2:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.selectionRotateSecond"));
      this.pressButton(this.selectButton);
      break;
    case GeoPanel.SelectionRangeBox1:
      this.actionStateLast= this.actionState;
      ShopDialog.setStatus(Session.getString("commandStatus.selectionFormatBox"));
      this.pressButton(this.selectButton);
      break;
    // Any state without a case here throws, including SelectionFormatBox2 and SelectionRangeBox2.
    // A new state constant needs its own case before it is passed in.
    default: throw new IllegalArgumentException();
  }
} // setState


/**
This method performs the zoom operation to the previous view.
@see GeoCanvas
*/
private void zoomPrevious()
{ MainMenu.resetOrderPanel();
  this.geoCanvas.previousView();
  if (MainMenu.overviewPanel.isVisible()) MainMenu.overviewPanel.setViewRange(true);
} // zoomPrevious


/**
This method performs the zoom to the home view.
@see GeoCanvas
*/
private void zoomHome()
{ MainMenu.resetOrderPanel();
  this.geoCanvas.firstView();
  // The home view resets the overview instead of just moving its range.
  if (MainMenu.overviewPanel.isVisible()) MainMenu.overviewPanel.reset(false);
} // zoomHome


/** this method performs the zoom to the given center point.
  * @param x, y - the View Position for the center of the canvas.
  * @see GeoCanvas
  */
public void zoomCenter(double x, double y)
{ double dx= (Session.getMaxX()-Session.getMinX())/2.0;
  double dy= (Session.getMaxY()-Session.getMinY())/2.0;
  this.view(x-dx, y-dy, x+dx, y+dy, Layout.GeoViewAnimate);
}


/**
This method performs the zoom-pan operation by the distance between two points.
@param px1 the start point in view coordinates.
@param py1 the start point in view coordinates.
@param px2 the end point in view coordinates.
@param py2 the end point in view coordinates.
@see GeoCanvas
*/
private void zoomPan(double px1, double py1, double px2, double py2)
{ if (px2 < Session.getMinX()) px2= Session.getMinX();
  if (px2 > Session.getMaxX()) px2= Session.getMaxX();
  if (py2 < Session.getMinY()) py2= Session.getMinY();
  if (py2 > Session.getMaxY()) py2= Session.getMaxY();
  // The view moves opposite to the drag, so the map follows the cursor. Example: a view from 0 to
  // 1000 dragged from 200 to 500 becomes -300 to 700.
  double x1= Session.getMinX()-(px2-px1);
  double y1= Session.getMinY()-(py2-py1);
  double dx= Session.getMaxX()-Session.getMinX();
  double dy= Session.getMaxY()-Session.getMinY();
  this.view(x1, y1, x1+dx, y1+dy, false);
} // zoomPan


/**
This method performs the zoom-in operation.
@param x1 the view coordinates for the first box corner.
@param y1 the view coordinates for the first box corner.
@param x2 the view coordinates for the second box corner.
@param y2 the view coordinates for the second box corner.
@see GeoCanvas
*/
public void zoomIn(double x1, double y1, double x2, double y2)
{ this.view(x1, y1, x2, y2, Layout.GeoViewAnimate);
} // zoomIn


/**
This method performs the zoom-in operation with a given center point.
@param x the center point in view coordinates.
@param y the center point in view coordinates.
@see GeoCanvas
*/
public void zoomInCenter(double x, double y)
{ double dx= (Session.getMaxX()-Session.getMinX())*(1.0/Layout.ZoomFactor);
  double dy= (Session.getMaxY()-Session.getMinY())*(1.0/Layout.ZoomFactor);
  dx /= 2;
  dy /= 2;
  this.view(x-dx, y-dy, x+dx, y+dy, Layout.GeoViewAnimate);
} // zoomInCenter


/**
This method performs the zoom-out operation with a given center point.
@param x the center point in view coordinates.
@param y the center point in view coordinates.
@see GeoCanvas
*/
public void zoomOut(double x, double y)
{ double dx= (Session.getMaxX()-Session.getMinX())*Layout.ZoomFactor;
  double dy= (Session.getMaxY()-Session.getMinY())*Layout.ZoomFactor;
  dx /= 2;
  dy /= 2;
  this.view(x-dx, y-dy, x+dx, y+dy, Layout.GeoViewAnimate);
} // zoomOut

/**
This method performs the specific zoom operation.
@param x1 the view coordinates for the first box corner.
@param y1 the view coordinates for the first box corner.
@param x2 the view coordinates for the second box corner.
@param y2 the view coordinates for the second box corner.
@see GeoCanvas
*/
public void zoomView(double x1, double y1, double x2, double y2)
{ this.view(x1, y1, x2, y2, Layout.GeoViewAnimate);
} // zoomView


/**
 * This counts the points of the current box or polygon. It is reset when a selection starts or
 * ends.
 */
int placeSelectionPointI= 0;
/**
 * The first point is the anchor of a box, or the first vertex of a polygon.
 */
double placeSelectionFirstX, placeSelectionFirstY;
/**
 * This is the last accepted polygon vertex, where the rubber line starts.
 */
double placeSelectionLastX, placeSelectionLastY;


/** this method initializes the routine for placing a selection box.
    The last selection box in the database is removed and the canvas
    will be repainted. */
public void setSelectionInit()
{ this.placeSelectionPointI= 0;
  // The stored box is removed before the canvas is repainted, so the old selection disappears.
  Session.unsetBox();
  this.geoCanvas.viewRepaint();
  this.selectButton.setSelected(false);
  MainMenu.orderPanel1.setselectedArea();
} // setSelectionInit


/** this method sets a flag that the selection process is terminated. */
public void setSelectionTerminate()
{ boolean cleanup= false;
  // While a selection gesture is in progress (box, format box, range box or polygon), nothing is
  // discarded. Changes between the 1 and 2 states of the same gesture keep the partly drawn
  // selection.
  if (this.actionState == GeoPanel.SelectionPolygon1 ||
      this.actionState == GeoPanel.SelectionPolygon2 ||
      this.actionState == GeoPanel.SelectionFormatBox1 ||
      this.actionState == GeoPanel.SelectionFormatBox2 ||
      this.actionState == GeoPanel.SelectionRangeBox1 ||
      this.actionState == GeoPanel.SelectionRangeBox2 ||
      this.actionState == GeoPanel.SelectionBox1 ||
      this.actionState == GeoPanel.SelectionBox2)
    return;
  // remove selection
  if (this.actionState != GeoPanel.NoAction &&
      (this.actionStateLast == GeoPanel.SelectionPolygon1 ||
       this.actionStateLast == GeoPanel.SelectionFormatBox1 ||
       this.actionStateLast == GeoPanel.SelectionRangeBox1 ||
       this.actionStateLast == GeoPanel.SelectionBox1))
    cleanup= true;
  if (cleanup) Session.unsetBox();
  else if (!Session.boxClosed()) Session.unsetBox();
  this.geoCanvas.viewRepaint();
  this.placeSelectionPointI= 0;
  OrderPanel1.setselectedArea();
  this.selectButton.setSelected(true);
  MainMenu.coordPanel.close();
} // setSelectionTerminate


/** this method stats the process for moving the selected area. */
public void moveSelection()
{ if (!Session.boxExists()) return;
  MainDialog.geoPanel.setState(GeoPanel.SelectionMove1);
} // moveSelection


/** this method stats the process for rotating the selected area. */
public void rotateSelection()
{ if (!Session.boxExists()) return;
  MainDialog.geoPanel.setState(GeoPanel.SelectionRotate1);
} // rotateSelection


/** this method initializes the routine for placing a selection box.
    The last selection box in the database is removed and the canvas
    will be repainted. */
public void placeSelectionBoxInit(boolean coordpanel)
{
  this.setSelectionInit();
  MainDialog.geoPanel.setState(GeoPanel.SelectionBox1);
  Session.setBoxType("BOX");
  Session.setBoxFormat("");
  Session.setBoxScale("");
  if (coordpanel) MainMenu.coordPanel.open("orderPanel1", Session.getString("orderPanel1.title"), Session.getString("orderPanel1.fence"), 3);
} // placeSelectionBoxInit


/** this method places a box by entering the points with a mouse. */
public void placeSelectionBox(double x, double y)
{ this.placeSelectionPointI++;
  // The first call records the anchor and moves to SelectionBox2. Later calls only rubber-band
  // from the anchor.
  if (this.placeSelectionPointI == 1)
  { this.placeSelectionFirstX= x;
    this.placeSelectionFirstY= y;
    this.geoCanvas.resetPreviewLine1();
    this.setState(GeoPanel.SelectionBox2);
  }
  else
  { this.geoCanvas.paintPreviewLine1(this.placeSelectionFirstX, this.placeSelectionFirstY, x, y, Layout.ColorSelectionBox, true);
  }
} // placeSelectionBox


/** this method finishes the placement of a box. */
public void placeSelectionBoxTerminate(double x, double y)
{ this.geoCanvas.resetPreviewLine1();
  this.geoCanvas.paintPreviewLine1(this.placeSelectionFirstX, this.placeSelectionFirstY, x, y, Layout.ColorSelectionBox, true);
  // The box is stored only if both coordinates differ from the anchor. A zero-width or zero-height
  // drag leaves no box.
  if (this.placeSelectionFirstX != x && this.placeSelectionFirstY != y)
   Session.setBox(this.placeSelectionFirstX, this.placeSelectionFirstY, x, y);
  this.geoCanvas.viewRepaint();
  this.setSelectionTerminate();
  this.setState(NoAction);
} // placeSelectionBoxTerminate


/** this method initializes the routine for placing a FormatBox.
    The last selection box in the database is removed and the canvas
    will be repainted. */
public void placeSelectionFormatBoxInit(boolean coordpanel)
{ this.setSelectionInit();
  MainDialog.geoPanel.setState(GeoPanel.SelectionFormatBox1);
  Session.setBoxType("FORMATBOX");
  Session.setBoxFormat(MainMenu.orderPanel1.formatChoice.getSelectedItem());
  Session.setBoxFormatOrientation(MainMenu.orderPanel1.formatOrientationChoice.getSelectedItem());
  Session.setBoxScale(MainMenu.orderPanel1.scaleChoice.getSelectedItem());
  MainMenu.orderPanel1.selectScale();
  if (coordpanel) MainMenu.coordPanel.open("orderPanel1", Session.getString("orderPanel1.title"), Session.getString("orderPanel1.fence"), 2);
} // placeSelectionFormatBoxInit


/** this method places a format box by entering the points with a mouse. */
public void placeSelectionFormatBox(double x, double y)
{ this.geoCanvas.paintBox();
  Session.setBoxCenter(x, y);
  this.geoCanvas.paintBox();
} // placeSelectionFormatBox


/** this method finishes the placement of a format box. */
public void placeSelectionFormatBoxTerminate(double x, double y)
{ this.placeSelectionFormatBox(x, y);
  this.setSelectionTerminate();
  this.setState(NoAction);
} // placeSelectionFormatBoxTerminate


/** this method initializes the routine for placing a RangeBox.
    The last selection box in the database is removed and the canvas
    will be repainted. */
public void placeSelectionRangeBoxInit(boolean coordpanel)
{ this.setSelectionInit();
  MainDialog.geoPanel.setState(GeoPanel.SelectionRangeBox1);
  Session.setBoxType("RANGEBOX");
  Session.setBoxFormat(MainMenu.orderPanel1.formatChoice.getSelectedItem());
  MainMenu.orderPanel1.selectRange();
  if (coordpanel) MainMenu.coordPanel.open("orderPanel1", Session.getString("orderPanel1.title"), Session.getString("orderPanel1.fence"), 2);
} // placeSelectionRangeBoxInit


/** this method places a RangeBox by entering the points with a mouse. */
public void placeSelectionRangeBox(double x, double y)
{ this.geoCanvas.paintBox();
  Session.setBoxCenter(x, y);
  this.geoCanvas.paintBox();
} // placeSelectionRangeBox


/** this method finishes the placement of a RangeBox. */
public void placeSelectionRangeBoxTerminate(double x, double y)
{ this.placeSelectionRangeBox(x, y);
  this.setSelectionTerminate();
  this.setState(NoAction);
} // placeSelectionRangeBoxTerminate


/** this method checks if the current line is crossing the existing
    polygon-point-line. */
public boolean placeSelectionPolygonCheck(double x, double y, boolean closecheck)
{ double xf= 0.0;
  double yf= 0.0;
  double x1= 0.0;
  double y1= 0.0;
  double x2= 0.0;
  double y2= 0.0;
  boolean status= true;
  int pi= 0;
  boolean first= true;
  // Each stored edge is tested against the new segment from the last vertex to (x, y). With
  // closecheck set, it is also tested against the closing segment from (x, y) to the first vertex.
  while (Session.getBoxPolygonVertexNext(first))
  { first= false;
    pi++;
    x2= Session.getBoxPolygonVertexX();
    y2= Session.getBoxPolygonVertexY();
    if (pi >= 2)
      { boolean intersect= Util.isIntersectionLines(x1, y1, x2, y2, x, y, this.placeSelectionLastX, this.placeSelectionLastY);
	if (intersect)
	{ status= false;
	  return status;
	}
	if (closecheck)
	{ intersect= Util.isIntersectionLines(x1, y1, x2, y2, x, y, xf, yf);
	  if (intersect)
	  { status= false;
	    return status;
	  }
	}
      }
    x1= x2;
    y1= y2;
    // The first vertex is kept as the end of the closing segment.
    if (pi == 1) { xf= x1; yf= y1; }
  }
  return status;
} // placeSelectionPolygonCheck


/** this method initializes the routine for placing a selection Polygon.
    The last selection Polygon in the database is removed and the canvas
    will be repainted. */
public void placeSelectionPolygonInit(boolean coordpanel)
{ this.setSelectionInit();
  MainDialog.geoPanel.setState(GeoPanel.SelectionPolygon1);
  Session.setBoxType("POLYGON");
  Session.setBoxFormat("");
  Session.setBoxFormatOrientation("");
  Session.setBoxScale("");
  MainMenu.coordPanel.reset();
  if (coordpanel) MainMenu.coordPanel.open("orderPanel1", Session.getString("orderPanel1.title"), Session.getString("orderPanel1.fence"), 0);
} // placeSelectionPolygonInit


/** this method places a Polygon by entering the points with a mouse.
@param move - if this flag is set the lines will be rubber-boxed and the points
              not permantly stored in the memory.
@param closemode - this flag indicates that the polygon must be closed in each step.
                   This flag is only in effect if the move flag is set false.  */
public void placeSelectionPolygon(double x, double y, boolean move, boolean closemode)
{
  boolean status;
  // In move mode only the preview lines follow the cursor. Nothing is stored and the point count
  // is unchanged.
  if (move)
  { this.geoCanvas.paintPreviewLine1(this.placeSelectionLastX, this.placeSelectionLastY,
                                     x, y, Layout.ColorSelectionBox, false);
    // The closing preview line back to the first vertex appears only once there are at least two
    // points.
    if (this.placeSelectionPointI >= 2)
      this.geoCanvas.paintPreviewLine2(this.placeSelectionFirstX, this.placeSelectionFirstY,
                                       x, y, Layout.ColorSelectionBox, false);
    return;
  }
  if (this.actionState == GeoPanel.SelectionPolygon1)
  { this.placeSelectionPointI++;
    this.geoCanvas.resetPreviewLine1();
    this.geoCanvas.resetPreviewLine2();
    Session.setBoxPolygonVertex(x, y);
    MainMenu.coordPanel.setCoord(x, y);
    this.setState(GeoPanel.SelectionPolygon2);
    this.placeSelectionFirstX= x;
    this.placeSelectionFirstY= y;
    this.placeSelectionLastX= x;
    this.placeSelectionLastY= y;
  }

  else if (this.actionState == GeoPanel.SelectionPolygon2)
  { if (this.placeSelectionLastX == x &&
        this.placeSelectionLastY == y)
      return;
    // A vertex whose new edge would cross an existing edge is ignored, and the state stays
    // SelectionPolygon2.
    status= this.placeSelectionPolygonCheck(x, y, false); // check point
    if (status)
    { this.placeSelectionPointI++;
      this.geoCanvas.resetPreviewLine1();                                                                                                         // clear
      this.geoCanvas.paintPreviewLine1(this.placeSelectionLastX, this.placeSelectionLastY, x, y, Layout.ColorSelectionBox, false);  // plot temporary polygon
      this.geoCanvas.resetPreviewLine1();                                                                                                         // clear
      if (closemode && this.placeSelectionPointI > 2)
      { this.geoCanvas.resetPreviewLine2();                                                                                                         // clear
        this.geoCanvas.paintPreviewLine2(this.placeSelectionFirstX, this.placeSelectionFirstY, x, y, Layout.ColorSelectionBox, false);  // plot temporary polygon
        this.geoCanvas.resetPreviewLine2();                                                                                                         // clear
      }
      // The stored polygon is painted before and after the vertex is added, so the outline is
      // redrawn with the new edge.
      this.geoCanvas.paintBox();                                                                                       // plot stored polygon
      Session.setBoxPolygonVertex(x, y);                                                                              // add vertex
      this.geoCanvas.paintBox();                                                                                       // plot stored polygon
      MainMenu.coordPanel.setCoord(x, y);
      this.placeSelectionLastX= x;
      this.placeSelectionLastY= y;
    }
  }

  // the maximum number of polygon points is reached, start again
  if (this.placeSelectionPointI == 499)
    this.placeSelectionPolygonInit(false);
} // placeSelectionPolygon


/** this method finishes the placement of a Polygon.
@param x, y the last point of the polygon. */
public void placeSelectionPolygonTerminate(double x, double y)
{ boolean status= this.placeSelectionPolygonCheck(x, y, true);
  // If the final point would make edges cross, termination is refused and the polygon stays open
  // for more points.
  if (status == false) return;  // bad position is ignored
  if (this.placeSelectionPointI > 1)
  { this.geoCanvas.resetPreviewLine1();                                                                                                       // clear
    this.geoCanvas.paintPreviewLine1(this.placeSelectionLastX, this.placeSelectionLastY, x, y, Layout.ColorSelectionBox, false);  // plot temporary polygon
    this.geoCanvas.resetPreviewLine1();
  }
  if (this.placeSelectionPointI > 2)
  { this.geoCanvas.resetPreviewLine2();                                                                                                       // clear
    this.geoCanvas.paintPreviewLine2(this.placeSelectionFirstX, this.placeSelectionFirstY, x, y, Layout.ColorSelectionBox, false); // plot temporary polygon
    this.geoCanvas.resetPreviewLine2();
  }
  if (this.actionState == GeoPanel.SelectionPolygon1)
  { OrderPanel1.setselectedArea();
  }
  else if (this.actionState == GeoPanel.SelectionPolygon2)
  { if (this.placeSelectionPointI < 3)
    { this.setSelectionInit();
    }
    if (this.placeSelectionPointI >= 3)                                                                                   // try to produce a closed polygon
    { Session.setBoxPolygonVertex(this.placeSelectionFirstX, this.placeSelectionFirstY);                                  // add vertex
      this.geoCanvas.viewRepaint();                                                                                       // plot stored polygon
    }
    this.setSelectionTerminate();
  }
  this.setState(NoAction);
} // placeSelectionPolygonTerminate


/** this method places the selection from the last query of this product
    as a selection polygon. */
public void placeLastBox()
{ if (Session.isBoxTypePolygon())
  { }
  else if (Session.isBoxTypeRangeBox())
  { if (Session.getLastBoxProduct().compareTo(Session.getProduct().getName()) != 0) return; }
  else if (Session.isBoxTypeBox())
  { if (!Session.getLastBoxIsRectangle()) return; }
  else if (Session.isBoxTypeFormatBox())
  { return; }
  else return;
  this.placeSelectionPolygonInit(false);
  int pi= 0;
  boolean first= true;
  while (Session.getLastBoxVertexNext(first))
  { first= false;
    pi++;
    // The vertices are replayed as clicks. The vertex at position getLastBoxP ends the polygon.
    if (pi != Session.getLastBoxP())
      this.placeSelectionPolygon(Session.getLastBoxVertexX(), Session.getLastBoxVertexY(), false, false);
    else
    { this.placeSelectionPolygonTerminate(Session.getLastBoxVertexX(), Session.getLastBoxVertexY());
    }
  }
} // placeLastBox


/** the help routine. */
private void showHelp()
{ try
  { String url= Layout.getHelpUrl();
    Session.thisApplet.getAppletContext().showDocument(new URL(url), "help");
  } catch (Exception e) {
  }
} // showHelp


/** the legend routine. */
private void showLegend()
{ try
  { String url= Session.baseURL+Session.getLegendURL()
        + "?view=" + Session.getView()
               + "&layers=" + Session.getLayerString()
               + "&zoomarea=" + Session.getArea();
    Session.thisApplet.getAppletContext().showDocument(new URL(url), "legend");
  } catch (Exception e) {
  }
} // showLegend


/** the print routine. */
private void printScreen()
{ try
  { String image_url = Session.baseURL+"/webclient"
                     + "?reqid=image1"
                     + "&view=" + Session.getViewName()
                     + "&layers=" + Session.getLayerString()
                     + "&p1=" +  (int) Session.getMinX()+"/"+(int) Session.getMinY()
                     + "&p2=" + (int) Session.getMaxX()+"/"+(int) Session.getMaxY()
                     + "&res=" + Session.getWidth()+"x"+Session.getHeight()
                     + "&rand=" + (int)(Math.random()*100000)
                     + "&sessionid=" + Session.sessionId;
    // When a print page is configured, the image request is passed to it as its image_url
    // parameter, encoded so that its own parameters stay in it.
    if (Session.getPrintURL() != null)
    image_url= Session.baseURL+Session.getPrintURL()
        + "?view=" + Session.getView()
               + "&layers=" + Session.getLayerString()
               + "&min=" + (int) Session.getMinX()+"/"+(int) Session.getMinY()
               + "&max=" + (int) Session.getMaxX()+"/"+(int) Session.getMaxY()
               + "&language=" + Session.getLanguage()
               + "&image_url=" + URLEncoder.encode(image_url, "UTF-8");
    Session.thisApplet.getAppletContext().showDocument(new URL(image_url), "print");
  } catch (Exception e) {
  }
} // printScreen


//////////////////////////////////////
//////////////MEASURE/////////////////
//////////////////////////////////////


/** this method switches to the measure-mode.
@param type - the measurement method. */
public void setMeasure(int type)
{ this.setMeasureClean();
  this.setState(GeoPanel.Measure);
  // The type is set after setState, because setMeasureClean (called for any non-Measure state)
  // resets it to measureTypeNone.
  MainDialog.geoPanel.measureType= type;
  if (MainDialog.geoPanel.measureType == GeoPanel.measureTypePoint)
  { ShopDialog.setStatus(Session.getString("commandStatus.measurePointFirst"));
    this.pressButton(this.measureButton);
    // -1 is passed to reset the panel fields when a new measurement starts.
    MainMenu.measurePanel.setPoint(-1,-1);
  }
  else if (MainDialog.geoPanel.measureType == GeoPanel.measureTypeLength)
  { ShopDialog.setStatus(Session.getString("commandStatus.measureLengthFirst"));
    this.pressButton(this.measureButton);
    MainMenu.measurePanel.setLength(-1);
  }
  else if (MainDialog.geoPanel.measureType == GeoPanel.measureTypeArea)
  { ShopDialog.setStatus(Session.getString("commandStatus.measureAreaFirst"));
    this.pressButton(this.measureButton);
    MainMenu.measurePanel.setArea(-1);
    MainMenu.measurePanel.setAreaLength(-1);
  }
  else
  { MainDialog.geoPanel.measureType= GeoPanel.measureTypeNone;
    // An unknown measure type falls back to the tool that was active before.
    this.setState(this.actionStateLast);
  }
} //setMeasure


/** this method updates the rubber lines on mouse move. */
public void setMeasureMove(double x, double y)
{ this.measureSecondX= x;
  this.measureSecondY= y;
  if (this.measureType == measureTypePoint)
    this.geoCanvas.paintPreviewCross(this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine);
  else if (this.measureType == measureTypeLength)
  { this.geoCanvas.paintPreviewCross(this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine);
    if (this.measurePolylineI >= 1)
      this.geoCanvas.paintPreviewLine1(this.measureFirstX, this.measureFirstY,
                                       x, y, Layout.ColorMeasureLine, false);
  }
  else if (this.measureType == measureTypeArea)
  { this.geoCanvas.paintPreviewCross(this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine);
    if (this.measurePolylineI >= 1)
      this.geoCanvas.paintPreviewLine1(this.measureFirstX, this.measureFirstY,
                                      this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine, false);
    if (this.measurePolylineI >= 2)
      this.geoCanvas.paintPreviewLine2(this.measurePolylineX[0], this.measurePolylineY[0],
                                       this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine, false);
  }
} // setMeasureMove


/** this method clears the preview lines and crosses. */
public void setMeasureExit(double x, double y)
{ this.measureSecondX= x;
  this.measureSecondY= y;
  if (this.measureType == measureTypePoint)
  { this.geoCanvas.paintPreviewCross(this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine);
  }
  else if (this.measureType == measureTypeLength)
  { this.geoCanvas.paintPreviewCross(this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine);
  }
  else if (this.measureType == measureTypeArea)
  { this.geoCanvas.paintPreviewCross(this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine);
  }
} // setMeasureExit


/** this method displays the selected point and updates the length. */
public void setMeasurePoint(double x, double y)
{ this.measureSecondX= x;
  this.measureSecondY= y;
  if (this.measureType == measureTypePoint)
  { this.geoCanvas.paintPreviewCross(this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine);
    this.geoCanvas.resetPreviewCross();
    // The previously placed cross is removed so only the newest point stays marked.
    if (this.measurePointPlaced)
    { this.geoCanvas.resetPreviewCross();
      this.geoCanvas.paintPreviewCross(this.measurePointX, this.measurePointY, Layout.ColorMeasureLine);
      this.geoCanvas.resetPreviewCross();
    }
    this.measurePointPlaced= true;
    this.measurePointX= this.measureSecondX;
    this.measurePointY= this.measureSecondY;
    MainMenu.measurePanel.setPoint(this.measurePointX,this.measurePointY);
    ShopDialog.setStatus("Punkt= "+Util.realToStringbyMeasureAccuracy(this.measurePointX)+"/"+Util.realToStringbyMeasureAccuracy(this.measurePointY)+"  "+Session.getString("commandStatus.measurePointFirst"));
  }
  else if (this.measureType == measureTypeLength)
  { // A click past the capacity of the measure arrays is not taken.
    if (this.measurePolylineI >= measurePolylineIMax) return;
    this.measurePolylineX[this.measurePolylineI]= this.measureSecondX;
    this.measurePolylineY[this.measurePolylineI]= this.measureSecondY;
    this.measurePolylineI++;
    if (this.measurePolylineI >= 2)
    { this.geoCanvas.resetPreviewLine1();
      this.geoCanvas.paintPreviewLine1(this.measureFirstX, this.measureFirstY, this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine, false);
      this.geoCanvas.resetPreviewLine1();
    }
    // The first point of a new measurement wipes the polyline left over from the previous one.
    // After setMeasureEnd that polyline stays visible until this click.
    if (this.measurePolylineI == 1)
    { if (this.measureLengthPlaced)
      { this.measureLengthPlaced= false;
        this.geoCanvas.paintPreviewPolylineClear();
      }
      ShopDialog.setStatus(Session.getString("commandStatus.measureLengthNext")+"  "+Session.getString("commandStatus.measureLengthEnd"));
      MainMenu.measurePanel.setLength(-1);
    }
    else
    { if (this.geoCanvas.getScreenX(this.measureFirstX) != this.geoCanvas.getScreenX(this.measureSecondX) ||
          this.geoCanvas.getScreenX(this.measureFirstY) != this.geoCanvas.getScreenX(this.measureSecondY))
      { boolean ok;
        if (this.measureLengthPlaced == false) ok= this.geoCanvas.paintPreviewPolylineCreate(this.measureFirstX, this.measureFirstY, this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine);
        else ok= this.geoCanvas.paintPreviewPolylineAppend(this.measureSecondX, this.measureSecondY);
        this.measureLengthPlaced= true;
        if (ok)
        { double v= Util.getPolylineLength(this.measurePolylineX, this.measurePolylineY, this.measurePolylineI);
          ShopDialog.setStatus("L\u00e4nge= "+Util.realToStringbyMeasureAccuracy(v)+" m  "+Session.getString("commandStatus.measureLengthNext")+"  "+Session.getString("commandStatus.measureLengthEnd"));
          MainMenu.measurePanel.setLength(v);
        }
      }
    }
  }
  else if (this.measureType == measureTypeArea)
  { // One slot stays free for the closing vertex.
    if (this.measurePolylineI >= measurePolylineIMax-1) return;
    this.measurePolylineX[this.measurePolylineI]= this.measureSecondX;
    this.measurePolylineY[this.measurePolylineI]= this.measureSecondY;
    this.measurePolylineI++;
    if (this.measurePolylineI >= 2)
    { this.geoCanvas.resetPreviewLine1();
      this.geoCanvas.paintPreviewLine1(this.measureFirstX, this.measureFirstY, this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine, false);
      this.geoCanvas.resetPreviewLine1();
    }
    if (this.measurePolylineI >= 3)
    { this.geoCanvas.resetPreviewLine2();
      this.geoCanvas.paintPreviewLine2(this.measurePolylineX[0], this.measurePolylineY[0], this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine, false);
      this.geoCanvas.resetPreviewLine2();
    }
    if (this.measurePolylineI == 1)
    { if (this.measureAreaPlaced)
      { this.measureAreaPlaced= false;
        this.geoCanvas.paintPreviewPolylineClear();
      }
      ShopDialog.setStatus(Session.getString("commandStatus.measureAreaNext")+"  "+Session.getString("commandStatus.measureAreaEnd"));
      MainMenu.measurePanel.setArea(-1);
      MainMenu.measurePanel.setAreaLength(-1);
    }
    else
    { if (this.geoCanvas.getScreenX(this.measureFirstX) != this.geoCanvas.getScreenX(this.measureSecondX) ||
          this.geoCanvas.getScreenX(this.measureFirstY) != this.geoCanvas.getScreenX(this.measureSecondY))
      { boolean ok;
        if (this.measureAreaPlaced == false) ok= this.geoCanvas.paintPreviewPolylineCreate(this.measureFirstX, this.measureFirstY, this.measureSecondX, this.measureSecondY, Layout.ColorMeasureLine);
        else ok= this.geoCanvas.paintPreviewPolylineAppend(this.measureSecondX, this.measureSecondY);
        this.measureAreaPlaced= true;
        if (ok)
        { this.measurePolylineX[this.measurePolylineI]= this.measurePolylineX[0];
          this.measurePolylineY[this.measurePolylineI]= this.measurePolylineY[0];
          this.measurePolylineI++;
          double v1= Util.getPolylineArea(this.measurePolylineX, this.measurePolylineY, this.measurePolylineI);
          double v2= Util.getPolylineLength(this.measurePolylineX, this.measurePolylineY, this.measurePolylineI);
          this.measurePolylineI--;
          ShopDialog.setStatus("Fl\u00e4che= "+Util.realToStringbyMeasureAccuracy(v1)+" m2  "+Session.getString("commandStatus.measureAreaNext")+"  "+Session.getString("commandStatus.measureAreaEnd"));
          MainMenu.measurePanel.setArea(v1);
          MainMenu.measurePanel.setAreaLength(v2);
        }
      }
    }
  }
  else
  { this.measureType= GeoPanel.measureTypeNone;
    this.setState(this.actionStateLast);
  }
  // The clicked point becomes the start of the next rubber line and of the next stored segment.
  this.measureFirstX= this.measureSecondX;
  this.measureFirstY= this.measureSecondY;
} // setMeasurePoint


/** this method ends the current length or area measurement. */
public void setMeasureEnd()
{ if (this.measureType == measureTypePoint)
  { }
  else if (this.measureType == measureTypeLength)
  { double v= Util.getPolylineLength(this.measurePolylineX, this.measurePolylineY, this.measurePolylineI);
    ShopDialog.setStatus("L\u00e4nge= "+Util.realToStringbyMeasureAccuracy(v)+" m  "+Session.getString("commandStatus.measureLengthFirst"));
    // The count is reset so the next click starts a new polyline. The finished line stays on
    // screen until then.
    this.measurePolylineI= 0;
  }
  else if (this.measureType == measureTypeArea)
  { if (this.measurePolylineI > 2)
    { boolean ok= this.geoCanvas.paintPreviewPolylineAppend(this.measurePolylineX[0], this.measurePolylineY[0]);
      if (ok) { this.measurePolylineX[this.measurePolylineI]= this.measurePolylineX[0];
                this.measurePolylineY[this.measurePolylineI]= this.measurePolylineY[0];
                this.measurePolylineI++;
              }
    }
    double v1= Util.getPolylineArea(this.measurePolylineX, this.measurePolylineY, this.measurePolylineI);
    ShopDialog.setStatus("Fl\u00e4che= "+Util.realToStringbyMeasureAccuracy(v1)+" m2  "+Session.getString("commandStatus.measureAreaFirst"));
    this.measurePolylineI= 0;
  }
  else
  { this.measureType= GeoPanel.measureTypeNone;
    ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
  }
} // setMeasureEnd


/** this method removes the current measure preview. */
public void setMeasureClean()
{ if (this.measurePointPlaced)
  { this.geoCanvas.resetPreviewCross();
    this.geoCanvas.paintPreviewCross(measurePointX, measurePointY, Layout.ColorMeasureLine);
  }
  if (this.measureLengthPlaced)
    this.geoCanvas.paintPreviewPolylineClear();
  if (this.measureAreaPlaced)
    this.geoCanvas.paintPreviewPolylineClear();
  this.geoCanvas.resetPreviewCross();
  this.geoCanvas.resetPreviewLine1();
  this.geoCanvas.resetPreviewLine2();
  this.measurePointPlaced= false;
  this.measureLengthPlaced= false;
  this.measureAreaPlaced= false;
  this.measurePolylineI= 0;
  this.measureType= GeoPanel.measureTypeNone;
  ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
} // setMeasureClean


/** this method displays the Coord of the cursor position. */
public void setMeasureCoord(double x, double y)
{ if (MainMenu.measurePanel.isVisible())
    MainMenu.measurePanel.setCoord(x,y);
} // setMeasureCoord


//////////////////////////////////////
//////////////GET INFO////////////////
//////////////////////////////////////


/** this method switches to the get info mode. */
public void setInfo()
{ this.setInfoClean();
  this.setState(GeoPanel.getInfo);
  if (Layout.infopanel)
  { MainMenu.setPanel("infoPanel");
    MainMenu.infoPanel.reset(true);
  }
  ShopDialog.setStatus(Session.getString("commandStatus.getInfo"));
  this.pressButton(this.infoButton);
} // setInfo


/**
This method loads the icon for the info point.
*/
public void setInfoImage()
{ Hashtable icons= CanvasButton.getIcons();
  try
  { MediaTracker tracker= new MediaTracker(this);
    // The icon bytes are looked up under "infopoint.gif". Any failure leaves infoImage null.
    this.infoImage= this.getToolkit().createImage((byte[])icons.get("infopoint.gif"));
    tracker.addImage(this.infoImage, 0);
    tracker.waitForAll();
    // the loaded icon is not used, the info point is drawn as a cross
    this.infoImage= null;
  } catch (InterruptedException ie) {
    this.infoImage= null;
  } catch (Exception e) {
    this.infoImage= null;
  }
} // setInfoImage


/** this method updates the preview of the info point on mouse move. */
public void setInfoMove(double x, double y)
{ this.infoSecondX= x;
  this.infoSecondY= y;
  if (this.infoImage != null)
    this.geoCanvas.paintPreviewImage(this.infoSecondX, this.infoSecondY, infoImage);
  else
    this.geoCanvas.paintPreviewCross(this.infoSecondX, this.infoSecondY, Layout.ColorInfoPoint);
} // setInfoMove


/** this method clears the preview lines and crosses. */
public void setInfoExit(double x, double y)
{ this.setInfoMove(x, y);
} // setInfoExit


/** this method displays the selected point. */
public void setInfoPoint(double x, double y)
{ this.infoSecondX= x;
  this.infoSecondY= y;
  if (this.infoImage != null)
  { this.geoCanvas.paintPreviewImage(this.infoSecondX, this.infoSecondY, infoImage);
    this.geoCanvas.resetPreviewImage();
    // The previous info point is removed once the new one is drawn, so only one point stays
    // marked.
    if (this.infoPointPlaced)
    { this.geoCanvas.resetPreviewImage();
      this.geoCanvas.paintPreviewImage(this.infoPointX, this.infoPointY, infoImage);
      this.geoCanvas.resetPreviewImage();
    }
  }
  else
  { this.geoCanvas.paintPreviewCross(this.infoSecondX, this.infoSecondY, Layout.ColorInfoPoint);
    this.geoCanvas.resetPreviewCross();
    if (this.infoPointPlaced)
    { this.geoCanvas.resetPreviewCross();
      this.geoCanvas.paintPreviewCross(this.infoPointX, this.infoPointY, Layout.ColorInfoPoint);
      this.geoCanvas.resetPreviewCross();
    }
  }
  this.infoPointPlaced= true;
  this.infoPointX= this.infoSecondX;
  this.infoPointY= this.infoSecondY;
  this.infoFirstX= this.infoSecondX;
  this.infoFirstY= this.infoSecondY;
} // setInfoPoint


/** this method is called on a double click in get info mode; there is nothing to finish. */
public void setInfoEnd()
{
} // setInfoEnd


/** this method removes the current info preview. */
public void setInfoClean()
{ if (this.infoImage != null)
  { if (this.infoPointPlaced)
    { this.geoCanvas.resetPreviewImage();
      this.geoCanvas.paintPreviewImage(infoPointX, infoPointY, infoImage);
    }
    this.geoCanvas.resetPreviewImage();
  }
  else
  { if (this.infoPointPlaced)
    { this.geoCanvas.resetPreviewCross();
      this.geoCanvas.paintPreviewCross(infoPointX, infoPointY, Layout.ColorInfoPoint);
    }
    this.geoCanvas.resetPreviewCross();
  }
  // The status line returns to the ready message whenever the info preview is cleared.
  this.infoPointPlaced= false;
  ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
} // setInfoClean


//////////////////////////////////////
//////////////EVENTS//////////////////
//////////////////////////////////////


/** This method is for observing the keyboard events
    and fires the appropriate action.
    @param e - the pressed key.
    @param key - the extracted key int.
*/
public boolean keyDown(Event e, int key)
{ if (key >= 97) key= key-32;
  this.KeyDown= key;
  if (this.KeyDown == MagnifierPanel.MagnifierKey)
  { if (!MainMenu.magnifierPanel.isVisible()) MainMenu.setPanel("magnifierPanel");
    MainMenu.magnifierPanel.open(this.secondX, this.secondY);
  }
  return true;
} // keyDown


/** This method is for observing the keyboard events
    and fires the appropriate action.
    @param e - the released key.
    @param key - the extracted key int.
*/
public boolean keyUp(Event e, int key)
{ if (key >= 97) key= key-32;
  // The magnifier closes only if the held key was the magnifier key.
  if (this.KeyDown == MagnifierPanel.MagnifierKey)
  { MainMenu.magnifierPanel.close();
  }
  this.KeyDown= -1;
  return true;
} // keyUp


/**
This is the event handler for the mouse move events. The status
of the action will be queried and the appropriate behavioral
function will be called.
<br>
@see GeoCanvas#mouseMove
@see #setState
@see #setMeasureMove
@see #setInfoMove
*/
public boolean mouseMove(Event e, int x, int y)
{ if (e.target != this.geoCanvas) return false;
  // The cursor position is kept in model coordinates. Both the coordinate panel and the magnifier
  // use it.
  this.secondX= this.geoCanvas.getModelX(x);
  this.secondY= this.geoCanvas.getModelY(y);
  // show the actual location in coordPanel if visible
  this.setMeasureCoord(this.secondX, this.secondY);
  MainMenu.coordPanel.setCoordMove(this.secondX, this.secondY);
  switch (this.actionState)
  { case GeoPanel.NoAction:
      break;
    case GeoPanel.ZoomIn2:
      // path is already shown
      break;
    case GeoPanel.ZoomPan2:
      // path is already shown
      break;
    case GeoPanel.Measure:
      this.setMeasureMove(this.secondX, this.secondY);
      break;
    case GeoPanel.getInfo:
      this.setInfoMove(this.secondX, this.secondY);
      break;
    case GeoPanel.SelectionPolygon2:
      // The rubber line follows the cursor once the first polygon point is placed.
      this.placeSelectionPolygon(geoCanvas.getModelX(x), geoCanvas.getModelY(y), true, true);
      break;
    case GeoPanel.SelectionFormatBox1:
      this.placeSelectionFormatBox(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
      break;
    case GeoPanel.SelectionRangeBox1:
      this.placeSelectionRangeBox(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
      break;
    case GeoPanel.SelectionBox2:
      this.placeSelectionBox(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
      break;
    case GeoPanel.plotFence:
      // The plot box is painted before and after it is moved, so its outline follows the cursor.
      this.geoCanvas.paintPlotBox();
      Session.setPlotBox(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
      this.geoCanvas.paintPlotBox();
      break;
    default:
      break;
  }
  // A MagnifierKey of CTRL_MASK means the Ctrl modifier acts as the magnifier key. The panel
  // opens only on the transition to Ctrl held, and closes when Ctrl is released. KeyDown is set to
  // CTRL_MASK so the move check below follows the cursor.
  if (MagnifierPanel.MagnifierKey == Event.CTRL_MASK)
  { if (e.controlDown())
    { if (this.KeyDown != MagnifierPanel.MagnifierKey)
      { if (!MainMenu.magnifierPanel.isVisible()) MainMenu.setPanel("magnifierPanel");
        MainMenu.magnifierPanel.open(this.secondX, this.secondY);
      }
      this.KeyDown= Event.CTRL_MASK;
    }
    else
    { if (this.KeyDown == MagnifierPanel.MagnifierKey)
      { MainMenu.magnifierPanel.close();
      }
      this.KeyDown= -1;
    }
  }
  if (this.KeyDown == MagnifierPanel.MagnifierKey)
    MainMenu.magnifierPanel.move(this.secondX, this.secondY);
  return true;
} // mouseMove


/**
This is the event handler for the mouse drag event. Depending on the
actionState a behavioral function will be called.
<br>
@see GeoCanvas#mouseDrag
@see #setState
@see #zoomIn
@see #zoomPan
*/
public boolean mouseDrag(Event e, int x, int y)
{ if (e.target != this.geoCanvas) return false;
  // check if drag is for magnifier
  if (!this.inside(x, y))
    if (MainMenu.magnifierPanel.isVisible() && (MainMenu.magnifierPanel.geoCanvas.mouseDragExtern(e, x, y))) return true;
  // show the actual location in coordPanel if visible
  this.secondX= this.geoCanvas.getModelX(x);
  this.secondY= this.geoCanvas.getModelY(y);
  MainMenu.coordPanel.setCoordMove(this.secondX, this.secondY);
  switch (this.actionState)
  { case GeoPanel.ZoomIn2:
      this.geoCanvas.paintPreviewLine1(this.firstX, this.firstY, this.secondX, this.secondY, Layout.ColorZoomInBox, true);
      break;
    case GeoPanel.ZoomPan2:
      // keep the point inside the current view
      if (this.secondX < Session.getMinX()) this.secondX= Session.getMinX();
      if (this.secondX > Session.getMaxX()) this.secondX= Session.getMaxX();
      if (this.secondY < Session.getMinY()) this.secondY= Session.getMinY();
      if (this.secondY > Session.getMaxY()) this.secondY= Session.getMaxY();
      this.geoCanvas.viewMove(this.firstX, this.firstY, this.secondX, this.secondY);
      break;
    case GeoPanel.SelectionBox2:
      this.placeSelectionBox(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
      break;
    case GeoPanel.SelectionMove2:
      this.geoCanvas.paintBox();
      Session.moveBox(this.secondX, this.secondY);
      this.geoCanvas.paintBox();
      break;
    case GeoPanel.SelectionRotate2:
      this.geoCanvas.paintBox();
      Session.rotateBox(this.secondX, this.secondY);
      this.geoCanvas.paintBox();
      break;
    default:
      break;
  }
  return true;
} // mouseDrag


/**
This is the event handler for the mouse down events. If the actionState
is already set, the next behavioral function according to the GeoPanel
will be fired. If the actionState is NoAction a zoom to center point
will be called.
<br>
@see GeoCanvas#mouseDown
@see #setState
@see #zoomCenter
*/
public boolean mouseDown(Event e, int x, int y)
{ if (e.target != this.geoCanvas) return false;
  if (this.actionState == GeoPanel.ZoomIn1)
  { // tell the cursor position
    this.firstX= this.geoCanvas.getModelX(x);
    this.firstY= this.geoCanvas.getModelY(y);
    this.geoCanvas.resetPreviewLine1();
    this.setState(GeoPanel.ZoomIn2);
  }
  else if (this.actionState == GeoPanel.ZoomIn2)
  { this.geoCanvas.resetPreviewLine1();
  }
  else if (this.actionState == GeoPanel.ZoomPan1)
  { // tell the cursor position
    this.firstX= this.geoCanvas.getModelX(x);
    this.firstY= this.geoCanvas.getModelY(y);
    this.setState(GeoPanel.ZoomPan2);
  }
  else if (this.actionState == GeoPanel.ZoomOut)
  { this.actionStateLast= this.actionState;
    this.zoomOut(this.geoCanvas.getModelX(x), this.geoCanvas.getModelY(y));
  }
  else if (this.actionState == GeoPanel.ZoomCenter)
  { this.zoomCenter(this.geoCanvas.getModelX(x), this.geoCanvas.getModelY(y));
  }
  else if (this.actionState == GeoPanel.SelectionPolygon1)
  { this.placeSelectionPolygon(geoCanvas.getModelX(x), geoCanvas.getModelY(y), false, true);
    if (e.clickCount > 1)
      this.placeSelectionPolygonTerminate(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
  }
  else if (this.actionState == GeoPanel.SelectionPolygon2)
  { this.placeSelectionPolygon(geoCanvas.getModelX(x), geoCanvas.getModelY(y), false, true);
    if (e.clickCount > 1)
      this.placeSelectionPolygonTerminate(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
  }
  else if (this.actionState == GeoPanel.SelectionFormatBox1)
  { this.placeSelectionFormatBoxTerminate(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
  }
  else if (this.actionState == GeoPanel.SelectionRangeBox1)
  { this.placeSelectionRangeBoxTerminate(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
  }
  else if (this.actionState == GeoPanel.SelectionBox1)
  { this.placeSelectionBox(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
  }
  else if (this.actionState == GeoPanel.SelectionBox2)
  { this.placeSelectionBoxTerminate(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
  }
  else if (this.actionState == GeoPanel.SelectionMove1)
  { this.firstX= this.geoCanvas.getModelX(x);
    this.firstY= this.geoCanvas.getModelY(y);
    Session.moveBoxinit(this.firstX,this.firstY);
    this.setState(GeoPanel.SelectionMove2);
  }
  else if (this.actionState == GeoPanel.SelectionRotate1)
  { this.firstX= this.geoCanvas.getModelX(x);
    this.firstY= this.geoCanvas.getModelY(y);
    Session.rotateBoxinit(this.firstX,this.firstY);
  }
  else if (this.actionState == GeoPanel.SelectionRotate2)
  { }
  else if (this.actionState == GeoPanel.Measure)
  { // tell the cursor position
    this.secondX= this.geoCanvas.getModelX(x);
    this.secondY= this.geoCanvas.getModelY(y);
    if (e.clickCount > 1) this.setMeasureEnd();
    else this.setMeasurePoint(this.secondX,this.secondY);
  }
  else if (this.actionState == GeoPanel.getInfo)
  { // tell the cursor position
    this.secondX= this.geoCanvas.getModelX(x);
    this.secondY= this.geoCanvas.getModelY(y);
    if (e.clickCount > 1) this.setInfoEnd();
    else this.setInfoPoint(this.secondX, this.secondY);
    // The info lookup runs on every press, including double clicks.
    if (Layout.infopanel) MainMenu.infoPanel.getInfo(this.geoCanvas.getModelX(x), this.geoCanvas.getModelY(y), "*");
                     else MainMenu.infoPanel.getInfoFirstLink(this.geoCanvas.getModelX(x), this.geoCanvas.getModelY(y), "*");
  }
  else if (this.actionState == GeoPanel.plotFence)
  { Session.setPlotBox(this.geoCanvas.getModelX(x), this.geoCanvas.getModelY(y));
    this.geoCanvas.viewRepaint();
    this.setState(NoAction);
  }
  else
  { this.zoomCenter(this.geoCanvas.getModelX(x), this.geoCanvas.getModelY(y));
    this.setState(NoAction);
  }
  return true;
} // mouseDown


/**
This is the event handler for the mouse up events. If the actionState
is ZoomIn2 or ZoomPan2 the corresponding behavioral function will
be called. If the actionState is NoAction the method will be skipped.
<br>
@see GeoCanvas#mouseUp
@see #setState
@see #zoomIn
@see #zoomPan
*/
public boolean mouseUp(Event e, int x, int y)
{ if (e.target != this.geoCanvas) return false;
  if (this.actionState == GeoPanel.ZoomIn2)
  { int x1= this.geoCanvas.getScreenX(this.firstX);
    int y1= this.geoCanvas.getScreenY(this.firstY);
    // A release within 1 pixel of the press on both axes counts as a click, and zooms in around
    // the press point. A larger drag zooms to the dragged rectangle.
    if (Math.abs(x1-x) <= 1 && Math.abs(y1-y) <= 1) this.zoomInCenter(this.firstX, this.firstY);
                                               else this.zoomIn(this.firstX, this.firstY, this.secondX, this.secondY);
    this.setState(GeoPanel.ZoomIn1);
  }
  else if (this.actionState == GeoPanel.ZoomPan2)
  { this.zoomPan(this.firstX, this.firstY, this.secondX, this.secondY);
    this.setState(GeoPanel.ZoomPan1);
  }
  else if (this.actionState == GeoPanel.SelectionMove2)
  { Session.moveBox(this.secondX, this.secondY);
    this.geoCanvas.viewRepaint();
    this.setState(NoAction);
    OrderPanel1.setselectedArea();
  }
  else if (this.actionState == GeoPanel.SelectionRotate1)
  { this.setState(GeoPanel.SelectionRotate2);
  }
  else if (this.actionState == GeoPanel.SelectionRotate2)
  { Session.rotateBox(this.secondX, this.secondY);
    this.geoCanvas.viewRepaint();
    this.setState(NoAction);
    OrderPanel1.setselectedArea();
  }
  else if (this.actionState == GeoPanel.SelectionBox2)
  { this.placeSelectionBoxTerminate(geoCanvas.getModelX(x), geoCanvas.getModelY(y));
  }
  return true;
} // mouseUp


/** This is the event handler for the mouse exit event.
    This method clears the preview cross.
    @param e - the Java Event containing all events information.
    @param x, y the last point of the mouse on the canvas.
*/
public boolean mouseExit(Event e, int x, int y)
{ if (e.target != this.geoCanvas) return false;
  if (this.actionState == GeoPanel.Measure)
    this.setMeasureExit(x, y);
  else if (this.actionState == GeoPanel.getInfo)
    this.setInfoExit(x, y);
  return true;
} // mouseExit


/**
This is the event handler for the action events of the buttons
and the background choice.

@param e the action event.
@param o the action argument.
@see #setState
@see #zoomIn
@see #zoomPan
*/
public boolean action(Event e, Object o)
{ if (e.target == this.zoomInButton)
  { this.setState(GeoPanel.ZoomIn1);
  }
  else if (e.target == this.zoomPanButton)
  { this.setState(GeoPanel.ZoomPan1);
  }
  else if (e.target == this.zoomOutButton)
  { this.setState(GeoPanel.ZoomOut);
  }
  else if (e.target == this.zoomMagnifierButton)
  { MainMenu.setPanel("magnifierPanel");
  }
  else if (e.target == this.zoomCenterButton)
  { this.setState(GeoPanel.ZoomCenter);
  }
  else if (e.target == this.zoomPreviousButton)
  { this.zoomPrevious();
    this.setState(NoAction);
  }
  else if (e.target == this.zoomHomeButton)
  { this.zoomHome();
    this.setState(NoAction);
  }
  else if (e.target == this.selectButton)
  { this.placeSelectionBoxInit(false);
  }
  else if (e.target == this.measureButton)
  { this.setMeasure(GeoPanel.measureTypeLength);
    MainMenu.setPanel("measurePanel");
  }
  else if (e.target == this.infoButton)
  { this.setInfo();
  }
  else if (e.target == this.printButton)
  { this.printScreen();
    // Print, legend and help do not change the tool. Re-entering the last state restores it and
    // its button.
    this.setState(this.actionStateLast);
  }
  else if (e.target == this.legendButton)
  { this.showLegend();
    this.setState(this.actionStateLast);
  }
  else if (e.target == this.helpButton)
  { this.showHelp();
    this.setState(this.actionStateLast);
  }
  else if (e.target == this.backgroundChoice)
  { Session.setBackground((String)this.backgroundChoiceLayers.elementAt(this.backgroundChoice.getSelectedIndex()));
    // The same extent is shown again so the map is redrawn with the new background.
    this.view(Session.getMinX(), Session.getMinY(), Session.getMaxX(), Session.getMaxY(), Layout.GeoViewAnimate);
    return true;
  }
  else
  { return true;
  }
  return true;
} // action


} // GeoPanel
