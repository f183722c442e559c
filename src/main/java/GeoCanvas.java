/*
 * AWT canvas that shows a background map image for a rectangle in model coordinates, converts
 * between model coordinates and pixels, and draws overlays on top. view() saves the current view
 * on a history stack, fits the requested rectangle to the canvas shape, fetches a new image from
 * Session and paints it, optionally with a zoom animation, through an off-screen buffer. The
 * selection-box band, plot box and preview shapes are drawn in XOR mode, so drawing the same shape
 * twice erases it; each preview method relies on this by redrawing its last shape before drawing
 * the new one. The static arrays xp and yp and the counter ip are scratch storage shared by the
 * box-drawing methods. Mouse events are handed on to the parent container.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

//ÜÜ {{{ class: GeoCanvas
/**
 Canvas of the Main Window including
 the Background Image, Range box and Selection Box.
*/
public class GeoCanvas extends Canvas
{                                                                                       

// ÜÜ Fields {{{
private double                     modelLeft;
private double                     modelRight;
private double                     modelBottom;
private double                     modelTop;
private double                     modelWidth;
private double                     modelHeight;
/**
 * Pixels per model unit, the same on both axes so shapes keep their proportions; set by
 * recalcDisplayGeometry to the smaller of the two axis fits.
 */
public double                     modelScreenFactor;

/**
 * Each saved view is nine entries pushed in a fixed order by pushView and popped in reverse by
 * popView, with the image on top.
 */
private Stack                      history;

private ImageWaiter                imageWaiter;

public Image                       image     = null;  // background image
/**
 * Set from Session.getBackground() whenever a new image is stored, so it can be saved with the
 * view and restored by popView.
 */
private String                     imageBackground = null;  // the background layer the image shows

/**
 * Number of filled entries in xp/yp; static, so every instance shares it with the arrays.
 */
private static int                 ip;
// }}}

// ÜÜ GeoCanvas(): Constructor
public GeoCanvas ()
{
  super();
  modelScreenFactor = 1.0;
  history = new Stack();
  imageWaiter= null;
  image = null;
  setBackground(Color.white);
  imageWaiter= new ImageWaiter(this,1.0);
}
// }}}

// ÜÜ Model<->Screen Coordinate Conversion {{{
// ÜÜ   recalcDisplayGeometry {{{
private void recalcDisplayGeometry (double x1, double y1, double x2, double y2)
{
  double fw, fh;
  
  
  // Corners may arrive in any order; they are sorted so left < right and bottom < top before the
  // scale is computed.
  if ( x1 < x2 )
  {
    modelLeft  = x1;
    modelRight = x2;
  }
  else
  {
    modelLeft  = x2;
    modelRight = x1;
  }
  if ( y1 < y2 )
  {
    modelBottom = y1;
    modelTop    = y2;
  }
  else
  {
    modelBottom = y2;
    modelTop    = y1;
  }
  modelWidth = modelRight - modelLeft;
  // fw and fh are the pixels per unit that would fit each axis. Example: canvas 400x300, model 100
  // wide and 50 high gives fw=4 and fh=6; the factor becomes 4 so the whole width fits.
  fw         = size().width / modelWidth;
  modelHeight = modelTop - modelBottom;
  fh = size().height / modelHeight;
  if ( fw < fh )
  {
    modelScreenFactor = fw;
  }
  else
  {
    modelScreenFactor = fh;
  }
  // A zero factor comes from a canvas with zero width or height; the sorted corners are kept, but
  // nothing is extended and Session is not updated.
  if ( modelScreenFactor == 0.0 ) return;

  // Width is the tight axis, so the height is widened evenly. With the numbers above, delta =
  // 300/4 = 75 units, the bottom drops by (75-50)/2 = 12.5 and the top becomes bottom+75; the
  // right edge stays at left+100.
  if ( fw < fh )
  {
    double delta = size().height / fw;
    
    modelBottom -= (delta-modelHeight)/2.0;
    modelTop     = modelBottom + delta;
    modelRight   = modelLeft + size().width / fw;
  }
  else
  {
    // Height is the tight axis, so the top is set to fill the canvas height exactly and the width
    // is widened evenly on both sides.
    modelTop   = modelBottom + size().height / fh;

    double     delta = size().width / fh;
    
    modelLeft -= ((delta-modelWidth))/2.0;
    modelRight = modelLeft + delta;
  }
  modelWidth  = modelRight - modelLeft;
  modelHeight = modelTop - modelBottom;
  // Session receives the widened range, not the one requested, so later image requests match the
  // canvas shape.
  Session.setRange(modelLeft,modelBottom,modelRight,modelTop);
}
// }}}
// ÜÜ   getModelX .. getScreenY() {{{
/**
 Get x coordinate in "model" units corresponding to a
 pixel (x-coord) on screen. Used for Mouse Input.
*/
public double getModelX (int screenX)
{
  // Inverse of getScreenX; pixel 0 is the left edge modelLeft.
  return modelLeft + screenX / modelScreenFactor;
}

/**
 Get y coordinate in "model" units corresponding to a
 pixel (y-coord) on screen. Used for Mouse Input.
*/
public double getModelY (int screenY)
{
  // Screen y grows downward, so pixel 0 is modelTop and larger pixel values give smaller model y.
  return modelTop - screenY / modelScreenFactor;
}

public double getModelTop()
{
  return modelTop;
}

public double getModelBottom()
{
  return modelBottom;
}

public double getModelLeft()
{
  return modelLeft;
}

public double getModelRight()
{
  return modelRight;
}

/**
 Get "x" pixel (screen dimension) corresponding to a
 coordinate (model dimension) on screen.
 Used for mouse output.
*/
public int getScreenX (double modelX)
{
  // The cast truncates toward zero, so points left of modelLeft round toward the left edge.
  return (int)(modelScreenFactor*(modelX-modelLeft));
}

/**
 Get "y" pixel (screen dimension) corresponding to a
 coordinate (model dimension) on screen.
*/
public int getScreenY (double modelY)
{
  // Mirrors getModelY: modelTop maps to pixel 0.
  return (int)(modelScreenFactor*(modelTop-modelY));
}
// }}}
// }}}
// ÜÜ Show an image {{{

// Move(image,x1,y1,x2,y2): paintImage from x1,y1 to x2,y2 screen coords. {{{
/**
  Paint image
*/
private void paintImage (Image im, int x1, int y1, int x2, int y2,
                         boolean animate)
{
  // A null image means the fetch failed; the canvas is left as it was.
  if ( im == null ) return;
  // All drawing goes to an off-screen buffer that is copied to the screen in one step, so the
  // half-built picture is never shown.
  Image buffer = createImage(size().width,size().height);
  Graphics g = buffer.getGraphics();
               
  //ÜÜ {{{  Paint old image and borders (to allow for animation of image.)
  if ( image!=null )
  {
    // The previous image is the backdrop under the animation frames.
    g.drawImage(image,0, 0,size().width,size().height,null);
  }
                    
  Rectangle r1 = new Rectangle(size());
  // Target rectangle on screen; callers pass the upper-left corner first, so width and height are
  // positive for a real area.
  Rectangle r2 = new Rectangle(x1,y1,x2-x1,y2-y1);
    
  // The animation runs only when the target area overlaps the canvas; otherwise the new image is
  // shown at once.
  if ( (animate) && (r1.intersects(r2)))
  {
    int cx1 = r1.getSize().width/2;
    int cy1 = r1.getSize().height/2;
    int w1  = r1.getSize().width*r1.getSize().height;
  
    int cx2 = (x1+x2)/2;
    int cy2 = (y1+y2)/2;
    int w2  = r2.getSize().width*r2.getSize().height;

    // d is the pixel distance between the centres of the canvas and the target.
    int d   = (int)Math.sqrt((cx1-cx2)*(cx1-cx2) + (cy1-cy2)*(cy1-cy2));

    int steps;
    int s;
    
    // s is the integer ratio of the larger area to the smaller. Example: canvas 400x300 (120000)
    // and target 200x150 (30000) gives s=4, steps=16, capped to 10.
    if ( w1 > w2 ) s = w1/w2;
    else           s = w2/w1;
    
    // Equal areas mean a pan, so the frame count grows with the distance moved, one frame per 20
    // pixels; otherwise zooming in (w1 > w2) gets 4*s frames and zooming out 2*s.
    if ( s == 1 ) steps = d/20;
    else
    {
      if ( w1 > w2 ) steps = 4*s;
      else           steps = 2*s;
    }
    if ( steps > 10 ) steps = 10;
    for ( int i=0; i<=steps-1; i++ )
    {
      // Each edge moves linearly from the target rectangle toward the full canvas, so the new
      // image grows out of the selected area frame by frame.
      int sx1 = strech(x1,0,i,steps);
      int sy1 = strech(y1,0,i,steps);
      int sx2 = strech(x2,size().width,i,steps);
      int sy2 = strech(y2,size().height,i,steps);
      g.drawImage(im,sx1,sy1,sx2-sx1,sy2-sy1,null);
      //ÜÜ {{{  Draw a border
      g.setColor(Layout.ColorViewBorder);
      
      g.drawLine(sx1  ,sy1  ,sx2  ,sy1);
      g.drawLine(sx1-1,sy1-1,sx2+1,sy1-1);
      
      g.drawLine(sx2  ,sy1  ,sx2  ,sy2);
      g.drawLine(sx2+1,sy1-1,sx2+1,sy2+1);
      
      g.drawLine(sx2  ,sy2  ,sx1  ,sy2);
      g.drawLine(sx2+1,sy2+1,sx1-1,sy2+1);
      
      g.drawLine(sx1  ,sy2  ,sx1  ,sy1);
      g.drawLine(sx1-1,sy2+1,sx1-1,sy1-1);
      //}}}
      Graphics screen = getGraphics();
      screen.drawImage(buffer,0,0,this);
      screen.dispose();
      try
      {
        Thread.sleep(10);
      }
      catch (Exception e)
      {
      }
    }
  }
  //}}}
  g.drawImage(im,0,0,size().width,size().height,null);
  // The final frame is the full image with the selection box and plot box painted over it.
  paintBoxGraphics(g);
  paintPlotBoxGraphics(g);
  Graphics screen = getGraphics();
  screen.drawImage(buffer,0,0,this);
  screen.dispose();
  g.dispose();
  buffer.flush();
}
// }}}
// }}}
// ÜÜ History Management for First, Previous {{{
private void pushView ()
{
  // Nothing is saved before the first image exists, so the first view has no history entry.
  if ( image != null )
  {
    history.push(Double.valueOf(modelTop));
    history.push(Double.valueOf(modelRight));
    history.push(Double.valueOf(modelBottom));
    history.push(Double.valueOf(modelLeft));
    history.push(Boolean.valueOf(Session.hasInfo()));
    history.push(Session.getView());
    history.push(imageBackground);
    history.push(Session.getImageURL());
    history.push(image);
  }
}

private void popView ()
{
  if ( history.empty() ) return;
  
  if ( image != null ) image.flush();
  // The image is popped first because pushView pushed it last.
  image = (Image)history.pop();
  System.gc();
  if ( image != null )
  {
    // Pops run in the reverse of the push order in pushView; changing one list means changing the
    // other.
    Session.setImageURL((String)history.pop());
    Session.setBackground(imageBackground = (String)history.pop());
    Session.setView((String)history.pop());   
    Session.setInfo(((Boolean)history.pop()));
    // Java evaluates arguments left to right, so the pops deliver left, bottom, right, top, which
    // recalcDisplayGeometry reads as x1, y1, x2, y2.
    recalcDisplayGeometry((Double)history.pop(),
                          (Double)history.pop(),
                          (Double)history.pop(),
                          (Double)history.pop());
    // popView only restores state; no image is fetched, and callers repaint the restored image
    // with viewRepaint.
    MainMenu.viewPanel.selectView();
    MainDialog.geoPanel.selectBackground();
  }
}

/**
 * Popping until the stack is empty leaves the oldest saved view in place, flushing each newer
 * image on the way.
 */
public void firstView ()
{
  while (!history.empty()) popView();
  viewRepaint();
}
public void previousView ()
{
  popView();
  viewRepaint();
}
// }}}
// ÜÜ View Image {{{
// ÜÜ View Image: View image Stretch private{{{
private int strech (int org,int dest, int step, int steps)
{
  // Integer linear interpolation from org (step 0) toward dest (step equals steps); the multiply
  // comes before the divide to keep precision. Example: org=100, dest=0, step=5, steps=10 gives
  // 100-5*100/10 = 50.
  if ( org > dest )
  {
    return org - step*(org-dest)/steps;
  }
  else
  {
    return org + step*(dest-org)/steps;
  }
}
// }}}
// ÜÜ View->redraw(x1,y1,x2,y2) {{{
/**
  just reload the current image
*/
public void redraw (double x1, double y1, double x2, double y2,
                    boolean animate)
{
  // Unlike view, this neither saves history nor changes the geometry; the corners only set where
  // the animation starts.
  ShopDialog.setStatus(Session.getString("commandStatus.updateScreen"));
  imageWaiter = new ImageWaiter(this,1.0);
  imageWaiter.start();
  int sx1,sx2;
  
  // Corners are sorted so sx1 is left and sy1 is the lower model y, which is the larger screen y.
  if ( x1<=x2 )
  {
    sx1 = getScreenX(x1);
    sx2 = getScreenX(x2);
  }
  else
  {
    sx1 = getScreenX(x2);
    sx2 = getScreenX(x1);
  }
  
  int sy1,sy2;
  
  if ( y1<=y2 )
  {
    sy1 = getScreenY(y1);
    sy2 = getScreenY(y2);
  }
  else
  {
    sy1 = getScreenY(y2);
    sy2 = getScreenY(y1);
  }
  Image i = Session.getImage(this,size().width,size().height,null);
  imageWaiter.end();
  // sy2 comes from the larger model y, so it is the upper screen edge and is passed as the top.
  paintImage(i,sx1,sy2,sx2,sy1,animate);
  // The old image is flushed before the reference is replaced so its pixel data can be released.
  if ( image != null ) image.flush();
  image = i;
  imageBackground = Session.getBackground();
  System.gc();
  // A null image sets a menu state chosen by whether the session is still connected.
  if ( image == null )
  {
    if ( !Session.isConnected() )
    {
      MainMenu.setNotConnected();
    }
    else
    {
      MainMenu.setNoImageGet();
    }
  }
  ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
}
// }}}
// ÜÜ View->view(x1,y1,x2,y2) {{{
public void view (double x1,double y1,double x2,double y2,boolean animate)
{
  view(x1,y1,x2,y2,null,animate);
}
// ÜÜ View->view(x,y,area) {{{
/**
  Ask the server for displaying the area around the
  input point x,y with area a.
  The current width/height ratio of the view is used
  to compute the width and height.
*/
public void view (double x, double y, double a, Vector ids, boolean animate)
{
  // c is the width/height ratio of the current view. The half-width w = sqrt(a*c)/2 and the
  // half-height h = a/(4w) make (2w)(2h) = a and 2w/2h = c. Example: a=100 and c=4 give w=10 and
  // h=2.5, so the rectangle is 20 by 5.
  double c = modelWidth/(modelTop-modelBottom);
  double w = Math.sqrt(a*c)/2.0;
  double h = a/(4.0*w);
  view(x-w,y-h,x+w,y+h,ids,animate);
}
// }}}
// ÜÜ View->view(x1,y1,x2,y2,id's) {{{
/**
  Ask the server for displaying the area as specified
  by the corner points x1,y1 and x2,y2
*/
public void view (double x1,double y1,double x2,double y2,Vector ids,
                  boolean animate)
{
  ShopDialog.setStatus(Session.getString("commandStatus.updateScreen"));
  imageWaiter = new ImageWaiter(this,1.0);
  imageWaiter.start();
  int sx1,sx2;
  // The view is saved before the geometry changes, so the stack holds the view being left.
  pushView();
  
  // Screen positions use the old geometry, computed before recalcDisplayGeometry, so the animation
  // starts from where the new area lies in the current picture.
  if ( x1<=x2 )
  {
    sx1 = getScreenX(x1);
    sx2 = getScreenX(x2);
  }
  else
  {
    sx1 = getScreenX(x2);
    sx2 = getScreenX(x1);
  }
  
  int sy1,sy2;
  
  if ( y1<=y2 )
  {
    sy1 = getScreenY(y1);
    sy2 = getScreenY(y2);
  }
  else
  {
    sy1 = getScreenY(y2);
    sy2 = getScreenY(y1);
  }
  // The geometry is updated before Session.getImage so the request uses the adjusted range.
  recalcDisplayGeometry(x1,y1,x2,y2);
  // The panels may not exist yet during start-up, hence the null checks.
  if ( MainMenu.viewPanel!=null )
  {
    MainMenu.viewPanel.selectView();
  }
  if ( MainDialog.geoPanel!=null )
  {
    MainDialog.geoPanel.selectBackground();
  }
  Image i = Session.getImage(this,size().width,size().height,ids);
  imageWaiter.end();
  paintImage(i,sx1,sy2,sx2,sy1,animate);
  if ( image != null ) image.flush();
  image = i;
  imageBackground = Session.getBackground();
  System.gc();
  if ( image == null )
  {
    if ( !Session.isConnected() )
    {
      MainMenu.setNotConnected();
    }
    else
    {
      MainMenu.setNoImageGet();
    }
  }
  ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
}
// }}}
// ÜÜ View->viewRepaint -repaint {{{
/**
  Repaint the screen with the current map (background)
*/
public void viewRepaint ()
{
  // Before the first image arrives nothing is drawn.
  if ( image == null ) return;
  // The status text is saved here and restored at the end.
  String s = ShopDialog.getStatus();
  Image buffer = createImage(size().width,size().height);
  Graphics g = buffer.getGraphics();
  g.drawImage(image,0,0,size().width,size().height,this);
  paintBoxGraphics(g);
  paintPlotBoxGraphics(g);
  Graphics screen = getGraphics();
  screen.drawImage(buffer,0,0,this);
  screen.dispose();
  g.dispose();
  buffer.flush();
  System.gc();
  ShopDialog.setStatus(s);
}
// }}}
// }}}
// ÜÜ View->viewMove {{{
public void viewMove (double x1, double y1, double x2, double y2)
{
  // Shows the current image shifted by the drag offset (sx2-sx1, sy2-sy1) while no new image is
  // fetched. The end point is clamped to the canvas first, so the shift cannot move the image past
  // the point where the pointer leaves the canvas.
  if ( image == null ) return;
  Image buffer = createImage(size().width,size().height);
  Graphics g = buffer.getGraphics();
  int sx1 = getScreenX(x1);
  int sy1 = getScreenY(y1);

  int sx2 = getScreenX(x2);
  int sy2 = getScreenY(y2);

  if ( sx2<0 )                  sx2 = 0;
  if ( sx2>size().width )       sx2 = size().width;
  if ( sy2<0 )                  sy2 = 0;
  if ( sy2>size().height )      sy2 = size().height;
  g.drawImage(image,sx2-sx1,sy2-sy1,null);
  getGraphics().drawImage(buffer,0,0,this);
  g.dispose();
  buffer.flush();
  System.gc();
}
// }}}

// ÜÜ paint {{{
public void paint (Graphics g)
{
  // paint and update both redraw from the stored image through a buffer; overriding update skips
  // AWT's default background clear and so avoids flicker.
  viewRepaint();
}
// }}}

// ÜÜ Java Methods: update() {{{
public void update (Graphics g)
{
  viewRepaint();
}
// }}}
// }}}

// ÜÜ Rubberband Rectangle: paintBox() for SelectionBox {{{
/**
  paint Range box
*/
public void paintRangeBoxGraphics (Graphics g)
{
  if ( Session.plotBoxExists() )
  {
    // Red frame four pixels thick drawn around the corner pixels.
    paintRectangle(g,
                 getScreenX(Session.getMinX()),
                 getScreenY(Session.getMinY()),
                 getScreenX(Session.getMaxX()),
                 getScreenY(Session.getMaxY()),
                 Color.red,
                 4);
  }
}

/**
  paint Range box
*/
public void paintRangeBox ()
{
  Graphics g = getGraphics();

  paintRangeBoxGraphics(g);
}

/**
  paint Box Line
*/
public void paintBoxLine ()
{
  
  // Draws the box polygon as open XOR line segments between consecutive vertices; drawing it again
  // erases it.
  if ( !Session.boxExists() ) return;
  Graphics g = getGraphics();
  
  
  ip = 0;

  // Passing true starts the vertex iteration at the first vertex; later calls pass false until no
  // vertex is left.
  if ( Session.getBoxPolygonVertexNext(true) )
  {
    xp[ip] = getScreenX(Session.getBoxPolygonVertexX());
    yp[ip] = getScreenY(Session.getBoxPolygonVertexY());
    ip++;
  }
  while ( Session.getBoxPolygonVertexNext(false) )
  {
    xp[ip] = getScreenX(Session.getBoxPolygonVertexX());
    yp[ip] = getScreenY(Session.getBoxPolygonVertexY());
    ip++;
  }
  for ( int i=1; i<ip; i++ )
  {
    paintLine(g,xp[i-1],yp[i-1],xp[i],yp[i],Layout.ColorSelectionBox);
  }
}
// }}}
static private int[]         xp    = new int[1500];
/**
 * Shared scratch arrays for polygon points; paintRectangle with a frame width overwrites entries 0
 * to 9, so their contents only live for a single drawing call.
 */
static private int[]         yp    = new int[1500];
// ÜÜ Paint Rhombus: paintBoxGraphics()/newBox/selection box {{{
/**
  paint Selection box on the given graphics context
*/
public void paintBoxGraphics (Graphics g)
{
  
  if ( !Session.boxExists() ) return;
  int     i;
  int     imax;
  boolean first   = true;
  ip = 0;
  // First collects the box vertices in screen pixels into xp/yp, then appends an offset copy
  // walked backwards, so the filled polygon is a band along the outline.
  while (Session.getBoxPolygonVertexNext(first))
  {
    first      = false;
    xp[ip] = getScreenX(Session.getBoxPolygonVertexX());
    yp[ip] = getScreenY(Session.getBoxPolygonVertexY());
    ip++;
  }
  imax = ip;
  // Working from the last segment back, each segment is shifted d pixels perpendicular to itself
  // and its two shifted ends are appended, closing the band on the return path.
  for ( i=imax-1; i>0; i-- )
  {
    boolean bottom = false;
    double  d;
    // In format-box mode the segment between vertices 0 and 1 is drawn twice as thick.
    if ( Session.isBoxTypeFormatBox() && i==1 )
    {
      d = 5.0;
    }
    else
    {
      d = 2.5;
    }
    // atan2 takes (ux, uy) here, so sin a = ux/len and cos a = uy/len; after the sign fixes the
    // offset is d*(uy, -ux)/len, perpendicular to the segment. Example: a segment straight down
    // with ux=0 and uy=10 gives a=0, dx=2 (2.5 truncated) and dy=0.
    double a   = Math.atan2(xp[i-1]-xp[i],yp[i-1]-yp[i]);
    double ag  = a/Math.PI*180.0;

    while ( ag<0.0 ) ag += 360.0;
    while ( ag>360.0 ) ag -= 360.0;
    int dx = (int)Math.abs(d*Math.cos(a));
    int dy = (int)Math.abs(d*Math.sin(a));

    if ( (ag>90.0) && (ag<270.0) ) dx *= -1;
    
    if ( ag<180.0 ) dy *= -1;

    xp[ip]     = xp[i] + dx;
    yp[ip]     = yp[i] + dy;
    ip++;
    xp[ip]     = xp[i-1] + dx;
    yp[ip]     = yp[i-1] + dy;
    ip++;
  }
  // XOR fill, so repeating the call removes the band.
  g.setXORMode(Color.white);
  g.setColor(Layout.ColorSelectionBox);
  g.fillPolygon(xp,yp,ip);
  g.setPaintMode();
  // BEGIN: clip polygon -----------------------------------------------------
  int[]  xcp  = new int[200];
  int[]  ycp  = new int[200];
  int    icp  = 0;
  Double x;
  Double y;
  // The clip polygon comes as alternating x and y Double values in model units.
  Vector v    = Session.getBoxClipPolygon();

  for ( i=0; i<v.size(); i+=2 )
  {
    x      = (Double)v.elementAt(i);
    y      = (Double)v.elementAt(i+1);
    xcp[icp] = getScreenX(x);
    ycp[icp] = getScreenY(y);
    icp++;
  }
  imax = icp;
  // The same perpendicular-band construction as above, with a fixed 2.5-pixel offset.
  for ( i=imax-1; i>0; i-- )
  {
    double d  = 2.5;
    double a  = Math.atan2(xcp[i-1]-xcp[i],ycp[i-1]-ycp[i]);
    double ag = a/Math.PI*180.0;

    while ( ag<0.0 ) ag += 360.0;
    while ( ag>360.0 ) ag -= 360.0;
    int dx = (int)Math.abs(d*Math.cos(a));
    int dy = (int)Math.abs(d*Math.sin(a));

    if ( (ag>90.0) && (ag<270.0) ) dx *= -1;
    
    if ( ag<180.0 ) dy *= -1;

    xcp[icp]     = xcp[i] + dx;
    ycp[icp]     = ycp[i] + dy;
    icp++;
    xcp[icp]     = xcp[i-1] + dx;
    ycp[icp]     = ycp[i-1] + dy;
    icp++;
  }
  // The band is filled only if the clip polygon has at least one point.
  if ( icp>0 )
  {
    g.setXORMode(Color.white);
    g.setColor(Layout.ColorSelectionBox);
    g.fillPolygon(xcp,ycp,icp);
    g.setPaintMode();
  }
  // END --------------------------------------------------------------------
}
  //}}}
// ÜÜ paintBox() for SelectionBox {{{
/**
  paint Selection box on the canvas' own graphics context
*/
public void paintBox ()
{
  Graphics g = getGraphics();
  
  paintBoxGraphics(g);
}   
// }}}
// ÜÜ paintPlotBox() for Plot Box {{{
/**
  paint Plot box
*/
public void paintPlotBoxGraphics (Graphics g)
{
  if ( Session.plotBoxExists() )
  {
    // Green frame two pixels thick around the plot box from Session.
    paintRectangle(g,
                 getScreenX(Session.getPlotBoxMinX()),
                 getScreenY(Session.getPlotBoxMinY()),
                 getScreenX(Session.getPlotBoxMaxX()),
                 getScreenY(Session.getPlotBoxMaxY()),
                 Color.green,
                 2);
  }
}

/**
  paint Plot box
*/
public void paintPlotBox ()
{
  Graphics g = getGraphics();

  paintPlotBoxGraphics(g);
}
// }}}

// ÜÜ Painting Methods {{{
/**
 Low-Level: Line.
*/
public void paintLine (Graphics g, int x1, int y1, int x2, int y2, Color color)
{
        // XOR with white: a second identical draw restores the original pixels, which is how the
        // previews erase themselves.
        g.setXORMode(Color.white);
        g.setColor(color);
        g.drawLine(x1,y1,x2,y2);
        g.setPaintMode();
}

/**
 Low-Level: Rubberband Circle.
*/
public void paintCircle (Graphics g, int x, int y, int r, boolean fill, Color color)
{
        g.setXORMode(Color.white);
        g.setColor(color);
        // x and y are the top-left of the bounding square and r is used as both width and height,
        // so r is the diameter.
        if (fill) g.fillOval(x,y,r,r);
        else g.drawOval(x,y,r,r);
        g.setPaintMode();
}

/**
 Low-Level: Rubberband Rectangle.
*/
public void paintRectangle (Graphics g, int x, int y, int w, int h, boolean fill,
                            Color color)
{
        g.setXORMode(Color.white);
        g.setColor(color);
        if (fill) g.fillRect(x,y,w,h);
        else g.drawRect(x,y,w,h);
        g.setPaintMode();
}
                                                                               
// ÜÜ Paint Frame: paintRectangle(s) {{{
/**
 Low-Level: Rubberband Rectangle.
*/
public void paintRectangle (Graphics g,
                            int x1, int y1,
                            int x2, int y2,
                            Color color,
                            int width)
{
  // Builds a 10-point polygon: the outer rectangle grown by width, back to its start, then the
  // inner rectangle. The even-odd fill leaves the inside empty, giving a frame. Example: corners
  // (10,10) and (50,40) with width 2 fill the ring between 8..52 by 8..42 and 10..50 by 10..40.
  g.setXORMode(Color.white);
  g.setColor(color);
  xp[0] = x1-width; yp[0] = y1-width;
  xp[1] = x2+width; yp[1] = y1-width;
  xp[2] = x2+width; yp[2] = y2+width;
  xp[3] = x1-width; yp[3] = y2+width;
  xp[4] = x1-width; yp[4] = y1-width;
  xp[5] = x1;       yp[5] = y1;
  xp[6] = x2;       yp[6] = y1;
  xp[7] = x2;       yp[7] = y2;
  xp[8] = x1;       yp[8] = y2;
  xp[9] = x1;       yp[9] = y1;
  g.fillPolygon(xp,yp,10);
  g.setPaintMode();
}
// }}}
// ÜÜ Paint Image: XOR painting of an image centred at x,y {{{
/**
 Low-Level: image centred at x,y.
*/
public void paintImg (Graphics g, int x, int y, Image image)
{
  g.setXORMode(Color.white);
  // The image is centred on x,y; AWT returns -1 for a size that is not yet known.
  int w = image.getWidth(null) / 2;
  int h = image.getHeight(null) / 2;
  g.drawImage(image,x - w,y - h,Color.white,null);
  g.setPaintMode();
}
// }}}

// ÜÜ Preview Line 1 {{{
private boolean previewLine1 = false;
private double  previewLine1X1;
private double  previewLine1Y1;
private double  previewLine1X2;
private double  previewLine1Y2;

public synchronized void resetPreviewLine1 ()
{
  // Only the flag is cleared; whatever is on screen stays, and the next paint will not try to
  // erase it.
  previewLine1 = false;
}

public synchronized void paintPreviewLine1 (double x1, double y1,
                                            double x2, double y2,
                                            Color color, boolean boxmode)
{
  // The previous shape is redrawn in XOR to erase it; this works only if color and boxmode match
  // the call that drew it.
  if ( previewLine1 )
  {
    if ( boxmode )
    {
      paintRectangle(getGraphics(),getScreenX(previewLine1X1),
                                   getScreenY(previewLine1Y1), 
                                   getScreenX(previewLine1X2),
                                   getScreenY(previewLine1Y2),
                                   color,2);
    }
    else
    {
      paintLine(getGraphics(),getScreenX(previewLine1X1),
                              getScreenY(previewLine1Y1),
                              getScreenX(previewLine1X2),
                              getScreenY(previewLine1Y2),
                              color);
    }
  }
  
  // In box mode the two points are opposite corners of a two-pixel frame; otherwise they are line
  // ends.
  if ( boxmode )
  {
    paintRectangle(getGraphics(),getScreenX(x1),
                                 getScreenY(y1), 
                                 getScreenX(x2),
                                 getScreenY(y2),
                                 color,2);
  }
  else
  {
    paintLine(getGraphics(),getScreenX(x1),
                            getScreenY(y1),
                            getScreenX(x2),
                            getScreenY(y2),
                            color);
  }
  // The model coordinates are stored rather than pixels, so the erase uses whatever geometry is
  // current at the next call.
  previewLine1X1 = x1;
  previewLine1Y1 = y1;
  previewLine1X2 = x2;
  previewLine1Y2 = y2;
  previewLine1   = true;

}
// }}}
// ÜÜ Preview Line 2 {{{
private boolean previewLine2 = false;
private double  previewLine2X1;
private double  previewLine2Y1;
private double  previewLine2X2;
private double  previewLine2Y2;

public synchronized void resetPreviewLine2 ()
{
  previewLine2 = false;
}

public synchronized void paintPreviewLine2 (double x1, double y1,
                                            double x2, double y2,
                                            Color color, boolean boxmode)
{
  if ( previewLine2 )
  {
    if ( boxmode )
    {
      paintRectangle(getGraphics(),getScreenX(previewLine2X1),
                                   getScreenY(previewLine2Y1), 
                                   getScreenX(previewLine2X2),
                                   getScreenY(previewLine2Y2),
                                   color,2);
    }
    else
    {
      paintLine(getGraphics(),getScreenX(previewLine2X1),
                              getScreenY(previewLine2Y1),
                              getScreenX(previewLine2X2),
                              getScreenY(previewLine2Y2),
                              color);
    }
  }
  
  if ( boxmode )
  {
    paintRectangle(getGraphics(),getScreenX(x1),
                                 getScreenY(y1), 
                                 getScreenX(x2),
                                 getScreenY(y2),
                                 color,2);
  }
  else
  {
    paintLine(getGraphics(),getScreenX(x1),
                            getScreenY(y1),
                            getScreenX(x2),
                            getScreenY(y2),
                            color);
  }
  previewLine2X1 = x1;
  previewLine2Y1 = y1;
  previewLine2X2 = x2;
  previewLine2Y2 = y2;
  previewLine2   = true;
}
// }}}
// ÜÜ Preview Point {{{
private boolean previewPoint = false;
private double  previewPointX;
private double  previewPointY;

public synchronized void resetPreviewPoint ()
{
  previewPoint = false;
}

public void paintPreviewPoint (double x, double y, Color color)
{
  int     diameter = 6;         // size of the circle
  boolean fill   = true;        // select filled circle
  
  // The old dot is erased by drawing it again in XOR, then a filled 6-pixel circle is centred on
  // the new point.
  if ( previewPoint )
  {
    paintCircle(getGraphics(),getScreenX(previewPointX)-diameter/2,
                              getScreenY(previewPointY)-diameter/2,
                              diameter,
                              fill,
                              color);
  }
  paintCircle(getGraphics(),getScreenX(x)-diameter/2,
                            getScreenY(y)-diameter/2,
                            diameter,
                            fill,
                            color);
  previewPointX = x;
  previewPointY = y;
  previewPoint   = true;
}
// }}}
// ÜÜ Preview Cross {{{
private boolean previewCross = false;
private double  previewCrossX;
private double  previewCrossY;

public synchronized void resetPreviewCross ()
{
  previewCross = false;
}

public void paintPreviewCross (double x, double y, Color color)
{
  int width  = 16;
  int height = 2;
  
  // The cross is a horizontal 16x2 bar and a vertical 2x16 bar; the 2x2 centre where they overlap
  // is XORed twice and so shows the background.
  if ( previewCross )
  {
    paintRectangle(getGraphics(),getScreenX(previewCrossX)-width/2,
                                 getScreenY(previewCrossY)-height/2,
                                 width,
                                 height,
                                 true,
                                 color);
    paintRectangle(getGraphics(),getScreenX(previewCrossX)-height/2,
                                 getScreenY(previewCrossY)-width/2,
                                 height,
                                 width,
                                 true,
                                 color);
  }
  paintRectangle(getGraphics(),getScreenX(x)-width/2,
                               getScreenY(y)-height/2,
                               width,
                               height,
                               true,
                               color);
  paintRectangle(getGraphics(),getScreenX(x)-height/2,
                               getScreenY(y)-width/2,
                               height,
                               width,
                               true,
                               color);
  previewCrossX = x;
  previewCrossY = y;
  previewCross   = true;
}
// }}}
// ÜÜ Preview Polyline {{{
private int      previewPolylineI = 0;
private final int      previewPolylineImax = 500;
private double[] previewPolylineX = new double[previewPolylineImax];
private double[] previewPolylineY = new double[previewPolylineImax];
private Color    previewPolylineColor;

public synchronized boolean paintPreviewPolylineCreate (
 double x1, double y1, double x2, double y2, Color color)
{
  // Any polyline still on screen is erased before the new one starts.
  if ( previewPolylineI > 0 )
  {
    // clear old polyline
    paintPreviewPolylineClear();
  }
  previewPolylineI = 2;
    
  previewPolylineX[0] = x1;
  previewPolylineY[0] = y1;
  previewPolylineX[1] = x2;
  previewPolylineY[1] = y2;

  paintLine(getGraphics(),getScreenX(x1),getScreenY(y1),
                          getScreenX(x2),getScreenY(y2),color);
  // previewPolylineI holds the index of the last stored vertex, so after create it is 1 for the
  // two points of the first segment.
  previewPolylineI=1;
  previewPolylineX[0] = x1;
  previewPolylineY[0] = y1;
  previewPolylineX[1] = x2;
  previewPolylineY[1] = y2;
  previewPolylineColor = color;
  return true;
}

public synchronized boolean paintPreviewPolylineAppend (double x, double y)
{
  // Returns false without drawing once the next index would reach the 500-entry capacity.
  if ((previewPolylineI+1) >= previewPolylineImax ) return false;
  // The new segment runs from the last stored vertex to the new point, drawn in the color given to
  // create.
  paintLine(getGraphics(),getScreenX(previewPolylineX[previewPolylineI]),
                          getScreenY(previewPolylineY[previewPolylineI]),
                          getScreenX(x),
                          getScreenY(y),
                          previewPolylineColor);
  previewPolylineI++;
  previewPolylineX[previewPolylineI] = x;
  previewPolylineY[previewPolylineI] = y;
  return true;
}

public synchronized void paintPreviewPolylineClear ()
{
  // Each segment is redrawn in XOR with the stored color to erase it; with no vertices stored the
  // loop does nothing.
  for ( int i=1; i<=previewPolylineI; i++ )
  {
    // clear old polyline
    paintLine(getGraphics(),getScreenX(previewPolylineX[i-1]),
                            getScreenY(previewPolylineY[i-1]),
                            getScreenX(previewPolylineX[i]),
                            getScreenY(previewPolylineY[i]),
                            previewPolylineColor);
  }
  previewPolylineI=0;
}
// }}}
// ÜÜ Preview Image {{{
private boolean previewImage = false;
private double  previewImageX;
private double  previewImageY;

public synchronized void resetPreviewImage ()
{
  previewImage = false;
}

public void paintPreviewImage (double x, double y, Image image)
{
  // The erase draws the passed image at the old spot, so it only works if the same image is passed
  // every time.
  if ( previewImage )
  {
    paintImg(getGraphics(),getScreenX(previewImageX),
                           getScreenY(previewImageY),
                           image);
  }
  paintImg(getGraphics(),getScreenX(x),
                         getScreenY(y),
                         image);
  previewImageX = x;
  previewImageY = y;
  previewImage   = true;
}
// }}}

//ÜÜ {{{ Pass through all Mouse Events to the parent }}}
public boolean mouseDown (Event e, int x, int y)
{
  // Each handler returns the parent's result, so the parent decides whether the event was handled.
  return getParent().mouseDown(e,x,y);
}
public boolean mouseUp (Event e, int x, int y)
{
  return getParent().mouseUp(e,x,y);
}
public boolean mouseMove (Event e, int x, int y)
{
  return getParent().mouseMove(e,x,y);
}
public boolean mouseDrag (Event e, int x, int y)
{
  return getParent().mouseDrag(e,x,y);
}
public boolean mouseExit (Event e, int x, int y)
{
  return getParent().mouseExit(e,x,y);
}
//}}}
}
// }}}
