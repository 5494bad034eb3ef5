/*
 * One String.format call: %08X pads to eight digits and prints a negative int as its unsigned
 * bits, e.g. 0xFF3A3A3A gives #FF3A3A3A.
 */
package com.app.salattimes.colorpicker;

/**
 * Préférence de couleur
 */
public class ColorPickerPreference {

	/**
	 * Conversion d'une couleur en chaîne
	 * 
	 * @param color la couleur
	 * @return la couleur au format #AARRGGBB, en majuscules
	 */
	public static String convertToARGB(int color) {
		return String.format("#%08X", color);
	}
}
