package com.evvavo.util.vector;

/**
 * Four floats: a position (w = 1), a direction or normal (w = 0), or a colour (x, y, z = red,
 * green, blue and w = alpha, each 0..1).
 */
public class Vector {

	/** Opaque white; copy it before changing it. */
	public static final Vector WHITE = new Vector(1, 1, 1, 1);

	public float x;
	public float y;
	public float z;
	public float w;

	public Vector(float x,float y,float z,float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/** w is 1, so a position is a point and a colour is opaque. */
	public Vector(float x,float y,float z) {
		this(x, y, z, 1);
	}

	public Vector(Vector v) {
		this(v.x, v.y, v.z, v.w);
	}

	public static Vector add(Vector a,Vector b) {
		return new Vector(a.x+b.x, a.y+b.y, a.z+b.z, a.w+b.w);
	}

	public static Vector subtract(Vector a,Vector b) {
		return new Vector(a.x-b.x, a.y-b.y, a.z-b.z, a.w-b.w);
	}

	public static Vector multiply(Vector a,float f) {
		return new Vector(a.x*f, a.y*f, a.z*f, a.w*f);
	}

	/** Component by component. */
	public static Vector multiply(Vector a,Vector b) {
		return new Vector(a.x*b.x, a.y*b.y, a.z*b.z, a.w*b.w);
	}

	/** Over x, y and z only. */
	public static float dot(Vector a,Vector b) {
		return a.x*b.x + a.y*b.y + a.z*b.z;
	}

	/** Over x, y and z; the result is a direction, w = 0. */
	public static Vector cross(Vector a,Vector b) {
		return new Vector(a.y*b.z - a.z*b.y, a.z*b.x - a.x*b.z, a.x*b.y - a.y*b.x, 0);
	}

	/** Adds v to this vector, all four components. */
	public void translate(Vector v) {
		x += v.x;
		y += v.y;
		z += v.z;
		w += v.w;
	}

	public void negate() {
		x = -x;
		y = -y;
		z = -z;
	}

	/** Unit length in x, y and z; a zero vector stays zero. */
	public void normalize() {
		float length = (float) Math.sqrt(dot(this, this));
		if (length == 0)
			return;

		x /= length;
		y /= length;
		z /= length;
	}

	/** Scales the colour by f limited to 0..1, leaving alpha. */
	public void scaleLimit(float f) {
		f = clamp(f);
		x *= f;
		y *= f;
		z *= f;
	}

	/** Clamps all four components to 0..1. */
	public void saturate() {
		x = clamp(x);
		y = clamp(y);
		z = clamp(z);
		w = clamp(w);
	}

	private static float clamp(float f) {
		return f < 0 ? 0 : f > 1 ? 1 : f;
	}

	/** Packs a 0..1 colour into an ARGB int. */
	public int toColor() {
		return ((int)(w*255) << 24) | ((int)(x*255) << 16) | ((int)(y*255) << 8) | (int)(z*255);
	}

	/**
	 * Perspective divide and viewport mapping: x / w and y / w go from -1..1 onto x0..x0 + width
	 * and y0..y0 + height, z becomes z / w, and w is kept for perspective-correct textures.
	 */
	public void transform(float width,float height,float x0,float y0) {
		x = x0 + (x/w + 1) * width / 2;
		y = y0 + (y/w + 1) * height / 2;
		z = z / w;
	}

}
