/*
 * Builds a panel where the user types X and Y coordinates one point at a time and passes them to
 * MainDialog.geoPanel to draw a selection: one point, a two-corner box, a polygon or a polyline.
 * open stores the calling panel and the input type and resets the counters, and close switches
 * back to that panel. Typing in either field calls sendCoordMove, which previews the point. The
 * point and end buttons call sendCoord, which counts points in pointI, keeps the last point and
 * the range of entered points, and resets once the shape is complete. Drawing calls happen only
 * when the caller was "orderPanel1".
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;


public class CoordPanel extends java.awt.Panel implements Initiable {


  private Panel title, panel;
  private GridBagLayout panelLayout;
  /**
   * panelConstraints puts a component in the next cell of a row, and the NL variants end the row
   * with REMAINDER. The 0 variants use negative top and bottom insets, which pull rows closer
   * together.
   */
  private GridBagConstraints panelConstraints, panelConstraintsNL;
  private GridBagConstraints panelConstraints0, panelConstraints0NL;
  private Label titleLabel, subtitleLabel, coordLabel;
  /**
   * Name of the panel that opened this one. close passes it to MainMenu.setPanel, and the send
   * methods compare it with "orderPanel1" to decide whether points are drawn. close sets it back
   * to null.
   */
  private String returnPanel;
  private TextField coordRightTextField, coordHeightTextField;
  private Button coordPointButton, coordEndButton;
  private Label messageLabel;
  private Checkbox zoomCoordCheckbox, zoomRangeCheckbox;
  private Button zoomCenterButton, zoomInButton, zoomOutButton;
  private Button backButton;

  /**
   * Number of points accepted in the current sequence. The coordinate label shows pointI+1, the
   * number of the next point, and reset sets pointI back to 0.
   */
  public int pointI;
  /**
   * While false, setCoord leaves pointI unchanged. sendCoord clears it around each placement call,
   * so a setCoord made during that call does not count the point a second time.
   */
  private boolean pointICount=true;
  /**
   * One of the four type constants, set by open.
   */
  private int inputType;
  /**
   * firstX/firstY hold the first point of a sequence. lastX/lastY hold the previous accepted
   * point, which is used to reject an immediate repeat.
   */
  private double firstX, firstY, lastX, lastY;
  /**
   * Range of the points accepted since the last reset. reset marks it empty by setting minX to
   * NaN, and the zoom methods read it when no session box exists and pointI is at least 1.
   */
  private double minX, minY, maxX, maxY;
  /**
   * Long dotted text set before validate, so the message label is laid out from its width rather
   * than from a shorter message.
   */
  private String messageTextinit = "....................................................................";

  /**
   * Input types accepted by open. POINT ends after one point and POINT2 after two corners, while
   * POLYGON and POLYLINE end only on the end button.
   */
  public static final int POLYGON     = 0;
  public static final int POLYLINE    = 1;
  public static final int POINT       = 2;
  public static final int POINT2      = 3;



  /**
   * Builds the title bar on top and, below it, a scrollable grid holding the X and Y fields with
   * their buttons, the message label and the zoom controls.
   */
  public CoordPanel() {
      Panel p = null, p2 = null;
      Label l = null;

      setLayout(new BorderLayout());

      title = new Panel(new FlowLayout (FlowLayout.LEFT));
      title.setBackground(Layout.ColorMenuTitleBackground);
      titleLabel = new Label("Points");
      titleLabel.setFont (new Font(Session.getFont(),Font.BOLD,18));
      titleLabel.setForeground(Layout.ColorMenuTitleText);
      title.add(titleLabel);
      add("North", title);

      panel = new Panel();
      panelLayout = new GridBagLayout();
      panel.setLayout(panelLayout);
      add("Center", new ScrollDecorator(panel));

      panelConstraints = new GridBagConstraints();
      panelConstraints.fill = GridBagConstraints.NONE;
      panelConstraints.anchor = GridBagConstraints.WEST;
      panelConstraints.insets  = new Insets(1, 5, 1, 5);
      panelConstraints.gridwidth = GridBagConstraints.RELATIVE;
      panelConstraintsNL = new GridBagConstraints();
      panelConstraintsNL.fill = GridBagConstraints.NONE;
      panelConstraintsNL.anchor = GridBagConstraints.WEST;
      panelConstraintsNL.insets  = new Insets(1, 5, 1, 5);
      panelConstraintsNL.gridwidth = GridBagConstraints.REMAINDER;

      panelConstraints0 = new GridBagConstraints();
      panelConstraints0.fill = GridBagConstraints.NONE;
      panelConstraints0.anchor = GridBagConstraints.WEST;
      panelConstraints0.insets  = new Insets(-5, 5, -5, 0);
      panelConstraints0.gridwidth = GridBagConstraints.RELATIVE;
      panelConstraints0NL = new GridBagConstraints();
      panelConstraints0NL.fill = GridBagConstraints.NONE;
      panelConstraints0NL.anchor = GridBagConstraints.WEST;
      panelConstraints0NL.insets  = new Insets(-5, 5, -5, 0);
      panelConstraints0NL.gridwidth = GridBagConstraints.REMAINDER;

      subtitleLabel = new Label("Selektionsbereich");
      subtitleLabel.setFont(new Font(Session.getFont(),Font.BOLD,18));
      subtitleLabel.setForeground(Layout.ColorMenuTitleText);
      panel.add(subtitleLabel, panelConstraintsNL);

      l = new Label(Session.getString("coordPanel.coordInput"));
      l.setFont(new Font(Session.getFont(),Font.BOLD,14));
      l.setForeground(Layout.ColorMenuText);
      panel.add(l, panelConstraintsNL);

      l = new Label(Session.getString("coordPanel.info"));
      l.setForeground(Layout.ColorMenuText);
      panel.add(l, panelConstraintsNL);

      // pointI is still 0 here, so the label reads 1 plus the localized suffix.
      coordLabel = new Label((pointI+1)+Session.getString("coordPanel.coord"));
      coordLabel.setForeground(Layout.ColorMenuText);
      panel.add(coordLabel, panelConstraintsNL);

      p = new Panel(new FlowLayout ());

      l = new Label(Session.getString("coordPanel.coordX"));
      l.setForeground(Layout.ColorMenuText);
      panel.add(l, panelConstraints0);

      coordRightTextField = new TextField(12);
      coordRightTextField.setForeground(Layout.ColorMenuTextfieldForeground);
      coordRightTextField.setBackground(Layout.ColorMenuTextfieldBackground);
      p.add(coordRightTextField, panelConstraints0);
      panel.add(p, panelConstraints0);

      p2 = new Panel(new FlowLayout());
      coordEndButton = new Button(Session.getString("coordPanel.coordEndButton"));
      coordEndButton.setBackground(Layout.ColorMenuButtonBackground);
      p2.add(coordEndButton);
      p.add(p2, panelConstraints0);
      panel.add(p, panelConstraints0NL);

      p = new Panel(new FlowLayout ());

      l = new Label(Session.getString("coordPanel.coordY"));
      l.setForeground(Layout.ColorMenuText);
      panel.add(l, panelConstraints0);

      coordHeightTextField = new TextField(12);
      coordHeightTextField.setForeground(Layout.ColorMenuTextfieldForeground);
      coordHeightTextField.setBackground(Layout.ColorMenuTextfieldBackground);
      p.add(coordHeightTextField, panelConstraints0);
      p2 = new Panel(new FlowLayout ());
      coordPointButton = new Button(Session.getString("coordPanel.coordPointButton"));
      coordPointButton.setBackground(Layout.ColorMenuButtonBackground);
      p2.add(coordPointButton);
      p.add(p2, panelConstraints0);
      panel.add(p, panelConstraints0NL);

      messageLabel = new Label(messageTextinit);
      messageLabel.setForeground(Layout.ColorMenuText);
      panel.add(messageLabel, panelConstraintsNL);

      p = new Panel(new FlowLayout ());
      l = new Label(Session.getString("coordPanel.zoom"));
      l.setForeground(Layout.ColorMenuText);
      p.add(l, panelConstraints);

      zoomCoordCheckbox = new Checkbox(Session.getString("coordPanel.zoomCoordCheckbox"));
      zoomCoordCheckbox.setForeground(Layout.ColorMenuTextfieldForeground);
      // Zooming on the typed coordinate is the default. The range checkbox starts as its opposite,
      // and action keeps the two opposite after that.
      zoomCoordCheckbox.setState(true);
      p.add(zoomCoordCheckbox, panelConstraints);
      zoomRangeCheckbox = new Checkbox(Session.getString("coordPanel.zoomRangeCheckbox"));
      zoomRangeCheckbox.setForeground(Layout.ColorMenuTextfieldForeground);
      zoomRangeCheckbox.setState(!zoomCoordCheckbox.getState());
      p.add(zoomRangeCheckbox, panelConstraints);
      panel.add(p, panelConstraintsNL);

      p = new Panel(new FlowLayout ());
      zoomCenterButton = new Button(Session.getString("coordPanel.zoomCenter"));
      zoomCenterButton.setBackground(Layout.ColorMenuButtonBackground);
      p.add(zoomCenterButton);
      zoomInButton = new Button(Session.getString("coordPanel.zoomIn"));
      zoomInButton.setBackground(Layout.ColorMenuButtonBackground);
      p.add(zoomInButton);
      zoomOutButton = new Button(Session.getString("coordPanel.zoomOut"));
      zoomOutButton.setBackground(Layout.ColorMenuButtonBackground);
      p.add(zoomOutButton);
      panel.add(p, panelConstraints0NL);

      validate();
  }


  /**
   * Replaces the main menu's command buttons with one back button; action calls close when it is
   * pressed.
   */
  public void init() {
      MainMenu.removeCommandButtons();

      backButton = new Button(Session.getString("coordPanel.backButton"));
      backButton.setBackground(Layout.ColorMenuButtonBackground);
      MainMenu.addCommandButton(backButton);
      validate();
  }


  /**
   * Returns at once for any type other than the four constants. The end button is shown only for
   * POLYGON and POLYLINE, since the other types finish after a fixed number of points.
   */
  public void open(String callPanel, String maintitle, String subtitle, int type) {
      if ((type != POLYGON) && (type != POLYLINE) && (type != POINT) && (type != POINT2)) return;

      inputType = type;
      titleLabel.setText(maintitle);
      title.validate();
      subtitleLabel.setText(subtitle);
      panel.validate();

      if ((inputType == POLYGON) || (inputType == POLYLINE)) {
          coordEndButton.show();
      } else {
          coordEndButton.hide();
      }

      // Stored before the panel switch, so that later sendCoord, sendCoordMove and close calls see
      // the caller.
      returnPanel = callPanel;
      MainMenu.setPanel("coordPanel");
      reset();
      // The dotted text is set before validate so the label takes its width, and then it is
      // replaced with the base message.
      messageLabel.setText(messageTextinit);
      validate();
      messageLabel.setText(Session.getString("coordPanel.msgBase"));
  }


  /**
   * Resets the counters and switches back to the caller once. A second call finds returnPanel null
   * and leaves the current panel in place.
   */
  public void close() {
      reset();
      if (returnPanel != null) {
          MainMenu.setPanel(returnPanel);
          returnPanel = null;
      }
  }


  /**
   * Starts a new sequence: pointI becomes 0 and the label shows point 1. Only minX is set to NaN,
   * because sendCoord tests minX alone and then overwrites all four bounds.
   */
  public void reset() {
      pointI = 0;
      coordLabel.setText((pointI+1)+Session.getString("coordPanel.coord"));
      minX = Double.NaN;
      messageLabel.setText(Session.getString("coordPanel.msgBase"));
  }


  /**
   * Writes a position into both fields, rounded to 3 decimals, without counting a point.
   */
  public void setCoordMove(double x, double y) {
      coordRightTextField.setText(Util.realToStringRound(x, 3));
      coordHeightTextField.setText(Util.realToStringRound(y, 3));
  }


  /**
   * Also advances the point number unless pointICount is false. For example, with pointI at 2 the
   * label changes from 3 to 4.
   */
  public void setCoord(double x, double y) {
      setCoordMove(x, y);
      if (pointICount) pointI ++;
      coordLabel.setText((pointI+1)+Session.getString("coordPanel.coord"));
  }


  /**
   * Parses the X field as a Double. Any failure, an empty field included, sets the format error
   * message and returns NaN, and every caller checks for NaN before using the value.
   */
  public double getCoordX() {
      Double v = null;
      try { v = new Double(coordRightTextField.getText());  }
          catch (Exception e) { v = null; }

      if (v == null) {
          messageLabel.setText(Session.getString("coordPanel.msgFormatError"));
          return Double.NaN;
      } else return v.doubleValue();
  }


  /**
   * Same as getCoordX, but for the Y field.
   */
  public double getCoordY() {
      Double v = null;
      try { v = new Double(coordHeightTextField.getText()); }
          catch (Exception e) { v = null; }

      if (v == null) {
          messageLabel.setText(Session.getString("coordPanel.msgFormatError"));
          return Double.NaN;
      } else return v.doubleValue();
  }


  /**
   * Previews the typed point without counting it. POINT gets a format box, POINT2 a box, and
   * POLYGON a polygon call with flags true and false; POLYLINE has no preview.
   */
  public void sendCoordMove() {
      double x = getCoordX();
      double y = getCoordY();
      if (Double.isNaN(x)) return;
      if (Double.isNaN(y)) return;

      if (returnPanel.equals("orderPanel1")) {
          if (inputType == POINT) {
              MainDialog.geoPanel.placeSelectionFormatBox(x, y);
          } else if (inputType == POINT2) {
              MainDialog.geoPanel.placeSelectionBox(x, y);
          } else if (inputType == POLYGON) {
              MainDialog.geoPanel.placeSelectionPolygon(x, y, true, false);
          }
      }
  }


  /**
   * Accepts the typed point as the next one. coordend is true for the end button, which finishes a
   * polygon or polyline and may also repeat the last point.
   */
  public void sendCoord(boolean coordend) {
      double x = getCoordX();
      double y = getCoordY();
      if (Double.isNaN(x)) return;
      if (Double.isNaN(y)) return;

      // Rejects a repeat of the previous point unless it ends the shape. With pointI at 0 nothing
      // is compared, because lastX/lastY still hold a point from the previous sequence.
      if ((pointI >= 1) && !coordend && (x == lastX) && (y == lastY)) {
          messageLabel.setText(Session.getString("coordPanel.msgSamePointError"));
          return;
      }

      // pointI now includes this point, so a value of 1 means the first point of a new sequence.
      pointI ++;
      if (pointI == 1) {
          firstX = x;
          firstY = y;
      }

      if (returnPanel.equals("orderPanel1")) {
          // The geoPanel selection is set up once per sequence, before its first point is placed.
          if (pointI == 1) MainDialog.geoPanel.setSelectionInit();

          if (inputType == POINT) {
              // pointICount is cleared around each placement call so that setCoord cannot count
              // again a point that was already counted above.
              pointICount = false;
              MainDialog.geoPanel.placeSelectionFormatBoxTerminate(x, y);
              pointICount = true;
          } else if (inputType == POINT2) {
              // The first corner places the box and the second corner terminates it.
              if (pointI == 1) {
                  pointICount = false;
                  MainDialog.geoPanel.placeSelectionBox(x, y);
                  pointICount = true;
              } else if (pointI == 2) {
                  pointICount = false;
                  MainDialog.geoPanel.placeSelectionBoxTerminate(x, y);
                  pointICount = true;
              }
          } else if (inputType == POLYGON) {
              if(!coordend){
                  pointICount = false;
                  MainDialog.geoPanel.placeSelectionPolygon(x, y, false, true);
                  pointICount = true;
                  // After the vertex is fixed, sendCoordMove sends the same point again as a
                  // preview.
                  sendCoordMove();
              }
              else
              {
                  // The closing point is checked first. If the check fails, the polygon is set up
                  // again through placeSelectionPolygonInit(true) instead of being terminated.
                  boolean status = MainDialog.geoPanel.placeSelectionPolygonCheck(x, y, true);
                  if (status) {
                      pointICount = false;
                      MainDialog.geoPanel.placeSelectionPolygonTerminate(x, y);
                      pointICount = true;
                  } else {
                      MainDialog.geoPanel.placeSelectionPolygonInit(true);
                 }
             }
         }
      }

      // Completed shapes reset the counter. This runs before the range update, so the finishing
      // point starts a fresh range. Example: POINT2 corners (0,0) then (10,5) leave pointI at 0
      // and a range of only (10,5).
      if ((inputType == POINT) && (pointI == 1)) {
          reset();
      } else if ((inputType == POINT2) && (pointI == 2)) {
          reset();
      } else if ((inputType == POLYLINE) && coordend) {
          reset();
      } else if ((inputType == POLYGON) && coordend) {
          reset();
      }

      // NaN minX means the first point since reset, and pointI 1 the first of a new sequence.
      if (Double.isNaN(minX) || (pointI == 1)) {
          minX = x;
          minY = y;
          maxX = x;
          maxY = y;
      } else {
          // Example: the points (5,2), (1,7), (3,3) give minX 1, minY 2, maxX 5 and maxY 7.
          if (x < minX) minX = x;
          if (y < minY) minY = y;
          if (x > maxX) maxX = x;
          if (y > maxY) maxY = y;
      }

      // Kept for the repeat check on the next point. It is not cleared by reset, which is why that
      // check also needs pointI >= 1.
      lastX = x;
      lastY = y;

      // Shows the number of the next point, such as 3 after two points or 1 after a reset.
      coordLabel.setText((pointI+1)+Session.getString("coordPanel.coord"));
  }


  /**
   * When the coordinate checkbox is on, centers the map on the typed point. Otherwise the view is
   * fitted to the first range found: the session box, then the entered points while pointI >= 1,
   * then the typed point alone. Both paths end with sendCoordMove to redraw the preview.
   */
  public void zoomCenter() {
      if (zoomCoordCheckbox.getState()) {
          double x = getCoordX();
          double y = getCoordY();
          if (Double.isNaN(x)) return;
          if (Double.isNaN(y)) return;

          MainDialog.geoPanel.zoomCenter(x, y);
          sendCoordMove();
      } else {
          double x, y, x2, y2;

          if (Session.boxExists()) {
              x = Session.getBoxMinX();
              y = Session.getBoxMinY();
              x2 = Session.getBoxMaxX();
              y2 = Session.getBoxMaxY();
          } else if (pointI >= 1) {
              x = minX;
              y = minY;
              x2 = maxX;
              y2 = maxY;
          } else {
              x = getCoordX();
              y = getCoordY();
              if (Double.isNaN(x)) return;
              if (Double.isNaN(y)) return;

              x2 = x;
              y2 = y;
          }

          // A zero-width side becomes 20 units, then 1.1 times the side is added on each side.
          // Example: x 100..300 gives dx 220 and a view of -120..520; a single point at 50 gives a
          // view of 28..72.
          double dx = x2-x, dy = y2-y;
          if (dx <= 0.) dx = 20.;
          if (dy <= 0.) dy = 20.;
          dx *= 1.1;
          dy *= 1.1;
          MainDialog.geoPanel.zoomView(x-dx, y-dy, x2+dx, y2+dy);
          sendCoordMove();
      }
  }


  /**
   * Zooms in around the typed point, or around the middle of the range that zoomCenter would pick.
   * For example, a box of 100..300 by 0..40 gives the center (200, 20).
   */
  public void zoomIn() {
      if (zoomCoordCheckbox.getState()) {
          double x = getCoordX();
          double y = getCoordY();
          if (Double.isNaN(x)) return;
          if (Double.isNaN(y)) return;

          MainDialog.geoPanel.zoomInCenter(x, y);
          sendCoordMove();
      } else {
          double x, y;

          if (Session.boxExists()) {
              x = (Session.getBoxMinX()+Session.getBoxMaxX())/2;
              y = (Session.getBoxMinY()+Session.getBoxMaxY())/2;
          } else if (pointI >= 1) {
              x = (minX+maxX)/2;
              y = (minY+maxY)/2;
          } else {
              x = getCoordX();
              y = getCoordY();
              if (Double.isNaN(x)) return;
              if (Double.isNaN(y)) return;
          }

          MainDialog.geoPanel.zoomInCenter(x, y);
          sendCoordMove();
      }
  }


  /**
   * Works like zoomIn and uses the same choice of center, but calls geoPanel.zoomOut.
   */
  public void zoomOut() {
      if (zoomCoordCheckbox.getState()) {
          double x = getCoordX();
          double y = getCoordY();
          if (Double.isNaN(x)) return;
          if (Double.isNaN(y)) return;

          MainDialog.geoPanel.zoomOut(x, y);
          sendCoordMove();
      } else {
          double x, y;

          if (Session.boxExists()) {
              x = (Session.getBoxMinX()+Session.getBoxMaxX())/2;
              y = (Session.getBoxMinY()+Session.getBoxMaxY())/2;
          } else if (pointI >= 1) {
              x = (minX+maxX)/2;
              y = (minY+maxY)/2;
          } else {
              x = getCoordX();
              y = getCoordY();
              if (Double.isNaN(x)) return;
              if (Double.isNaN(y)) return;
          }

          MainDialog.geoPanel.zoomOut(x, y);
          sendCoordMove();
      }
  }


  /**
   * Each key release in a coordinate field clears the message and previews the field contents, so
   * the preview follows the typing. A half-typed number only shows the format error. The method
   * returns true for every key event.
   */
  public boolean keyUp(Event e, int key) {
      if (e.target == coordRightTextField) {
          messageLabel.setText(Session.getString("coordPanel.msgBase"));
          sendCoordMove();
      } else if (e.target == coordHeightTextField) {
          messageLabel.setText(Session.getString("coordPanel.msgBase"));
          sendCoordMove();
      }
      return true;
  }


  /**
   * Hands every event to the default AWT handling, which dispatches to action and keyUp.
   */
  public boolean handleEvent(Event e) {
      switch (e.id) {
      default:
          return super.handleEvent(e);
      }
  }


  /**
   * Routes button and checkbox actions. The two zoom checkboxes are kept opposite, so exactly one
   * zoom mode is set. Other targets return false, so the event goes on to the parent.
   */
  public boolean action(Event e, Object o) {
      if (e.target == backButton) {
          close();
          return true;
      } else if (e.target == coordPointButton) {
          messageLabel.setText(Session.getString("coordPanel.msgBase"));
          sendCoord(false);
          return true;
      } else if (e.target == coordEndButton) {
          messageLabel.setText(Session.getString("coordPanel.msgBase"));
          sendCoord(true);
          return true;
      } else if (e.target == zoomCoordCheckbox) {
          zoomRangeCheckbox.setState(!zoomCoordCheckbox.getState());
          return true;
      } else if (e.target == zoomRangeCheckbox) {
          zoomCoordCheckbox.setState(!zoomRangeCheckbox.getState());
          return true;
      } else if (e.target == zoomCenterButton) {
          messageLabel.setText(Session.getString("coordPanel.msgBase"));
          zoomCenter();
          return true;
      } else if (e.target == zoomInButton) {
          messageLabel.setText(Session.getString("coordPanel.msgBase"));
          zoomIn();
          return true;
      } else if (e.target == zoomOutButton) {
          messageLabel.setText(Session.getString("coordPanel.msgBase"));
          zoomOut();
          return true;
      } else return false;
  }
}
