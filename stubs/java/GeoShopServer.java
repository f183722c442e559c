/*
 * Stand-in for the shop server, which cannot be had: it answers the client's protocol (a
 * Java-serialized Object[] { Integer sessionId, String method, args... } POSTed to /GeoShop) from a
 * sample catalogue in the SerialInputStream text format. By GET it answers an info link (/info/...)
 * with a page of the object's values from the link, a print request (/webclient) with the map
 * image, and any other path from its web roots. Map images are a plain stand-in for a renderer: a
 * flat fill with each feature as a small square.
 * Start: java -cp target/classes GeoShopServer <port> <catalogue> <webroot>...
 */
import ch.infogrips.geoshop.server.IServerModel;
import ch.infogrips.geoshop.server.IServerOrder;
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.geoshop.server.IServerSelection;
import ch.infogrips.io.SerialInputStream;
import ch.infogrips.service.geoshop.client.ClientException;
import ch.infogrips.util.Map;
import ch.infogrips.util.StringUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.imageio.ImageIO;

public class GeoShopServer {

    /**
     * Error codes: 1000 unknown user or password, 1001 no valid session.
     */
    public static final int errorLogin = 1000;
    public static final int errorSession = 1001;

    private HttpServer http;
    private Map catalogue;
    private String[] roots;
    private Hashtable sessions = new Hashtable();
    private int lastSession = 0;
    private long lastOrder = 0;

    public static GeoShopServer start(int port, String catalogue, String... roots) throws IOException {
        GeoShopServer s = new GeoShopServer();
        InputStream in = new FileInputStream(catalogue);
        s.catalogue = (Map) new SerialInputStream(in).read();
        in.close();
        s.roots = roots;
        // answers at once, not after the client's delayed ACK (about 40 ms a call)
        System.setProperty("sun.net.httpserver.nodelay", "true");
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: GeoShopServer <port> <catalogue> <webroot>...");
            System.exit(2);
        }
        String[] roots = new String[args.length - 2];
        System.arraycopy(args, 2, roots, 0, roots.length);
        GeoShopServer s = start(Integer.parseInt(args[0]), args[1], roots);
        System.out.println("GeoShopServer listening on http://localhost:" + s.getPort());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (x.getRequestMethod().equals("POST") && path.equals("/GeoShop")) {
                Object answer;
                try {
                    Object[] request = (Object[]) new ObjectInputStream(x.getRequestBody()).readObject();
                    answer = call(((Integer) request[0]).intValue(), (String) request[1], request);
                } catch (ClientException e) {
                    answer = e;
                } catch (Exception e) {
                    answer = new ClientException(500, e.toString());
                }
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(b);
                out.writeObject(answer);
                out.close();
                send(x, HttpURLConnection.HTTP_OK, "application/x-java-serialized-object", b.toByteArray());
                return;
            }
            if (path.startsWith("/info/")) {
                send(x, HttpURLConnection.HTTP_OK, "text/html; charset=UTF-8", infoPage(path.substring(6), query(x)).getBytes("UTF-8"));
                return;
            }
            if (path.equals("/webclient")) {
                send(x, HttpURLConnection.HTTP_OK, "image/png", printImage(query(x)));
                return;
            }
            File f = findFile(path);
            if (f == null) {
                send(x, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", ("not found: " + path).getBytes("UTF-8"));
            } else {
                send(x, HttpURLConnection.HTTP_OK, contentType(f.getName()), Files.readAllBytes(f.toPath()));
            }
        } finally {
            x.close();
        }
    }

    private void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        OutputStream out = x.getResponseBody();
        out.write(body);
        out.close();
    }

    // the decoded parameters of the request's query, in their order
    private static Map query(HttpExchange x) throws IOException {
        Map q = new Map();
        String raw = x.getRequestURI().getRawQuery();
        String[] parts = raw == null ? new String[0] : raw.split("&");
        for (int i = 0; i < parts.length; i++) {
            int p = parts[i].indexOf('=');
            if (p > 0) {
                q.put(URLDecoder.decode(parts[i].substring(0, p), "UTF-8"), URLDecoder.decode(parts[i].substring(p + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // the page of an info link (/info/<class>?name=value&...): the object's values from the link
    private static String infoPage(String objectClass, Map values) {
        StringBuffer b = new StringBuffer("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>"
                + html(objectClass) + "</title></head>\n<body><h1>" + html(objectClass) + "</h1><table>\n");
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            b.append("<tr><th>" + html(name) + "</th><td>" + html((String) values.get(name)) + "</td></tr>\n");
        }
        return b.append("</table></body></html>\n").toString();
    }

    // the map image of a print request (view, layers a,b,..., p1 and p2 as x/y, res as WxH),
    // drawn as for the map
    private byte[] printImage(Map q) throws IOException {
        String[] p1 = ((String) q.get("p1")).split("/");
        String[] p2 = ((String) q.get("p2")).split("/");
        String[] res = ((String) q.get("res")).split("x");
        IServerSelection s = new IServerSelection();
        s.setView((String) q.get("view"));
        s.setParams(StringUtil.toVector((String) q.get("layers")));
        s.setRange(Double.parseDouble(p1[0]), Double.parseDouble(p1[1]), Double.parseDouble(p2[0]), Double.parseDouble(p2[1]));
        return (byte[]) getImage(s, Integer.parseInt(res[0]), Integer.parseInt(res[1])).elementAt(2);
    }

    private File findFile(String path) {
        if (path.indexOf("..") >= 0) return null;
        for (int i = 0; i < roots.length; i++) {
            File f = new File(roots[i], path);
            if (f.isFile()) return f;
        }
        return null;
    }

    private static String contentType(String name) {
        name = name.toLowerCase();
        if (name.endsWith(".htm") || name.endsWith(".html")) return "text/html; charset=UTF-8";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "text/plain; charset=UTF-8";
    }

    /* __________ the protocol _________ */

    private synchronized Object call(int sessionId, String method, Object[] a) throws Exception {
        if (method.equals("connect")) {
            Map user = (Map) ((Map) catalogue.get("users")).get(a[2]);
            if (user == null || !user.get("password").equals(a[3])) {
                throw new ClientException(errorLogin, "unknown user or password");
            }
            sessions.put(Integer.valueOf(++lastSession), a[2]);
            return Integer.valueOf(lastSession);
        }
        String userName = (String) sessions.get(Integer.valueOf(sessionId));
        if (userName == null) {
            throw new ClientException(errorSession, "no valid session");
        }
        Map user = (Map) ((Map) catalogue.get("users")).get(userName);
        if (user.get("preferences") == null) {
            user.put("preferences", new Map());
        }
        Map preferences = (Map) user.get("preferences");

        if (method.equals("disconnect")) {
            sessions.remove(Integer.valueOf(sessionId));
            return Boolean.TRUE;
        } else if (method.equals("getProducts")) {
            return getProducts();
        } else if (method.equals("getViews")) {
            return catalogue.get("views");
        } else if (method.equals("getQueries")) {
            return catalogue.get("queries");
        } else if (method.equals("getPreference")) {
            Object v = preferences.get(a[2]);
            return v != null ? v : ((Map) catalogue.get("preferences")).get(a[2]);
        } else if (method.equals("setPreference")) {
            if (a[3] == null) preferences.remove(a[2]);
            else preferences.put(a[2], a[3]);
            return Boolean.TRUE;
        } else if (method.equals("getPrivileges")) {
            Vector p = (Vector) user.get("privileges");
            return p != null ? p : new Vector();
        } else if (method.equals("changePassword")) {
            String password = (String) a[2];
            if (password == null || password.trim().length() == 0) return Boolean.FALSE;
            user.put("password", password);
            return Boolean.TRUE;
        } else if (method.equals("getEvents")) {
            return new Vector();
        } else if (method.equals("getIcons")) {
            return getIcons();
        } else if (method.equals("getLayers")) {
            Vector names = new Vector();
            Vector layers = (Vector) ((Hashtable) a[2]).get("layers");
            for (int i = 0; layers != null && i < layers.size(); i++) {
                Hashtable l = (Hashtable) layers.elementAt(i);
                if (l.get("state").equals("on") || l.get("state").equals("always_on")) names.addElement(l.get("name"));
            }
            return names;
        } else if (method.equals("executeQuery")) {
            return executeQuery((String) a[2], (Hashtable) a[3]);
        } else if (method.equals("getImage")) {
            return getImage((IServerSelection) a[2], ((Integer) a[3]).intValue(), ((Integer) a[4]).intValue());
        } else if (method.equals("getAllLinks")) {
            return getLinks((IServerSelection) a[2], ((Double) a[3]).doubleValue(), ((Double) a[4]).doubleValue(),
                    ((Integer) a[5]).intValue(), null);
        } else if (method.equals("getFirstLink")) {
            String oclass = (String) a[5];
            Vector links = getLinks((IServerSelection) a[2], ((Double) a[3]).doubleValue(),
                    ((Double) a[4]).doubleValue(), ((Integer) a[6]).intValue(), oclass.equals("*") ? null : oclass);
            return links.size() == 0 ? "" : ((Hashtable) links.elementAt(0)).get("link");
        } else if (method.equals("calculatePrice")) {
            return calculatePrice((IServerOrder) a[2]);
        } else if (method.equals("sendOrder")) {
            return sendOrder(userName, (IServerOrder) a[2]);
        }
        throw new ClientException(400, "unknown method " + method);
    }

    private Vector getProducts() {
        Vector products = new Vector();
        Vector entries = (Vector) catalogue.get("products");
        for (int i = 0; i < entries.size(); i++) {
            Map e = (Map) entries.elementAt(i);
            IServerProduct p = new IServerProduct();
            p.setName((String) e.get("name"));
            p.setDisplayName((String) e.get("display_name"));
            if (e.get("params") != null) p.setParams((Hashtable) ((Map) e.get("params")).clone());
            p.setPriceFunction((Hashtable) e.get("price_function"));
            Vector models = (Vector) e.get("models");
            for (int j = 0; models != null && j < models.size(); j++) {
                Map m = (Map) models.elementAt(j);
                IServerModel model = new IServerModel((String) m.get("name"), (String) m.get("display_name"));
                Vector topics = (Vector) m.get("topics");
                for (int k = 0; topics != null && k < topics.size(); k++) {
                    model.addTopic((String) topics.elementAt(k));
                }
                p.getModels().addElement(model);
            }
            products.addElement(p);
        }
        return products;
    }

    private Hashtable getIcons() throws IOException {
        Hashtable icons = new Hashtable();
        for (int i = roots.length - 1; i >= 0; i--) {
            File[] files = new File(roots[i], "icons").listFiles();
            for (int j = 0; files != null && j < files.length; j++) {
                if (files[j].isFile()) icons.put(files[j].getName(), Files.readAllBytes(files[j].toPath()));
            }
        }
        return icons;
    }

    private Vector getFeatures() {
        Vector f = (Vector) catalogue.get("features");
        return f != null ? f : new Vector();
    }

    private static double coord(Map feature, String key) {
        return ((Double) feature.get(key)).doubleValue();
    }

    // the extent of a feature: its extent when it has one, else its point
    private static double[] extent(Map feature) {
        Vector e = (Vector) feature.get("extent");
        if (e == null) {
            return new double[] {coord(feature, "x"), coord(feature, "y"), coord(feature, "x"), coord(feature, "y")};
        }
        double[] d = new double[4];
        for (int i = 0; i < 4; i++) d[i] = ((Double) e.elementAt(i)).doubleValue();
        return d;
    }

    private Vector executeQuery(String name, Hashtable params) throws ClientException {
        Map query = null;
        Vector queries = (Vector) catalogue.get("queries");
        for (int i = 0; i < queries.size(); i++) {
            if (((Map) queries.elementAt(i)).get("name").equals(name)) query = (Map) queries.elementAt(i);
        }
        if (query == null) throw new ClientException(404, "unknown query " + name);
        boolean point = query.get("zoomarea") != null;
        Vector results = new Vector();
        Vector features = getFeatures();
        for (int i = 0; i < features.size(); i++) {
            Map f = (Map) features.elementAt(i);
            if (!f.get("layer").equals(query.get("layer"))) continue;
            Map attributes = (Map) f.get("attributes");
            boolean match = true;
            for (Enumeration e = params.keys(); match && e.hasMoreElements();) {
                String field = (String) e.nextElement();
                String value = ((String) params.get(field)).trim().toLowerCase();
                if (value.length() == 0) continue;
                Object a = attributes == null ? null : attributes.get(field);
                match = a != null && a.toString().toLowerCase().startsWith(value);
            }
            if (!match) continue;
            double[] d = extent(f);
            if (point) {
                results.addElement(Double.valueOf(coord(f, "x")));
                results.addElement(Double.valueOf(coord(f, "y")));
            } else {
                for (int j = 0; j < 4; j++) results.addElement(Double.valueOf(d[j]));
            }
            results.addElement(f.get("id"));
        }
        return results;
    }

    private boolean shown(Map feature, IServerSelection s) {
        double[] r = s.getRange();
        double[] d = extent(feature);
        return s.getParams() != null && s.getParams().contains(feature.get("layer"))
                && d[2] >= r[0] && d[0] <= r[2] && d[3] >= r[1] && d[1] <= r[3];
    }

    private Vector getImage(IServerSelection s, int width, int height) throws IOException {
        double[] r = s.getRange();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0xf2efe6));
        g.fillRect(0, 0, width, height);
        boolean info = false;
        Vector features = getFeatures();
        for (int i = 0; i < features.size(); i++) {
            Map f = (Map) features.elementAt(i);
            if (!shown(f, s)) continue;
            info = info || f.get("link") != null;
            int px = (int) ((coord(f, "x") - r[0]) / (r[2] - r[0]) * width);
            int py = height - (int) ((coord(f, "y") - r[1]) / (r[3] - r[1]) * height);
            boolean asked = s.getIds() != null && s.getIds().contains(f.get("id"));
            g.setColor(asked ? Color.red : new Color(0x3060a0));
            g.fillRect(px - 3, py - 3, 7, 7);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Vector result = new Vector(3);
        result.addElement("/image?view=" + s.getView() + "&w=" + width + "&h=" + height);
        result.addElement(Boolean.valueOf(info));
        result.addElement(png.toByteArray());
        return result;
    }

    // features of the shown layers with a link within a few pixels (at 96 dpi) of the point
    private Vector getLinks(IServerSelection s, double x, double y, int scale, String oclass) {
        double d = 8 * scale * 0.0254 / 96;
        Vector links = new Vector();
        Vector features = getFeatures();
        for (int i = 0; i < features.size(); i++) {
            Map f = (Map) features.elementAt(i);
            if (f.get("link") == null || !shown(f, s)) continue;
            if (oclass != null && !oclass.equals(f.get("class"))) continue;
            double[] e = extent(f);
            if (x < e[0] - d || x > e[2] + d || y < e[1] - d || y > e[3] + d) continue;
            Hashtable h = new Hashtable(3);
            h.put("class", f.get("class"));
            h.put("id", f.get("id"));
            h.put("link", f.get("link"));
            links.addElement(h);
        }
        return links;
    }

    private Map findProduct(String name) {
        Vector entries = (Vector) catalogue.get("products");
        for (int i = 0; i < entries.size(); i++) {
            if (((Map) entries.elementAt(i)).get("name").equals(name)) return (Map) entries.elementAt(i);
        }
        return null;
    }

    private Vector calculatePrice(IServerOrder order) {
        Hashtable params = order.getProduct().getParams();
        Map product = findProduct(order.getProduct().getName());
        Hashtable function = product != null ? (Hashtable) product.get("price_function") : null;
        Vector result = new Vector();
        if (function == null) {
            result.addElement(Double.valueOf(0));
            result.addElement("");
            result.addElement("No price for " + order.getProduct().getDisplayName());
            return result;
        }
        double area = Double.parseDouble((String) params.get("selection_area"));
        double price = ((Double) function.get("base")).doubleValue() + area * ((Double) function.get("per_m2")).doubleValue();
        price = Math.round(price * 100) / 100.0;
        String currency = (String) function.get("currency");
        result.addElement(Double.valueOf(price));
        result.addElement(currency);
        result.addElement(order.getProduct().getDisplayName());
        result.addElement("Area: " + Math.round(area) + " m2");
        result.addElement("Price: " + String.format("%.2f", price) + " " + currency);
        String limit = (String) params.get("price_limit");
        if (limit != null && price > Double.parseDouble(limit)) {
            result.setElementAt(Double.valueOf(-1), 0);
            result.addElement("The price is above your limit of " + limit + " " + currency + ".");
        }
        return result;
    }

    private Long sendOrder(String user, IServerOrder order) {
        long nr = ++lastOrder;
        IServerProduct p = order.getProduct();
        StringBuilder b = new StringBuilder();
        b.append("ORDER ").append(nr).append(" by ").append(user).append(": ").append(p.getName()).append('\n');
        b.append("  address: ").append(order.getName1()).append(", ").append(order.getName2()).append(", ")
                .append(order.getAdr1()).append(", ").append(order.getAdr2()).append(", ").append(order.getZIP())
                .append(' ').append(order.getCity()).append(", ").append(order.getCountry()).append(", ")
                .append(order.getTel()).append(", ").append(order.getFax()).append(", ").append(order.getEMail()).append('\n');
        b.append("  remark: ").append(order.getRemark()).append('\n');
        b.append("  language: ").append(order.getLanguage()).append('\n');
        Vector keys = new Vector(p.getParams().keySet());
        java.util.Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            b.append("  ").append(keys.elementAt(i)).append(" = ").append(p.getParams().get(keys.elementAt(i))).append('\n');
        }
        System.out.print(b);
        System.out.flush();
        return Long.valueOf(nr);
    }
}
