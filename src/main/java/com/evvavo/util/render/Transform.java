/*
 * Keeps a modelview and a projection matrix plus a viewport rectangle, and maps vertices through
 * them. mode selects which matrix push, pop and identity act on, while scale, rotate and translate
 * always change the modelview and frustum, perspective and orthographic always replace the
 * projection. The transform overloads apply modelview then projection, and the array and Model
 * versions also map each result into the viewport through Vector.transform(width, height, x, y).
 */
package com.evvavo.util.render;

import com.evvavo.util.render.model.Model;
import com.evvavo.util.vector.Matrix;
import com.evvavo.util.vector.Vector;

import java.util.LinkedList;

public class Transform {

	public static final int MODELVIEW = 0;
	public static final int PROJECTION = 1;

	private Matrix modelview = new Matrix();
	private Matrix projection = new Matrix();

	/**
	 * Defaults to 0 (MODELVIEW), so push, pop and identity act on the modelview until mode() is
	 * called; any other value than MODELVIEW or PROJECTION makes them do nothing.
	 */
	private int mode;

	private float x;
	private float y;

	private float width;
	private float height;

	/**
	 * Saved matrices for push/pop; pop on an empty stack throws NoSuchElementException from
	 * LinkedList.pop.
	 */
	private LinkedList<Matrix> modelviewStack = new LinkedList<Matrix> ();
	private LinkedList<Matrix> projectionStack = new LinkedList<Matrix> ();

	public Transform() {

		x = 0.0f;
		y = 0.0f;

		width = 1.0f;
		height = 1.0f;

	}

	public void viewport(float x,float y,float width,float height) {

		this.x = x;
		this.y = y;

		this.width = width;
		this.height = height;

	}

	public void mode(int mode) {
		this.mode = mode;
	}

	public void push() {

		if (mode == MODELVIEW) {

			modelviewStack.push(modelview);

		} else if (mode == PROJECTION) {

			projectionStack.push(projection);

		}

	}

	public void pop() {

		if (mode == MODELVIEW) {

			modelview = modelviewStack.pop();

		} else if (mode == PROJECTION) {

			projection = projectionStack.pop();

		}

	}

	public void identity() {

		if (mode == MODELVIEW) {

			modelview = new Matrix();

		} else if (mode == PROJECTION) {

			projection = new Matrix();

		}

	}

	/**
	 * The new matrix goes on the left, so for a vertex the most recent scale, rotate or translate
	 * call is applied last; mode is ignored here.
	 */
	public void scale(float x,float y,float z) {

		modelview = Matrix.multiply(scaling(x, y, z), modelview);

	}

	public void rotate(Vector axis,float angle) {
		rotate(axis.x, axis.y, axis.z, angle);
	}

	public void rotate(float x,float y,float z,float angle) {

		modelview = Matrix.multiply(rotation(x, y, z, angle), modelview);

	}

	public void translate(Vector v) {
		translate(v.x, v.y, v.z);
	}

	public void translate(float x,float y,float z) {

		modelview = Matrix.multiply(translation(x, y, z), modelview);

	}

	/**
	 * No viewport mapping here, unlike the array and Model overloads.
	 */
	public Vector transform(Vector u) {

		Vector v = Matrix.multiply(modelview, u);

		v = Matrix.multiply(projection, v);

		return v;

	}

	public void transform(Vector[] in,Vector[] out) {

		// Mismatched lengths return without writing anything to out.
		if (in.length != out.length) {
			return;
		}

		// Combining once as projection × modelview leaves one matrix multiply per vertex.
		Matrix mvp = Matrix.multiply(projection, modelview);

		for (int i = 0; i < in.length; ++i) {

			out[i] = Matrix.multiply(mvp, in[i]);

			out[i].transform(width, height, x, y);

		}

	}

	public void transform(Model in) {

		Matrix mvp = Matrix.multiply(projection, modelview);

		for (int i = 0; i < in.vtx.length; ++i) {

			in.ov[i] = Matrix.multiply(mvp, in.vtx[i]);

			// ov[i] keeps the projected result; rv[i] is a new Vector built from it, and only
			// rv[i] gets the viewport mapping.
			in.rv[i] = new Vector( in.ov[i] );

			in.rv[i].transform(width, height, x, y);

		}

		// Normals take the modelview only, with no projection or viewport step.
		for (int i = 0; i < in.nrm.length; ++i) {
			in.rn[i] = Matrix.multiply(modelview, in.nrm[i]);
		}

	}

	public void frustum(float left,float right,float bottom,float top,float near,float far) {

		projection = new Matrix(
			2*near/(right-left), 0, (right+left)/(right-left), 0,
			0, 2*near/(top-bottom), (top+bottom)/(top-bottom), 0,
			0, 0, -(far+near)/(far-near), -2*far*near/(far-near),
			0, 0, -1, 0);

	}

	public void perspective(float fov,float aspect,float near,float far) {

		// fov is in radians, as Math.tan expects; fov = π/2 gives f = 1, so x is scaled by
		// 1/aspect alone.
		float f = 1 / (float) Math.tan(fov/2);

		projection = new Matrix(
			f/aspect, 0, 0, 0,
			0, f, 0, 0,
			0, 0, (near+far)/(near-far), 2*near*far/(near-far),
			0, 0, -1, 0);

	}

	public void orthographic(float left,float right,float bottom,float top,float near,float far) {

		projection = new Matrix(
			2/(right-left), 0, 0, -(right+left)/(right-left),
			0, 2/(top-bottom), 0, -(top+bottom)/(top-bottom),
			0, 0, -2/(far-near), -(far+near)/(far-near),
			0, 0, 0, 1);

	}

	/**
	 * Multiplies the diagonal entries m[0], m[5], m[10] of a new Matrix; the row-major layout also
	 * puts translation at m[3], m[7], m[11].
	 */
	public static Matrix scaling(float x,float y,float z) {

		Matrix a = new Matrix();

		a.m[0] *= x;
		a.m[5] *= y;
		a.m[10] *= z;

		return a;

	}

	/**
	 * Axis-angle (Rodrigues) rotation by t radians, a pure rotation only for a unit axis; axis
	 * (0,0,1) gives a11 = cos, a12 = −sin, a33 = 1, the same matrix as roll(t).
	 */
	public static Matrix rotation(float x,float y,float z,float t) {

		float sin = (float) Math.sin(t);
		float cos = (float) Math.cos(t);

		float a11 = cos + x*x*(1-cos);
		float a12 = x*y*(1-cos) - z*sin;
		float a13 = x*z*(1-cos) + y*sin;
		float a21 = y*x*(1-cos) + z*sin;
		float a22 = cos + y*y*(1-cos);
		float a23 = y*z*(1-cos) - x*sin;
		float a31 = z*x*(1-cos) - y*sin;
		float a32 = z*y*(1-cos) + x*sin;
		float a33 = cos + z*z*(1-cos);

		return new Matrix(a11,a12,a13,a21,a22,a23,a31,a32,a33);

	}

	/**
	 * Turns about the x axis; pitch turns about y and roll about z.
	 */
	public static Matrix yaw(float t) {

		float sin = (float) Math.sin(t);
		float cos = (float) Math.cos(t);

		return new Matrix(
				1,   0,    0,
				0, cos, -sin,
				0, sin,  cos);
	}

	public static Matrix pitch(float t) {

		float sin = (float) Math.sin(t);
		float cos = (float) Math.cos(t);

		return new Matrix(
				cos, 0, sin,
				0,   1,   0,
			   -sin, 0, cos);

	}

	public static Matrix roll(float t) {

		float sin = (float) Math.sin(t);
		float cos = (float) Math.cos(t);

		return new Matrix(
			cos, -sin, 0,
			sin,  cos, 0,
			0,      0, 1);

	}

	public static Matrix translation(float x,float y,float z) {

		Matrix a = new Matrix();

		a.m[3] = x;
		a.m[7] = y;
		a.m[11] = z;

		return a;

	}

}
