/*
 * Builds the three y-ordered edges of triangle a, b, c, passing 0, 1 and 2 as corner indexes; edge
 * 2 joins a and c.
 */
package com.evvavo.util.render.model;

import com.evvavo.util.vector.Vector;

public class Polygon {

	public Edge edges[] = new Edge[3];

	public Polygon(Vector a,Vector ac,Vector b,Vector bc,Vector c,Vector cc) {

		edges[0] = new Edge(a,ac,0,b,bc,1);
		edges[1] = new Edge(b,bc,1,c,cc,2);
		edges[2] = new Edge(a,ac,0,c,cc,2);

	}

}
