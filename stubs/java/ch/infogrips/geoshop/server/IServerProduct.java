/*
 * Stand-in for the maker's ch.infogrips.geoshop.server.IServerProduct, which cannot be had: a
 * product of the shop with its parameters, its models and the range an order covers.
 */
package ch.infogrips.geoshop.server;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class IServerProduct implements Serializable {

    private String name;
    private String displayName = "";
    private Hashtable params = new Hashtable();
    private Vector models = new Vector();
    private Hashtable priceFunction;
    private Vector files = new Vector();
    private double minX, minY, maxX, maxY;

    public IServerProduct() {
    }

    public IServerProduct(IServerProduct p) {
        name = p.name;
        displayName = p.displayName;
        params = (Hashtable) p.params.clone();
        models = new Vector(p.models.size());
        for (int i = 0; i < p.models.size(); i++) {
            models.addElement(new IServerModel((IServerModel) p.models.elementAt(i)));
        }
        priceFunction = p.priceFunction;
        files = p.files;
        setRange(p.minX, p.minY, p.maxX, p.maxY);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Hashtable getParams() {
        return params;
    }

    public void setParams(Hashtable params) {
        this.params = params;
    }

    public Vector getModels() {
        return models;
    }

    public void setModels(Vector models) {
        this.models = models;
    }

    public Hashtable getPriceFunction() {
        return priceFunction;
    }

    public void setPriceFunction(Hashtable priceFunction) {
        this.priceFunction = priceFunction;
    }

    public Vector getFiles() {
        return files;
    }

    public void setRange(double minx, double miny, double maxx, double maxy) {
        minX = minx;
        minY = miny;
        maxX = maxx;
        maxY = maxy;
    }

    private IServerModel getModel(String model) {
        for (int i = 0; i < models.size(); i++) {
            IServerModel m = (IServerModel) models.elementAt(i);
            if (m.getModelName().equals(model)) return m;
        }
        return null;
    }

    public boolean topicIsSelected(String model, String topic) {
        IServerModel m = getModel(model);
        return m != null && m.hasTopic(topic);
    }

    public void addTopic(String model, String topic) {
        IServerModel m = getModel(model);
        if (m == null) {
            m = new IServerModel(model, model);
            models.addElement(m);
        }
        m.addTopic(topic);
    }

    public void removeTopic(String model, String topic) {
        IServerModel m = getModel(model);
        if (m != null) m.removeTopic(topic);
    }
}
