/*
 * Builds the measuring side panel: a title bar on top and a scrollable GridBag body with sections
 * for the measuring precision, the live cursor coordinates, a measured point, a distance, and an
 * area with its perimeter. Other code pushes values in through the set methods. Each one shows a
 * negative value as a blank label and formats any other value with
 * Util.realToStringbyMeasureAccuracy, then re-lays out the body. The point, distance and area
 * buttons clear their own result labels and switch MainDialog.geoPanel to the matching measure
 * type. init() must run before the reset button exists in the main menu; until then the reset
 * branch in action cannot match.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

/**
 * This panel displays the measure result and allows the user to control
 * the measuring mode.
 */
public class MeasurePanel extends Panel implements Initiable {
	
	// GUI
	private Panel title;
	/**
	 * Holds every section and is revalidated by each setter and by reset() after label text
	 * changes.
	 */
	private Panel panel;
	private GridBagLayout panelLayout;
	/**
	 * panelConstraints leaves the row open (gridwidth 1), so the next component is placed to its
	 * right; panelConstraintsNL below ends the row with REMAINDER.
	 */
	private GridBagConstraints panelConstraints;
	private GridBagConstraints panelConstraints0;
	private GridBagConstraints panelConstraintsNL;
	/**
	 * Receive the values passed to setCoord; setPoint, setLength, setArea and setAreaLength fill
	 * the labels below in the same way.
	 */
	private Label coordRightLabel;
	private Label coordHeightLabel;
	private Button pointButton;
	private Label pointRightLabel;
	private Label pointHeightLabel;
	private Button lengthButton;
	private Label lengthLabel;
	private Button areaButton;
	private Label areaLabel;
	private Label areaLengthLabel;
	/**
	 * Stays null until init() creates it; each init() call creates a new button.
	 */
	private Button resetButton;
	
	/**
	 * Creates a new panel.
	 */
	public MeasurePanel() {
		// The title goes to "North" and the wrapped body to "Center", so the body takes the
		// remaining height.
		setLayout(new BorderLayout());
		
		//----- title -----
		this.title = new Panel(new FlowLayout(FlowLayout.LEFT));
		title.setBackground(Layout.ColorMenuTitleBackground);
		Label l = new Label(Session.getString("measurePanel.title"));
		l.setFont(new Font(Session.getFont(), Font.BOLD, 18));
		l.setForeground(Layout.ColorMenuTitleText);
		title.add(l);
		add("North", title);
		
		//----- panel -----
		this.panel = new Panel();
		this.panelLayout = new GridBagLayout();
		panel.setLayout(panelLayout);
		// The body is added through ScrollDecorator rather than directly, so the decorator sits
		// between the BorderLayout and the GridBag panel.
		add("Center", new ScrollDecorator(panel));
		this.panelConstraints = new GridBagConstraints();
		panelConstraints.fill = GridBagConstraints.NONE;
		panelConstraints.anchor = GridBagConstraints.WEST;
		panelConstraints.insets = new Insets(1, 5, 1, 5);
		panelConstraints.gridwidth = 1;
		this.panelConstraints0 = new GridBagConstraints();
		panelConstraints0.fill = GridBagConstraints.NONE;
		panelConstraints0.anchor = GridBagConstraints.WEST;
		panelConstraints0.insets = new Insets(0, 0, 0, 0);
		panelConstraints0.gridwidth = 1;
		this.panelConstraintsNL = new GridBagConstraints();
		panelConstraintsNL.fill = GridBagConstraints.NONE;
		panelConstraintsNL.anchor = GridBagConstraints.WEST;
		panelConstraintsNL.insets = new Insets(1, 5, 1, 5);
		panelConstraintsNL.gridwidth = GridBagConstraints.REMAINDER;
		
		// Only used to derive the bottom gap under each text row: 0.4 * 14 = 5.6 is passed to
		// Layout.getBottomInset.
		int textheight = 14;
		
		GridBagConstraints textConstraints = new GridBagConstraints();
		textConstraints.fill = GridBagConstraints.HORIZONTAL;
		textConstraints.insets = new Insets(0, 0, Layout.getBottomInset(0.4*textheight), 0);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		textConstraints.gridx = GridBagConstraints.RELATIVE;
		textConstraints.gridy = GridBagConstraints.RELATIVE;
		
		//==== panel Measure precision
		Panel p = new Panel(new GridLayout());
		l = new Label(Session.getString("measurePanel.precision") + ":");
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.RELATIVE;
		p.add(l, textConstraints);
		// Session.measureAccuracy is formatted once here; nothing in this class updates the label
		// later.
		l = new Label(Util.realToStringbyMeasureAccuracy(Session.measureAccuracy));
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.RELATIVE;
		p.add(l, textConstraints);
		panel.add(p, panelConstraintsNL);
		
		//==== panel Coordinates in display
		l = new Label(Session.getString("measurePanel.coordinateDisplay"));
		l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
		l.setForeground(Layout.ColorMenuText);
		panel.add(l, panelConstraintsNL);
		p = new Panel(new GridBagLayout());
		l = new Label(Session.getString("measurePanel.coordX") + ":");
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.RELATIVE;
		p.add(l, textConstraints);
		// The run of spaces gives the value label a starting width before any number has been set.
		this.coordRightLabel = new Label("                              ");
		coordRightLabel.setForeground(Layout.ColorMenuText);
		// RELATIVE makes the name label next-to-last in its row and REMAINDER ends the row, giving
		// a two-column grid of name/value pairs.
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		p.add(coordRightLabel, textConstraints);
		l = new Label(Session.getString("measurePanel.coordY") + ":");
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.RELATIVE;
		p.add(l, textConstraints);
		this.coordHeightLabel = new Label("                              ");
		coordHeightLabel.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		p.add(coordHeightLabel, textConstraints);
		panel.add(p, panelConstraintsNL);
		
		// Inserts an empty, full-width row as a vertical gap between sections.
		newLine(panel);
		
		//==== panel measure point
		// title
		l = new Label(Session.getString("measurePanel.measurePoint"));
		l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
		l.setForeground(Layout.ColorMenuText);
		// Uses gridwidth 1 so the button panel added next shares this row; panelConstraintsNL on
		// the button panel then ends the row.
		panel.add(l, panelConstraints);
		// controls
		Panel pointButtonPanel = new Panel(new FlowLayout());
		pointButton = new Button(Session.getString("measurePanel.pointButton"));
		pointButton.setBackground(Layout.ColorMenuButtonBackground);
		pointButtonPanel.add(pointButton);
		panel.add(pointButtonPanel, panelConstraintsNL);
		// body
		p = new Panel(new GridBagLayout());
		l = new Label(Session.getString("measurePanel.coordX") + ":");
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.RELATIVE;
		p.add(l, textConstraints);
		this.pointRightLabel = new Label("                              ");
		pointRightLabel.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		p.add(pointRightLabel, textConstraints);
		l = new Label(Session.getString("measurePanel.coordY") + ":");
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.RELATIVE;
		p.add(l, textConstraints);
		this.pointHeightLabel = new Label("                              ");
		pointHeightLabel.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		p.add(pointHeightLabel, textConstraints);
		panel.add(p, panelConstraintsNL);
		
		newLine(panel);
		
		//--- panel measure linear
		// title
		l = new Label(Session.getString("measurePanel.measureDistance"));
		l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
		l.setForeground(Layout.ColorMenuText);
		panel.add(l, panelConstraints);
		// controls
		Panel lengthButtonPanel = new Panel(new FlowLayout());
		lengthButton = new Button(Session.getString("measurePanel.distanceButton"));
		lengthButton.setBackground(Layout.ColorMenuButtonBackground);
		lengthButtonPanel.add(lengthButton);
		panel.add(lengthButtonPanel, panelConstraintsNL);
		// body
		p = new Panel(new GridBagLayout());
		l = new Label(Session.getString("measurePanel.distance") + ":");
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.RELATIVE;
		p.add(l, textConstraints);
		this.lengthLabel = new Label("                              ");
		lengthLabel.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		p.add(lengthLabel, textConstraints);
		panel.add(p, panelConstraintsNL);
		
		newLine(panel);
		
		//--- panel measure area
		// title
		l = new Label(Session.getString("measurePanel.measureArea") +":");
		l.setFont(new Font(Session.getFont(), Font.BOLD, 14));
		l.setForeground(Layout.ColorMenuText);
		panel.add(l, panelConstraints);
		// controls
		Panel areaButtonPanel = new Panel(new FlowLayout());
		areaButton = new Button(Session.getString("measurePanel.polygonButton"));
		areaButton.setBackground(Layout.ColorMenuButtonBackground);
		areaButtonPanel.add(areaButton);
		panel.add(areaButtonPanel, panelConstraintsNL);
		// body
		p = new Panel(new GridBagLayout());
		l = new Label(Session.getString("measurePanel.area") + ":");
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.RELATIVE;
		p.add(l, textConstraints);
		this.areaLabel = new Label("                              ");
		areaLabel.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		p.add(areaLabel, textConstraints);
		l = new Label(Session.getString("measurePanel.perimeter") + ":");
		l.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.RELATIVE;
		p.add(l, textConstraints);
		this.areaLengthLabel = new Label("                              ");
		areaLengthLabel.setForeground(Layout.ColorMenuText);
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		p.add(areaLengthLabel, textConstraints);
		panel.add(p, panelConstraintsNL);
		
		
	}

	/**
	 * Adds an empty label that ends the current row, leaving a blank line in the GridBag body.
	 */
	private void newLine(Panel panel) {
		panel.add(new Label(""), panelConstraintsNL);
	}

	/**
	 * Replaces whatever command buttons the main menu had with this panel's reset button; action()
	 * recognises the button by comparing against this field.
	 */
	public void init() {
		MainMenu.removeCommandButtons();
		this.resetButton = new Button(Session.getString("measurePanel.reset"));
		resetButton.setBackground(Layout.ColorMenuButtonBackground);
		MainMenu.addCommandButton(resetButton);
		validate();
	}

	/**
	 * A negative x means there is no coordinate, and both labels are blanked; y is not checked.
	 * For example, setCoord(-1, 50) blanks both, while setCoord(0, -3) shows both numbers.
	 */
	public void setCoord(double x, double y) {
		if (x < 0) {
			coordRightLabel.setText(" ");
			coordHeightLabel.setText(" ");
		} else {
			coordRightLabel.setText(Util.realToStringbyMeasureAccuracy(x));
			coordHeightLabel.setText(Util.realToStringbyMeasureAccuracy(y));
		}
		// Revalidating re-lays out the body so that the changed label texts get their sizes
		// recomputed.
		panel.validate();
	}
	
	public void setPoint(double x, double y) {
		if (x < 0) {
			pointRightLabel.setText(" ");
			pointHeightLabel.setText(" ");
		} else {
			pointRightLabel.setText(Util.realToStringbyMeasureAccuracy(x));
			pointHeightLabel.setText(Util.realToStringbyMeasureAccuracy(y));
		}
		panel.validate();
	}
	
	/**
	 * A negative length means there is no measured distance, so the label is blanked.
	 */
	public void setLength(double v) {
		if(v < 0) {
			lengthLabel.setText(" ");
		} else {
			lengthLabel.setText(Util.realToStringbyMeasureAccuracy(v));
		}
		panel.validate();
	}
	
	public void setArea(double v) {
		if(v < 0) {
			areaLabel.setText(" ");
		} else {
			areaLabel.setText(Util.realToStringbyMeasureAccuracy(v));
		}
		panel.validate();
	}
	
	/**
	 * Fills the perimeter label of the area section; a negative value blanks it.
	 */
	public void setAreaLength(double v) {
		if(v < 0) {
			areaLengthLabel.setText(" ");
		} else {
			areaLengthLabel.setText(Util.realToStringbyMeasureAccuracy(v));
		}
		panel.validate();
	}
	
	/**
	 * Blanks all seven result labels, including the live coordinates; the precision label is left
	 * as it is.
	 */
	public void reset() {
		coordRightLabel.setText(" ");
		coordHeightLabel.setText(" ");
		pointRightLabel.setText(" ");
		pointHeightLabel.setText(" ");
		lengthLabel.setText(" ");
		areaLabel.setText(" ");
		areaLengthLabel.setText(" ");
		panel.validate();
	}
	
	/**
	 * Every event falls through to the superclass handler.
	 */
	public boolean handleEvent(Event e) {
		switch (e.id) {
		}
		return super.handleEvent(e);
	}

	/**
	 * In the AWT 1.0 event model, returning true marks the action as handled, and returning false
	 * lets it travel on to the parent container.
	 */
	public boolean action(Event e, Object o) {
		
		// Controls
		if(e.target == resetButton) {
			reset();
			return true;
		}
		// Clears the previous point result first; the mode is switched only when geoPanel exists,
		// otherwise the click just clears the labels.
		if(e.target == pointButton) {
			pointRightLabel.setText(" ");
			pointHeightLabel.setText(" ");
			if(MainDialog.geoPanel != null)
			MainDialog.geoPanel.setMeasure(GeoPanel.measureTypePoint);
			return true;
		}
		if(e.target == lengthButton) {
			lengthLabel.setText(" ");
			if(MainDialog.geoPanel != null)
			MainDialog.geoPanel.setMeasure(GeoPanel.measureTypeLength);
			return true;
		}
		if(e.target == areaButton) {
			areaLabel.setText(" ");
			if(MainDialog.geoPanel != null)
			MainDialog.geoPanel.setMeasure(GeoPanel.measureTypeArea);
			return true;
		}
		return false;
	}
}
