package com.evvavo.util.assets;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/** Loads images for use with Java2D.*/
public class ImageLoader {

	/** Loads an image from a file as a BufferedImage.
	 * If an error loading the image occurs, NULL is returned. */
	public static BufferedImage loadImage(String filename) {
		File file = new File(filename);
		BufferedImage img = null;

		try {
			// Both an IOException and a format ImageIO cannot decode leave null, so callers must
			// check the result.
			img = ImageIO.read(file);
		} catch (IOException e) { }
		catch (IllegalArgumentException e) { return null; }

		return img;
	}

	/** Loads an image from a classpath resource, e.g. inside the JAR.
	 * Throws a RuntimeException if the resource does not exist. */
	public static BufferedImage loadImageJAR(String filename) {
		URL url = ImageLoader.class.getResource(filename);

		if (url == null)
			throw new RuntimeException("Image \"" + filename + "\" not found.");

		BufferedImage img = null;
		try {
			// A missing resource throws above, but data that cannot be decoded still returns null.
			img = ImageIO.read(url);
		} catch(IOException e) { }

		return img;
	}

}
