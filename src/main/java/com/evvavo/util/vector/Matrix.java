package com.evvavo.util.vector;

/** A 4x4 matrix, row-major in m. */
public class Matrix {

	public float[] m;

	/** The identity. */
	public Matrix() {
		m = new float[] {
			1, 0, 0, 0,
			0, 1, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1};
	}

	/** Sixteen values, row by row. */
	public Matrix(float... m) {
		this();
		if (m.length == 16) {
			this.m = m;
			return;
		}

		// Nine values are a 3x3 rotation in the upper left.
		for (int i = 0; i < 9; i++)
			this.m[i/3*4 + i%3] = m[i];
	}

	/** The product a·b. */
	public static Matrix multiply(Matrix a,Matrix b) {
		Matrix c = new Matrix();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				float s = 0;
				for (int k = 0; k < 4; k++)
					s += a.m[i*4+k] * b.m[k*4+j];
				c.m[i*4+j] = s;
			}
		return c;
	}

	/** The product M·v over all four components. */
	public static Vector multiply(Matrix a,Vector v) {
		float[] m = a.m;
		return new Vector(
			m[0]*v.x + m[1]*v.y + m[2]*v.z + m[3]*v.w,
			m[4]*v.x + m[5]*v.y + m[6]*v.z + m[7]*v.w,
			m[8]*v.x + m[9]*v.y + m[10]*v.z + m[11]*v.w,
			m[12]*v.x + m[13]*v.y + m[14]*v.z + m[15]*v.w);
	}

}
