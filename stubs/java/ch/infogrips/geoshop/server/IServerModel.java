/*
 * Stand-in for the maker's ch.infogrips.geoshop.server.IServerModel, which cannot be had: a data
 * model of a product and the names of its (selected) topics.
 */
package ch.infogrips.geoshop.server;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class IServerModel implements Serializable {

    private String modelName;
    private String displayName;
    private Vector topics = new Vector();

    public IServerModel(String modelName, String displayName) {
        this.modelName = modelName;
        this.displayName = displayName;
    }

    public IServerModel(IServerModel m) {
        this(m.modelName, m.displayName);
        topics = (Vector) m.topics.clone();
    }

    public String getModelName() {
        return modelName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Enumeration getTopicNames() {
        return topics.elements();
    }

    public void addTopic(String topic) {
        if (!topics.contains(topic)) topics.addElement(topic);
    }

    public void removeTopic(String topic) {
        topics.removeElement(topic);
    }

    public boolean hasTopic(String topic) {
        return topics.contains(topic);
    }
}
