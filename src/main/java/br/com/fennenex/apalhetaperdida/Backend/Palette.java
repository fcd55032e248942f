/*
 * Holds the app's shared libGDX Color constants, each given as red, green, blue and alpha floats
 * from 0 to 1. Every field is public, static and final, so any class reads them directly with no
 * instance. Final fixes only the reference, and libGDX Color has public mutable components, so a
 * caller that changes one changes it for every other user. Most entries are opaque; the cream text
 * shades, the blacks and the shadow and overlay tints carry alpha below 1 and blend with whatever
 * is drawn beneath. Several names hold identical components as separate objects.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.graphics.Color;

public class Palette {
	/**
	 * lightGray, mediumGray, darkGray and ashGray have equal red, green and blue, so they are
	 * neutral greys with no tint.
	 */
	public static final Color lightGray       = new Color(0.839f, 0.839f, 0.839f, 1f);
	public static final Color mediumGray      = new Color(0.667f, 0.667f, 0.667f, 1f);
	public static final Color paleCream       = new Color(0.863f, 0.859f, 0.788f, 1f);
	public static final Color greyBeige       = new Color(0.733f, 0.725f, 0.671f, 1f);
	public static final Color darkGray        = new Color(0.549f, 0.549f, 0.549f, 1f);
	public static final Color charcoal        = new Color(0.333f, 0.337f, 0.333f, 1f);
	public static final Color ashGray         = new Color(0.796f, 0.796f, 0.796f, 1f);


	public static final Color limeGreen       = new Color(0.439f, 0.827f, 0.282f, 1f);
	public static final Color forestGreen     = new Color(0.337f, 0.749f, 0.200f, 1f);
	public static final Color paleGreen       = new Color(0.725f, 0.902f, 0.447f, 1f);



	/**
	 * Same components as buttonColor; the two are separate objects, so changing one leaves the
	 * other as it is.
	 */
	public static final Color orange          = new Color(1.000f, 0.427f, 0.000f, 1f);
	/**
	 * Same components as backButtonColor, again as a separate object.
	 */
	public static final Color burntOrange     = new Color(0.674f, 0.231f, 0.039f, 1f); 
	public static final Color amber           = new Color(1.000f, 0.678f, 0.176f, 1f);
	public static final Color vermilion       = new Color(0.945f, 0.196f, 0.075f, 1f); 
	public static final Color peach           = new Color(0.992f, 0.521f, 0.368f, 1f);  
	public static final Color coral           = new Color(0.984f, 0.329f, 0.247f, 1f);  

	public static final Color crimson         = new Color(0.776f, 0.109f, 0.176f, 1f);  
	public static final Color tomato          = new Color(0.996f, 0.325f, 0.216f, 1f);  
	public static final Color navy            = new Color(0.102f, 0.200f, 0.494f, 1f);  
	public static final Color royalBlue       = new Color(0.149f, 0.298f, 0.659f, 1f);  
	public static final Color goldenYellow    = new Color(0.937f, 0.788f, 0.207f, 1f);

	public static final Color ochre           = new Color(0.874f, 0.537f, 0.168f, 1f);
	public static final Color lemonYellow     = new Color(1.000f, 0.988f, 0.337f, 1f);  
	public static final Color brightYellow    = new Color(0.996f, 0.945f, 0.376f, 1f);  
	public static final Color violet          = new Color(0.764f, 0.180f, 0.964f, 1f); 
	public static final Color purple          = new Color(0.513f, 0.000f, 0.776f, 1f); 
	public static final Color eggplant        = new Color(0.243f, 0.071f, 0.376f, 1f); 


	// TEXTOS CLAROS 
	public static final Color faintCream      = new Color(0.992f, 0.992f, 0.917f, 0.2f);
	/**
	 * faintCream above and softCream, semiCream, mostlyCream and nearlyOpaqueCream share one cream
	 * RGB and differ only in alpha (0.2, 0.35, 0.6, 0.8, 0.9), so the choice sets how much
	 * background shows through; declaration order does not follow alpha.
	 */
	public static final Color softCream       = new Color(0.992f, 0.992f, 0.917f, 0.35f);
	public static final Color mostlyCream     = new Color(0.992f, 0.992f, 0.917f, 0.8f);
	public static final Color semiCream       = new Color(0.992f, 0.992f, 0.917f, 0.6f);
	public static final Color plumShade       = new Color(0.188f, 0.004f, 0.239f, 0.5f); 
	public static final Color nearlyOpaqueCream      = new Color(0.992f, 0.992f, 0.917f, 0.9f);


	/**
	 * Within about 0.001 per channel of brickRed, yet a distinct object.
	 */
	public static final Color rust          = new Color(0.608f, 0.200f, 0.149f, 1f);
	public static final Color brown           = new Color(0.376f, 0.212f, 0.047f, 1f); 
	public static final Color caramel         = new Color(0.690f, 0.380f, 0.100f, 1f); 


	public static final Color espresso     = new Color(0.098f, 0.024f, 0.008f, 0.9f);  
	/**
	 * Same components as insideCream.
	 */
	public static final Color ivory           = new Color(1.000f, 0.973f, 0.839f, 1f);  
	public static final Color olive           = new Color(0.624f, 0.573f, 0.345f, 1f);  
	public static final Color inkBlack      = new Color(0.000f, 0.000f, 0.000f, 0.9f);
	public static final Color smokeBlack    = new Color(0.000f, 0.000f, 0.000f, 0.7f);


	/**
	 * Alpha 0 makes this fully transparent whatever its RGB, so tinting with it draws nothing.
	 */
	public static final Color clear          = new Color(0.000f, 0.000f, 0.000f, 0.0f);
	public static final Color faintShadow    = new Color(0.000f, 0.000f, 0.000f, 0.2f);
	public static final Color brightLime     = new Color(0.650f, 0.913f, 0.027f, 1f);


	/**
	 * This is libGDX's own shared WHITE object, not a copy, and textWhite below is a third name
	 * for it; setting components on either alters Color.WHITE across the whole app, so take a copy
	 * with cpy() before changing it.
	 */
	public static final Color white=Color.WHITE;

	public static final Color textWhite=white;


	public static final Color brickRed = new Color(0.605f, 0.199f, 0.148f, 1f);
	public static final Color halfShadow = new Color(0.000f, 0.000f, 0.000f, 0.5f);

	public static final Color sunYellow = new Color(0.937f, 0.866f, 0.043f, 1f);
	public static final Color tangerine = new Color(0.925f, 0.509f, 0.035f, 1f);

	public static final Color mahogany = new Color(0.541f, 0.149f, 0.117f, 1f);
	/**
	 * honey matches buttonTint and sienna matches backTint component for component.
	 */
	public static final Color honey = new Color(0.980f, 0.725f, 0.192f, 1f);

	public static final Color sienna = new Color(0.694f, 0.337f, 0.074f, 1f);
	public static final Color butter = new Color(0.992f, 0.823f, 0.258f, 1f);

	public static final Color terracotta = new Color(0.831f, 0.353f, 0.145f, 1f);
	/**
	 * Same RGB as overlayColor but alpha 0.9 against 0.7, so it hides more of what lies behind it.
	 */
	public static final Color nightPlum = new Color(0.071f, 0.000f, 0.106f, 0.9f);


	public static final Color sand = new Color(0.851f, 0.682f, 0.455f, 1f); 
	public static final Color woodBrown = new Color(0.671f, 0.412f, 0.212f, 1f);
	public static final Color marigold = new Color(0.961f, 0.647f, 0.043f, 1f);

	public static final Color silverWhite = new Color(0.918f, 0.922f, 0.925f, 1f);
	public static final Color limeYellow = new Color(0.663f, 0.878f, 0.086f, 1f);

	public static final Color salmonRed = new Color(1.000f, 0.329f, 0.216f, 1f);
	public static final Color chestnut = new Color(0.459f, 0.157f, 0.075f, 1f);
	public static final Color taupe = new Color(0.514f, 0.467f, 0.408f, 1f);

	// Case panel button (inside and border), guitar string shadow, practice labels, store header
	// button, collection case panel button, sparkles and the overlay behind panels.
	public static final Color insideCream = new Color(1.000f, 0.973f, 0.839f, 1f);
	public static final Color borderCream = new Color(0.733f, 0.580f, 0.388f, 1f);
	public static final Color shadowWhite = new Color(1.000f, 1.000f, 1.000f, 0.3f);
	public static final Color darkBrown = new Color(0.263f, 0.137f, 0.039f, 1f);
	public static final Color backTint = new Color(0.694f, 0.337f, 0.074f, 1f);
	public static final Color buttonTint = new Color(0.980f, 0.725f, 0.192f, 1f);
	public static final Color backButtonColor = new Color(0.674f, 0.231f, 0.039f, 1f);
	public static final Color buttonColor = new Color(1.000f, 0.427f, 0.000f, 1f);
	/**
	 * Same components as semiCream.
	 */
	public static final Color sparkleColor = new Color(0.992f, 0.992f, 0.917f, 0.6f);
	public static final Color overlayColor = new Color(0.071f, 0.000f, 0.106f, 0.7f);

}
