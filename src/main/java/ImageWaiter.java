/*
 * Animates a wait indicator on a canvas from its own thread. run loops until interrupted, drawing
 * a disk split into four quarter arcs and swapping its two colors between draws so the pattern
 * seems to turn. end interrupts the thread and joins it, so no drawing happens after end returns.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class ImageWaiter extends Thread {

    // ==================================================
    // Private parameters.
    // ==================================================
    // The canvas to use.
    private Canvas canvas;
    // The resize factor for the image.
    private double size;

    // ==================================================
    // Constructor.
    // ==================================================

    /**
     * Initialize a new image waiter for the given canvas.
     */
    public ImageWaiter(Canvas canvas, double size) {

        // initialize major elements.
        this.canvas = canvas;
        this.size = size;
    }

    // ==================================================
    // Actions.
    // ==================================================

    /**
     * This makes it possible to call the image waiter thread.
     */
    public void run() {

        try {
            int w = 35;
            // The base diameter of 35 pixels is scaled and truncated, e.g. size 1.5 gives 52.5,
            // drawn as 52.
            w = (int) (w * size);

            // One cycle lasts 1000 ms: each coloring stays up about 500 ms (the first for 500, the
            // second for 400 plus the next 100).
            while (true) {
                this.sleep(100);
                drawWait(w, Layout.ColorViewWait1, Layout.ColorViewWait2);
                this.sleep(500);
                drawWait(w, Layout.ColorViewWait2, Layout.ColorViewWait1);
                this.sleep(400);
            }
        }
        catch (InterruptedException e) {
        }
        catch (Exception e) {
            // Interruption during sleep ends the loop quietly through the catch above; only other
            // failures are logged.
            Log.error(e.toString());
        }
    }

    /**
     * Ends the waiter: it draws nothing after this returns.
     */
    public void end() {
        interrupt();
        try {
            // join blocks until run has returned, which guarantees nothing is drawn afterwards.
            join();
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * This draws the wait indicator once with the given colors.
     */
    public void drawWait(int w, Color c1, Color c2) {

        Graphics g = canvas.getGraphics();
        // Centres the disk, e.g. a width of 200 and w of 35 give x = 82.
        int x = (canvas.size().width - w) / 2;
        int y = (canvas.size().height - w) / 2;

        g.setColor(Layout.ColorViewWait1);
        // A disk one pixel larger on every side is painted first as a border behind the quarters.
        g.fillArc(x - 1, y - 1, w + 2, w + 2, 0, 360);

        g.setColor(c1);
        // Opposite quarters share a color (c1 at 90-180 and 270-360, c2 at 180-270 and 0-90), so
        // swapping the arguments rotates the look by a quarter.
        g.fillArc(x, y, w, w, 90, 90);
        g.setColor(c2);
        g.fillArc(x, y, w, w, 180, 90);
        g.setColor(c1);
        g.fillArc(x, y, w, w, 270, 90);
        g.setColor(c2);
        g.fillArc(x, y, w, w, 0, 90);
        // Each call takes a new Graphics from the canvas, so it must be disposed here.
        g.dispose();
    }
}
