/*
 * Draws a clickable image button on a Canvas, using icon bytes looked up by name in a static
 * Hashtable that setIcons must fill before any button is built. The constructor loads the up,
 * down, select and select-down images and derives a half-transparent disabled image; if loading
 * fails, the button stays disabled with size 0×0. A press inside the image followed by a release
 * calls action on the component l. Hovering starts a BalloonWaiter thread, which after one second
 * draws a help balloon straight onto GeoPanel.geoCanvas; leaving the button erases it by
 * repainting that canvas.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.Hashtable;

public class CanvasButton extends Canvas {
    
    private static String iconURL;
    /**
     * Maps icon names to image bytes. If it is null or a key is missing, initImage fails and the
     * button ends up disabled.
     */
    private static Hashtable icons;
    
    public static void setIconURL( String u ) {
	iconURL=u;
    }
    
    public static void setIcons( Hashtable h ) {
        icons = h;
    }
    
    public static Hashtable getIcons() {
        return icons;
    }
    
    /**
     * Size of the up image, used by the hit test in mouseDown.
     */
    int w,h;
    boolean clicked, selected, selectedactive, down, enabled;
    Image UPimage;
    Image DOWNimage;
    Image SELECTimage;
    Image SELECTDOWNimage;
    Image DISABLEimage;
    /**
     * Receives action(e, "button pressed") on each completed click.
     */
    Component l;

    public CanvasButton( String help, String up_url, String down_url, String select_url, String select_down_url, Component l ) {
	
	balloonHelp = help;
	
	clicked = false;
	down = false;
	selected = false; 
	selectedactive = false;
	enabled = false;
	if ( initImage( up_url, down_url, select_url, select_down_url ) == true ) {
	    enabled = true;
	    w = UPimage.getWidth(this);
	    h = UPimage.getHeight(this);
	    setSize( UPimage.getWidth(this), UPimage.getHeight(this) );
	} else {
	    setSize( 0, 0 );
	}
	this.l = l;
    }
    public CanvasButton( String help, String up, String down, Component l ) {
	this( help, up, down, null, null, l );
    }
    public CanvasButton( String help, String up, Component l ) {
	this( help, up, null, null, null, l );
    }
    
    /**
     * Each image gets its own tracker id, and waitForAll blocks until all are loaded. Any
     * exception, such as a missing key giving null bytes, makes this return false.
     */
    private boolean initImage( String up, String down, String select, String select_down ) {
	try {
	    MediaTracker tracker = new MediaTracker(this);
	    UPimage = this.getToolkit().createImage( (byte[])icons.get(up) );
	    tracker.addImage(UPimage, 0);
	    if (down != null) {
		DOWNimage = this.getToolkit().createImage( (byte[])icons.get(down) );
		tracker.addImage(DOWNimage, 1);
	    }
	    if (select != null) {
		SELECTimage = this.getToolkit().createImage( (byte[])icons.get(select) );
		tracker.addImage(SELECTimage, 2);
	    }
	    if (select_down != null) {
		SELECTDOWNimage = this.getToolkit().createImage( (byte[])icons.get(select_down) );
		tracker.addImage(SELECTDOWNimage, 3);
	    }

	    tracker.waitForAll();
	    
	} catch (InterruptedException e) {
	    e.printStackTrace();
	    return false;
	} catch (Exception e) {
	    return false;
	}
	
	// The disabled look is derived from the up image, so only that image is needed for it.
	DISABLEimage = this.createImage( new FilteredImageSource( UPimage.getSource(), 
				new CanvasButtonDisableFilter() ) );
	
	return true;
    }
    
    // Macht das Bild halbtransparent (deaktivierter Zustand)
    class CanvasButtonDisableFilter extends RGBImageFilter {
	
	public CanvasButtonDisableFilter() {
	    // Allowed because filterRGB ignores x and y, so colour-table entries can be filtered
	    // instead of every pixel.
	    canFilterIndexColorModel = true;
	}
	public int filterRGB( int x, int y, int rgb ) {
	    // Keeps the RGB part and forces alpha to 0x80, about half opacity, e.g. 0xFF336699 becomes
	    // 0x80336699.
	    return (rgb & 0x00ffffff | 0x80000000);
	}
    }
    
    Graphics balloon = null;
    String balloonHelp = null;
    BalloonWaiter balloonWaiter=null;
    
    /**
     * The non-null balloon field marks the balloon as drawn, so repeated calls draw nothing more.
     */
    public void balloonShow() {
	if (balloonHelp==null) return;
	if (balloon==null) {
	    int bf=11;
	    // The hidden label is added to geoPanel only briefly, to measure the text's preferred
	    // width in this font.
	    Label l = new Label(balloonHelp);
	    l.setFont(new Font(Session.getFont(), Font.PLAIN, bf));
	    l.hide();
	    MainDialog.geoPanel.add(l);
	    int bw=l.preferredSize().width;
	    MainDialog.geoPanel.remove(l);
	    // Height is the font size plus 4 pixels of padding.
	    int bh=bf+4;
	    int bx=0,by=0;

	    // Centres the balloon over this button in canvas coordinates, e.g. 10+20+30+40/2−60/2−0 =
	    // 50 with a button width of 40 and bw of 60.
	    bx=getParent().getParent().location().x
		+getParent().location().x		
		+location().x+preferredSize().width/2-bw/2
		-GeoPanel.geoCanvas.getParent().location().x;
	    
	    // Clamped to 0 on the left, and capped at the canvas width minus bw minus 6.
	    if (bx<0) bx=0;

	    // Example: canvas width 200, bw 60, bx 150 gives 216 > 200, so bx becomes 134.
	    if (bx+bw+6>GeoPanel.geoCanvas.preferredSize().width) 
		bx=GeoPanel.geoCanvas.preferredSize().width-bw-6;

	    // Draws straight onto the canvas, so the next canvas repaint erases it.
	    balloon=GeoPanel.geoCanvas.getGraphics();

	    balloon.setColor(Color.yellow);
	    balloon.fillRect(bx,by,bw,bh);
	    balloon.setColor(Color.black);
	    balloon.drawRect(bx,by,bw,bh);
	    balloon.setFont(new Font(Session.getFont(), Font.PLAIN, bf));
	    balloon.setColor(Color.black);
	    balloon.drawString(balloonHelp,bx+6,by+bf+1);
	}
    }

    public void balloonHide() {
	if (balloon!=null) {
	    // Clearing the field and repainting the canvas erases the balloon and lets the next
	    // balloonShow draw again.
	    balloon=null;
	    GeoPanel.geoCanvas.viewRepaint();
	}
    }

    /**
     * run loops on the clock until 1000 ms have passed, then shows the balloon; end hides it.
     */
    public class BalloonWaiter extends Thread {
	public void run() {
	    long timeout=1000;
	    for(long start=System.currentTimeMillis(); 
		System.currentTimeMillis()<start+timeout; ) {
		// warte
	    }
	    balloonShow();
	}

	public void end() {
	    balloonHide();
	}
    }

    public boolean mouseEnter(Event e, int x, int y) {
	balloonWaiter=new BalloonWaiter();
	balloonWaiter.start();
	return true;
    }

    public boolean mouseExit(Event e, int x, int y) {
	if (balloonWaiter != null) {
	    // Hides any balloon already drawn, then stops a waiter still in its delay so it can't draw
	    // after the pointer has left.
	    balloonWaiter.end();
	    balloonWaiter.stop();
	}
	balloonWaiter=null;
	return true;
    }

    public boolean mouseMove(Event e, int x, int y) {
	return true;
    }
	
    public boolean mouseDown(Event e, int x, int y) {
	// Counts only presses strictly inside the image bounds while enabled; press and release must
	// both occur for a click.
	if ((x<w) && (y<h) && (x > 0) && (y > 0) && enabled) {
	    clicked = true;
	    down = true;
	    repaint();
	}
	return true;
    }
   
    public boolean mouseUp(Event e, int x, int y) {
	if (down) {
	    down = false;
	    // Draws the released state right away with a fresh Graphics, which is then disposed.
	    Graphics g = getGraphics();
	    paint(g);
	    g.dispose();
	};
	// Only a release after a press that counted (inside the image, button enabled) acts.
	if (clicked) {
	    clicked = false;
	    l.action( e, "button pressed" );
	}
	return true;
    }
    
    /**
     * A pressed button uses SELECTDOWNimage when selected, selectedactive and present, else
     * DOWNimage. When not pressed, it uses DISABLEimage if disabled, SELECTimage (falling back to
     * DOWNimage) if selected, else UPimage.
     */
    public void paint(Graphics g) {
	if (down) {
	    if ( selected && selectedactive ) {
		if ( SELECTDOWNimage != null ) {
		    g.drawImage(SELECTDOWNimage, 0, 0, this);
		} else {
		    g.drawImage(DOWNimage, 0, 0, this);
		}
	    } else {
		g.drawImage(DOWNimage, 0, 0, this);
	    }
	} else {
	    if ( enabled ) {
		if ( selected ) {
		    if ( SELECTimage != null ) {
			g.drawImage(SELECTimage, 0, 0, this);
		    } else {
			g.drawImage(DOWNimage, 0, 0, this);
		    }
		} else {
		    g.drawImage(UPimage, 0, 0, this);
		}
	    } else {
		g.drawImage(DISABLEimage, 0, 0, this);
	    }
	}
    }
    
    /**
     * Changes only this class's flag, which governs drawing and mouseDown; repaints only on a real
     * change.
     */
    public void setEnabled( boolean b ) {
	if (enabled != b ) {
	    enabled = b;
	    repaint();
	}
    }
    
    public void setDown( boolean b ) {
	if (down != b ) {
	    down = b;
	    repaint();
	}
    }
    
    public void setSelected( boolean b ) {
	if (selected != b ) {
	    selected = b;
	    repaint();
	}
    }
    
    /**
     * No repaint, because selectedactive only affects drawing while down.
     */
    public void setSelectedActive( boolean b ) {
	if (selectedactive != b ) {
	    selectedactive = b;
	}
    }
    
    public boolean isEnabled() {
	return enabled;
    }
    
    public boolean isSelected() {
	return selected;
    }
	
    /**
     * Falls back to 0×0 when UPimage is null.
     */
    public java.awt.Dimension getPreferredSize() {
	try {
	    
	    return new java.awt.Dimension( UPimage.getWidth(this), UPimage.getHeight(this) );
	} catch( Exception e ) {
	    return new java.awt.Dimension( 0, 0 );
	}
    }
    
    public java.awt.Dimension getMinimumSize() {
	return getPreferredSize();
    }
    
}
