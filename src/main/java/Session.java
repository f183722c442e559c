/*
 * Keeps one client's whole server session in static state, shared by every caller. connect
 * normalises the host, logs in through the single ClientSession and fills the query, order,
 * product, view, layers and map ranges from server preferences; disconnect writes many of them
 * back. Map, magnifier and overview images are requested with the current view, layers, background
 * and range, and each answer updates the last image URL and, for the main map and magnifier, the
 * info flag. A selection box or polygon lives in fixed-size vertex arrays that setBox, moveBox and
 * rotateBox reshape, and setProductParamsSelection copies it into product parameters before prices
 * are calculated or orders sent. Parameters are read from the applet, then a supplied table, then
 * server preferences, so initParams must run before connect.
 */
import ch.infogrips.geoshop.server.IServerModel;
import ch.infogrips.geoshop.server.IServerOrder;
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.geoshop.server.IServerSelection;
import ch.infogrips.service.geoshop.client.ClientException;
import ch.infogrips.service.geoshop.client.ClientSession;
import ch.infogrips.util.Map;
import ch.infogrips.util.StringUtil;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Session {

    /**
     * Root address after connect has normalised the host and added a scheme when none was given;
     * the image query URL and the order's server field are built from it.
     */
    public static String baseURL = null;
    /**
     * Service endpoint that ClientSession.connect is given: baseURL plus a fixed service path.
     */
    public static String serverURL = null;
    /**
     * Last image URL from a map answer; setImageURL turns a path starting with "/" into a full URL
     * with the "server" parameter.
     */
    public static String lastImageURL = null;

    /**
     * Parameter table that getParam consults after the applet; initParams(Applet) creates it empty
     * when it is null, and initParams(Hashtable) replaces it.
     */
    public static Hashtable params = null;
    /**
     * Applet whose parameters getParam reads first, as long as browserMode is true.
     */
    public static Applet thisApplet = null;
    /**
     * Starts true, and only initParams(Hashtable) sets it false; while it is true, thisApplet must
     * be set before any getParam call.
     */
    public static boolean browserMode = true;



    /**
     * Info flag from the last main or magnifier image answer; setInfo stores it and also refreshes
     * the map buttons and the info panel.
     */
    public static boolean info = false;
    /**
     * Login name as sent to the server: the trimmed user name with the "prefix" and "postfix"
     * parameters around it.
     */
    public static String userName = null;
    public static String userPassword = null;
    /**
     * Identifier returned by ClientSession.connect; it stays 0 until a connection succeeds.
     */
    public static int sessionId = 0;
    /**
     * Measuring accuracy; connect replaces this default with "measure.accuracy", or else
     * "measure.distance_accuracy", when either preference is set.
     */
    public static double measureAccuracy = 0.01;
    /**
     * "plot.layout" preference as read at connect; null if the server has none.
     */
    public static String plotLayout = null;


    // informations about display product groups
    public static Map RootProductGroup = null;
    /**
     * Null until getActProductGroup first falls back to RootProductGroup; setActProductGroupByName
     * sets it to the node found, or to null.
     */
    public static Map ActProductGroup = null;  // buffer for actual product group





    /**
     * Metres per inch; calcScale divides it by the dpi to get the size of one pixel in metres.
     */
    private static double inch = 0.0254;  // meter


    /**
     * The one connection that every server call goes through; it is created once with the class
     * and reused across connect and disconnect.
     */
    private static ClientSession currentSession = new ClientSession();
    /**
     * Display name of the selected query; setQuery and setQueryName keep it paired with
     * currentQueryName, the internal name that executeQuery sends.
     */
    private static String currentQuery = null;
    private static String currentQueryName = null;
    /**
     * Zoom area of the selected query; while it is set, executeQuery reads the results as point
     * triples and widens the result to at least this area.
     */
    private static Double currentQueryZoomArea = null;
    /**
     * Last parameters given to executeQuery or setQueryParams.
     */
    private static Hashtable currentQueryParams = null;
    /**
     * Order created by connect; it carries the product, address data and language, and it is what
     * calculatePrice and sendOrder submit.
     */
    private static IServerOrder currentOrder = null;
    /**
     * Table of the current view: its "name" goes into every selection, and its "layers" list
     * carries the on and off states.
     */
    private static Hashtable currentView = null;
    /**
     * Layer names for the current view; image requests clone this list before they add flags to
     * it.
     */
    private static Vector currentLayers = null;
    /**
     * Background layer; connect sets "none", which getLayerString skips, while the image requests
     * still send it as the first parameter.
     */
    private static String currentBackground = null;
    /**
     * Main map range in world units; the scale and every main image request are derived from it.
     */
    private static double minX, minY, maxX, maxY;
    /**
     * Overview range; at connect, each bound with no overview preference takes the matching main
     * range bound.
     */
    private static double minXOverview, minYOverview, maxXOverview, maxYOverview;
    /**
     * Name of the view used for overview images, from "overview.view" or else the name of the
     * current view.
     */
    private static String viewOverview;
    /**
     * Overview background; it stays null until the first overview image copies currentBackground
     * into it, and nothing else in this class assigns it.
     */
    private static String currentOverviewBackground = null;

    /**
     * Box type names and the empty value; setBoxType turns null and any unknown name into
     * boxTypeBox, and the empty value marks an unset format, orientation or scale.
     */
    public static final String boxEmptyValue        = "";
    public static final String boxTypeOff           = "OFF";
    public static final String boxTypePolygon       = "POLYGON";
    public static final String boxTypeFormatBox     = "FORMATBOX";
    public static final String boxTypeRangeBox      = "RANGEBOX";
    public static final String boxTypeBox           = "BOX";



    /**
     * Default "selection_formats" for FORMATBOX products that have none; setCompatibilityProducts
     * parses it into format tables, reading "hoch" and "quer" as orientations and all other values
     * as scales.
     */
    private static String boxTypeFormatBoxFormats   ="A4,hoch,1:200,1:250,1:500,1:1000,1:2000,1:5000;A3,quer,1:200,1:250,1:500,1:1000,1:2000,1:5000";
    /**
     * Default range list for RANGEBOX products that have none; it is split at commas into one
     * format table per entry.
     */
    private static String boxTypeRangeBoxRanges     ="100x50 Meter,500x250 Meter,1000x500 Meter";

    /**
     * True while a selection box or polygon is defined; calculatePrice and sendOrder then use the
     * box extent as the product range instead of the map range.
     */
    private static boolean boxExists = false;
    private static String  boxType = boxEmptyValue;
    private static String  boxFormat = boxEmptyValue;
    private static String  boxFormatOrientation = boxEmptyValue;
    private static String  boxScale = boxEmptyValue;
    /**
     * Bounding box of the used vertices, recomputed by calcBoxExtends after every reshaping call.
     */
    private static double  boxMinX, boxMinY, boxMaxX, boxMaxY;
    /**
     * Box width and height, kept by setBox and setBoxSize so that setBoxCenter can rebuild the box
     * around a new centre.
     */
    private static double  boxDX, boxDY;
    /**
     * Capacity of every vertex array; setBoxClipPolygonVertex drops vertices once it reaches this
     * count.
     */
    public  static final int  boxPMax  = 500;
    /**
     * Number of vertices used in boxPX and boxPY; a rectangle from setBoxPolygonfromMinMax uses 5,
     * the last one repeating the first.
     */
    public  static int  boxP  = 0;
    private static double[]  boxPX = new double [boxPMax];
    private static double[]  boxPY = new double [boxPMax];

    /**
     * Number of clip polygon vertices; these are stored as offsets from the first box vertex and
     * only become absolute in getBoxClipPolygon.
     */
    public  static int     boxClipP = 0;
    private static double[] boxClipPX = new double[boxPMax];
    private static double[] boxClipPY = new double[boxPMax];

    /**
     * Anchor point and vertex snapshot taken by moveBoxinit or rotateBoxinit; moveBox and
     * rotateBox always start from this snapshot, so a long drag does not pile up rounding error.
     */
    private static double  boxOrgX, boxOrgY;
    private static double[]  boxOrgPX = new double [boxPMax];
    private static double[]  boxOrgPY = new double [boxPMax];
    /**
     * Set by rotateBoxinit, so the next rotateBox call records the reference angle in boxRotZeroA
     * instead of rotating.
     */
    private static boolean boxRotFirst;
    private static double  boxRotZeroA;

    /**
     * Copy of the last box, with its product and type, made by saveLastBox when unsetBox clears
     * the current box.
     */
    private static String lastBoxProduct = "";
    private static String lastBoxType = boxEmptyValue;
    private static boolean lastBoxIsRectangle = false;
    public static int lastBoxP = 0;
    private static double[]  lastBoxPX = new double [boxPMax];
    private static double[]  lastBoxPY = new double [boxPMax];


    /**
     * Plot box in pixels, held as centre and size and kept apart from the selection box.
     */
    private static boolean plotBoxExists = false;
    private static double  plotBoxX, plotBoxY;
    private static double  plotBoxDX, plotBoxDY;




    public Session() {
    }




    /*###############################################################################################################*/
    /* Common Functions
      ############################################################################################################*/



    /**
     * Check if the Java Version is bigger the a specific Version.
     * @param version Java Version as String
     * @return returns true if actual Java Version is bigger then the compare version
     */
    public static Boolean JavaVersionBiggerEqualThan(String version)
    {
        // Compares the specification version text character by character, so "1.8" against "1.6"
        // gives a positive result and true.
        String v = System.getProperty("java.specification.version");
        int c = v.compareTo(version);
        if (c >= 0) return true;
        return false;
    }


    public static String getFont() {
        return "SansSerif";
    }
    public static String getFixedFont() {
        return "Courier";
    }






    /*###############################################################################################################*/
    /* Call of all Client Functions
      ############################################################################################################*/


    public static boolean changePassword(String password) {
        // The stored password changes only when the server accepts the new one; a false answer or
        // any exception returns false and keeps the old password.
        try {
            if (currentSession.changePassword(password) == false)
                return false;
            userPassword = password;
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

     /**
      * Looks for an exact match in the session's privilege list; an error while fetching the list
      * counts as lacking the privilege.
      */
     public static boolean hasPrivilege(String priv) {
        try {
            for (Enumeration e = currentSession.getPrivileges().elements(); e.hasMoreElements();) {
               String p = (String) e.nextElement();
               if (p.equals(priv)) return true;
            }
            return false;
        }
        catch (Exception e) {
            return false;
        }
    }


    /**
     * Errors are dropped, so disconnect goes on writing the remaining preferences when one write
     * fails.
     */
    private static void setPreference(String name, Object value) {
        try {
            currentSession.setPreference(name, value);
        } catch (Exception e) {
        }
    }

     /**
      * Builds a selection from the current map range, layers and view, and asks the server for the
      * first link of the object class at the point; any exception gives null.
      */
     public static String getFirstLink(double x, double y, String oclass) {
        try {
            IServerSelection s = new IServerSelection();
            s.setRange(minX, minY, maxX, maxY);
            s.setParams(currentLayers);
            s.setView((String)currentView.get("name"));
            return currentSession.getFirstLink(s, x, y, oclass, getScale());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the links at a point in reverse order of the server's answer; each entry is either
     * passed through as received or is a table with "class", "link" and a fresh placeholder "id".
     */
    public static Vector getLinks(double x, double y, String oclass) {
        try {
            IServerSelection s = new IServerSelection();
            s.setRange(minX, minY, maxX, maxY);
            s.setParams(currentLayers);
            s.setView((String)currentView.get("name"));
            Vector linksorg = currentSession.getAllLinks(s, x, y, getScale());
            Vector linkssource = new Vector(5);

            // The server may answer with a flat list of alternating class and link strings. It may
            // also answer with ready-made entries. Either form is detected from the class name of
            // the first element; an empty answer gives an empty list. "JAVA.LANG.STRING" holds
            // "STRING" at an index above 0.
            if (linksorg.size() > 0 && linksorg.elementAt(0).getClass().getName().toUpperCase().indexOf("STRING") > 0) {
                // Entries are read in pairs, element i as the class and i+1 as the link; with an
                // odd count the last read fails and the whole call returns null.
                for (int i = 0; i<linksorg.size(); i+=2) {
                     Hashtable h = new Hashtable(3);
                     h.put("class", linksorg.elementAt(i));
                     // A new plain Object per entry gives every entry its own distinct id value.
                     h.put("id", new Object());
                     h.put("link", linksorg.elementAt(i+1));
                     linkssource.addElement(h);
                }
            } else {
               for (int i=0; i<linksorg.size(); i++) {
                   linkssource.addElement(linksorg.elementAt(i));
               }
            }

            Vector links = new Vector(linkssource.size());
            // Invert list
            for (int i=linkssource.size()-1; i>=0; i--) {
                links.addElement(linkssource.elementAt(i));
            }
            return links;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-empty parameter overrides the server preference and takes on the preference's type:
     * preference Double 0.01 with parameter "0.05" gives Double 0.05, and a Boolean is true only
     * for "true" in any case. A parameter that is not a number, where the preference is one, makes
     * the call return null. Because getParam itself falls back to String preferences, a String
     * preference with no parameter set comes back URL-decoded through the last branch.
     */
    public static Object getPreference(String name) {
        try {
            // no parameter available
            if (getParam(name).equals("")) return currentSession.getPreference(name);

            Object pref = currentSession.getPreference(name);
            // no preference available -> use parameter value
            if (pref == null) {
                 return getParam(name);

            // overwrite preference type with parameter type
            } else if (pref instanceof Double) {
                return Double.valueOf(getParam(name));
            } else if (pref instanceof Integer) {
                return new Integer(Integer.parseInt(getParam(name)));
            } else if (pref instanceof Boolean) {
                if (getParam(name).toLowerCase().equals("true")) {
                    return new Boolean(true);
                } else {
                    return new Boolean(false);
                }

            } else {
                return getParam(name);
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Resolves a host name to its numeric address text; if resolution fails, the name is returned
     * as given.
     */
    private static String getAddress(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return host;
        }
    }

    // Creates a session to the server; returns -1 if connected, else the error code
    public static int connect(String host, String user, String pwd) {

        String iconURL;

        host = host.trim();
        // Check if http:// ist missing
        if (host.startsWith("http://") == false && host.startsWith("https://") == false) {
            int index = host.indexOf(":");
            if (index == -1)
                host = "http://" + getAddress(host);
            else if (index > 0)
                host = "http://" + getAddress(host.substring(0, index)) + ":" + host.substring(index + 1);
        }

        // The service and icon URLs are all derived from the normalised host.
        baseURL = host;
        serverURL = host + "/GeoShop";
        iconURL   = host + "/icons";


        // Prefix and postfix come through getParam, so initParams must have run before; a missing
        // parameter reads as "".
        userName = getPrefix() + user.trim() + getPostfix();
        userPassword = pwd.trim();

        Log.debug("Connecting to server " + serverURL + " ...");

        try {
            // *********** START: Init Session ***************

            sessionId = currentSession.connect(serverURL, userName, userPassword, "clientg");
            // Product parameters are rewritten into their structured forms before the order
            // product is chosen from the list below.
            setCompatibilityProducts();
            initRootProductGroup();
            CanvasButton.setIconURL(iconURL);
            CanvasButton.setIcons(currentSession.getIcons());

            // search for preference
            Double ma = (Double) currentSession.getPreference("measure.accuracy");
            // The general accuracy preference wins; the distance accuracy is the fallback, and
            // with neither set the 0.01 default stays.
            if (ma == null) {
                ma = (Double) currentSession.getPreference("measure.distance_accuracy");
            }
            if (ma != null) {
                measureAccuracy = ma.doubleValue();
            }
            plotLayout = (String)currentSession.getPreference("plot.layout");

            // search for preference
            currentQueryName = (String) currentSession.getPreference("search.query");
            // With no stored query preference, the first query from the server is used; if the
            // server has none, currentQueryName stays null.
            if (currentQueryName == null) {
                Vector qs = getQueries();
                if (qs.size() > 0) {
                    Hashtable q = (Hashtable) qs.elementAt(0);
                    currentQueryName = (String) q.get("name");
                }
            }
            // Finds the display name for the internal name; when no query matches, currentQuery
            // keeps whatever value it had before.
            if (currentQueryName != null) {
                for (Enumeration e = getQueries().elements(); e.hasMoreElements();) {
                    Hashtable q = (Hashtable) e.nextElement();
                    String n = (String) q.get("name");
                    if (n.compareTo(currentQueryName) == 0) {
                        currentQuery = (String) q.get("display_name");
                        break;
                    }
                }
            }


            // Init Order
            currentOrder = new IServerOrder();


            // The "language" parameter, in any case, picks the order language code: en 1, de 2, fr
            // 3, it 4, es 5; anything else, an empty parameter included, gives 2.
            if (getParam("language").toLowerCase().equals("en")) {
                currentOrder.setLanguage(1);
            } else if (getParam("language").toLowerCase().equals("de")) {
                currentOrder.setLanguage(2);
            } else if (getParam("language").toLowerCase().equals("fr")) {
                currentOrder.setLanguage(3);
            } else if (getParam("language").toLowerCase().equals("it")) {
                currentOrder.setLanguage(4);
            } else if (getParam("language").toLowerCase().equals("es")) {
                currentOrder.setLanguage(5);
            } else {
                currentOrder.setLanguage(2); // Default German
            }


            // Init Order Address data
            currentOrder.setName1((String) getPreference("order.name1"));
            // Address fields are read through getPreference, so a non-empty parameter of the same
            // name overrides each stored value.
            currentOrder.setName2((String) getPreference("order.name2"));
            currentOrder.setAdr1((String) getPreference("order.adr1"));
            currentOrder.setAdr2((String) getPreference("order.adr2"));
            currentOrder.setZIP((String) getPreference("order.zip"));
            currentOrder.setCity((String) getPreference("order.city"));
            currentOrder.setCountry((String) getPreference("order.country"));
            currentOrder.setTel((String) getPreference("order.tel"));
            currentOrder.setFax((String) getPreference("order.fax"));
            currentOrder.setEMail((String) getPreference("order.email"));
            currentOrder.setRemark((String) getPreference("order.remark"));

            // Init Product
            IServerProduct p = new IServerProduct();
            // The stored "order.product" name picks the product; with no stored name the first
            // product is used, and with a name that matches nothing the order gets an empty
            // product.
            String name = (String) getPreference("order.product");
            for (Enumeration e = getProducts().elements(); e.hasMoreElements();) {
                IServerProduct pro = (IServerProduct) e.nextElement();
                if (name == null) {
                    p.setName(pro.getName());
                    p.setDisplayName(pro.getDisplayName());
                    p.setModels(pro.getModels());
                    p.setParams(pro.getParams());
                    p.setPriceFunction(pro.getPriceFunction());
                    break;
                }
                if (name.compareTo(pro.getName()) == 0) {
                    p.setName(name);
                    p.setDisplayName(pro.getDisplayName());
                    p.setModels(pro.getModels());
                    p.setParams(pro.getParams());
                    p.setPriceFunction(pro.getPriceFunction());
                    break;
                }
            }
            currentOrder.setProduct(p);

            currentOrder.setServer(baseURL);


            // Default values for first View
            currentView = (Hashtable) getViews().elementAt(0);

            // Set last view an layers
            String pdvn = (String)getPreference("display.view");
            String pdln = (String)getPreference("display.layer");
            if (pdvn != null) {
                for (Enumeration e = getViews().elements(); e.hasMoreElements();) {
                    Hashtable v = (Hashtable) e.nextElement();
                    if (pdvn.compareTo((String)v.get("name")) == 0) {
                        currentView = v;
                        // Set last layer
                        if (pdln != null) {
                            // Layer names are matched as whole entries in a comma-wrapped list,
                            // ignoring case: a stored "Roads,-Rivers" switches roads on and rivers
                            // off. The "-" test comes second, so a layer listed both ways ends up
                            // off.
                            pdln = "," + pdln.toLowerCase() + ",";
                            Vector ls = (Vector)currentView.get("layers");
                            for (int i=0; i<ls.size(); i++) {
                                Hashtable l = (Hashtable) (ls.elementAt(i));
                                String lname = (String)l.get("name");
                                String slname = "," + lname + ",";
                                if (pdln.toLowerCase().indexOf(slname.toLowerCase()) >= 0) {
                                    l.put("state", "on");
                                }
                                slname = ",-" + lname + ",";
                                if (pdln.toLowerCase().indexOf(slname.toLowerCase()) >= 0) {
                                    l.put("state", "off");
                                }
                            }
                        }
                        break;
                    }
                }
            }


            // The layer list is requested with the view table whose layer states were just set
            // above.
            currentLayers = currentSession.getLayers(currentView);;
            currentBackground = "none";

            // Range values
            minX = ((Double) getPreference("range.minX")).doubleValue();
            minY = ((Double) getPreference("range.minY")).doubleValue();
            maxX = ((Double) getPreference("range.maxX")).doubleValue();
            maxY = ((Double) getPreference("range.maxY")).doubleValue();


            Double v;
            // Range values for Overview
            v = (Double) getPreference("overview.minX");
            if (v == null)
                minXOverview = minX;
            else
                minXOverview = v.doubleValue();
            v = (Double) getPreference("overview.minY");
            if (v == null)
                minYOverview = minY;
            else
                minYOverview = v.doubleValue();
            v = (Double) getPreference("overview.maxX");
            if (v == null)
                maxXOverview = maxX;
            else
                maxXOverview = v.doubleValue();
            v = (Double) getPreference("overview.maxY");
            if (v == null)
                maxYOverview = maxY;
            else
                maxYOverview = v.doubleValue();
            viewOverview = (String) getPreference("overview.view");
            if (viewOverview == null)
                viewOverview = (String) currentView.get("name");

            // A new session starts with no selection box and no plot box.
            boxExists = false;
            plotBoxExists = false;

            Log.debug("Connected to server " + serverURL);
            // -1 signals success, because otherwise the ClientException's error code is returned.
            return -1;
        } catch (ClientException gscx) {
            Log.error("exception " + gscx);
            return (gscx.getErrorCode());
        }
    }



    /**
     * Width from the "dialogwidth" parameter; a missing or non-numeric value gives 800.
     */
    public static int getDialogWidth() {
        try {
            return Integer.parseInt(Session.getParam("dialogwidth"));
        }
        catch (Exception e) {
            return 800;
        }
    }




    /**
     * Gets the base x value for all absolute search boxes.
     * @return base value
     */
    public static double getSearchOffsetX() {
        // Read straight from the session without any parameter override; a missing or non-Double
        // value gives 0.
        try {
            return ((Double)currentSession.getPreference( "search.offsetX" )).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same as getSearchOffsetX, for the "search.offsetY" preference.
     */
    public static double getSearchOffsetY() {
        try {
            return ((Double)currentSession.getPreference( "search.offsetY" )).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }





    /**
     * Height from the "dialogheight" parameter; a missing or non-numeric value gives 600.
     */
    public static int getDialogHeight() {
        try {
            return Integer.parseInt(Session.getParam("dialogheight"));
        }
        catch (Exception e) {
            return 600;
        }
    }

    /**
     * -1 when "menuwidth" is missing or not a number.
     */
    public static int getMenuWidth() {
        try {
            return Integer.parseInt(Session.getParam("menuwidth"));
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * A missing parameter already reads as "" through getParam.
     */
    public static String getPrefix() {
        String prefix = getParam("prefix");
        if (prefix == null)
            return "";
        else
            return prefix;
    }
    public static String getPostfix() {
        String postfix = getParam("postfix");
        if (postfix == null)
            return "";
        else
            return postfix;
    }


    /**
     * Probes the connection with an events request; any exception counts as not connected.
     */
    public static boolean isConnected() {
        try {
            currentSession.getEvents("", new Long(0), new Long(0));
            return true;
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Disconnect the session to the server.
     */
    public static void disconnect() {
        // Preferences are written before the session is closed, because setPreference goes through
        // the open session.
        Log.debug("Disconnecting from server ...");

        // Preferences für Query schreiben
        setPreference("search.query", currentQueryName);
        // Preferences für Order schreiben
        if (currentOrder != null) {
            setPreference("order.name1", currentOrder.getName1());
            setPreference("order.name2", currentOrder.getName2());
            setPreference("order.adr1", currentOrder.getAdr1());
            setPreference("order.adr2", currentOrder.getAdr2());
            setPreference("order.zip", currentOrder.getZIP());
            setPreference("order.city", currentOrder.getCity());
            setPreference("order.country", currentOrder.getCountry());
            setPreference("order.tel", currentOrder.getTel());
            setPreference("order.fax", currentOrder.getFax());
            setPreference("order.email", currentOrder.getEMail());
            setPreference("order.remark", currentOrder.getRemark());
            setPreference("order.product", currentOrder.getProduct().getName());
        }

        // The map range is stored so that the next connect can restore it from the range
        // preferences.
        setPreference("range.minX", new Double(minX));
        setPreference("range.minY", new Double(minY));
        setPreference("range.maxX", new Double(maxX));
        setPreference("range.maxY", new Double(maxY));

        currentSession.disconnect();
        Log.debug("Disconnected.");
    }



    /* __________ Order _________ */

    /**
     * Get Order Attribute.
     * @return order
     */
    public static IServerOrder getOrder() {
        return currentOrder;
    }



    /* __________ Product _________ */

    /**
     * Get Products from Server.
     * @return list of Products
     */
    public static Vector getProducts() {

        // Logs and returns null on a ClientException.
        try {
            return currentSession.getProducts();
        }
        catch (ClientException e) {
            Log.error("Caught Exception on ClientView.getProducts()");
            return null;
        }

    }


    public static int getProductCount() {
       return getProducts().size();
    }


    /**
     * initialized the actual product group for display area
     * (not the productlist of server)
     */
    private static void initRootProductGroup() {
       // Rebuilds the group tree from scratch. The first product whose name starts with "group",
       // in any case, supplies the tree, and every such product is removed from the list that
       // getProducts returns.
       RootProductGroup = null;
       ActProductGroup = null;
       IServerProduct group = null;

       // The walk goes over a copy, so a removal skips no product of the list.
       for (Enumeration e = ((Vector) getProducts().clone()).elements(); e.hasMoreElements();) {
           IServerProduct p = (IServerProduct) e.nextElement();
           if (p.getName().toLowerCase().indexOf("group") == 0) {  // no equality because multi name of group needed
               if (group == null) {
                   group = p;
               }   // remove productgroups from productlist(list will be transferred to the titlerows in the dialogs)
               getProducts().removeElement(p);
           }
       }
       if (group != null) {
           // The root is a synthetic node with display name "root" holding a copy of the group's
           // "product_group" list; an empty list leaves RootProductGroup null.
           Vector g = (Vector)group.getParams().get("product_group");
           if (g.size() > 0) {
               RootProductGroup = new Map();
               RootProductGroup.put("display_name", "root");
               RootProductGroup.put("product_group", (Vector)g.clone());
           }
       }
    }

    public static boolean hasProductGroup() {
       if (RootProductGroup != null) {
           return true;
       }
       return false;
    }

    /**
     * Falls back to the root whenever ActProductGroup is null, for example after
     * setActProductGroupByName found no match.
     */
    public static Map getActProductGroup() {
       if (ActProductGroup == null) {      // intialise with root
           ActProductGroup = RootProductGroup;
       }
       return ActProductGroup;
    }

    public static String getActProductGroupDisplayName() {
       Map m = getActProductGroup();
       if (m != null) {
           return (String)m.get("display_name");
       }
       return null;
    }

    /**
     * Child groups of the current node; each node holds "display_name", "product_group" for its
     * child nodes and "product_list" for product names.
     */
    public static Vector getActProductGroupGroupList() {
       Map m = getActProductGroup();

       if (m != null) {
           return (Vector)m.get("product_group");
       }

       return null;
    }

    public static Vector getActProductGroupProductList() {
       Map m = getActProductGroup();

       if (m != null) {
           return (Vector)m.get("product_list");
       }

       return null;
    }

    /**
     * An unknown name sets ActProductGroup to null, so the next getActProductGroup returns the
     * root.
     */
    public static void setActProductGroupByName(String name) {
        ActProductGroup = getProductGroupByName(name);
    }

    // searches the product group tree recursively by display name
    public static Map getProductGroupByName(Map productgroup, String name) {
       // Depth-first search that checks the node itself and then each child subtree in order, so
       // when display names repeat the first match in that order wins.
       if (productgroup != null) {
            if (name.compareTo((String)productgroup.get("display_name")) == 0) {
                return productgroup;
            }
            Vector pg = (Vector)productgroup.get("product_group");
            if (pg != null)
            {
                for (Enumeration e = pg.elements(); e.hasMoreElements();) {
                    Map m = (Map) e.nextElement();
                    m = getProductGroupByName(m, name);
                    if (m != null) {
                        return m;
                    }
                }
            }
       }
       return null;
    }

    public static Map getProductGroupByName(String name) {
       return getProductGroupByName(Session.RootProductGroup, name);
    }

    /**
     * Finds the group whose "product_list" holds the product, ignoring case. The start node's own
     * list is checked first, then each child in turn; with group null the search starts at the
     * root. For example, a root with no products and a child "Maps" listing "ortho" gives "Maps"
     * for "ORTHO".
     */
    public static String getProductGroupNameByProductName(String group, String product) {
       if (RootProductGroup == null) {
           return null;
       }
       if (product == null) {
           return null;
       }
       Map m = null;
       if (group == null) {
           m = RootProductGroup;
       } else {
           m = getProductGroupByName(group);
       }
       if (m == null) {
           return null;
       }
       String gn = (String)m.get("display_name");
       Vector v = (Vector)m.get("product_list");

       if (v != null) {
          for (Enumeration e = v.elements(); e.hasMoreElements();) {
              String pn = (String) e.nextElement();
              if (pn != null) {
                  if (pn.toLowerCase().compareTo(product.toLowerCase()) == 0) {
                      return gn;
                  }
              }
          }
       }

       v = (Vector)m.get("product_group");
       if (v != null) {
          for (Enumeration e = v.elements(); e.hasMoreElements();) {
              m = (Map) e.nextElement();
              gn = (String)m.get("display_name");
              // The recursion looks up each child again by display name from the root, so a child
              // sharing its name with an earlier node is searched as that earlier node.
              gn = getProductGroupNameByProductName(gn, product);
              if (gn != null) {
                  return gn;
              }
          }
       }

       return null;
    }



    /* __________ Query _________ */

    public static int getQueryCount() {
       return getQueries().size();
    }


    /**
     * Get selected product.
     * @return selected product
     * @see Product
     */
    public static IServerProduct getProduct() {
        return currentOrder.getProduct();
    }


    /**
     * PriceFunction exists ?
     */
    public static boolean hasPriceFunction() {
        return (getProduct().getPriceFunction() != null);
    }


    /**
     * The price menu is shown unless the product parameter "price_menu_display" is exactly "OFF",
     * matched case-sensitively.
     */
    public static boolean displayPriceMenu() {
        boolean status = true;
        Hashtable param = getProduct().getParams();
        String v = (String)param.get("price_menu_display");
        if (v!= null) {
           if (v.compareTo("OFF") == 0) {
              status = false;
           }
        }
        return status;
    }



    /**
     * Set selected product from the product list.
     * @param name name of the product
     * @see Product
     */
    public static void setProduct(String name) {
        // Matches by display name; the order gets a new product built from the match, and an
        // unknown name leaves the order's product unchanged.
        IServerProduct temp = null;
        for (Enumeration e = getProducts().elements(); e.hasMoreElements();) {
            temp = (IServerProduct) e.nextElement();
            if (temp.getDisplayName().compareTo(name) == 0) {
                break;
            } else {
                    temp = null;
            }
        }
        if (temp == null)
            return;
           currentOrder.setProduct(new IServerProduct(temp));

    }
    /**
     * @see Product
     */
    public static void setProductByName(String name) {
        // Same as setProduct, but matches the internal name.
        IServerProduct temp = null;
        for (Enumeration e = getProducts().elements(); e.hasMoreElements();) {
            temp = (IServerProduct) e.nextElement();
            if (temp.getName().compareTo(name) == 0) {
                break;
            } else {
                    temp = null;
            }
        }
        if (temp == null)
            return;
           currentOrder.setProduct(new IServerProduct(temp));

    }

    /**
     * @param name of the value
     * @param value String value
     * @see Product
     */
    public static void setProductParam(String name, String value) {
            currentOrder.getProduct().getParams().put(name, value);
    }


    /**
     * @param name of the value
     * @see Product
     */
    public static String getProductParam(String name) {
       // A missing parameter reads as "".
       String s = "";
       s = (String)currentOrder.getProduct().getParams().get(name);
       if (s == null) s = "";
       return s;
    }


    // removes all "selection_" parameters except the listed definition parameters
    public static void removeProductParamsSelection() {

        // Keys are matched as lowercase prefixes: each "selection_" key that starts with none of
        // the listed definition names is removed. So "selection_polygon" and "selection_format"
        // go, while "selection_type" and "selection_formats" stay.
        for (Enumeration e = currentOrder.getProduct().getParams().keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (!(key.toLowerCase().indexOf("selection_title") == 0 ||
                key.toLowerCase().indexOf("selection_type") == 0 ||
                key.toLowerCase().indexOf("selection_area_limit") == 0 ||
                key.toLowerCase().indexOf("selection_coordinput") == 0 ||
                key.toLowerCase().indexOf("selection_formats") == 0 ||
                key.toLowerCase().indexOf("selection_formats_position") == 0 ||
                key.toLowerCase().indexOf("selection_option") == 0 ||
                key.toLowerCase().indexOf("selection_rotate") == 0 ||
                key.toLowerCase().indexOf("selection_position") == 0 ||
                key.toLowerCase().indexOf("selection_options") == 0 ||
                key.toLowerCase().indexOf("selection_options_title") == 0) &&
                key.toLowerCase().indexOf("selection_") == 0) {
                    currentOrder.getProduct().getParams().remove(key);
           }
        }
    }


    public static void setProductParamsSelection() {
       try {
           // Copies the current box state into product parameters. An empty type, format,
           // orientation, scale or origin is not written, so a value from an earlier call stays
           // unless removeProductParamsSelection ran first.
           setProductParam("selection_productname", currentOrder.getProduct().getDisplayName());
           if (!getBoxType().equals(""))        setProductParam("selection_type", getBoxType());
           if (!getBoxFormat().equals(""))            setProductParam("selection_format", getBoxFormat());
           if (!getBoxFormatOrientation().equals("")) setProductParam("selection_formatorientation", getBoxFormatOrientation());
           if (!getBoxScale().equals(""))             setProductParam("selection_scale", getBoxScale());
           if (!getBoxOriginToString().equals(""))    setProductParam("selection_origin", getBoxOriginToString());
           setProductParam("selection_topics", getSelectedTopics());
           // The image URL also carries the box polygon and the clip polygon, as "pol" and
           // "clippol" parts.
           String urladd = "";
           String pol = getBoxPolygonToString();
           if (!pol.equals("")){
               setProductParam("selection_polygon", pol);
               urladd+="&pol=" + pol;
           }
           pol = getBoxClipPolygonToString();
           if (!pol.equals("")){
               setProductParam("selection_clippolygon", pol);
               urladd+="&clippol=" + pol;
           }
           setProductParam("selection_url", getImageURLQuery() + urladd);
           // The angle text is cut to at most three decimals without rounding: 123.45678 becomes
           // "123.456", while 90.0 stays "90.0".
           String s = Double.toString(getBoxAngleMathDegrees());
           int p = s.indexOf(".");
           if (((s.length() - p)) < 4) {
               p = s.length() - p;
           } else {
               p = 4;
           }
           s = s.substring(0, (s.indexOf(".") + p));
           setProductParam("selection_angle", s);

           // The area is rounded to whole square units with a floor of 1, so an empty or tiny box
           // reports 1.
           long area = Math.round(getBoxArea());
           if (area < 1)   area = 1;
           s = area + "";
           setProductParam("selection_area", s);

           Double r;;
           // Price limits are read straight from the session without parameter override; a missing
           // limit is not written.
           r = (Double)currentSession.getPreference( "price.limit" );
           if (r != null) setProductParam("price_limit", r.toString());

           r = (Double)currentSession.getPreference( "price.limitDay" );
           if (r != null) setProductParam("price_limitday", r.toString());

           r = (Double)currentSession.getPreference( "price.limitMonth" );
           if (r != null) setProductParam("price_limitmonth", r.toString());

           r = (Double)currentSession.getPreference( "price.limitYear" );
           if (r != null) setProductParam("price_limityear", r.toString());

           r = (Double)currentSession.getPreference( "price.limitOverall" );
           if (r != null) setProductParam("price_limitoverall", r.toString());
       }
       catch (ClientException e) {
           Log.error("Caught Exception on setProductParamsSelection()");
       }
    }


    /**
     * Check wheather a topic is selected or not.
     * @param model model name
     * @param topic topic name
     * @return boolean, true if selected
     */
    public static boolean topicIsSelected (String model, String topic) {
       return currentOrder.getProduct().topicIsSelected(model, topic);
    }

    /**
     * Add a topic to the specified model.
     * @param model model name
     * @param topic topic name
     */
    public static void addTopic(String model, String topic) {
        currentOrder.getProduct().addTopic(model, topic);
    }

    /**
     * Remove a topic from the specified model.
     * @param model model name
     * @param topic topic name
     */
    public static void removeTopic(String model, String topic) {
        currentOrder.getProduct().removeTopic(model, topic);
    }

    public static int countTopic() {
        int i = 0;
        Vector mods = currentOrder.getProduct().getModels();
        IServerModel m;
        for (Enumeration e = mods.elements(); e.hasMoreElements();) {
           m = (IServerModel) e.nextElement();
           for (Enumeration e2 = m.getTopicNames(); e2.hasMoreElements();) {
             e2.nextElement();
             i++;
           }
        }
        return i;
    }

    /**
     * get the selected topics of all models as "model:topic,topic,..."
     */
    public static String getSelectedTopics() {
        // Builds "model:topic" groups joined by commas, writing the model name only before its
        // first topic: model A with x and y and model B with z give "A:x,y,B:z". A model with no
        // topics adds nothing.
        String s = "";
        Vector models = currentOrder.getProduct().getModels();
        for (Enumeration e = models.elements(); e.hasMoreElements();) {
            IServerModel m = (IServerModel) e.nextElement();
            String t;
            boolean t_first = true;
            for (Enumeration e2 = m.getTopicNames(); e2.hasMoreElements();) {
                 t = (String)e2.nextElement();
                 if (s.length() > 0) {
                     s = s + ",";
                 }
                 if (t_first) {
                     t_first = false;
                     s = s + m.getModelName() + ":";
                 }
                 s = s + t;
            }
        }
        return s;
    }

    /**
     * Displays the  model and topic names to the console for the debug purepose.
     */
    public static void displayTopic()
    {
        Vector mods = currentOrder.getProduct().getModels();
        String t;
        for (Enumeration e = mods.elements(); e.hasMoreElements();)
        {
            IServerModel m = (IServerModel) e.nextElement();
            System.out.println ("   " + m.getModelName());
            for (Enumeration e2 = m.getTopicNames(); e2.hasMoreElements();)
            {
                t = (String)e2.nextElement();
                System.out.println ("      " + t);
            }
        }
    }


    /**
     * Prints the query descriptions to the console for the debug purepose.
     * @param queries  if null current running queries will be printed else queries
     */
    public static void displayQueries(Vector queries) {
        Vector qs;
        if (queries == null) {
            qs = getQueries();
        } else {
            qs = queries;
        }

        System.out.println("=========================");
        System.out.println("Queries Display");
        for (Enumeration e1 = qs.elements(); e1.hasMoreElements();) {
            Hashtable q = (Hashtable) e1.nextElement();

            displayQuery(q);
        }
    }



    /**
     * Prints the query descriptions to the console for the debug purepose.
     * @param query
     */
    public static void displayQuery(Hashtable query) {

        // Gesamte Queryattribute
        System.out.println("=========================");
        // Prints every attribute except "fields", then each field table in a block of its own.
        System.out.println("Query=" + (String) query.get("name"));
        // einzelnen Queryattribute
        System.out.println("-------------------------");
        System.out.println("Attributes");
        for (Enumeration e2 = query.keys(); e2.hasMoreElements();) {
            String key = (String) e2.nextElement();
            if (key.equals("fields") == false) {
                Object value = query.get(key);
                System.out.println(key + "=" + value);
            }
        }
        Vector v = (Vector) query.get("fields");
        for (Enumeration e3 = v.elements(); e3.hasMoreElements();) {
            Hashtable f = (Hashtable) e3.nextElement();
            System.out.println("-------------------------");
            System.out.println("Field=" + (String) f.get("name"));
            for (Enumeration e4 = f.keys(); e4.hasMoreElements();) {
                String key = (String) e4.nextElement();
                Object value = f.get(key);
                System.out.println(key + "=" + value);
            }

        }
        System.out.println("=========================");
    }


    /**
     * Get current query.
     * @return current query name
     * @see Query
     */
    public static String getQuery() {
        return currentQuery;
    }

    public static String getQueryName() {
        return currentQueryName;
    }
    public static Double getQueryZoomArea() {
        return currentQueryZoomArea;
    }

    public static Hashtable getQueryParams() {
        return currentQueryParams;
    }

    /**
     * Get Query Definition  .
     * @return Query Definition
     * @see Query
     */
    public static Hashtable getQueryDefinition(String name) {
        // Exact, case-sensitive match on the internal name; null when no query matches.
        for (Enumeration e = getQueries().elements(); e.hasMoreElements();) {
            Hashtable q = (Hashtable) e.nextElement();
            String n = (String) q.get("name");
            if (n.compareTo(name) == 0) return q;
        }
        return null;
    }

    /**
     * Set current query.
     * @param query query name
     * @see Query
     */
    public static boolean setQuery(String query) {
        // Looks up the query by display name and takes the internal name and zoom area from the
        // match. With no match both names become null, while the zoom area of the previous query
        // stays.
        currentQuery = query;
        for (Enumeration e = getQueries().elements(); e.hasMoreElements();) {
            Hashtable q = (Hashtable) e.nextElement();
            String n = (String) q.get("display_name");
            if (n.compareTo(query) == 0) {
              currentQueryName = (String) q.get("name");
              currentQueryZoomArea = (Double) q.get("zoomarea");
              return true;
            }
        }
        currentQuery = null;
        currentQueryName = null;
        return false;
    }
    public static boolean setQueryName(String query) {
        // Same pairing as setQuery, but starting from the internal name.
        currentQueryName = query;
        for (Enumeration e = getQueries().elements(); e.hasMoreElements();) {
            Hashtable q = (Hashtable) e.nextElement();
            String n = (String) q.get("name");
            if (n.compareTo(query) == 0) {
              currentQuery = (String) q.get("display_name");
              currentQueryZoomArea = (Double) q.get("zoomarea");
              return true;
            }
        }
        currentQuery = null;
        currentQueryName = null;
        return false;
    }

    public static void setQueryParams(Hashtable params) {
        currentQueryParams = params;
    }





    /* __________ Query _________ */

    /**
     * Get set of queries supported by server.
     * @return list of Query
     * @see Query
     */
    public static Vector getQueries() {
       // Logs and returns null on a ClientException.
       try {
          return currentSession.getQueries();
       }
       catch (ClientException e) {
           Log.error("Caught Exception on ClientView.getQueries()");
           return null;
       }
    }


    /**
     * Runs the current query and turns the flat result list into either a point (x, y, ids) or an
     * enlarged area (xmin, ymin, xmax, ymax, ids). With a zoom area, results come in triples x, y,
     * id; without one, in fives x1, y1, x2, y2, id. Null means the call failed or the server
     * returned null, and an empty Vector means no hits.
     */
    public static Vector executeQuery (Hashtable params) {
         Vector values = null;
         double xmin = 0;
         double ymin = 0;
         double xmax = 0;
         double ymax = 0;
         double x1 = 0;
         double y1 = 0;
         double x2 = 0;
         double y2 = 0;
         Vector ids = null;
         Vector results = null;
         int resultsi = 0;
         String resulttype="";

         try {
             currentQueryParams = params;
             // The parameters are stored before the call, so getQueryParams reflects this attempt
             // even when it fails.
             results =  currentSession.executeQuery(currentQueryName, params);
         }
         catch (ClientException e) {
             Log.error("Caught Exception on ClientView.executeQuery()");
             return null;
         }

         if (results == null) {
             return null;
         }

         if (results.size() == 0) {
             values = new Vector(0);
             return values;
         }

         resultsi = 0;

         if (currentQueryZoomArea != null) {
         // point select

           while (resultsi < results.size()){
                 // A single hit stays a point; a second hit switches the type to area, and from
                 // then on each hit only widens the bounds.
                 if (resultsi == 0) {
                         ids = new Vector(1);
                 }

                 x1 = ((Double)results.elementAt(resultsi+0 )).doubleValue();
                 y1 = ((Double)results.elementAt(resultsi+1 )).doubleValue();
                 ids.addElement(results.elementAt(resultsi+2 ));

                 if (resultsi == 0) {
                         resulttype = "point";
                         xmax=x1;
                         xmin=x1;
                         ymax=y1;
                         ymin=y1;
                 }
                 else {
                         resulttype = "area";
                         if (x1 < xmin) xmin = x1;
                         if (y1 < ymin) ymin = y1;
                         if (x1 > xmax) xmax = x1;
                         if (y1 > ymax) ymax = y1;
                 }

             resultsi += 3;
             }
         }
         else {
         // area select

              while (resultsi < results.size()){
                  if (resultsi == 0) {
                          ids = new Vector(1);
                  }
                  x1 = ((Double)results.elementAt(resultsi+0 )).doubleValue();
                  y1 = ((Double)results.elementAt(resultsi+1 )).doubleValue();
                  x2 = ((Double)results.elementAt(resultsi+2 )).doubleValue();
                  y2 = ((Double)results.elementAt(resultsi+3 )).doubleValue();
                  ids.addElement(results.elementAt(resultsi+4 ));

                  // The first rectangle sets the bounds, and each later one widens them to cover
                  // both.
                  if (resultsi == 0) {
                          resulttype = "area";
                          xmin = x1;
                          ymin = y1;
                          xmax = x2;
                          ymax = y2;
                  }
                  else {
                          if (x1 < xmin) xmin = x1;
                          if (y1 < ymin) ymin = y1;
                          if (x2 > xmax) xmax = x2;
                          if (y2 > ymax) ymax = y2;
                  }

              resultsi += 5;
              }
         }



         // resulttype only ever holds "" or one of the two literals assigned above, so the
         // reference comparison matches them.
         if (resulttype == "point") {
                 // build result for point

                 values = new Vector(3);
                 // A single point hit returns its own coordinates and the id list, with no area.
                 values.addElement(new Double(xmin));
                 values.addElement(new Double(ymin));
                 values.addElement(ids);
         }
         else if (resulttype == "area") {
                 // enlarge result area

                 double dx = 0.1 * Math.abs(xmax - xmin);
                 xmin -= dx; xmax += dx;
                 double dy = 0.1 * Math.abs(ymax - ymin);
                 ymin -= dy; ymax += dy;

                 // enlarge result area if area is smaller then queryparam defined area size

                 if (currentQueryZoomArea != null) {
                         // Hits on one line span no area: the empty side takes the other's
                         // length, or, for hits on one point, both the zoom area's side.
                         double s = Math.max(xmax - xmin, ymax - ymin);
                         if (s == 0) s = Math.sqrt(currentQueryZoomArea.doubleValue());
                         if (xmax == xmin) { xmin -= s / 2; xmax += s / 2; }
                         if (ymax == ymin) { ymin -= s / 2; ymax += s / 2; }
                         // If the box is still smaller than the zoom area, both sides are scaled
                         // around the centre by the square root of the ratio: a 10 x 10 box with
                         // zoom area 400 gets factor 2 and becomes 20 x 20.
                         double area = (xmax-xmin)*(ymax-ymin);
                         if (area < currentQueryZoomArea.doubleValue()) {
                                 double f = Math.sqrt(currentQueryZoomArea.doubleValue()/area);
                                 x1 = (xmin + xmax) / 2;
                                 y1 = (ymin + ymax) / 2;
                                 dx = f * (xmax - xmin);
                                 dy = f * (ymax - ymin);
                                 xmin = x1 - dx / 2;
                                 xmax = x1 + dx / 2;
                                 ymin = y1 - dy / 2;
                                 ymax = y1 + dy / 2;
                         }
                 }

                 values= new Vector(5);
                 values.addElement(new Double(xmin));
                 values.addElement(new Double(ymin));
                 values.addElement(new Double(xmax));
                 values.addElement(new Double(ymax));
                 values.addElement(ids);
         }
         else {
                 values = new Vector(0);
         }

         return values;
     }



    /*__________ View _________ */

    /**
     * Get current view.
     * @return current view name
     * @see View
     */
    public static String getView() {
        if (currentView == null)
            return "";
        else
            return (String) currentView.get("display_name");
    }
    public static String getViewName() {
        if (currentView == null)
            return "";
        else
            return (String) currentView.get("name");
    }
    /**
     * Set current view.
     * @param dname name of the view to set
     * @see View
     */
    public static void setView(String dname) {
        // An unknown display name leaves the current view unchanged; currentLayers is not touched
        // here, since only connect and setLayers set it.
        for (Enumeration e = getViews().elements(); e.hasMoreElements();) {
            Hashtable v = (Hashtable) e.nextElement();
            if (dname.compareTo((String) v.get("display_name")) == 0) {
                currentView = v;
                break;
            }
        }
    }
    public static void setViewName(String name) {
        for (Enumeration e = getViews().elements(); e.hasMoreElements();) {
            Hashtable v = (Hashtable) e.nextElement();
            if (name.compareTo((String) v.get("name")) == 0) {
                currentView = v;
                break;
            }
        }
    }

    public static boolean existsViewName(String name) {
        for (Enumeration e = getViews().elements(); e.hasMoreElements();) {
            Hashtable v = (Hashtable) e.nextElement();
            if (name.compareTo((String) v.get("name")) == 0) {
               return true;
            }
        }
        return false;
    }

    /**
     * Get the URL of the legend image for the current view.
     * @return URL of the legend image
     * @see View
     */
    public static String getLegendURL() {
        // An explicit "legend_url" is preferred over "legend_image"; null when no view is set.
        if (currentView == null)
            return null;
        else if (currentView.get("legend_url") != null)
            return (String) currentView.get("legend_url");
        else
            return (String) currentView.get("legend_image");
    }

    public static String getLegendImage() {
        if (currentView == null)
            return null;
        else
            return (String) currentView.get("legend_image");
    }


    /**
     * Get the URL of the all layer informations for the current view.
     * @return URL of the print
     * @see View
     */
    public static String getPrintURL() {
        if (currentView == null)
            return null;
        else
            return (String) currentView.get("print_url");
    }


    /*__________ Layer _________ */

    /**
     * Set current layer vector.
     * @param layers current layers
     */
    public static void setLayers(Vector layers) {
        currentLayers = layers;
    }

    /**
     * Get current layer vector.
     * vector
     */
    public static Vector getLayers() {
        return currentLayers;
    }

    /**
     * Joins the background, unless it is null or "none", and the current layers with commas:
     * background "ortho" and layers a and b give "ortho,a,b".
     */
    public static String getLayerString() {
        String layers="";
        if (currentBackground!=null) {
            if (!currentBackground.equals("none")) layers = currentBackground;
        }
        for (int i=0; i<currentLayers.size(); i++) {
           String layer = (String)currentLayers.elementAt(i);
           if (layers.equals("")) {
              layers = layer;
           } else {
              layers = layers + "," + layer;
           }
        }
        return layers;
    }


    /* __________ Background _________ */

    /**
     * Set current Background Layer.
     * @param background background layer name.
     */
    public static void setBackground(String background) {
        currentBackground  = background;
    }

    /**
     * Get current Background Layer.
     * @return background layer name
     */
    public static String getBackground() {
        return currentBackground;
    }



    /* __________ View _________ */

    /**
     * Get Views from Server.
     * @return Vector with views.
     * @see View
     */
    public static Vector getViews() {
        try {
            return currentSession.getViews();
        }
        catch (ClientException e) {
            Log.error("Caught Exception on ClientView.getViews()");
            return null;
        }
    }

    /**
     * Get View Count.
     * @return view count
     * @see View
     */
    public static int getViewCount() {
       Vector views = getViews();
       if (views != null) {
          return views.size();
       } else {
          return 0;
       }
    }



    /* __________ Scale _________ */

    private static int calcScale(int image_width, double real_width) {
        // Scale denominator from a real width in metres and its width in pixels, using dpi from
        // the "dpi" parameter or else the screen. At 96 dpi a pixel is about 0.000265 m, so 500 m
        // over 1000 pixels gives 500 / 0.2646 and a scale of 1889; a non-numeric "dpi" throws.
        String dpis = getParam("dpi");
        int dpi;
        if (dpis.equals("")) {
            dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        } else {
            dpi = Integer.parseInt(dpis);
        }
        double pixel_size = inch / dpi;
        return (int)Math.abs(real_width / (image_width * pixel_size));
    }

    public static int getWidth() {
        // Falls back to 300 by 200 pixels while the map canvas has no size yet.
        int width = GeoPanel.geoCanvas.size().width;
        if (width <= 0) width = 300;
        return width;
    }

    public static int getHeight() {
        int height = GeoPanel.geoCanvas.size().height;
        if (height <= 0) height = 200;
        return height;
    }


    /**
     * Scale of the main map from its x extent and the canvas width.
     */
    public static int getScale() {
        return calcScale(getWidth(), maxX - minX);
    }


    /**
     * Get Image from the Server for the current Window.
     * @param canvas display the image on the canvas
     * @param width image width
     * @param height image height
     * @param minx lower left x value of the image
     * @param miny lower left y value of the image
     * @param maxx upper right x value of the image
     * @param maxy upper right y value of the image
     * @param ids list of the ids which will be displayed
     * @param no_annotations true if no annotations are drawn
     * @return Image object from the server.
     */
    public static Image getImage(Canvas canvas, int width, int height, double minx, double miny,
                                 double maxx, double maxy, Vector ids, boolean no_annotations) {

      try {

        IServerSelection s = new IServerSelection();

        // The request works on a copy of the current layers, so the added "no_annotations" flag
        // and the background never change currentLayers.
        Vector params = (Vector)currentLayers.clone();
        if (no_annotations == true) {
          params.addElement("no_annotations");
        }
        // Any non-empty background, "none" included, goes first in the parameter list.
        if (!currentBackground.equals("")) {
            params.insertElementAt(currentBackground, 0);
        }

        // Swapped corners are put in order so that the server always gets min before max.
        if (minx > maxx) {
           double d = maxx;
           maxx = minx;
           minx = d;
        }
        if (miny > maxy) {
           double d = maxy;
           maxy = miny;
           miny = d;
        }
        s.setParams(params);
        s.setView((String)currentView.get("name"));
        s.setRange(minx, miny, maxx, maxy);
        s.setIds(ids);


        Image image;
        // new version creates bytes
        Vector results;
        // The answer holds the image URL, the info flag and the image bytes, at indices 0, 1 and
        // 2.
        results = currentSession.getImage(s, getWidth(), getHeight(), getScale());
        try {
            image  = canvas.getToolkit().createImage((byte[])(results.elementAt(2)));
            // Waits until the image is fully loaded before storing URL and info, so a failure
            // while decoding leaves both unchanged and returns null.
            MediaTracker t = new MediaTracker(canvas);
            t.addImage(image, 1);
            t.waitForID(1);
            setImageURL((String)results.elementAt(0));
            setInfo(((Boolean)results.elementAt(1)).booleanValue());

        } catch (Exception e) {
            Log.error(e.toString());
            image = null;
        }

        return image;

      } catch (Exception e) {
        Log.error("Caught Exception on getImage()");
        return null;
      }

    }

    public static Image getImage(Canvas canvas, int width, int height, Vector ids) {

      try {
        // Uses the main map range and keeps annotations.
        return getImage(canvas, width, height, minX, minY, maxX, maxY, ids, false);
      } catch (Exception e) {
        Log.error("Caught Exception on getImage()");
        return null;
      }

    }


    // Image mit anderer groesse und allen Komponenten

    public static Image getImageMagnifier(Canvas canvas, int width, int height,
                                          double minx, double miny, double maxx, double maxy) {
      // Like getImage, but always without annotations and ids, and with the given pixel size used
      // both for the request and for the scale.
      try {
            IServerSelection s = new IServerSelection();

            Vector params = (Vector)currentLayers.clone();
            params.addElement("no_annotations");
            if (!currentBackground.equals("")) {
                params.insertElementAt(currentBackground, 0);
            }
            if (minx > maxx) {
               double d = maxx;
               maxx = minx;
               minx = d;
            }
            if (miny > maxy) {
               double d = maxy;
               maxy = miny;
               miny = d;
            }
            s.setParams(params);
            s.setView((String)currentView.get("name"));
            s.setRange(minx, miny, maxx, maxy);


            Image image;
            // new version creates bytes
            Vector results;
            results = currentSession.getImage(s, width, height, calcScale(width, maxx - minx));
            try {
                image  = canvas.getToolkit().createImage((byte[])(results.elementAt(2)));
                MediaTracker t = new MediaTracker(canvas);
                t.addImage(image, 1);
                t.waitForID(1);
                setImageURL((String)results.elementAt(0));
                setInfo(((Boolean)results.elementAt(1)).booleanValue());

            } catch (Exception e) {
                Log.error(e.toString());
                image = null;
            }

            return image;

      }
      catch (Exception e) {
           Log.error("Caught Exception on getImage()");
           return null;
      }
    }






    /**
     * Get Image of the overview window from the Server.
     * @param canvas display the image on the canvas
     * @param width image width
     * @param height image height
     * @param ids list of the ids which will be displayed
     * @return Image object from the server.
     */
    public static Image getImageOverview(Canvas canvas, int width, int height, Vector ids) {

      try {

        // Unlike the main image, the layer list here is built from the overview view's own layer
        // states and limits, after the background, walking the layers from last to first.
        Vector params = new Vector(10);
        if (currentOverviewBackground == null) {
            currentOverviewBackground = currentBackground;
        }
        if (!currentOverviewBackground.equals("")) {
            params.insertElementAt(currentOverviewBackground, 0);
        }

        if (width <= 0)  width = 300;
        if (height <= 0) height = 200;

        IServerSelection s = new IServerSelection();
        int scale = calcScale(width, maxXOverview - minXOverview);

        Vector vs = getViews();
        for (int i = 0; i < vs.size(); i++) {
            Hashtable v = (Hashtable) vs.elementAt(i);
            String vn = (String) v.get("name");
            if (vn.equals(viewOverview)) {
                Vector ls = (Vector) v.get("layers");

                double area = getAreaOverview();
                for (int j = ls.size() - 1; j >= 0; j--) {
                    Hashtable l = (Hashtable) ls.elementAt(j);
                    if (l != null) {
                        String name = (String) l.get("name");
                        String state = (String) l.get("state");

                        // Get only visible and layer wich can be displayed under specific area
                        if (state.equals("always_off") || state.equals("off")) continue;
                        // Layers that are not "always_on" must also fit the limits: a layer is
                        // dropped when the overview area is below min_range or at least max_range,
                        // or the scale is below min_scale or at least max_scale. For example,
                        // max_scale 10000 drops a layer at scale 25000.
                        if (!state.equals("always_on")) {
                            Double min_range = (Double)l.get("min_range");

                            if (min_range != null && area < min_range.doubleValue()) continue;
                            Integer min_scale = (Integer)l.get("min_scale");
                            if (min_scale != null && scale < min_scale.intValue()) continue;
                            Double max_range = (Double)l.get("max_range");
                            if (max_range != null &&  area >= max_range.doubleValue()) continue;
                            Integer max_scale = (Integer)l.get("max_scale");
                            if (max_scale != null && scale >= max_scale.intValue()) continue;
                        }
                        params.addElement(name);

                    }
                }
            }
        }
        params.addElement("no_annotations");
        Log.message(">>> overview params are " + params);
        s.setView(viewOverview);
        s.setParams(params);
        s.setRange(minXOverview, minYOverview, maxXOverview, maxYOverview);
        s.setIds(ids);

        Image image;
        Vector results;
        results = currentSession.getImage(s, width, height, calcScale(width, maxXOverview - minXOverview));
        s.setIds(ids);

        try {
            image  = canvas.getToolkit().createImage((byte[])(results.elementAt(2)));
            MediaTracker t = new MediaTracker(canvas);
            t.addImage(image, 1);
            t.waitForID(1);
            setImageURL((String)results.elementAt(0));
            // The info flag belongs to the main map, so the overview's answer leaves it alone.

        } catch (Exception e) {
             Log.error(e.toString());
             image = null;
        }

        return image;

      } catch (Exception e) {
        Log.error("Caught Exception on getImageOverview(): " + e.toString());
        return null;
      }

    }


    /**
     * Besides storing the flag, it redraws the map buttons and resets the info panel when that
     * panel is visible, so the main dialog's panels must already exist.
     */
    public static void setInfo(boolean inf) {
        info = inf;
        MainDialog.geoPanel.redrawButtons();
        if (MainDialog.mainMenu.infoPanel.isVisible()) {
            MainDialog.mainMenu.infoPanel.reset(false);
        }
    }

    public static boolean hasInfo() {
        return info;
    }


    /**
     * Set current image URL.
     */
    public static void setImageURL(String url) {

        // if only a relative path is in url, then add server path
        if (url.startsWith("/")) {
          url = getParam("server") + url;
        }

        lastImageURL = url;
    }

    /**
     * Get current image URL.
     * @return url of image
     */
    public static String getImageURL() {
       return lastImageURL;
    }

    public static String getImageURLQuery() {
        // The "rand" part is a random number below 100000 that makes each URL different. The range
        // corners are cut toward zero to whole units, so 1234.7 becomes 1234.
        return baseURL
               + "/image?reqid=image1"
               + "&rand=" + ((int)(10000 * 10 * Math.random()))
               + "&p1=" + ((int)(getMinX())) + "/" + ((int)(getMinY()))
               + "&p2=" + ((int)(getMaxX())) + "/" + ((int)(getMaxY()))
               + "&res=" + getWidth() + "x" + getHeight()
               + "&layers=" + getLayerString();
    }



    /*__________ Order _________ */

    /**
     * Calculate Order price.
     * @return list of PriceFunction
     */

    public static Vector calculatePrice() {
        // The product range is the box extent when a box exists and the map range otherwise; the
        // selection parameters are refreshed from the box just before the server call.
        Log.debug("calculate price");
        try {
            if (boxExists)
                currentOrder.getProduct().setRange(boxMinX, boxMinY, boxMaxX, boxMaxY);
            else
                currentOrder.getProduct().setRange(minX, minY, maxX, maxY);
            setProductParamsSelection();
            return currentSession.calculatePrice(currentOrder);
        } catch (ClientException gscx) {
            Log.error("Caught Exception on calculatePrice()");
            return null;
        }
    }


    /**
     * Send order to the server.
     * @return number of order
     */
    public static long sendOrder(boolean fileorder) {
        // Returns -2 on a ClientException, and otherwise the order number from the server.
        long orderNr = -1;
        Log.debug("Sending order");
        try {
            IServerProduct p = currentOrder.getProduct();

            if (boxExists)
                p.setRange(boxMinX, boxMinY, boxMaxX, boxMaxY);
            else
                p.setRange(minX, minY, maxX, maxY);
            setProductParamsSelection();

            if (fileorder == true) {
              // reduce models to models for which a file exists
              Vector files = p.getFiles();
              Vector models = p.getModels();
              Vector filtered_models = new Vector(models.size());
              for (int i=0; i<models.size(); i++) {
                  IServerModel m = (IServerModel)models.elementAt(i);
                  String mname = m.getModelName();
                  boolean found = false;
                  for (int j=0; j<files.size(); j++) {
                      String fname = (String)files.elementAt(j);
                      // A file belongs to a model when its name starts with the model name and a
                      // backslash, as "base\plan.dxf" does for model "base".
                      if (fname.startsWith(mname + "\\")) {
                          found = true;
                          break;
                      }
                  }
                  if (found == true) {
                      filtered_models.addElement(m);
                  }
              }
              p.setModels(filtered_models);
              try {
                  orderNr = currentSession.sendOrder(currentOrder);
              } finally {
                  p.setModels(models);
              }
           } else {
              orderNr = currentSession.sendOrder(currentOrder);
           }
        } catch (ClientException gscx) {
            Log.error("Caught Exception on Order.sendOrder() " + gscx);
            return -2;
        }
        return orderNr;
    }



  public static void setRangeOverview(double minx, double miny, double maxx, double maxy) {
        minXOverview = minx;
        minYOverview = miny;
        maxXOverview = maxx;
        maxYOverview = maxy;
    }

  public static void setRange(double minx, double miny, double maxx, double maxy) {
        minX = minx;
        minY = miny;
        maxX = maxx;
        maxY = maxy;
  }


    /**
     * Absolute value, so swapped corners still give a positive area.
     */
    public static double getArea() {
        return Math.abs((maxX - minX) * (maxY - minY));
    }
    public static double getMinX() {
        return minX;
    }
    public static double getMaxX() {
        return maxX;
    }
    public static double getMinY() {
        return minY;
    }
    public static double getMaxY() {
        return maxY;
    }




    public static double getAreaOverview() {
        return Math.abs((maxXOverview - minXOverview) * (maxYOverview - minYOverview));
    }
    public static double getMinXOverview() {
        return minXOverview;
    }
    public static double getMaxXOverview() {
        return maxXOverview;
    }
    public static double getMinYOverview() {
        return minYOverview;
    }
    public static double getMaxYOverview() {
        return maxYOverview;
    }




    /**
     * Scans the used vertices for the bounding box; with boxP 0 the extent is set from whatever
     * vertex 0 holds.
     */
    private static void calcBoxExtends () {
        boxMinX = boxPX[0]; boxMaxX = boxPX[0];
        boxMinY = boxPY[0]; boxMaxY = boxPY[0];
        for (int i=0; i<boxP; i++) {
            if (boxPX[i] < boxMinX) boxMinX = boxPX[i];
            if (boxPX[i] > boxMaxX) boxMaxX = boxPX[i];
            if (boxPY[i] < boxMinY) boxMinY = boxPY[i];
            if (boxPY[i] > boxMaxY) boxMaxY = boxPY[i];
        }
    }


    public static boolean  boxExists() {
       return boxExists;
    }

    /**
     * A polygon counts as closed when its last vertex repeats the first exactly, as every
     * rectangle from setBox does.
     */
    public static boolean  boxClosed() {
        if (boxExists == false) return false;
        if (boxP < 1) return false;

        if (boxPX[0] == boxPX[boxP-1] && boxPY[0] == boxPY[boxP-1]) {
            return true;
        } else {
            return false;
        }
    }

    public static void  setBoxExists() {
       boxExists = true;
    }

    /**
     * The box is saved as the last box before it is cleared; the vertex arrays keep their values
     * and only the counts are reset.
     */
    public static void  unsetBox() {
       // free last box for cut&paste
       saveLastBox();
       boxExists = false;
       boxP = 0;
       boxClipP = 0;
    }

    /**
     * Null or any unknown type becomes "BOX"; the comparison is case-sensitive, so "polygon" also
     * becomes "BOX".
     */
    public static void   setBoxType(String type) {
        boxType = type;
        if (boxType == null) {
            boxType = boxTypeBox;
        } else if (
           type.compareTo(boxTypeOff) != 0 &&
           type.compareTo(boxTypePolygon) != 0 &&
           type.compareTo(boxTypeRangeBox) != 0 &&
           type.compareTo(boxTypeFormatBox) != 0) {
            boxType = boxTypeBox;
        }
    }
    public static String getBoxType() {
       return boxType;
    }
    public static boolean isBoxTypeOff() {
       if (boxType.compareTo(boxTypeOff) == 0) {
           return true;
       }
       return false;
    }
    public static boolean isBoxTypePolygon() {
       if (boxType.compareTo(boxTypePolygon) == 0) {
           return true;
       }
       return false;
    }
    public static boolean isBoxTypeFormatBox() {
       if (boxType.compareTo(boxTypeFormatBox) == 0) {
           return true;
       }
       return false;
    }
    public static boolean isBoxTypeRangeBox() {
       if (boxType.compareTo(boxTypeRangeBox) == 0) {
           return true;
       }
       return false;
    }
    public static boolean isBoxTypeBox() {
       if (boxType.compareTo(boxTypeBox) == 0) {
           return true;
       }
       return false;
    }



    /**
     * Null becomes the empty value, which setProductParamsSelection then skips.
     */
    public static void setBoxFormat(String format) {
        if (format == null) {
            boxFormat = boxEmptyValue;
        } else {
            boxFormat = format;
        }
    }
    public static String getBoxFormat() {
       return boxFormat;
    }


    public static void   setBoxFormatOrientation(String orientation) {
        if (orientation == null) {
            boxFormatOrientation = boxEmptyValue;
        } else {
            boxFormatOrientation = orientation;
        }
    }
    public static String getBoxFormatOrientation() {
       return boxFormatOrientation;
    }

    public static void   setBoxScale(String scale) {
        if (scale == null) {
            boxScale = boxEmptyValue;
        } else {
            boxScale = scale;
        }
    }
    public static String getBoxScale() {
       return boxScale;
    }




    /**
     * Writes a closed rectangle of five vertices counter-clockwise from the lower left:
     * (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY) and back to the start.
     */
    public static void setBoxPolygonfromMinMax() {
         boxP = 5;
         boxPX[0] = boxMinX;   boxPY[0] = boxMinY;
         boxPX[1] = boxMaxX;   boxPY[1] = boxMinY;
         boxPX[2] = boxMaxX;   boxPY[2] = boxMaxY;
         boxPX[3] = boxMinX;   boxPY[3] = boxMaxY;
         boxPX[4] = boxMinX;   boxPY[4] = boxMinY;
    }
    /**
     * The side lengths are stored in boxDX and boxDY so that setBoxCenter can move the box later.
     */
    public static void setBox(double minx, double miny, double maxx, double maxy) {
         boxExists = true;
         boxMinX = minx; boxMinY = miny;
         boxMaxX = maxx; boxMaxY = maxy;
         boxDX = boxMaxX - boxMinX;
         boxDY = boxMaxY - boxMinY;
         setBoxPolygonfromMinMax();
         calcBoxExtends();
    }
    /**
     * The angle is read before the vertices are rebuilt, because rebuilding makes the box upright
     * again. Only a turned box, whose angle is not PI/2, is rotated back: the first rotateBox
     * call, with a point east of the centre, only sets the reference angle PI/2, and the second,
     * with a point at the old angle, turns every vertex by the difference.
     */
    public static void   setBoxCenter(double x, double y) {
         double a = getBoxAngle();
         boxExists = true;
         boxMinX = x - boxDX / 2;
         boxMinY = y - boxDY / 2;
         boxMaxX = x + boxDX / 2;
         boxMaxY = y + boxDY / 2;
         setBoxPolygonfromMinMax();
         if (a != Math.PI/2) {
             double d = 100;
             rotateBoxinit(x, y);
             double xr = x + d*Math.sin(a);
             double yr = y + d*Math.cos(a);
             rotateBox(x+d, y);
             rotateBox(xr, yr);
         }
         calcBoxExtends();
    }
    /**
     * Keeps the centre and rebuilds the box through setBoxCenter, then restores boxExists so that
     * resizing alone does not create a box.
     */
    public static void   setBoxSize(double dx, double dy) {
         boxDX = dx;
         boxDY = dy;
         boolean exists = boxExists;
         setBoxCenter((boxMinX + boxMaxX)/2, (boxMinY + boxMaxY)/2);
         boxExists = exists;

    }

    /**
     * The first vertex after an unset box restarts the count and the extent; later vertices are
     * added at boxP.
     */
    public static void setBoxPolygonVertex(double x, double y) {
        if (boxExists == false) {
            boxP = 0;
            boxMinX = x; boxMinY = y;
            boxMaxX = x; boxMaxY = y;
        }
        boxExists = true;
        boxPX[boxP] = x;
        boxPY[boxP] = y;
        boxP++;
        calcBoxExtends();
    }
    /**
     * Cursor for walking the vertices: call getBoxPolygonVertexNext(true) once, then call it with
     * false, reading X and Y as long as it returns true.
     */
    static int boxPVertexI = 0;
    public static boolean getBoxPolygonVertexNext(boolean first) {
        if (first) {
            boxPVertexI = 0;
        } else {
            boxPVertexI++;
        }
        if (boxExists == false) {
            return false;
        }
        if (boxPVertexI == boxP) {
            return false;
        } else {
            return true;
        }
    }
    public static double getBoxPolygonVertexX() {
        return boxPX[boxPVertexI];
    }
    public static double getBoxPolygonVertexY() {
        return boxPY[boxPVertexI];
    }


    public static void unsetBoxClipPolygon() {
        boxClipP = 0;
    }
    /**
     * Vertices past boxPMax are dropped without notice.
     */
    public static void  setBoxClipPolygonVertex(double x, double y) {
       if (boxClipP == boxPMax) return;
       boxClipPX[boxClipP] = x;
       boxClipPY[boxClipP] = y;
       boxClipP++;
    }
    static int boxClipPVertexI = 0;
    public static boolean getBoxClipPolygonVertexNext(boolean first) {
        if (first) {
            boxClipPVertexI = 0;
        } else {
            boxClipPVertexI++;
        }
        if (boxClipPVertexI == boxClipP) {
            return false;
        } else {
            return true;
        }
    }
    public static double getBoxClipPolygonVertexX() {
        return boxClipPX[boxClipPVertexI];
    }
    public static double getBoxClipPolygonVertexY() {
        return boxClipPY[boxClipPVertexI];
    }



    // Give Clip Polygon always relative to bottom left of the main polygon and rotated if needed

    public static Vector getBoxClipPolygon () {
        // Clip vertices are offsets from the first box vertex; they are made absolute and then
        // turned about that vertex by the box angle. For an upright box, angle PI/2, the turn
        // leaves every point where it was, so offset (10, 5) from vertex (100, 200) gives (110,
        // 205).
        Vector v = new Vector(2*boxClipP);
        double xorg = boxPX[0];
        double yorg = boxPY[0];
        for (boolean first=true; Session.getBoxClipPolygonVertexNext(first); first=false) {
               v.addElement(new Double(xorg+Session.getBoxClipPolygonVertexX()));
               v.addElement(new Double(yorg+Session.getBoxClipPolygonVertexY()));
        }
        if (v.size() > 0) {
               double angle = Session.getBoxAngle();
               Double x, y;
               for (int i=0; i<v.size(); i+=2) {
                   x = (Double)(v.elementAt(i));
                   y = (Double)(v.elementAt(i+1));
                   double dx = x.doubleValue() - xorg;
                   double dy = y.doubleValue() - yorg;
                   double d = Math.sqrt(dx*dx+dy*dy);
                   double a = (angle + Math.atan2(dx,dy));
                   x = new Double(xorg - d*Math.cos(a));
                   y = new Double(yorg + d*Math.sin(a));
                   v.setElementAt(x, i);
                   v.setElementAt(y, i+1);

               }
        }
        return v;
    }


    /**
     * Each coordinate is cut to at most three decimals without rounding, and pairs are written as
     * x/y joined by commas, for example "123.456/205.125".
     */
    public static String  getBoxClipPolygonToString () {
       String s = "";
       String x,y;
       int p;
       Vector v = getBoxClipPolygon();
       for (int i=0; i<v.size(); i+=2) {
           Double dx = (Double)(v.elementAt(i));
           Double dy = (Double)(v.elementAt(i+1));
           if (s.length() != 0) s = s + ",";
           x = dx.toString();
           y = dy.toString();
           p = x.indexOf(".");
           if (((x.length() - p)) < 4) {
               p = x.length() - p;
           } else {
               p = 4;
           }
           x=x.substring(0, (x.indexOf(".") + p));
           p = y.indexOf(".");
           if (((y.length() - p)) < 4) {
               p = y.length() - p;
           } else {
               p = 4;
           }
           y=y.substring(0, (y.indexOf(".") + p));
           s = s + x + "/" + y;
       }
       return s;
    }



    /**
     * Records the grab point and the current vertices; moveBox then shifts this snapshot by how
     * far the pointer has moved from that point.
     */
    public static void moveBoxinit(double x, double y) {
         boxOrgX = x;
         boxOrgY = y;
         for (int i=0; i<boxP; i++) {
             boxOrgPX[i] = boxPX[i];
             boxOrgPY[i] = boxPY[i];
         }
    }
    /**
     * Grab at (10, 10) with the pointer now at (15, 8): every vertex moves by (5, -2) from its
     * snapshot position.
     */
    public static void moveBox(double x, double y) {
        double dx = x - boxOrgX;
        double dy = y - boxOrgY;
        for (int i=0; i<boxP; i++) {
             boxPX[i] = boxOrgPX[i] + dx;
             boxPY[i] = boxOrgPY[i] + dy;
        }
        calcBoxExtends();
    }


    public static void  rotateBoxinit(double x, double y) {
         boxRotFirst = true;
         boxOrgX = x;
         boxOrgY = y;
         for (int i=0; i<boxP; i++) {
             boxOrgPX[i] = boxPX[i];
             boxOrgPY[i] = boxPY[i];
         }
    }
    /**
     * Angles follow atan2(dx, dy), measured clockwise from the y axis. The first call after
     * rotateBoxinit only records the reference direction, and each later call turns every snapshot
     * vertex about the anchor by the change from that direction. For example, a pointer moving
     * from due north to due east turns the box 90 degrees clockwise.
     */
    public static void  rotateBox(double x, double y) {
        if (boxRotFirst) {
            boxRotFirst = false;
            boxRotZeroA = Math.atan2(x - boxOrgX , y - boxOrgY);
        }
        double ab = boxRotZeroA - Math.atan2(x - boxOrgX , y - boxOrgY);
        for (int i=0; i<boxP; i++) {
             double dx = boxOrgPX[i] - boxOrgX;
             double dy = boxOrgPY[i] - boxOrgY;
             double d = Math.sqrt(dx*dx+dy*dy);
             double a = Math.atan2(dx,dy) - ab;
             boxPX[i] = boxOrgX + d*Math.sin(a);
             boxPY[i] = boxOrgY + d*Math.cos(a);
         }
         calcBoxExtends();
    }


    /**
     * Area of the used vertices from Util.getPolylineArea, made positive; 0 when no box exists.
     */
    public static double  getBoxArea() {
        double area = 0;
        // box
        if (boxExists) {
           area = Util.getPolylineArea(boxPX, boxPY, boxP);
        }
        return Math.abs(area);
    }
    public static double   getBoxMinX() {
        return boxMinX;
    }
    public static double   getBoxMaxX() {
        return boxMaxX;
    }
    public static double   getBoxMinY() {
        return boxMinY;
    }
    public static double   getBoxMaxY() {
        return boxMaxY;
    }

    /**
     * Same three-decimal cut as the clip polygon string, applied to the used box vertices.
     */
    public static String   getBoxPolygonToString() {
        String s = "";
        String x, y;
        int p;
        for (int i=0; i<boxP; i++) {
             if (s.length() != 0) s = s + ",";
             x = Double.toString(boxPX[i]);
             y = Double.toString(boxPY[i]);
             p = x.indexOf(".");
             if (((x.length() - p)) < 4) {
                 p = x.length() - p;
             } else {
                 p = 4;
             }
             x=x.substring(0, (x.indexOf(".") + p));
             p = y.indexOf(".");
             if (((y.length() - p)) < 4) {
                 p = y.length() - p;
             } else {
                 p = 4;
             }
             y=y.substring(0, (y.indexOf(".") + p));
             s = s + x + "/" + y;
        }
        return s;
    }

    /**
     * Only the first vertex, which is the box origin; empty when there are no vertices.
     */
    public static String   getBoxOriginToString() {
        String s = "";
        String x, y;
        int p;
        if (boxP > 0) {
             x = Double.toString(boxPX[0]);
             y = Double.toString(boxPY[0]);
             p = x.indexOf(".");
             if (((x.length() - p)) < 4) {
                 p = x.length() - p;
             } else {
                 p = 4;
             }
             x=x.substring(0, (x.indexOf(".") + p));
             p = y.indexOf(".");
             if (((y.length() - p)) < 4) {
                 p = y.length() - p;
             } else {
                 p = 4;
             }
             y=y.substring(0, (y.indexOf(".") + p));
             s = x + "/" + y;
        }
        return s;
    }


    // returns Box Angle in Math Radians, Angle between end and origin on y Axis, clockwise
    public static double getBoxAngle() {
       // PI/2 stands for an upright box whose first edge points along +x; only a FORMATBOX or BOX
       // that exists gets the real angle of its edge from vertex 0 to vertex 1.
       double a = Math.PI/2;
       if (boxExists && (boxType==boxTypeFormatBox||boxType==boxTypeBox)){
          a = Math.atan2(boxPX[1] - boxPX[0], boxPY[1] - boxPY[0] );
       }
       return a;
    }
    /**
     * Turns clockwise-from-y radians into counter-clockwise-from-x degrees in the range 0 to 360:
     * PI/2 gives 90, then -90 + 450 = 360, which wraps to 0, while an edge pointing north, 0
     * radians, gives 90.
     */
    public static double getBoxAngleMathDegrees() {
       double a = getBoxAngle();
       a = (a / Math.PI) * 180;
       a = a * -1 + 360 + 90;
       while (a >= 360) a-=360;
       while (a <    0) a+=360;

       return a;
    }


    // SelectionLimit
    public static double getBoxAreaSelectionLimit() {
        // The product's "selection_area_limit" as a number, or -1 when it is unset.
        double area = -1;
        Double d = (Double)currentOrder.getProduct().getParams().get("selection_area_limit");
        if (d != null) {
            return d.doubleValue();
        }
        return area;
    }
    /**
     * No box, or no limit, counts as within the limit; an area exactly equal to the limit still
     * passes.
     */
    public static boolean checkBoxAreawithinSelectionLimit () {
       if (boxExists == false) return true;
       double alimit = getBoxAreaSelectionLimit();
       if (alimit<0) return true;
       double a = getBoxArea();
       if (a <= alimit) return true;
       return false;
    }

    // Area Limit preference
    public static boolean checkBoxAreawithinUserPreferenceLimit () {

       // For each selected topic, the most specific limit found applies, checked in the order
       // "model.topic", "model", "model.*", "*", and any exceeded limit returns false. With limits
       // base 1000 and * 500, topic base.x uses 1000, so an area of 800 passes. Any exception,
       // such as a preference that is not a Map, counts as within.
       IServerModel model;
       double al;
       try {
           if (boxExists == false) return true;
           double a = getBoxArea();

           Map limits = (Map)currentSession.getPreference("area.limits");
           if (limits == null) return true;
           Vector models = currentOrder.getProduct().getModels();
           for (Enumeration e = models.elements(); e.hasMoreElements();) {
               model = (IServerModel)e.nextElement();
               String m = model.getModelName();
               java.util.Enumeration e2 = model.getTopicNames();
               while (e2.hasMoreElements()) {
                   String t = (String)e2.nextElement();
                   Double ald;
                   ald = (Double)limits.get(m + "." + t);
                   if (ald != null) {
                       al = ald.doubleValue();
                       if (a > al) return false;
                       continue;
                   }
                   ald = (Double)limits.get(m);
                   if (ald != null) {
                       al = ald.doubleValue();
                       if (a > al) return false;
                       continue;
                   }
                   ald = (Double)limits.get(m + ".*");
                   if (ald != null) {
                       al = ald.doubleValue();
                       if (a > al) return false;
                       continue;
                   }
                   ald = (Double)limits.get("*");
                   if (ald != null) {
                       al = ald.doubleValue();
                       if (a > al) return false;
                       continue;
                   }
               }
           }
       }
       catch (Exception e) {
           return true;
       }
       return true;
    }




    // manage formatbox, buffers last box and displays next to the actual
    public static void  saveLastBox(){
       // Copies the box only when it has vertices. lastBoxIsRectangle marks an axis-aligned
       // five-vertex rectangle of the kind setBoxPolygonfromMinMax writes, so a turned box never
       // counts as a rectangle.
       if (boxP <=0) return;
       lastBoxProduct = getProduct().getName();
       lastBoxType = boxType;
       lastBoxIsRectangle = false;
       // copy actual box
       for (lastBoxP = 0 ; lastBoxP < boxP; lastBoxP++) {
           lastBoxPX[lastBoxP] = boxPX[lastBoxP];
           lastBoxPY[lastBoxP] = boxPY[lastBoxP];
       }
       // test on standard rectangle
       // assumption: first point is left bottom
       if (lastBoxP == 5 &&
           lastBoxPX[0] ==lastBoxPX[3] && lastBoxPX[0] ==lastBoxPX[4] &&
           lastBoxPX[1] ==lastBoxPX[2] && lastBoxPY[0] ==lastBoxPY[1] &&
           lastBoxPY[0] ==lastBoxPY[4] && lastBoxPY[2] ==lastBoxPY[3]) {
           lastBoxIsRectangle = true;
       }
    }
    public static String   getLastBoxType(){
       return lastBoxType;
    }
    public static String   getLastBoxProduct(){
       return lastBoxProduct;
    }
    public static boolean  getLastBoxIsRectangle(){
       return lastBoxIsRectangle;
    }
    public static int getLastBoxP() {
       return lastBoxP;
    }
    static int lastBoxVertexI = 0;
    public static boolean getLastBoxVertexNext(boolean first) {
        if (first) {
            lastBoxVertexI = 0;
        } else {
            lastBoxVertexI++;
        }
        if (lastBoxVertexI == lastBoxP) {
            return false;
        } else {
            return true;
        }
    }
    public static double getLastBoxVertexX() {
        return lastBoxPX[lastBoxVertexI];
    }
    public static double getLastBoxVertexY() {
        return lastBoxPY[lastBoxVertexI];
    }

    // Just for debuging
    public static void displayLastBox(){
       System.out.println("===================");
       System.out.println("last box");
       System.out.println("ActualProduct=" + Session.getProduct().getName());
       System.out.println("ActualBoxType=" + Session.getBoxType());
       System.out.println("ActualBox    =");
       int p;
       for (p = 0 ; p < boxP; p++) {
          System.out.println(p + ":" + boxPX[p] + "/" + boxPY[p]);
       }
       System.out.println("");
       System.out.println("LastBoxProduct  =" + getLastBoxProduct());
       System.out.println("LastBoxType  =" + getLastBoxType());
       System.out.println("LastBox      =");
       for (p = 0 ; p < lastBoxP; p++) {
          System.out.println(p + ":" + lastBoxPX[p] + "/" + lastBoxPY[p]);
       }
    }


























    // test if order-field
    public static boolean isOrderField(String name) {
         // If the "orderfields" parameter gives an empty list, every name is an order field;
         // otherwise only exact matches are.
         Vector orderfields = StringUtil.toVector(Session.getParam("orderfields"));
         if (orderfields.size() == 0) {
             return true;
         }
         for (int i=0; i<orderfields.size(); i++) {
                String s = (String)orderfields.elementAt(i);
                if (name.equals(s)) {
                    return true;
                }
              }
         return false;
    }



    /*-----------------------------
     * Plot box management
     * ---------------------------*/

    public static void setPlotBox (double plotx, double ploty) {
        // Only the centre is set here; the size comes from setPlotBoxSize and is kept across
        // unsetPlotBox.
        plotBoxExists = true;
        plotBoxX = plotx;
        plotBoxY = ploty;
    }
    // Set Box size in Pixel
    public static void setPlotBoxSize (double dx, double dy) {
       plotBoxDX = dx;
       plotBoxDY = dy;
    }
    public static void unsetPlotBox () {
        plotBoxExists = false;
    }

    // Get Box for all modes in pixel, origin is center of image
    public static double getPlotBoxMinX () {
        // Edges are the centre plus or minus half the size: centre 100 and size 40 give 80 to 120.
        return plotBoxX - (plotBoxDX / 2);
    }
    public static double getPlotBoxMaxX () {
        return plotBoxX + (plotBoxDX / 2);
    }
    public static double getPlotBoxMinY () {
        return plotBoxY - (plotBoxDY / 2);
    }
    public static double getPlotBoxMaxY () {
        return plotBoxY + (plotBoxDY / 2);
    }

    public static boolean plotBoxExists () {
        return plotBoxExists;
    }














    // Get param from Jsp
    public static String getParam(String key) {
        // Looks in the applet parameter first (browser mode only), then the params table, then a
        // String server preference. The value found is URL-decoded, and "" comes back when none is
        // found. A non-String preference fails the cast and counts as missing, and params must not
        // be null when the applet lacks the key.
        String value = null;
        if (browserMode == true) {
          value = thisApplet.getParameter(key);
        }
        if (value == null) {
            value = (String) params.get(key);
        }
        if (value == null) {
            try {
                value = (String) currentSession.getPreference(key);
            } catch (Exception e) {}
        }
        if (value != null) {
            return Util.URLDecoder(value);
        } else {
            return "";
        }
    }

    // Get language information
    public static String getLanguage() {
        // Maps "german" and "english" to their codes and an empty value to "de"; any other value
        // passes through unchanged.
        String language = getParam("language");
        if (language == null || language.equals("")) {
            return "de";
        } else if (language.equals("german")) {
            return "de";
        } else if (language.equals("english")) {
            return "en";
        } else {
            return language;
        }
    }




    /**
     * Stores the applet and keeps an existing params table. With no "server" parameter found, it
     * derives one from the code base by dropping the trailing slash and the last path segment, so
     * ".../app/lib/" becomes ".../app". The string resources for that server and language are
     * loaded last.
     */
    public static void initParams(Applet anApplet) {
        thisApplet = anApplet;
        if (params == null) {
            params = new Hashtable(10);
        }

        if (getParam("server").equals("")) {
            try {
                String codeBase = anApplet.getCodeBase().toString();
                // extract root path of the app
                codeBase = codeBase.substring(0, codeBase.lastIndexOf("/"));
                codeBase = codeBase.substring(0, codeBase.lastIndexOf("/"));
                // set parameter
                params.put("server", codeBase);
            } catch (Exception e) {}
        }
        try {
            Log.debug("server is " + getParam("server") + ", codebase is " + anApplet.getCodeBase().toString());
        } catch (Exception e) {}

        StringResource.loadResources(getParam("server"), getParam("language"));
    }


    /**
     * Replaces the parameter table and switches to table-only lookup; no resources are loaded
     * here.
     */
    public static void initParams(Hashtable ps) {
        params = ps;
        browserMode = false;
    }

    public static String getString(String key) {
        return StringResource.getString(key);
    }






    /*-----------------------------
     * Compatibility of product parameters
     * ---------------------------*/

    private static void setCompatibilityProducts()
    {
         // Rewrites string forms of product parameters in place into structured forms on every
         // server product: format lists become Vectors of tables, numbered left and right option
         // keys become one Vector each, and three topic strings become one-element Vectors.
         IServerProduct p;

         String param;
         // replace selection_formats string separated by ";" and ","
         // with Format Vector of Hashtables
         for (Enumeration e = getProducts().elements(); e.hasMoreElements();) {
             p = (IServerProduct) e.nextElement();
             Vector formats = null;
             String stype = (String)p.getParams().get("selection_type");
             if (stype != null) {
                 if ((stype.compareTo("FORMATBOX") == 0) ||
                     (stype.compareTo("RANGEBOX")  == 0)) {
                      // FORMATBOX and RANGEBOX products without formats get the class defaults
                      // before parsing.
                      if (p.getParams().containsKey("selection_formats") == false) {
                           if (stype.compareTo("RANGEBOX") == 0) {
                               p.getParams().put("selection_formats", boxTypeRangeBoxRanges);
                           } else {
                               p.getParams().put("selection_formats", boxTypeFormatBoxFormats);
                           }
                      }
                      // Only a String value is parsed, and a value that is already structured is
                      // left as it is, so running this again changes nothing.
                      String ttype = p.getParams().get("selection_formats").getClass().getName().toUpperCase();
                      if (ttype.indexOf("STRING") >= 0) {
                         String sformats = (String)p.getParams().get("selection_formats");
                         if (stype.compareTo("FORMATBOX") == 0) {
                             Map mformats = Util.StringParseNameValues(sformats,
                                                                       ";", ",", null);
                             for (Enumeration ke = mformats.keys(); ke.hasMoreElements();) {
                               String fname = null;
                               String fori = null;
                               String fscale = null;
                               String fname_default = null;
                               String fori_default = null;
                               String fscale_default = null;

                               fname = (String)ke.nextElement();
                               String svalues = null;
                               Vector mvalues =  (Vector)mformats.get(fname);
                               if (mvalues.size() > 0) {
                                   svalues = (String)mvalues.elementAt(0);
                               }
                               Vector fvalues = Util.StringParseValues(svalues);

                               // A "=default" suffix in any case marks the format name as default
                               // with "ON"; on a value it marks that orientation or scale as the
                               // default.
                               int i = fname.toUpperCase().indexOf("=DEFAULT");
                               if (i >= 0) {
                                  fname = fname.substring(0, i);
                                  fname_default = "ON";
                               }
                               for (Enumeration ve = fvalues.elements(); ve.hasMoreElements();) {
                                   String value = (String)ve.nextElement();
                                   String value_default = null;
                                   i = value.toUpperCase().indexOf("=DEFAULT");
                                   if (i >= 0) {
                                      value = value.substring(0, i);
                                      value_default = value;
                                   }
                                   // "hoch" and "quer" are collected as orientations and all other
                                   // values as scales, each joined by commas in order: values
                                   // hoch, 1:200=default, 1:500 give orientations "hoch", scales
                                   // "1:200,1:500" and scale_default "1:200".
                                   if (value.compareTo("hoch") == 0 ||
                                       value.compareTo("quer") == 0) {
                                           if (fori == null) {
                                               fori = value;
                                           } else {
                                               fori = fori + "," + value;
                                           }
                                           if (value_default != null) {
                                              fori_default = value;
                                           }
                                   } else {
                                           if (fscale == null) {
                                               fscale = value;
                                           } else {
                                               fscale = fscale + "," + value;
                                           }
                                           if (value_default != null) {
                                              fscale_default = value;
                                           }
                                   }
                               }
                               if (fname == null) continue;
                               Hashtable format = new Hashtable();
                               if (fname != null) format.put("format", fname);
                               if (fscale != null) format.put("scales", fscale);
                               if (fori != null) format.put("orientations", fori);
                               if (fname_default != null)  format.put("format_default", fname_default);
                               if (fscale_default != null) format.put("scale_default", fscale_default);
                               if (fori_default != null)   format.put("orientation_default", fori_default);
                               if (formats == null) {
                                   formats = new Vector(0);
                               }
                               formats.addElement(format);
                             }
                         }
                         if (stype.compareTo("RANGEBOX") == 0) {
                             // Each range entry becomes a table holding only "format", for example
                             // "100x50 Meter".
                             Vector mformats = Util.StringParseValues(sformats, ",");
                             for (Enumeration ke = mformats.elements(); ke.hasMoreElements();) {
                               String fname = null;

                               fname = (String)ke.nextElement();
                               if (fname == null) continue;
                               Hashtable format = new Hashtable();
                               if (fname != null) format.put("format", fname);
                               if (formats == null) {
                                   formats = new Vector(0);
                               }
                               formats.addElement(format);
                             }
                         }

                         // If parsing gives no formats, the original string stays in place.
                         if (formats != null) {
                             p.getParams().put("selection_formats", formats);
                         }
                     }
                 }
             }
         }

         // replace order_la_options as Strings to Vector
         for (Enumeration e = getProducts().elements(); e.hasMoreElements();) {
             p = (IServerProduct) e.nextElement();
             String option;
             Vector options;
             String ttype;
             // The keys order_la_option0 to order_la_option20 with String values are gathered in
             // index order into "order_la_options" and then removed; a product that already has
             // "order_la_options" is left alone.
             options = (Vector)p.getParams().get("order_la_options");
             if (options == null) {
                 options = null;
                 for (int i=0; i<=20; i++) {
                     option = "order_la_option" + i;
                     if (p.getParams().containsKey(option) == true) {
                         ttype = p.getParams().get(option).getClass().getName().toUpperCase();
                         if (ttype.indexOf("STRING") >= 0) {
                            if (options == null) {
                                options = new Vector(0);
                            }
                            options.addElement((String)p.getParams().get(option));
                            p.getParams().remove(option);
                         }
                     }
                 }
                 if (options != null) {
                     p.getParams().put("order_la_options", options);
                 }
             }
         }

         // replace order_ra_options as Strings to Vector
         for (Enumeration e = getProducts().elements(); e.hasMoreElements();) {
             p = (IServerProduct) e.nextElement();
             String option;
             Vector options;
             String ttype;
             // Same gathering, for the keys order_ra_option0 to order_ra_option20.
             options = (Vector)p.getParams().get("order_ra_options");
             if (options == null) {
                 options = null;
                 for (int i=0; i<=20; i++) {
                     option = "order_ra_option" + i;
                     if (p.getParams().containsKey(option) == true) {
                         ttype = p.getParams().get(option).getClass().getName().toUpperCase();
                         if (ttype.indexOf("STRING") >= 0) {
                            if (options == null) {
                                options = new Vector(0);
                            }
                            options.addElement((String)p.getParams().get(option));
                            p.getParams().remove(option);
                         }
                     }
                 }
                 if (options != null) {
                     p.getParams().put("order_ra_options", options);
                 }
             }
         }

         // replace "topics_preselected_fixed" as string to Vector
         for (Enumeration e = getProducts().elements(); e.hasMoreElements();) {
             p = (IServerProduct) e.nextElement();
             String ttype;
             String value;
             Vector options;
             param = "topics_preselected_fixed";
             // A String value is wrapped in a one-element Vector; a value of any other type is
             // skipped.
             if (p.getParams().get(param) != null) {
                 ttype = p.getParams().get(param).getClass().getName().toUpperCase();
                 if (ttype.indexOf("STRING") < 0) continue;
                 value = (String)p.getParams().get(param);
                 if (value != null) {
                     options = new Vector(1);
                     options.addElement(value);
                     p.getParams().put(param, options);
                 }
             }
         }

         // replace "topics_preselected_choice" as string to Vector
         for (Enumeration e = getProducts().elements(); e.hasMoreElements();) {
             p = (IServerProduct) e.nextElement();
             String ttype;
             String value;
             Vector options;

             // Same wrapping, for "topics_preselected_choice".
             param = "topics_preselected_choice";
             if (p.getParams().get(param) != null) {
                 ttype = p.getParams().get(param).getClass().getName().toUpperCase();
                 if (ttype.indexOf("STRING") < 0) continue;

                 value = (String)p.getParams().get(param);
                 if (value != null) {
                     options = new Vector(1);
                     options.addElement(value);
                     p.getParams().put(param, options);
                 }
             }
         }

         // replace "topics_choice_dependence" as string to Vector
         for (Enumeration e = getProducts().elements(); e.hasMoreElements();) {
             p = (IServerProduct) e.nextElement();
             String ttype;
             String value;
             Vector options;

             // Same wrapping, for "topics_choice_dependence".
             param = "topics_choice_dependence";
             if (p.getParams().get(param) != null) {
                 ttype = p.getParams().get(param).getClass().getName().toUpperCase();
                 if (ttype.indexOf("STRING") < 0) continue;

                 value = (String)p.getParams().get(param);
                 if (value != null) {
                     options = new Vector(1);
                     options.addElement(value);
                     p.getParams().put(param, options);
                 }
             }
         }
  }

}
