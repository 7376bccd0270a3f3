/*
 * Holds one triangle edge with its ends ordered so v0 has the smaller y, each end keeping its
 * attribute vector, plus the differences dv and dc; equal y takes the else branch.
 */
package com.evvavo.util.render.model;

import com.evvavo.util.vector.Vector;

public class Edge {

	public Vector v0;
	public Vector v1;

	public Vector c0;
	public Vector c1;

	public Vector dv;
	public Vector dc;

	public int top;

	public Edge(Vector v0,Vector c0,int i0,Vector v1,Vector c1,int i1) {

		if (v0.y < v1.y) {

			this.v0 = v0;
			this.c0 = c0;

			this.v1 = v1;
			this.c1 = c1;

			this.top = i0;

		} else {

			this.v0 = v1;
			this.c0 = c1;

			this.v1 = v0;
			this.c1 = c0;

			this.top = i1;

		}

		this.dv = Vector.subtract(this.v1, this.v0);
		this.dc = Vector.subtract(this.c1, this.c0);

	}

}
