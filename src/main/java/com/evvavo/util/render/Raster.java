package com.evvavo.util.render;

import com.evvavo.util.vector.Vector;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Represents a raster of pixel space.
 * Writes directly into the int array backing the given image.
 * Implements a Z-Buffer.
 */
public class Raster {
	public final int width, height;
	public final int[] bitmap;
	public final float[] depth;
	public int clearColor;

	/**
	 * Creates a Raster from the given BufferedImage.
	 * @param image - the BufferedImage to create a Raster from
	 */
	public Raster(BufferedImage image) {
		this.width = image.getWidth();
		this.height = image.getHeight();
		// bitmap shares the image's own array, so pixel writes appear in the image with no copy.
		// The image must be backed by a DataBufferInt, or this cast throws.
		this.bitmap = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		this.depth = new float[width * height];
		this.clearColor = 0x00FFFFFF;
	}

	/**
	 * Calculates the index of a pixel at the specified coordinates.
	 * @param x - the x coordinate of the pixel
	 * @param y - the y coordinate of the pixel
	 * @return the index of the pixel
	 */
	private int index(int x, int y) {
		return (y * width + x);
	}

	public void setClearColor(float r, float g, float b) {
		final Vector c = new Vector(r, g, b);
		this.setClearColor(c.toColor());
	}

	public void setClearColor(float r, float g, float b, float a) {
		final Vector c = new Vector(r, g, b, a);
		this.setClearColor(c.toColor());
	}

	public void setClearColor(int color) {
		this.clearColor = color;
	}

	public void clear() {
		for (int i = 0; i < this.bitmap.length; i++) {
			this.bitmap[i] = this.clearColor;
			// Depth is reset to 1.0, the far end of the accepted range, so the first in-range
			// write with depth below 1 always wins.
			this.depth[i] = 1.0f;
		}
	}

	/**
	 * Gets the colour of a pixel at the specified coordinates.
	 * @param x - the x coordinate of the pixel
	 * @param y - the y coordinate of the pixel
	 * @return the colour of the pixel
	 */
	public int getRGB(int x, int y) {
		// No bounds check here, so x and y must lie inside the raster. y is flipped as in setRGB.
		return this.bitmap[index(x, this.height-1-y)];
	}

	/**
	 * Sets the colour of a pixel at the specified coordinates, only when the calculated
	 * depth value is less than the current depth value.
	 * @param x - the x coordinate of the pixel
	 * @param y - the y coordinate of the pixel
	 * @param color - the colour to set
	 * @param depth - the depth value to integrate into the buffer
	 */
	public void setRGB(int x, int y, int color, float depth) {
		// Pixels outside the raster, or with depth outside [-1, 1], are dropped without notice.
		if (x >= 0 && x < this.width && y >= 0 && y < this.height)
			if (!(depth < -1.f || depth > 1.f)) {
				// y is flipped so that y 0 is the bottom row. For example, with height 480, y 0 is
				// stored in row 479.
				final int index = index(x, this.height-1-y);
				if (depth < this.depth[index]) {
					this.bitmap[index] = color;
					this.depth[index] = depth;
				}
			}
	}
}
