/*
 * Shows an enlarged view of the main map canvas around a model point and forwards mouse input back
 * to the map as if it had happened there. view sets this canvas's model window from the main
 * canvas scale times the zoom factor, asks getMagnifierImage for a matching crop of a zoomed base
 * image, and paints it with a centre crosshair. The base image is fetched only when the main map
 * image, the zoom factor or the zoom limit differs from what the cached fields record. Mouse
 * handlers convert this canvas's pixels to model coordinates, then to main-canvas pixels, retarget
 * the event and hand it to the geo panel.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

class MagnifierGeoCanvas
extends Canvas
{
    /**
     * Model window shown by this canvas, set by view and centred on the viewed point; top holds
     * the larger y value because screen y grows downward.
     */
    private double modelLeft;
    private double modelRight;
    private double modelBottom;
    private double modelTop;
    private double modelWidth;
    private double modelHeight;

    /**
     * Screen pixels per model unit; view sets it to the main canvas factor times the zoom factor.
     */
    private double modelScreenFactor = 1.0;

    /**
     * MagnifierImage is the crop currently shown and MagnifierImageBaseZoom the cached zoomed map.
     * The Last fields record the map image, zoom factor and limit that cache was built for.
     * MagnifierImageFactor is the base image size relative to the full zoomed size, below 1 when
     * the zoom exceeds the limit.
     */
    private Image MagnifierImage = null;
    private Image MagnifierImageBaseZoom = null;
    private Image MagnifierImageBaseLast = null;
    private int MagnifierZoomFactorLast = -1;
    private int MagnifierZoomFactorLimitLast = -1;
    private double MagnifierImageFactor = 1.0;

    public MagnifierGeoCanvas()
    {
        setBackground(Color.white);
    }

    /**
     * Example: with modelLeft 100 and factor 2, pixel 50 maps to 125. Y is inverted: pixel 0 is
     * modelTop and values fall as the pixel grows.
     */
    public double getModelX(int screenX)
    {
        return modelLeft + screenX / modelScreenFactor;
    }

    public double getModelY(int screenY)
    {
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
     * Inverse of getModelX and getModelY, cut to whole pixels by the int cast.
     */
    public int getScreenX(double modelX)
    {
        return (int)(modelScreenFactor * (modelX - modelLeft));
    }

    public int getScreenY(double modelY)
    {
        return (int)(modelScreenFactor * (modelTop - modelY));
    }

    // Pass-through filter: leaves every pixel unchanged.
    public class filterMagnifierRGBImage
    extends RGBImageFilter
    {
       public int filterRGB(int x, int y, int rgb)
       {
           return rgb;
       }
    }

    /**
     * Returns a dw by dh crop of the zoomed map centred on model point (x, y), or null when the
     * main map has no image, the base image is null or loading the crop fails. c and waitersize go
     * to the ImageWaiter shown while the base image is fetched.
     */
    public Image getMagnifierImage(Canvas c, double waitersize, double x, double y, int dw, int dh, int zoomfactor)
    {
        Image im = null;

        if(MainDialog.geoPanel.geoCanvas.image == null)   return null;

        int mx = MainDialog.geoPanel.geoCanvas.getScreenX(x);
        int my = MainDialog.geoPanel.geoCanvas.getScreenY(y);

        int mw = MainDialog.geoPanel.geoCanvas.size().width;
        int mh = MainDialog.geoPanel.geoCanvas.size().height;


        // enlarge the area so the magnifier can also show beyond the map edges
        double expand = 1.0;
        // Adds one magnifier view's worth of map pixels (this width divided by the zoom) to the
        // map size and keeps the larger ratio. Example: map 800 wide, magnifier 200, zoom 4: (800
        // + 50) / 800 = 1.0625, so zw = 4 * 800 * 1.0625 = 3400.
        double ew = (double)(mw + this.size().width/zoomfactor )/ (double)mw;
        double eh = (double)(mh + this.size().height/zoomfactor )/ (double)mh;
        if (ew > eh)
            expand = ew;
        else
            expand = eh;

        int zw = (int)(zoomfactor * mw * expand);
        int zh = (int)(zoomfactor * mh * expand);


        // reload the zoomed base image only if the map, zoom factor or limit changed
        if(
            (MainDialog.geoPanel.geoCanvas.image != this.MagnifierImageBaseLast)
            || (this.MagnifierZoomFactorLast != zoomfactor)
            || (this.MagnifierZoomFactorLimitLast != MainMenu.magnifierPanel.MagnifierZoomFactorLimit)
        )
        {

            String s = ShopDialog.getStatus();
            ShopDialog.setStatus(Session.getString("commandStatus.zoomMagnifierImage"));

            ImageWaiter imageWaiter=new ImageWaiter(c, waitersize);
            imageWaiter.start();

            // When the zoom exceeds the limit, the base image is fetched smaller by limit / zoom.
            // For example, limit 4 and zoom 8 give 0.5, so a width of 3400 is fetched as 1700, and
            // the crop is stretched back up when drawn.
            this.MagnifierImageFactor = 1.0;
            if(zoomfactor > MainMenu.magnifierPanel.MagnifierZoomFactorLimit)
                this.MagnifierImageFactor = (double)MainMenu.magnifierPanel.MagnifierZoomFactorLimit / (double)zoomfactor;


            double mminx = Session.getMinX();
            double mmaxx = Session.getMaxX();
            double mminy = Session.getMinY();
            double mmaxy = Session.getMaxY();
            double mwidth = mmaxx - mminx;
            double mheight = mmaxy - mminy;

            // The model extent is widened by the same expand ratio, half on each side; e.g. width
            // 1000 and expand 1.0625 add 31.25 on both left and right.
            double mdw = expand * mwidth - mwidth;
            double mdh = expand * mheight - mheight;


            double zminx = mminx - mdw/2.0;
            double zmaxx = mmaxx + mdw/2.0;
            double zminy = mminy - mdh/2.0;
            double zmaxy = mmaxy + mdh/2.0;

            int iw = zw;
            int ih = zh;

            if(this.MagnifierImageFactor < 1.0)
            {
                iw =(int)(zw * this.MagnifierImageFactor);
                ih =(int)(zh * this.MagnifierImageFactor);
            }


            this.MagnifierImageBaseZoom = Session.getImageMagnifier(c, iw, ih, zminx, zminy, zmaxx, zmaxy);
            imageWaiter.end();
            ShopDialog.setStatus(s);
        }


        // Recorded after every call, whether or not a fetch happened, so the next call with the
        // same map image, zoom and limit reuses whatever the cache holds.
        this.MagnifierImageBaseLast = MainDialog.geoPanel.geoCanvas.image;

        this.MagnifierZoomFactorLast = zoomfactor;

        this.MagnifierZoomFactorLimitLast = MainMenu.magnifierPanel.MagnifierZoomFactorLimit;

        if(this.MagnifierImageBaseZoom == null) return this.MagnifierImageBaseZoom;


        if(this.MagnifierImageBaseZoom != null)
        {

            // zdx and zdy are the margin on each side in full zoomed pixels, and zx, zy the
            // point's position in that image. Example with zw 3400, expand 1.0625, zoom 4, mx 400:
            // zdx = (3400 - 3200) / 2 = 100 and zx = 100 + 1600 = 1700.
            int zdx =(int)((zw - (double)zw/expand)/2.0);
            int zdy =(int)((zh - (double)zh/expand)/2.0);

            int zx =zdx + zoomfactor * mx;
            int zy =zdy + zoomfactor * my;

            // Point and requested size are scaled into the base image, and the crop is centred on
            // the point; with factor 1 and dw 200 the crop starts at 1700 - 100 = 1600.
            int ix = (int)(zx * this.MagnifierImageFactor);
            int iy = (int)(zy * this.MagnifierImageFactor);

            int iw = (int)(dw * this.MagnifierImageFactor);
            int ih = (int)(dh * this.MagnifierImageFactor);

            ImageFilter extractFilter = new CropImageFilter(ix-iw/2, iy-ih/2, iw, ih);

            ImageFilter RGBFilter = new filterMagnifierRGBImage();


            // The crop feeds the pass-through RGB filter. MediaTracker blocks until the result is
            // fully produced; an exception while waiting is logged and null is returned.
            ImageProducer producer = new FilteredImageSource(MagnifierImageBaseZoom.getSource(), extractFilter);
            producer = new FilteredImageSource(producer, RGBFilter);
            im = createImage(producer);

            MediaTracker t = new MediaTracker(this);
            t.addImage(im, 1);
            try
            {
                t.waitForID(1);
            }
            catch (Exception e)
            {
                Log.error(e.toString());
                im = null;
            }
        }

        return im;
    }

    /**
     * Draws the crop stretched to the full canvas through an off-screen buffer, then draws the
     * crosshair straight onto the screen. Nothing is drawn without an image, so the previous
     * content stays.
     */
    public void viewPaint()
    {
        if(MagnifierImage == null) return;

        Image buffer = createImage(size().width, size().height);

        Graphics g = buffer.getGraphics();


        if(MagnifierImage != null)
        {
            g.drawImage(MagnifierImage, 0, 0, size().width, size().height, null);
        }

        Graphics screen = getGraphics();
        screen.drawImage(buffer, 0, 0, this);
        screen.dispose();

        g.dispose();
        buffer.flush();

        g = getGraphics();

        // crosshair in the center
        int x = size().width / 2;
        int y = size().height / 2;
        int w = 16;
        int h = 2;

        // XOR mode makes the cross's colour depend on the pixels beneath. The two rectangles form
        // a 16 by 2 bar and a 2 by 16 bar centred on the canvas.
        g.setXORMode(Color.white);

        g.setColor(Layout.ColorMeasureLine);

        g.fillRect(x - w / 2, y - h / 2, w, h);
        g.fillRect(x - h / 2, y - w / 2, h, w);

        g.setPaintMode();
        g.dispose();
    }

    /**
     * Returns false when no image could be produced. Example: canvas 200 by 100 and factor 4 give
     * a model window 50 wide and 25 high, from x - 25 to x + 25.
     */
    public boolean view(double x, double y)
    {
        modelScreenFactor = MainDialog.geoPanel.geoCanvas.modelScreenFactor * MainMenu.magnifierPanel.MagnifierZoomFactor;

        modelWidth = size().width / modelScreenFactor;
        modelHeight = size().height / modelScreenFactor;

        modelLeft = x - modelWidth / 2.0;
        modelRight = x + modelWidth / 2.0;
        modelBottom = y - modelHeight / 2.0;
        modelTop = y + modelHeight / 2.0;

        MagnifierImage = getMagnifierImage(this, 0.5, x, y, size().width, size().height, MainMenu.magnifierPanel.MagnifierZoomFactor);
        viewPaint();


        if(MagnifierImage == null)  return false;

        return true;
    }


    /**
     * Ignores the passed Graphics; viewPaint draws through getGraphics instead.
     */
    public void paint(Graphics g)
    {

        viewPaint();
    }

    /**
     * The retargeted event lets the geo panel handle the click as if it fell on the map.
     */
    public boolean mouseDown(Event e, int x, int y)
    {
        double mx = getModelX(x);
        double my = getModelY(y);
        int sx = MainDialog.geoPanel.geoCanvas.getScreenX(mx);
        int sy = MainDialog.geoPanel.geoCanvas.getScreenY(my);

        e.target = MainDialog.geoPanel.geoCanvas;

        MainDialog.geoPanel.mouseDown(e, sx, sy);

        return true;
    }

    public boolean mouseMove(Event e, int x, int y)
    {
        // While the magnifier key is held, the move is consumed without being forwarded or moving
        // focus.
        if(MainDialog.geoPanel.KeyDown == MagnifierPanel.MagnifierKey)
        {
            return true;
        }

        double mx = getModelX(x);
        double my = getModelY(y);
        int sx = MainDialog.geoPanel.geoCanvas.getScreenX(mx);
        int sy = MainDialog.geoPanel.geoCanvas.getScreenY(my);

        e.target = MainDialog.geoPanel.geoCanvas;
        MainDialog.geoPanel.requestFocus();
        MainDialog.geoPanel.mouseMove(e, sx, sy);
        return true;
    }

    public boolean mouseDrag(Event e, int x, int y)
    {
        double mx = getModelX(x);
        double my = getModelY(y);
        int sx = MainDialog.geoPanel.geoCanvas.getScreenX(mx);
        int sy = MainDialog.geoPanel.geoCanvas.getScreenY(my);

        e.target = MainDialog.geoPanel.geoCanvas;
        MainDialog.geoPanel.requestFocus();
        MainDialog.geoPanel.mouseDrag(e, sx, sy);
        return true;
    }

    /**
     * Takes a drag in main-canvas pixels, converts it to this canvas's pixels and forwards it like
     * mouseDrag. Returns false when the magnifier is hidden or the point falls outside it.
     */
    public boolean mouseDragExtern(Event e, int ex, int ey)
    {
         if(!isVisible()) return false;


        // translate the coordinates from the map canvas into this canvas
        int x1 = 0;
        int y1 = 0;
        Component c;

        // Summing location() up each parent chain gives each canvas's offset from the outermost
        // container; shared ancestors cancel in the difference. Example: map canvas at (10, 50)
        // and magnifier at (600, 50) give an offset of 590, so ex 700 becomes x 110.
        for(c=MainDialog.geoPanel.geoCanvas; c!=null; c=c.getParent())
        {
            x1 += c.location().x;
            y1 += c.location().y;
        }

        int x2 = 0;
        int y2 = 0;

        for(c=this; c!=null; c=c.getParent())
        {
            x2 += c.location().x;
            y2 += c.location().y;
        }

        int x = ex - (x2 - x1);
        int y = ey - (y2- y1);

        if(!inside(x, y)) return false;

        double mx = getModelX(x);
        double my = getModelY(y);
        int sx = MainDialog.geoPanel.geoCanvas.getScreenX(mx);
        int sy = MainDialog.geoPanel.geoCanvas.getScreenY(my);

        e.target = MainDialog.geoPanel.geoCanvas;
        MainDialog.geoPanel.mouseDrag(e, sx, sy);

        return true;
    }

    /**
     * Forwards the release the same way as mouseDown, without moving focus.
     */
    public boolean mouseUp(Event e, int x, int y)
    {
        double mx = getModelX(x);
        double my = getModelY(y);
        int sx = MainDialog.geoPanel.geoCanvas.getScreenX(mx);
        int sy = MainDialog.geoPanel.geoCanvas.getScreenY(my);

        e.target = MainDialog.geoPanel.geoCanvas;
        MainDialog.geoPanel.mouseUp(e, sx, sy);
        return true;
    }
}
