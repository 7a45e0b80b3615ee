/*
 * Holds shared look-and-feel settings in two static maps, filled once when the class loads and
 * read by any code through the keys set here.
 */
package de.pelravan.starter;

import java.awt.Color;
import java.util.HashMap;

public class UI {
	
	public static HashMap<String,Color> COLORS = new HashMap<String,Color>();
	public static HashMap<String,String> PROPERTIES = new HashMap<String,String>();
	
	static {
		COLORS.put("BG",new Color(0xDDDDDD));
		COLORS.put("BG2",new Color(0xFFFFFF));
		COLORS.put("FG1",new Color(0x000000));
		COLORS.put("FG2",new Color(0x999999));
		COLORS.put("FG3",new Color(0x666666));
		// The second argument makes the top byte the alpha, giving a partly transparent grey.
		COLORS.put("DIALOG_BG",new Color(0xCC999999,true));
		COLORS.put("HIGHLIGHT",new Color(0x03476C));
		COLORS.put("SEPARATOR",new Color(0xffffff));
		PROPERTIES.put("FONT_TTF","/de/pelravan/starter/fonts/HelveticaNeueLTPro-Lt.otf");
		PROPERTIES.put("FONT","Verdana");
		PROPERTIES.put("SHOW_NEWS","false");
		PROPERTIES.put("VENDOR_BERKER","true");
		PROPERTIES.put("VENDOR_PELRAVAN","false");
		PROPERTIES.put("PREFERENCES_NODE","berker");
	}

	public static boolean isTrue(String name) {
		// Only the exact string true counts; a missing key or other text gives false.
		return "true".equals(PROPERTIES.get(name));
	}
}
