/*
 * Sets up perspective-correct interpolation for one triangle: for each corner iz holds (1/w, u/w,
 * v/w), and dizx and dizy give how those three values change per unit step in screen x and y.
 */
package com.evvavo.util.render.model;

import com.evvavo.util.vector.Point;
import com.evvavo.util.vector.Vector;

public class Gradient {

	public Vector[] iz;

	public Vector dizx;
	public Vector dizy;

	public Gradient(Vector a,Point ta,Vector b,Point tb,Vector c,Point tc) {

		// Reciprocal of twice the signed screen area; a zero-area triangle gives infinity here and
		// non-finite gradients below.
		float idx = 1.0f / ((b.x-c.x)*(a.y-c.y)-(a.x-c.x)*(b.y-c.y));
		float idy = -idx;

		iz = new Vector[3];

		// Dividing by w makes these values linear in screen space; w = 0 gives infinity.
		float aiz = 1/a.w;
		float biz = 1/b.w;
		float ciz = 1/c.w;

		iz[0] = new Vector(aiz,ta.x*aiz,ta.y*aiz);
		iz[1] = new Vector(biz,tb.x*biz,tb.y*biz);
		iz[2] = new Vector(ciz,tc.x*ciz,tc.y*ciz);

		// Each gradient solves the plane through the three corner values, with a and b measured
		// from c.
		float xx = idx * ((iz[1].x-iz[2].x) * (a.y-c.y) -
							(iz[0].x-iz[2].x) * (b.y-c.y));
		float yx = idy * ((iz[1].x-iz[2].x) * (a.x-c.x) -
				   (iz[0].x-iz[2].x) * (b.x-c.x));
		float xy = idx * ((iz[1].y-iz[2].y) * (a.y-c.y) -
							(iz[0].y-iz[2].y) * (b.y-c.y));
		float yy = idy * ((iz[1].y-iz[2].y) * (a.x-c.x) -
							(iz[0].y-iz[2].y) * (b.x-c.x));
		float xz = idx * ((iz[1].z-iz[2].z) * (a.y-c.y) -
							(iz[0].z-iz[2].z) * (b.y-c.y));
		float yz = idy * ((iz[1].z-iz[2].z) * (a.x-c.x) -
							(iz[0].z-iz[2].z) * (b.x-c.x));

		dizx = new Vector(xx,xy,xz);
		dizy = new Vector(yx,yy,yz);

	}

}
