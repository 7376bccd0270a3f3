/*
 * Groups the three corners of one triangle as Model.getFace fills them; t is null when the model
 * has no uv coordinates.
 */
package com.evvavo.util.render.model;

import com.evvavo.util.vector.Point;
import com.evvavo.util.vector.Vector;

public class Face {

	public Vector[] o;//original
	public Vector[] v;//vertexes
	public Vector[] n;//normals
	public Point[] t;//texture coordinates

	public Face(Vector[] o, Vector[] v,Vector[] n,Point[] t) {
		this.o = o;
		this.v = v;
		this.n = n;
		this.t = t;
	}

}
