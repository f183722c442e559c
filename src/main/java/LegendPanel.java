/*
 * Shows a legend image in a scrolling area below a title bar. The constructor builds the title
 * with the menu title colors current in Layout at that moment, wraps a GridBag panel in a
 * ScrollDecorator, and places a LegendCanvas in it. Each call to init swaps the main menu's
 * command buttons for a hidden placeholder, then loads the legend image from Session.baseURL plus
 * the session's legend path and waits until loading finishes. The canvas takes the image's size,
 * or 90% of the main menu's size when no legend is configured. Both event handlers return false,
 * so no event is consumed here.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.URL;

/**
 * This class defines a simple panel with an image in a scroll panel.
 */
public class LegendPanel extends Panel implements Initiable {

	private Panel title;
	private Panel panel;
	private GridBagLayout panelLayout;
	private GridBagConstraints geoConstraints;
	/**
	 * Shared across init calls; each call replaces its image.
	 */
	private LegendCanvas canvas;
	private Button dummybutton;

	//--------------------------------------------------------------------------
	
	public LegendPanel() {
		Label l;

		setLayout(new BorderLayout());
		
		title = new Panel(new FlowLayout(FlowLayout.LEFT));
		title.setBackground(Layout.ColorMenuTitleBackground);
		l = new Label(Session.getString("legendPanel.title"));
		l.setFont(new Font(Session.getFont(),Font.BOLD,18));
		l.setForeground(Layout.ColorMenuTitleText);
		title.add(l);
		add("North",title);

		panelLayout = new GridBagLayout();
		panel = new Panel(panelLayout);
		// The scroll wrapper, not the bare panel, fills the center region.
		add("Center",new ScrollDecorator(panel));

		geoConstraints = new GridBagConstraints();
		geoConstraints.fill = GridBagConstraints.NONE;
		geoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		geoConstraints.anchor = GridBagConstraints.CENTER;
		geoConstraints.insets = new Insets(1,5,1,5);

		canvas = new LegendCanvas();
		panel.add(canvas);

		// hidden placeholder button for the command bar
		dummybutton = new Button("dummy");
		dummybutton.hide();
	}

	//--------------------------------------------------------------------------

	public void init() {
		
		// fill buttonbar with the placeholder button
		MainMenu.removeCommandButtons();
		MainMenu.addCommandButton(dummybutton);

		// draw image
		Image image = null;
		if (Session.getLegendImage() != null) {
			try {
				// The path is joined to baseURL by plain concatenation; a malformed result throws
				// and is handled by the catch below.
				URL url = new URL(Session.baseURL+Session.getLegendImage());
				image = panel.getToolkit().getImage(url);
				// Blocks the calling thread until the image is fully loaded or has failed; the
				// same ID ties the add, the wait and the error check together.
				MediaTracker t = new MediaTracker(panel);
				t.addImage(image, 38);
				t.waitForID(38);
				if (t.isErrorID(38)) throw new Exception("legend image not loaded: "+url);
			} catch (Exception e) {
				// On any failure the image is dropped and the main menu shows a status that
				// depends on whether the session is still connected.
				Log.error(e.toString());
				image = null;
				if (!Session.isConnected())	MainMenu.setNotConnected();
				else MainMenu.setNoImageGet();
			}
			// The size is only set when loading worked; after a failure the canvas keeps its
			// earlier size and draws nothing.
			if (image != null) canvas.setSize(image.getWidth(this),image.getHeight(this));
			canvas.setImage(image);
		} else {
			// With no legend configured, the canvas takes 90% of the main menu size, truncated:
			// 600 by 400 becomes 540 by 360.
			int w = (int)(MainDialog.mainMenu.size().width*0.9);
			int h = (int)(MainDialog.mainMenu.size().height*0.9);
			canvas.setSize(w,h);
			canvas.setImage(null);
		}
		// Lays the panel out again so the new canvas size takes effect in the scroll area.
		validate();
	}

	//--------------------------------------------------------------------------

	public boolean handleEvent(Event e) {
		// Returning false leaves every event unhandled, so AWT passes it on.
		return false;
	}

	//--------------------------------------------------------------------------

	public boolean action(Event event, Object arg) {
		return false;
	}

	//--------------------------------------------------------------------------

	class LegendCanvas extends Canvas {
		private Image image;

		private void viewRepaint() {
			// With no image nothing is drawn, and the canvas keeps its background.
			if (image == null) return;
			// Draws through a fresh Graphics instead of the one passed to paint, and disposes it
			// afterwards.
			Graphics g = getGraphics();
			g.drawImage(image,0,0,this);
			g.dispose();
		}

		public void setImage(Image image) {
			// Does not repaint on its own; the new image appears on the next paint or update.
			this.image = image;
		}

		public void paint(Graphics g) { viewRepaint(); }
		/**
		 * Overriding update this way skips AWT's default clearing of the background before
		 * painting.
		 */
		public void update(Graphics g) { viewRepaint(); }
	}

	//--------------------------------------------------------------------------

}

//***************************************************************************
