package com.ibm.posj.printer;

import com.ibm.jutil.FileUtil;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImagingOpException;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Loads and scales logo images and makes their printer raster.
 */
public class PrinterImageUtility {

	/**
	 * Loads a BMP, PNG, GIF or JPEG image file.
	 * 
	 * @exception IllegalArgumentException
	 *                if the file is not found
	 * @exception ImagingOpException
	 *                if the file is no readable image
	 */
	public Image loadFileImage(String fileName, boolean searchInClassPath, Container container) {
		File file = FileUtil.findFile(fileName, searchInClassPath);
		// A null result and a path that is not a plain file are both reported as not found.
		if (file == null || !file.isFile()) {
			throw new IllegalArgumentException("File not found: " + fileName);
		}
		BufferedImage image = null;
		try {
			// ImageIO.read returns null when no reader knows the format; exceptions are reported
			// the same way below.
			image = ImageIO.read(file);
		} catch (Exception e) {
			// handled below as an unreadable image
		}
		if (image == null) {
			throw new ImagingOpException("Not a readable image: " + fileName);
		}
		return image;
	}

	/**
	 * Scales the image, keeping its aspect, to width dots (at most maxWidth),
	 * and smaller still if it would pass maxHeight dots or a raster of
	 * maxBytes bytes.
	 */
	public Image scaleImage(Image image, Container container, int width, int maxWidth, int maxHeight, int maxBytes) {
		BufferedImage source = toBufferedImage(image, container);
		// The target width comes first, and height may then lower the scale. For example, a
		// 200x100 image with width 400, maxWidth 576 and maxHeight 150 gives scale 2, then 1.5, so
		// 300x150.
		double scale = (double) Math.min(width, maxWidth) / source.getWidth();
		if (source.getHeight() * scale > maxHeight) {
			scale = (double) maxHeight / source.getHeight();
		}
		int newWidth = Math.max(1, (int) Math.round(source.getWidth() * scale));
		int newHeight = Math.max(1, (int) Math.round(source.getHeight() * scale));
		// The raster takes ceil(width / 8) bytes per row times the height. Width drops one dot at
		// a time, with height following the aspect by integer division, until the raster fits or
		// the width is 1.
		while ((newWidth + 7) / 8 * newHeight > maxBytes && newWidth > 1) {
			newWidth--;
			newHeight = Math.max(1, newWidth * source.getHeight() / source.getWidth());
		}

		// ARGB keeps transparency, which the black-and-white filter treats as white.
		BufferedImage scaled = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, newWidth, newHeight, null);
		g.dispose();
		return scaled;
	}

	/**
	 * Waits for the image to be loaded and returns its raster for the station.
	 */
	public byte[] getImageStream(Image image, Container container, byte station, DefaultImageStreamProducer producer) {
		return producer.createImageStream(toBufferedImage(image, container), station);
	}

	private BufferedImage toBufferedImage(Image image, Container container) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		// a Toolkit image loads late: wait for it
		MediaTracker tracker = new MediaTracker(container);
		tracker.addImage(image, 0);
		try {
			// An interrupt ends the wait early; an image whose size is still unknown then fails
			// the check below.
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		// getWidth returns -1 while the size is not yet known.
		if (tracker.isErrorID(0) || image.getWidth(null) <= 0) {
			throw new ImagingOpException("Image could not be loaded");
		}
		BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffered.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return buffered;
	}
}
