/*
 * Stand-in for the maker's ch.infogrips.geoshop.server.IServerSelection, which cannot be had: what
 * a map request asks for (view, layers, range, highlighted ids).
 */
package ch.infogrips.geoshop.server;

import java.io.Serializable;
import java.util.Vector;

public class IServerSelection implements Serializable {

    private String view;
    private Vector params;
    private Vector ids;
    private double minX, minY, maxX, maxY;

    public void setView(String view) {
        this.view = view;
    }

    public String getView() {
        return view;
    }

    public void setParams(Vector params) {
        this.params = params;
    }

    public Vector getParams() {
        return params;
    }

    public void setIds(Vector ids) {
        this.ids = ids;
    }

    public Vector getIds() {
        return ids;
    }

    public void setRange(double minx, double miny, double maxx, double maxy) {
        minX = minx;
        minY = miny;
        maxX = maxx;
        maxY = maxy;
    }

    public double[] getRange() {
        return new double[] {minX, minY, maxX, maxY};
    }
}
