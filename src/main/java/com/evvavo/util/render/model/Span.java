/*
 * Describes one horizontal run between two x positions, swapped so x0 is the left end, with depth
 * and attribute vectors at each end plus their differences.
 */
package com.evvavo.util.render.model;

import com.evvavo.util.vector.Vector;

public class Span {

	public int x0;
	public float z0;
	public int x1;
	public float z1;

	public float dx;
	public float dz;

	public float px;

	public Vector c0;
	public Vector c1;

	public Vector dc;

	public Span(float x0,float z0,Vector c0,float x1,float z1,Vector c1) {

		if (x0 < x1) {

			// Adding 1 then truncating gives the first integer pixel past the edge; x0 = 2.3, x1 =
			// 5.7 gives this.x0 = 3, this.x1 = 6, px = 0.7, dx = 3.4.
			this.x0 = (int) (x0+1);
			this.z0 = z0;
			this.c0 = c0;

			this.x1 = (int) (x1+1);
			this.z1 = z1;
			this.c1 = c1;

			this.px = this.x0 - x0;
			this.dx = x1 - x0;

		} else {

			this.x0 = (int) (x1+1);
			this.z0 = z1;
			this.c0 = c1;

			this.x1 = (int) (x0+1);
			this.z1 = z0;
			this.c1 = c0;

			this.px = this.x0 - x1;
			this.dx = x0 - x1;

		}

		this.dz = this.z1 - this.z0;
		this.dc = Vector.subtract(this.c1, this.c0);

	}

}
