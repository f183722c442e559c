/*
 * Wraps one component in a panel and draws a frame of borderD one-pixel rings in borderColor
 * around it. getInsets keeps borderD plus insetD pixels free on every side, so the BorderLayout
 * places the component inside the frame and the gap. paint draws the rings first and the component
 * afterwards.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

// utility class to decorate any Component with a coloured border
public class BorderDecorator extends Panel {
    /**
     * Width of the frame in pixels; 0 draws no ring.
     */
    private int borderD = 0;
    private int insetD = 0;
    /**
     * When null, the rings take whatever colour the Graphics already has.
     */
    private Color borderColor = null;

    /**
     * The component is framed by a border of borderD pixels in borderColor, and a gap of insetD
     * pixels in the background colour lies between the border and the component.
     */
    public BorderDecorator(Component component, int borderD, Color borderColor, int insetD) {
        super();
        setLayout(new BorderLayout());
        this.borderD = borderD;
        this.borderColor = borderColor;
        this.insetD = insetD;
        add("Center", component);
    }

    public Insets getInsets() {
        // With borderD 2 and insetD 3, every side gets 5 pixels, and the component starts at (5,
        // 5).
        int d = this.borderD + this.insetD;
        return new Insets(d, d, d, d);
    }

    public void paint(Graphics g) {
        Dimension s = size();
        if (this.borderColor != null) {
            g.setColor(this.borderColor);
        }
        for (int i = 0; i < this.borderD; i++) {
            // Ring i is drawn i pixels in from each edge. drawRect covers width plus one pixel, so
            // the 1 and the 2 * i are taken off. On a 100 by 50 panel with borderD 2, the rings
            // are (0, 0, 99, 49) and (1, 1, 97, 47).
            g.drawRect(i, i, s.width - 1 - 2 * i, s.height - 1 - 2 * i);
        }
        // Runs after the rings, so the children are painted over the frame and not beneath it.
        super.paint(g);
    }
}
