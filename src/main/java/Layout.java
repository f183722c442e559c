/*
 * Holds the program's display settings as shared static state: flags for menu position, login,
 * zoom, overview, animation and the info panel, plus every UI color. init first applies the
 * classic color scheme, then reads session parameters and overrides each setting that has a
 * non-empty value; the single color parameters come last, so they win over any named scheme.
 * setColorScheme sets all colors at once and records the scheme in ColorSchemeState, which the
 * isColorScheme queries read. RGBHexStringToColor turns hex text into colors, and getHelpUrl
 * builds the help link from session data.
 */
import java.awt.Color;

/**
 * Layout parameter
 */
public class Layout {
	/**
	 * Not read from session parameters in init; isSelectionNewMode returns it.
	 */
	public static boolean SelectionNewMode = true;
	
	/**
	 * Possible values of ColorSchemeState, compared by the isColorScheme queries.
	 */
	private static final int ColorSchemeClassic = 0;
	private static final int ColorSchemeStandard = 1;
	private static final int ColorSchemeBlueWhite = 2;
	private static final int ColorSchemeBackForeground = 3;
	
	/**
	 * Set by init from "menuposition": "left" in any case gives true, any other non-empty value
	 * gives false, and an empty value keeps the current setting.
	 */
	public static boolean MenuPositionLeft = false;

	/**
	 * init sets this to false only for the exact lowercase text "false"; any other value,
	 * including "FALSE" or empty, sets it back to true.
	 */
	public static boolean AutoLogin = true;
	
	/**
	 * Null means no logout URL is configured; init resets it to null whenever the parameter is
	 * empty.
	 */
	public static String AutoLoginLogoutURL = null;
	
	/**
	 * Always stored in lower case and limited to "zoomin", "zoomout" or "zoomcenter" by init.
	 */
	public static String ZoomButtonStart = "zoomcenter";

	/**
	 * init accepts only values above 1, so "2.5" gives 2.5, while "1", "0.5" or unparsable text
	 * keep the previous factor.
	 */
	public static double ZoomFactor = 3;

	/**
	 * init can only switch this off; a later init call without the parameter does not turn it back
	 * on.
	 */
	public static boolean OverviewDisplay = true;
	
	public static boolean GeoViewAnimate = true;
	
	/**
	 * Forced to true by init whenever Session is not in browser mode, whatever the parameter says.
	 */
	public static boolean infopanel = false;
	
	/**
	 * Forced to false by init outside browser mode; inside it only "true" or "false" (any case)
	 * change it.
	 */
	public static boolean infopanelbrowserselect = true;

	public static boolean infopanelbrowserdefault = false;

	/**
	 * Each color below is set as a group by setColorScheme and can then be replaced one by one
	 * through init's color parameters.
	 */
	public static Color	ColorDialogTitleBackground,ColorDialogTitleText,
		ColorDialogStatusBackground,ColorDialogStatusText,
		ColorDialogBackground,ColorDialogBorder,
		ColorDialogButtonBackground,ColorDialogButtonText,
		ColorDialogText,
		ColorDialogTextfieldForeground,ColorDialogTextfieldBackground;
	public static Color	ColorPanelBackground,ColorPanelForeground,
		ColorPanelText,
		ColorPanelTextfieldBackground;
	public static Color	ColorViewBorder,ColorViewWait1,ColorViewWait2;
	public static Color	ColorMenuBackground,ColorMenuBorder,
		ColorMenuTitleBackground,ColorMenuTitleText,
		ColorMenuPlaneBackground,ColorMenuButtonPlaneBackground,
		ColorMenuButtonForeground,ColorMenuButtonBackground,ColorMenuButtonConfirm,ColorMenuButtonText,
		ColorMenuText,
		ColorMenuTextfieldBackground,ColorMenuTextfieldForeground;
	public static Color	ColorZoomInBox,ColorSelectionBox,ColorMeasureLine,ColorInfoPoint;

	/**
	 * Records which branch of setColorScheme ran last; starts as classic before any call.
	 */
	private static int ColorSchemeState = ColorSchemeClassic;

	//---------------------------------------------------------------------------

	public static void init() {

		// classic look
		setColorScheme("classic");

		// color scheme
		String param = Session.getParam("colorscheme");
		// Applied on top of the classic baseline; an unrecognised name falls into setColorScheme's
		// last branch and gives classic again.
		if (!param.equals("")) setColorScheme(param);

		// menu position
		param = Session.getParam("menuposition");
		if (!param.equals("")) {
			// compareTo returning 0 means the lowercased text equals "left" exactly, so "Left" or
			// "LEFT" both match.
			if (param.toLowerCase().compareTo("left") == 0) MenuPositionLeft = true;
			else MenuPositionLeft = false;
		}

		// autologin
		param = Session.getParam("autologin");
		// This check is case-sensitive, unlike the others in init.
		if (param.equals("false")) AutoLogin = false;
		else AutoLogin = true;

		// logout url
		param = Session.getParam("autologinlogouturl");
		// An empty parameter clears any URL left from an earlier init call.
		if (!param.equals("")) AutoLoginLogoutURL = param;
		else AutoLoginLogoutURL = null;

		// zoom button start
		ZoomButtonStart = "zoomcenter";
		// Reset first so an unsupported value such as "zoom" leaves the default instead of the
		// previous choice.
		param = Session.getParam("zoombuttonstart");
		// The value is matched in lower case, so "ZoomIn" is stored as "zoomin".
		if (!param.equals("") && (param.toLowerCase().equals("zoomin") || param.toLowerCase().equals("zoomout") || param.toLowerCase().equals("zoomcenter"))) {
			ZoomButtonStart = param.toLowerCase();
		}

		// zoom factor
		param = Session.getParam("zoomfactor");
		if (!param.equals("")) {
			try {
				// Double.valueOf throws on text like "abc"; the empty catch then keeps the
				// previous factor. "NaN" parses but fails the > 1 test.
				Double d = Double.valueOf(param);
				if (d.doubleValue() > 1) ZoomFactor = d.doubleValue();
			} catch (Exception e) {}
		}

		// geoview overviewdisplay
		param = Session.getParam("overviewdisplay");
		if (!param.equals("") && param.toLowerCase().compareTo("false") == 0) {
			OverviewDisplay = false;
		}

		// geoview geoviewanimate
		param = Session.getParam("geoviewanimate");
		if (!param.equals("") && param.toLowerCase().compareTo("false") == 0) GeoViewAnimate = false;

		// infopanel
		param = Session.getParam("infopanel");
		if (!param.equals("") && param.toLowerCase().compareTo("true") == 0) infopanel = true;
		// Applied after the parameter, so outside browser mode the info panel is shown even if the
		// parameter says "false".
		if (!Session.browserMode) {
			infopanel = true;
		}
		
		param = Session.getParam("infopanelbrowserselect");
		if (!param.equals("")) {
			// Values other than "true" or "false" are ignored and keep the current setting.
			if (param.toLowerCase().compareTo("false") == 0) infopanelbrowserselect = false;
			else if (param.toLowerCase().compareTo("true") == 0) infopanelbrowserselect = true;
		}
		// Applied after the parameter so non-browser mode always wins.
		if (!Session.browserMode) {
			infopanelbrowserselect = false;
		}

		param = Session.getParam("infopanelbrowserdefault");
		if (!param.equals("")) {
			if (param.toLowerCase().compareTo("false") == 0) infopanelbrowserdefault = false;
			else if (param.toLowerCase().compareTo("true") == 0) infopanelbrowserdefault = true;
		}
		// Same override as above: outside browser mode this flag is always false.
		if (!Session.browserMode) {
			infopanelbrowserdefault = false;
		}

		// colors
		param = Session.getParam("colordialogbackground");
		// A malformed hex value does not keep the scheme color; RGBHexStringToColor returns white
		// for it.
		if (!param.equals("")) ColorDialogBackground = RGBHexStringToColor(param);
		param = Session.getParam("colordialogtitlebackground");
		if (!param.equals("")) ColorDialogTitleBackground = RGBHexStringToColor(param);
		param = Session.getParam("colordialogtitletext");
		if (!param.equals("")) ColorDialogTitleText = RGBHexStringToColor(param);
		param = Session.getParam("colordialogstatusbackground");
		if (!param.equals("")) ColorDialogStatusBackground = RGBHexStringToColor(param);
		param = Session.getParam("colordialogstatustext");
		if (!param.equals("")) ColorDialogStatusText = RGBHexStringToColor(param);
		param = Session.getParam("colordialogborder");
		if (!param.equals("")) ColorDialogBorder = RGBHexStringToColor(param);
		param = Session.getParam("colordialogbuttonbackground");
		if (!param.equals("")) ColorDialogButtonBackground = RGBHexStringToColor(param);
		param = Session.getParam("colordialogbuttontext");
		if (!param.equals("")) ColorDialogButtonText = RGBHexStringToColor(param);
		param = Session.getParam("colordialogtextfieldbackground");
		if (!param.equals("")) ColorDialogTextfieldBackground = RGBHexStringToColor(param);
		param = Session.getParam("colordialogtextfieldforeground");
		if (!param.equals("")) ColorDialogTextfieldForeground = RGBHexStringToColor(param);
		param = Session.getParam("colordialogtext");
		if (!param.equals("")) ColorDialogText = RGBHexStringToColor(param);

		// Panel colors, same rule: a non-empty value replaces the scheme color.
		param = Session.getParam("colorpanelbackground");
		if (!param.equals("")) ColorPanelBackground = RGBHexStringToColor(param);
		param = Session.getParam("colorpanelforeground");
		if (!param.equals("")) ColorPanelForeground = RGBHexStringToColor(param);
		param = Session.getParam("colorpaneltext");
		if (!param.equals("")) ColorPanelText = RGBHexStringToColor(param);
		param = Session.getParam("colorpaneltextfieldbackground");
		if (!param.equals("")) ColorPanelTextfieldBackground = RGBHexStringToColor(param);

		param = Session.getParam("colorviewborder");
		if (!param.equals("")) ColorViewBorder = RGBHexStringToColor(param);
		param = Session.getParam("colorviewwait1");
		if (!param.equals("")) ColorViewWait1 = RGBHexStringToColor(param);
		param = Session.getParam("colorviewwait2");
		if (!param.equals("")) ColorViewWait2 = RGBHexStringToColor(param);

		param = Session.getParam("colormenuborder");
		if (!param.equals("")) ColorMenuBorder = RGBHexStringToColor(param);
		param = Session.getParam("colormenubackground");
		if (!param.equals("")) ColorMenuBackground = RGBHexStringToColor(param);
		param = Session.getParam("colormenutitlebackground");
		if (!param.equals("")) ColorMenuTitleBackground = RGBHexStringToColor(param);
		param = Session.getParam("colormenutitletext");
		if (!param.equals("")) ColorMenuTitleText = RGBHexStringToColor(param);
		param = Session.getParam("colormenuplanebackground");
		if (!param.equals("")) ColorMenuPlaneBackground = RGBHexStringToColor(param);
		param = Session.getParam("colormenubuttonplanebackground");
		if (!param.equals("")) ColorMenuButtonPlaneBackground = RGBHexStringToColor(param);
		param = Session.getParam("colormenubuttonforeground");
		if (!param.equals("")) ColorMenuButtonForeground = RGBHexStringToColor(param);
		param = Session.getParam("colormenubuttonbackground");
		if (!param.equals("")) ColorMenuButtonBackground = RGBHexStringToColor(param);
		param = Session.getParam("colormenubuttonconfirm");
		if (!param.equals("")) ColorMenuButtonConfirm = RGBHexStringToColor(param);
		param = Session.getParam("colormenubuttontext");
		if (!param.equals("")) ColorMenuButtonText = RGBHexStringToColor(param);
		param = Session.getParam("colormenutextfieldbackground");
		if (!param.equals("")) ColorMenuTextfieldBackground = RGBHexStringToColor(param);
		param = Session.getParam("colormenutextfieldforeground");
		if (!param.equals("")) ColorMenuTextfieldForeground = RGBHexStringToColor(param);
		param = Session.getParam("colormenutext");
		if (!param.equals("")) ColorMenuText = RGBHexStringToColor(param);

		param = Session.getParam("colorzoominbox");
		if (!param.equals("")) ColorZoomInBox = RGBHexStringToColor(param);
		param = Session.getParam("colorselectionbox");
		if (!param.equals("")) ColorSelectionBox = RGBHexStringToColor(param);
		param = Session.getParam("colormeasureline");
		if (!param.equals("")) ColorMeasureLine = RGBHexStringToColor(param);
		param = Session.getParam("colorinfopoint");
		if (!param.equals("")) ColorInfoPoint = RGBHexStringToColor(param);
	}

	//---------------------------------------------------------------------------

	public static void setColorScheme(String name) {
		// set color scheme
		// name=bluewhite
		// name=backforeground=BACKGROUND,FOREGROUND
		if (name.toLowerCase().compareTo("bluewhite") == 0) {
			// Reached only when the whole name, in any case, is "bluewhite".
			ColorSchemeState = ColorSchemeBlueWhite;
			// One shared Color object is reused for every blue element of this scheme.
			Color blue = new Color(0,102,255);
			ColorDialogTitleBackground = blue;
			ColorDialogTitleText = Color.white;
			ColorDialogStatusBackground = Color.white;
			ColorDialogStatusText = Color.black;
			ColorDialogBackground = Color.white;
			ColorDialogBorder = blue;
			ColorDialogButtonBackground = Color.lightGray;
			ColorDialogButtonText = Color.black;
			ColorDialogText = Color.black;
			ColorDialogTextfieldForeground = Color.black;
			ColorDialogTextfieldBackground = Color.white;

			ColorPanelBackground = blue;
			ColorPanelForeground = blue;
			ColorPanelText = Color.white;
			ColorPanelTextfieldBackground = blue;

			ColorViewBorder = blue;
			ColorViewWait1 = blue;
			ColorViewWait2 = Color.white;

			ColorMenuBackground = Color.white;
			ColorMenuBorder = blue;
			ColorMenuTitleBackground = blue;
			ColorMenuTitleText = Color.white;
			ColorMenuPlaneBackground = Color.white;
	    	ColorMenuButtonPlaneBackground = Color.white;
			ColorMenuButtonForeground = blue;
			ColorMenuButtonBackground = Color.lightGray;
			ColorMenuButtonConfirm = Color.yellow;
			ColorMenuButtonText = Color.black;
			ColorMenuText = Color.black;
			ColorMenuTextfieldBackground = Color.white;
			ColorMenuTextfieldForeground = Color.black;

			ColorZoomInBox = Color.red;
			ColorSelectionBox = Color.blue;
			ColorMeasureLine = Color.blue;
			ColorInfoPoint = Color.red;
		} else if (name.toLowerCase().indexOf("backforeground") == 0) {
			// name=backforeground=BACKGROUND,FOREGROUND
			ColorSchemeState = ColorSchemeBackForeground;
			// Parses names like "backforeground=FFFFFF,336699": '=' is at 14 and ',' at 21, so the
			// background text is substring(15,21) = "FFFFFF" and the foreground text is
			// substring(22,28) = "336699".
			int equalsIndex = name.indexOf("=");
			int commaIndex = name.indexOf(",");
			int length = name.length();
			// Defaults used when the name holds no comma after '='; for example "backforeground"
			// alone gives a white background and a light gray foreground.
			Color background = Color.white;
			Color foreground = Color.lightGray;
			// With a comma but no '=', equalsIndex is -1 and the text before the comma,
			// "backforeground…", is parsed; it fails, so the background becomes white.
			if (equalsIndex < commaIndex) {
				String backgroundHex = name.substring(equalsIndex + 1,commaIndex);
				background = RGBHexStringToColor (backgroundHex);
			}
			// A trailing comma leaves an empty foreground text, which RGBHexStringToColor turns
			// into white.
			if (equalsIndex < commaIndex && commaIndex < length) {
				String foregroundHex = name.substring(commaIndex + 1,length);
				foreground = RGBHexStringToColor (foregroundHex);
			}

			// Foreground colors titles, borders, panels and the view border; background colors
			// dialog and menu bodies and text on titles. ColorDialogTextfieldForeground is not set
			// in this branch and keeps its previous value.
			ColorDialogTitleBackground = foreground;
			ColorDialogTitleText = background;
			ColorDialogStatusBackground = background;
			ColorDialogStatusText = Color.black;
			ColorDialogBackground = background;
			ColorDialogBorder = foreground;
			ColorDialogButtonBackground = Color.lightGray;
			ColorDialogButtonText = Color.black;
			ColorDialogText = Color.black;
			ColorDialogTextfieldBackground = background;

			ColorPanelBackground = foreground;
			ColorPanelForeground = foreground;
			ColorPanelText = background;
			ColorPanelTextfieldBackground = foreground;

			ColorViewBorder = foreground;
			ColorViewWait1 = foreground;
			ColorViewWait2 = background;

			ColorMenuBackground = background;
			ColorMenuBorder = foreground;
			ColorMenuTitleBackground = foreground;
			ColorMenuTitleText = background;
			ColorMenuPlaneBackground = background;
	    	ColorMenuButtonPlaneBackground = background;
			ColorMenuButtonForeground = foreground;
			ColorMenuButtonBackground = Color.lightGray;
			ColorMenuButtonConfirm = Color.yellow;
			ColorMenuButtonText = Color.black;
			ColorMenuText = Color.black;
			ColorMenuTextfieldBackground = background;
			ColorMenuTextfieldForeground = Color.black;

			ColorZoomInBox = Color.red;
			ColorSelectionBox = Color.blue;
			ColorMeasureLine = Color.blue;
			ColorInfoPoint = Color.red;
		} else {
			// Catches "classic" and every name not matched above, such as "dark" or an empty
			// string.
			ColorSchemeState = ColorSchemeClassic;
			ColorDialogTitleBackground = Color.gray;
			ColorDialogTitleText = Color.black;
			ColorDialogStatusBackground = Color.lightGray;
			ColorDialogStatusText = Color.black;
			ColorDialogBackground = Color.lightGray;
			ColorDialogBorder = Color.gray;
			ColorDialogButtonBackground = Color.lightGray;
			ColorDialogButtonText = Color.black;
			ColorDialogText = Color.black;
			ColorDialogTextfieldBackground = Color.white;

			ColorPanelBackground = Color.darkGray;
			ColorPanelForeground = Color.lightGray;
			ColorPanelText = Color.lightGray;
			ColorPanelTextfieldBackground = Color.darkGray;

			ColorViewBorder = Color.darkGray;
			ColorViewWait1 = Color.black;
			ColorViewWait2 = Color.white;

			ColorMenuBackground = Color.gray;
			ColorMenuBorder = Color.gray;
			// Menu title and plane use fixed beige RGB values instead of AWT's named colors.
			ColorMenuTitleBackground = new Color(210,210,180);
			ColorMenuTitleText = Color.black;
			ColorMenuPlaneBackground = new Color(230,230,210);
	    	ColorMenuButtonPlaneBackground = Color.gray;
			ColorMenuButtonForeground = new Color(230,230,210);
			ColorMenuButtonBackground = Color.lightGray;
			ColorMenuButtonConfirm = Color.yellow;
			ColorMenuButtonText = Color.black;
			ColorMenuText = Color.black;
			ColorMenuTextfieldBackground = Color.white;
			ColorMenuTextfieldForeground = Color.black;

			ColorZoomInBox = Color.red;
			ColorSelectionBox = Color.blue;
			ColorMeasureLine = Color.blue;
			ColorInfoPoint = Color.red;
		}
	}

	//---------------------------------------------------------------------------

	public static boolean isColorSchemeClassic() {
		// Reports only the last setColorScheme call; colors changed afterwards by single
		// parameters in init do not affect it.
		if (ColorSchemeState == ColorSchemeClassic) return true;
		else return false;
	}

	//---------------------------------------------------------------------------

	public static boolean isColorSchemeStandard() {
		if (ColorSchemeState == ColorSchemeStandard) return true;
		else return false;
	}

	//---------------------------------------------------------------------------

	public static boolean isColorSchemeBlueWhite() {
		if (ColorSchemeState == ColorSchemeBlueWhite) return true;
		else return false;
	}

	//---------------------------------------------------------------------------

	public static boolean isColorSchemeBackForeground() {
		if (ColorSchemeState == ColorSchemeBackForeground) return true;
		else return false;
	}

	//---------------------------------------------------------------------------

	public static Color RGBHexStringToColor(String value) {
		try {
			// Prefixes "0x" so Integer.decode reads the text as hex: "ff8000" becomes "0xFF8000",
			// which decodes to 16744448, red 255, green 128, blue 0.
			value = "0x"+value.toUpperCase();
			// Fails and falls through to white for text that already has a "#" or "0x" prefix, for
			// empty text, and for values above the int range such as "FFFFFFFF"; null input throws
			// in toUpperCase and is caught the same way.
			Integer number = Integer.decode(value);
			// Color(int) uses only the low 24 bits as RGB and is always opaque, so any alpha
			// digits would be dropped.
			return new Color(number.intValue());
		} catch (Exception e) {}
		
		// White is the shared fallback for every parse failure.
		return Color.white;
	}

	//---------------------------------------------------------------------------

	public static boolean isSelectionNewMode() {
		return SelectionNewMode;
	}

	//---------------------------------------------------------------------------

	public static boolean isMenuPositionLeft() {
		return MenuPositionLeft;
	}

	//---------------------------------------------------------------------------

	public static String getHelpUrl() {
		// An empty "helpurl" falls back to the default help page under Session.baseURL.
		String url = Session.getParam("helpurl");
		// Relative paths are appended to baseURL without adding a separator, so the parameter must
		// supply its own leading "/" if one is needed.
		if (url.equals("")) url = Session.baseURL+"/geoshop/help.html";
		else if (!url.toLowerCase().startsWith("http")) url = Session.baseURL + url;
		// Picks "?" or "&" so the language is appended correctly whether or not the URL has a
		// query; for example "/help.html?v=2" becomes "/help.html?v=2&language=…".
		if (url.indexOf("?") < 0) url += "?";
		else url += "&";
		url += "language="+Session.getLanguage();
		return url;
	}

	//---------------------------------------------------------------------------

	public static int getBottomInset(double inset) {
		// Mac OS uses a positive inset, other systems a negative one
		if (System.getProperty("os.name").startsWith("Mac OS")) return (int)inset;
		else return (int)(-1*inset);
	}

	//---------------------------------------------------------------------------

}

//***************************************************************************
