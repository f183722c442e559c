/*
 * Stand-in for the maker's ch.infogrips.service.geoshop.client.ClientSession, which cannot be had:
 * the client half of the shop protocol. Each call POSTs a Java-serialized
 * Object[] { Integer sessionId, String method, args... } to the URL given to connect; the answer
 * is the Java-serialized result, or a ClientException, which is thrown here.
 */
package ch.infogrips.service.geoshop.client;

import ch.infogrips.geoshop.server.IServerOrder;
import ch.infogrips.geoshop.server.IServerSelection;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class ClientSession {

    private String url;
    private int sessionId = 0;
    private Vector products, views, queries;

    private Object call(String method, Object... args) throws ClientException {
        if (url == null) {
            throw new ClientException(0, "not connected");
        }
        Object[] request = new Object[args.length + 2];
        request[0] = Integer.valueOf(sessionId);
        request[1] = method;
        System.arraycopy(args, 0, request, 2, args.length);
        Object answer;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-java-serialized-object");
            ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream());
            out.writeObject(request);
            out.close();
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ClientException(c.getResponseCode(), method + ": HTTP " + c.getResponseCode());
            }
            ObjectInputStream in = new ObjectInputStream(c.getInputStream());
            answer = in.readObject();
            in.close();
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException(0, method + ": " + e);
        }
        if (answer instanceof ClientException) {
            throw (ClientException) answer;
        }
        return answer;
    }

    /**
     * Returns the session id (> 0).
     */
    public int connect(String url, String user, String password, String client) throws ClientException {
        this.url = url;
        sessionId = 0;
        products = views = queries = null;
        sessionId = ((Integer) call("connect", user, password, client)).intValue();
        return sessionId;
    }

    /**
     * Tells the server; never throws, and is safe when not connected or called twice.
     */
    public void disconnect() {
        if (sessionId != 0) {
            try {
                call("disconnect");
            } catch (ClientException e) {
            }
        }
        sessionId = 0;
    }

    public Vector getProducts() throws ClientException {
        if (products == null) products = (Vector) call("getProducts");
        return products;
    }

    public Vector getViews() throws ClientException {
        if (views == null) views = (Vector) call("getViews");
        return views;
    }

    public Vector getQueries() throws ClientException {
        if (queries == null) queries = (Vector) call("getQueries");
        return queries;
    }

    public Object getPreference(String name) throws ClientException {
        return call("getPreference", name);
    }

    public void setPreference(String name, Object value) throws ClientException {
        call("setPreference", name, value);
    }

    public Vector getPrivileges() throws ClientException {
        return (Vector) call("getPrivileges");
    }

    public boolean changePassword(String password) throws ClientException {
        return ((Boolean) call("changePassword", password)).booleanValue();
    }

    public Vector getEvents(String filter, Long from, Long to) throws ClientException {
        return (Vector) call("getEvents", filter, from, to);
    }

    public Hashtable getIcons() throws ClientException {
        return (Hashtable) call("getIcons");
    }

    public Vector getLayers(Hashtable view) throws ClientException {
        return (Vector) call("getLayers", view);
    }

    public Vector executeQuery(String name, Hashtable params) throws ClientException {
        return (Vector) call("executeQuery", name, params);
    }

    public Vector getImage(IServerSelection s, int width, int height, int scale) throws ClientException {
        return (Vector) call("getImage", s, Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(scale));
    }

    public Vector getAllLinks(IServerSelection s, double x, double y, int scale) throws ClientException {
        return (Vector) call("getAllLinks", s, Double.valueOf(x), Double.valueOf(y), Integer.valueOf(scale));
    }

    public String getFirstLink(IServerSelection s, double x, double y, String oclass, int scale) throws ClientException {
        return (String) call("getFirstLink", s, Double.valueOf(x), Double.valueOf(y), oclass, Integer.valueOf(scale));
    }

    public Vector calculatePrice(IServerOrder order) throws ClientException {
        return (Vector) call("calculatePrice", order);
    }

    public long sendOrder(IServerOrder order) throws ClientException {
        return ((Long) call("sendOrder", order)).longValue();
    }
}
