/*
 * Defines shared color constants and derives two title-gradient colors from the active
 * look-and-feel palette. initColors stores the derived colors in UIManager under the two key
 * constants, so a UIManager lookup of either key yields null until initColors has run.
 */
package de.pelravan.globals;

import java.awt.Color;

import javax.swing.UIManager;

public class BTColors { 

	public static final Color COLOR_BLUE	 =  new Color(	 66, 131, 197 );
	public static final Color COLOR_GRAY	 =  new Color(	192, 192, 192 );
	public static final Color COLOR_GREEN	 =  new Color(	 95, 181,  72 );
	public static final Color COLOR_HIGHLIGHT= new Color(0x00FF7E00);
	public static final Color COLOR_RED	 =  new Color(	188,  55,  55 );
	public static final Color COLOR_YELLOW	 =  new Color(	234, 218, 107 );
	public static final Color COLOR_STROKE_DARK	 =  new Color(0x00010202);
	public static final Color COLOR_STROKE_LIGHT =  Color.WHITE;
	


	public static final String TITLE_GRADIENT_COLOR1_KEY = "titleGradientColor1";
	public static final String TITLE_GRADIENT_COLOR2_KEY = "titleGradientColor2";

	public static void initColors() {
		Color c = UIManager.getColor("control");
		Color tc = UIManager.getColor("activeCaption");
		if(tc == null)
			tc = c;

		// Only the hue of activeCaption is kept, or of control when the look and feel lacks
		// activeCaption, while saturation and brightness are fixed. The gradient thus follows the
		// palette's tint, and getHSBColor uses only the fractional part of the hue, so a slightly
		// negative hue wraps round.
		float[] hsv = Color.RGBtoHSB(tc.getRed(), tc.getGreen(), tc.getBlue(), null);

		UIManager.put(TITLE_GRADIENT_COLOR1_KEY, Color.getHSBColor(hsv[0]-0.013f, 0.15f, 0.85f));
		UIManager.put(TITLE_GRADIENT_COLOR2_KEY, Color.getHSBColor(hsv[0]-0.005f, 0.24f, 0.8f));
	}
	
}
