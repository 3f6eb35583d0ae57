package com.ibm.posj.printer;

import com.ibm.posj.POSPrinterCmdConst;
import com.ibm.posj.util.PrintBitmapBWImageFilter;

import java.awt.image.BufferedImage;

/**
 * Makes the raster a printer stores for a logo: rows from top to bottom, each
 * ceil(width / 8) bytes with the most significant bit for the leftmost dot and
 * a bit set for a dark dot. Rows are cut at the width of the station and
 * blank rows are added up to a multiple of 8.
 */
public class DefaultImageStreamProducer {

	/**
	 * Returns the raster of the image for the station (receipt or slip).
	 */
	public byte[] createImageStream(BufferedImage image, byte station) {
		// Columns beyond the station's dot width are cut off, not scaled.
		int width = Math.min(image.getWidth(), station == POSPrinterCmdConst.PTR_S_RECEIPT ? RECEIPT_DOTS : SLIP_DOTS);
		int height = image.getHeight();
		// A width of 100 gives 13 bytes per row; the last 4 bits of each row stay zero.
		int rowBytes = (width + 7) / 8;
		// Height is rounded up to a multiple of 8: 50 rows give 56, and the last 6 rows stay
		// blank.
		int rows = (height + 7) / 8 * 8;
		byte[] raster = new byte[rowBytes * rows];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (filter.filterRGB(x, y, image.getRGB(x, y)) == PrintBitmapBWImageFilter.BLACK) {
					// x / 8 picks the byte and x % 8 the bit from the left: x = 10 sets 0x20 in
					// byte 1 of the row.
					raster[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return raster;
	}

	private PrintBitmapBWImageFilter filter = new PrintBitmapBWImageFilter();
	private static final int RECEIPT_DOTS = 576;
	private static final int SLIP_DOTS = 472;
}
