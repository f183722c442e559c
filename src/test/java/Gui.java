/*
 * Carries out every action on the AWT event thread through edt. edt waits for the action and
 * throws its exception again in the test thread. post, click, drag, act, choose, pick, key and
 * press build java.awt.Event objects and hand them to the component's postEvent, so the program's
 * own event handlers run before the call returns. assertCentre, pixels and texts read back the
 * results from Session, from images and from labels.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * Drives the program as a user does: AWT 1.0 events posted to its components on the event
 * thread, where the program handles them, so each call returns when the job is done.
 */
public class Gui {

    interface Job {
        void run() throws Exception;
    }

    /**
     * Must not be called on the event thread, because invokeAndWait throws an Error there. An
     * Error from the job, such as a failed assertion, is not caught here. invokeAndWait reports it
     * wrapped in an InvocationTargetException.
     */
    static void edt(Job job) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Exception[] failed = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        if (failed[0] != null) throw failed[0];
    }

    static void post(Component c, int id, int x, int y, int clicks, int modifiers) throws Exception {
        // The arguments are target, time, id, x, y, a key of 0 and modifiers. The constructor
        // takes no click count, so it is set afterwards.
        Event e = new Event(c, System.currentTimeMillis(), id, x, y, 0, modifiers);
        e.clickCount = clicks;
        edt(() -> c.postEvent(e));
    }

    /** Press and release at (x, y); a map button (CanvasButton) acts on the release. */
    static void click(Component c, int x, int y) throws Exception {
        post(c, Event.MOUSE_DOWN, x, y, 1, 0);
        post(c, Event.MOUSE_UP, x, y, 1, 0);
    }

    static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
        post(c, Event.MOUSE_DOWN, x1, y1, 1, 0);
        // A single drag event jumps straight to the end point, with a click count of 0.
        post(c, Event.MOUSE_DRAG, x2, y2, 0, 0);
        post(c, Event.MOUSE_UP, x2, y2, 1, 0);
    }

    /** The action a button, checkbox or choice posts. */
    static void act(Component c, Object arg) throws Exception {
        // The argument is what the component would send: a button's label, a checkbox's Boolean
        // state, a choice's item.
        edt(() -> c.postEvent(new Event(c, Event.ACTION_EVENT, arg)));
    }

    static void choose(Choice c, String item) throws Exception {
        // Selected first, so that getSelectedItem already shows the item when the action is
        // handled.
        edt(() -> c.select(item));
        act(c, item);
    }

    /** Selects the item in a list, as a click on it does. */
    static void pick(List l, String item) throws Exception {
        for (int i = 0; i < l.getItemCount(); i++) {
            if (l.getItem(i).equals(item)) {
                int index = i;
                edt(() -> l.select(index));
                // The index is passed as an Integer argument, as in a LIST_SELECT from a real
                // click. Only the first item that matches is picked.
                edt(() -> l.postEvent(new Event(l, Event.LIST_SELECT, Integer.valueOf(index))));
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The release of a key, after its text is typed (Event.ENTER for Enter). */
    static void key(Component c, int key) throws Exception {
        // Only the release is posted. The text must already be in the field.
        edt(() -> c.postEvent(new Event(c, System.currentTimeMillis(), Event.KEY_RELEASE, 0, 0, key, 0)));
    }

    /** Presses the showing button under c whose label is the string of that key. */
    static void press(Component c, String key) throws Exception {
        String label = Session.getString(key);
        // With c null, every frame is searched. The label must match exactly, and a hidden button
        // never counts.
        Vector v = ClientFixture.all(c, Button.class);
        for (int i = 0; i < v.size(); i++) {
            Button b = (Button) v.elementAt(i);
            if (b.isShowing() && b.getLabel().equals(label)) {
                act(b, label);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The map shows a range centred on (x, y). */
    static void assertCentre(double x, double y) {
        // The centre is the midpoint of the range. Min 600000 and max 602000 give 601000.
        org.junit.Assert.assertEquals(x, (Session.getMinX() + Session.getMaxX()) / 2, 1e-6);
        org.junit.Assert.assertEquals(y, (Session.getMinY() + Session.getMaxY()) / 2, 1e-6);
    }

    /** How many pixels of the image have that colour (0xRRGGBB). */
    static int pixels(Image im, int rgb) throws Exception {
        // The image must already know its size: getWidth returns -1 while the size is unknown.
        int w = im.getWidth(null), h = im.getHeight(null);
        int[] p = new int[w * h];
        // grabPixels blocks until every pixel has been copied into p.
        new PixelGrabber(im, 0, 0, w, h, p, 0, w).grabPixels();
        int n = 0;
        // The mask drops the alpha byte, so an opaque red 0xffff0000 counts as 0xff0000.
        for (int v : p) if ((v & 0xffffff) == rgb) n++;
        return n;
    }

    /** The texts of the labels under c, trimmed, in tree order. */
    static Vector texts(Component c) {
        Vector v = ClientFixture.all(c, Label.class);
        // Each label is replaced by its trimmed text in the same Vector.
        for (int i = 0; i < v.size(); i++) v.setElementAt(((Label) v.elementAt(i)).getText().trim(), i);
        return v;
    }
}
