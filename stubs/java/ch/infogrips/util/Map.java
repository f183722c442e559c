/*
 * Stand-in for the maker's ch.infogrips.util.Map, which cannot be had: a Hashtable whose keys()
 * and elements() come back in the order the keys were first put.
 */
package ch.infogrips.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Map extends Hashtable {

    private Vector order = new Vector();

    public Map() {
        super();
    }

    public Map(int capacity) {
        super(capacity);
    }

    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        if (old == null) {
            order.addElement(key);
        }
        return old;
    }

    public synchronized Object remove(Object key) {
        Object old = super.remove(key);
        if (old != null) {
            order.removeElement(key);
        }
        return old;
    }

    public synchronized void clear() {
        super.clear();
        order.removeAllElements();
    }

    public synchronized Enumeration keys() {
        return ((Vector) order.clone()).elements();
    }

    public synchronized Enumeration elements() {
        Vector values = new Vector(order.size());
        for (int i = 0; i < order.size(); i++) {
            values.addElement(get(order.elementAt(i)));
        }
        return values.elements();
    }

    public synchronized Object clone() {
        Map m = (Map) super.clone();
        m.order = (Vector) order.clone();
        return m;
    }
}
