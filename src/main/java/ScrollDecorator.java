/*
 * Wraps one component in a panel with horizontal and vertical scrollbars that are shown only when
 * the component's preferred size is larger than the panel. layout lets BorderLayout run, then
 * gives the component its preferred size at a small inset and sets up the range, position and
 * visibility of each bar. handleEvent responds to scroll events from a visible bar by moving the
 * component to the inset minus both bar values, so the part in view follows the bars.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Panel;
import java.awt.Scrollbar;

// utility class to decorate any Component with a ScrollBar
public class ScrollDecorator extends Panel {
    protected Scrollbar HscrollBar = null;
    protected Scrollbar VscrollBar = null;
    /**
     * Thickness in pixels kept for each bar, also used as the step for one line of scrolling.
     */
    private int ScrollBarD = 15;
    /**
     * Offset of the component from the panel's top-left corner when not scrolled.
     */
    private int toplefinsets = 5;
    private Component component = null;

    public ScrollDecorator(Component component) {
        super();
        setLayout(new BorderLayout());
        // Both bars start hidden and only layout shows them.
        this.HscrollBar = new Scrollbar(Scrollbar.HORIZONTAL);
        this.HscrollBar.setVisible(false);
        add("South", this.HscrollBar);
        this.VscrollBar = new Scrollbar(Scrollbar.VERTICAL);
        this.VscrollBar.setVisible(false);
        add("East", this.VscrollBar);
        this.component = component;
        add("Center", component);
    }

    public void layout() {
        // BorderLayout runs first; the reshape calls below then override the bounds it gave the
        // component and bars.
        super.layout();

        boolean hs = false;
        boolean vs = false;
        // The whole panel, not the centre that BorderLayout left beside the bars shown so far.
        Dimension s = size();
        Dimension p = this.component.preferredSize();
        // A zero size means the panel has not been laid out yet, so no bar is shown.
        if (s.width > 0 && p.width > s.width) {
            hs = true;
        }
        if (s.height > 0 && p.height > s.height) {
            vs = true;
        }

        // w and h are the area left after the shown bars and serve as each bar's visible amount: a
        // 300x200 panel with a 500x150 component shows only the horizontal bar, with maximum 500,
        // visible amount 300, at y=185.
        int w = s.width;
        int h = s.height;
        if (hs) {
            h -= this.ScrollBarD;
        }
        if (vs) {
            w -= this.ScrollBarD;
        }

        // The component keeps its full preferred size, which can be larger than the panel; the
        // bars scroll over the extra part.
        this.component.reshape(this.toplefinsets, this.toplefinsets,
                p.width,
                p.height);
        if (hs) {
            this.HscrollBar.setMinimum(0);
            this.HscrollBar.setMaximum(0 + p.width);
            this.HscrollBar.setVisibleAmount(w);
            this.HscrollBar.setUnitIncrement(this.ScrollBarD);
            this.HscrollBar.reshape(0, size().height - this.ScrollBarD,
                    size().width,
                    this.ScrollBarD);
            // Each layout returns the horizontal bar to its start.
            this.HscrollBar.setValue(0);
            this.HscrollBar.setVisible(true);
        } else {
            this.HscrollBar.setVisible(false);
        }
        if (vs) {
            // When both bars are shown the vertical bar ends above the horizontal one, so they do
            // not overlap in the corner.
            int d = size().height;
            if (hs) {
                d -= this.ScrollBarD;
            }
            this.VscrollBar.setMinimum(0);
            this.VscrollBar.setMaximum(0 + p.height);
            this.VscrollBar.setVisibleAmount(h);
            this.VscrollBar.setUnitIncrement(this.ScrollBarD);
            this.VscrollBar.reshape(size().width -
                    this.ScrollBarD, 0,
                    this.ScrollBarD, d);
            this.VscrollBar.setValue(0);
            this.VscrollBar.setVisible(true);
        } else {
            this.VscrollBar.setVisible(false);
        }
    }

    public boolean handleEvent(Event e) {
        switch (e.id) {
        // All five scroll event ids are handled alike, and true is returned for each of them
        // whatever their target.
        case Event.SCROLL_LINE_UP:
        case Event.SCROLL_LINE_DOWN:
        case Event.SCROLL_PAGE_UP:
        case Event.SCROLL_PAGE_DOWN:
        case Event.SCROLL_ABSOLUTE:
            if (e.target == this.HscrollBar &&
                    this.HscrollBar.isVisible()) {
                // Both bar values are used, so scrolling one axis keeps the position on the other.
                Dimension d = this.component.size();
                this.component.reshape(
                        this.toplefinsets -
                                this.HscrollBar.getValue(),
                        this.toplefinsets -
                                this.VscrollBar.getValue(),
                        d.width, d.height);
            }
            if (e.target == this.VscrollBar &&
                    this.VscrollBar.isVisible()) {
                Dimension d = this.component.size();
                this.component.reshape(
                        this.toplefinsets -
                                this.HscrollBar.getValue(),
                        this.toplefinsets -
                                this.VscrollBar.getValue(),
                        d.width, d.height);
            }
            return true;
        default:
            // Other events return false, so AWT passes them on to the parent container.
            return false;
        }
    }
}
