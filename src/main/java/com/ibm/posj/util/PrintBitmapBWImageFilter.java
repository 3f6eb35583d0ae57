package com.ibm.posj.util;

import java.awt.image.RGBImageFilter;

/**
 * Turns each pixel black or white by its luminance, as a printer prints it.
 * Transparent pixels count as white.
 */
public class PrintBitmapBWImageFilter extends RGBImageFilter {

	public PrintBitmapBWImageFilter() {
		// The result depends only on the color, not the position, so palette images can be
		// filtered through their color table.
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		int alpha = (rgb >>> 24) & 0xFF;
		int red = (rgb >> 16) & 0xFF;
		int green = (rgb >> 8) & 0xFF;
		int blue = rgb & 0xFF;
		// The weights sum to 1000, so luminance stays in 0..255. Pure red gives 76 and prints
		// black; pure green gives 149 and prints white.
		int luminance = (299 * red + 587 * green + 114 * blue) / 1000;
		// Pixels under half alpha count as white, so transparent backgrounds are not printed.
		return (alpha >= 128 && luminance < 128) ? BLACK : WHITE;
	}

	public static final int BLACK = 0xFF000000;
	public static final int WHITE = 0xFFFFFFFF;
}
