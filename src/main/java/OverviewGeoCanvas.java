import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

//==============================================================
// OverviewGeoCanvas
//==============================================================

class OverviewGeoCanvas extends Canvas {

    // Model coordinates of the edges of the current view.
    // ModelWidth and modelHeight are derived for convenience,
    // ModelScreenFactor: =1 => pixel=meter
    //                    <1 => meter<pixel
    private double modelLeft, modelRight, modelWidth;
    private double modelBottom, modelTop, modelHeight;
    private double modelScreenFactor = 1;

    // Image used to copy the screen surface.
    private Image img = null;

    private static int ip;

    public OverviewGeoCanvas() {
        setBackground(Color.white);
    }

    // Recalculate the display geometry: modelScreenFactor and
    // the model edge coordinates for the given model-coordinate
    // edge pair, then store the resulting overview range.
    // This method MUST be called whenever we have changed the
    // model edge coordinates or size() has changed.
    public void recalcDisplayGeometry (double x1, double y1, double x2, double y2) {
        if (x1 < x2) { modelLeft = x1; modelRight = x2; }
        else         { modelLeft = x2; modelRight = x1; }
        if (y1 < y2) { modelBottom = y1; modelTop = y2; }
        else         { modelBottom = y2; modelTop = y1; }
        modelWidth = modelRight - modelLeft;
        // Recalculate screen resolution; take care for correct center in screen.
        double fw = size().width/modelWidth;
        modelHeight = modelTop - modelBottom;
        double fh = size().height/modelHeight;
        // The smaller factor wins so the whole requested range fits and the other axis gets
        // widened. Example: a 200x100 canvas over a 1000x1000 range gives fw=0.2 and fh=0.1, so
        // the factor is 0.1.
        if (fw<fh) { modelScreenFactor = fw; }
        else       { modelScreenFactor = fh; }
        // A zero-sized canvas gives factor 0. The edges then stay sorted but are not widened, and
        // no overview range is stored.
        if (modelScreenFactor==0) return;
        // Normalize: keep the center fixed, while ensuring the complete use of the screen.
        if (fw<fh) {
            // The height is the spare axis here: grow it to fill the canvas and split the extra
            // evenly above and below, so the center stays put.
            double delta = ((double)(size().height))/fw;
            modelBottom = modelBottom-(delta - modelHeight)/2;
            modelTop = modelBottom+delta;
            modelRight = modelLeft + (double)(size().width)/fw;
        }
        else {
            // At this factor the height already fits exactly, so only the width is spread.
            modelTop = modelBottom + (double)(size().height)/fh;
            double delta = ((double)(size().width))/fh;
            // Continuing the example: delta = 200/0.1 = 2000, so an x range of 0..1000 becomes
            // -500..1500 around the same center 500.
            modelLeft = modelLeft-(delta - modelWidth)/2;
            modelRight = modelLeft + delta;
        }
        // recalc modelWidth, modelHeight
        modelWidth = modelRight - modelLeft;
        modelHeight = modelTop - modelBottom;

        // The stored overview range is the widened one, so Session reports the area actually on
        // screen, not the one requested.
        Session.setRangeOverview(modelLeft, modelBottom, modelRight, modelTop);
    }

    // Recalculate model coordinates from screen coordinates.
    public double getModelX (int screenX) {
        return modelLeft + screenX/modelScreenFactor;
    }
    public double getModelY (int screenY) {
        // Screen y grows downward while model y grows upward, hence the subtraction from modelTop.
        return modelTop - screenY/modelScreenFactor;
    }
    // Recalculate screen coordinates from model coordinates.
    public int getScreenX (double modelX) {
        // The cast truncates toward zero, so an offset that maps to 2.9 pixels lands on pixel 2.
        return (int)(modelScreenFactor * (modelX - modelLeft));
    }
    public int getScreenY (double modelY) {
        return (int)(modelScreenFactor * (modelTop - modelY));
    }

    private void paintImage (Image im) {
        if (im==null) return;
        // Build the double buffer.
        Image buffer = createImage(size().width, size().height);
        Graphics g = buffer.getGraphics();
        // Draw the previous image underneath first.
        if (img!=null) {
            // The previous image, stretched to the full canvas, stays visible wherever the new
            // image does not cover it.
            g.drawImage(img, 0, 0, size().width, size().height, null);
        }
        g.drawImage(im, 0, 0, null);
        // The range box is drawn last so it sits above both images.
        paintRangeBoxGraphics(g);
        // The finished buffer reaches the screen in one drawImage call, so the partial layers are
        // never shown.
        Graphics screen = getGraphics();
        screen.drawImage(buffer, 0, 0, this);
        screen.dispose();
        g.dispose();
        // A new buffer is created on every paint, so its pixel data is released right away.
        buffer.flush();
    }

    // Arrays to draw polygons for a rectangle
    private static int[] xp  = new int[200];
    /**
     * Shared by every instance; paintRectangle fills only the first ten entries.
     */
    private static int[] yp  = new int[200];

    public void paintRectangle (Graphics g, int x1, int y1, int x2, int y2,
           Color color, int width, boolean xor) {
        // In XOR mode, drawing the same rectangle twice with the same color restores the pixels
        // beneath it. This is how preview boxes are erased.
        int d;
        // Do we have to cancel old rectangle drawn with same coordinates in xor?
        if (xor) {  g.setXORMode(Color.white);  }
        // Set color of the rectangle
        g.setColor(color);
        // Sort coordinates
        if (x1>x2) { d=x2; x2=x1; x1=d; }
        // Corners may arrive in any order; the screen y of a model maximum is the smaller value.
        if (y1>y2) { d=y2; y2=y1; y1=d; }
        // With line width
        xp[0]=x1-width; yp[0]=y1-width;
        // Outer ring: the rectangle grown by width on every side, closed back at its first point.
        xp[1]=x2+width; yp[1]=y1-width;
        xp[2]=x2+width; yp[2]=y2+width;
        xp[3]=x1-width; yp[3]=y2+width;
        xp[4]=x1-width; yp[4]=y1-width;
        // Hollow the outer rectangle
        xp[5]=x1; yp[5]=y1;
        // Inner ring at the exact corners. fillPolygon uses the even-odd rule, so the inner area
        // stays unfilled and only a frame of thickness width outside the corners is painted.
        xp[6]=x2; yp[6]=y1;
        xp[7]=x2; yp[7]=y2;
        xp[8]=x1; yp[8]=y2;
        xp[9]=x1; yp[9]=y1;
        // Paint
        g.fillPolygon(xp,yp,10);
        // Restore paint mode
        g.setPaintMode();
    }

    // Draw the current view range as a red box.
    public void paintRangeBoxGraphics (Graphics g) {
        // Session min/max is the main view range, so the box shows where the main view lies inside
        // the overview.
        paintRectangle(g, getScreenX(Session.getMinX()), getScreenY(Session.getMinY()),
               getScreenX(Session.getMaxX()), getScreenY(Session.getMaxY()),
               Color.red, 4, false);
    }

    public void paintRangeBox () {
        Graphics g = getGraphics();
        paintRangeBoxGraphics(g);
        g.dispose();
    }

    // Public service: draw region.
    public void view (double x1, double y1, double x2, double y2) {
        ShopDialog.setStatus(Session.getString("commandStatus.updateScreen"));
        // Start clock to display image-waiting process.
        ImageWaiter imageWaiter = new ImageWaiter (this, 0.5);
        imageWaiter.start();
        if (x1 <= x2) { getScreenX(x1); getScreenX(x2); }
        else { getScreenX(x2); getScreenX(x1); }
        if (y1 <= y2) { getScreenY(y1); getScreenY(y2); }
        else { getScreenY(y2); getScreenY(y1); }
        // Set new edge coordinates for the area to be displayed.
        recalcDisplayGeometry(x1, y1, x2, y2);
        x1 = Session.getMinX();
        y1 = Session.getMinY();
        x2 = Session.getMaxX();
        y2 = Session.getMaxY();
        // Get image
        Image i;
        // Requested after recalcDisplayGeometry, so the image covers the widened range at the
        // canvas size. The old image is still drawn underneath by paintImage, so it is flushed
        // only afterwards.
        i = Session.getImageOverview(this, size().width, size().height, null);
        // Turn off clock.
        imageWaiter.end();
        // Copy the old image where appropriate.
        paintImage (i);
        // Dispose old pixmap.
        if (img!=null) { img.flush(); }
        // Remember the new image.
        img = i;
        // Garbage collect.
        System.gc();
        // User hint
        if (img==null) {
            // A null image means nothing could be fetched; the menu hint tells a missing
            // connection apart from a failed fetch.
            if (!Session.isConnected()) {
                MainMenu.setNotConnected();
            }
            else {
                MainMenu.setNoImageGet();
            }
        }
        ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));
    }

    public void viewRepaint () {
        String s = ShopDialog.getStatus();
        paintImage (img);
        ShopDialog.setStatus(s);
    }

    public void paint (Graphics g) {
        viewRepaint ();
    }

    /**
     * AWT's default update clears the canvas before painting; going straight to viewRepaint skips
     * that clear and the flicker it causes.
     */
    public void update (Graphics g) {
        viewRepaint ();
    }

    // Preview rectangle:
    // If drawn, these hold the model coordinates of the rectangle.
    private boolean PreviewBox = false;
    private double PreviewBoxX1;
    private double PreviewBoxY1;
    private double PreviewBoxX2;
    private double PreviewBoxY2;

    // Update state of the preview rectangle: not drawn.
    public synchronized void resetPreviewBox () {
        // Only clears the flag; a box already on screen stays there and the next paintPreviewBox
        // will not erase it.
        PreviewBox = false;
    }

    // Draw rectangle, eliminate Previous rectangle, if there was one
    public synchronized void paintPreviewBox (double x1, double y1, double x2, double y2, Color color) {
        Graphics g = getGraphics();
        // Before you draw the new one, eliminate the old VISIBLE rectangle if there is one
        if (PreviewBox) {
            // Erasing works only if the same color is passed and the stored model corners still
            // map to the same pixels as when they were drawn.
            paintRectangle(g,
                getScreenX(PreviewBoxX1), getScreenY(PreviewBoxY1),
                getScreenX(PreviewBoxX2), getScreenY(PreviewBoxY2), color, 2, true);
        }
        // Paint the new one
        paintRectangle(g,
               getScreenX(x1), getScreenY(y1),
               getScreenX(x2), getScreenY(y2), color, 2, true);
        g.dispose();
        // Update the current PreviewBox parameters
        PreviewBoxX1 = x1; PreviewBoxY1 = y1; PreviewBoxX2 = x2; PreviewBoxY2 = y2;
        PreviewBox = true;
    }

    //==============================================================
    // Mouse events
    //==============================================================

    double firstX, firstY; // model
    double secondX, secondY; // model

    public boolean mouseDrag (Event e, int x, int y) {
        // Draw preview box
        secondX = getModelX(x); secondY = getModelY(y);
        paintPreviewBox(firstX, firstY, secondX, secondY, Layout.ColorZoomInBox);
        return true;
    }

    public boolean mouseDown (Event e, int x, int y) {
        // Save left, top edge coordinates
        firstX = getModelX(x); firstY = getModelY(y);
        // A new drag must not XOR away a box left over from an earlier gesture.
        resetPreviewBox();
        return true;
    }

    public boolean mouseUp (Event e, int x, int y) {
        // Save right, bottom edge coordinates
        secondX = getModelX(x); secondY = getModelY(y);
        // Erase the preview box from the screen and reset.
        resetPreviewBox();
        // With the flag cleared, this single XOR draw at the final corners erases the box from the
        // last mouseDrag, as long as the pointer did not move in between.
        paintPreviewBox(firstX, firstY, secondX, secondY, Layout.ColorZoomInBox);
        resetPreviewBox();
        // Issue zoom-in instruction.
        if ((firstX==secondX) || (firstY==secondY)) {
            // getModelX/Y are deterministic, so equal values mean the same pixel column or row, as
            // from a click without movement.
            MainDialog.geoPanel.zoomCenter(firstX, firstY);
        }
        else {
            MainDialog.geoPanel.zoomIn(firstX, firstY, secondX, secondY);
        }
        return true;
    }
}
