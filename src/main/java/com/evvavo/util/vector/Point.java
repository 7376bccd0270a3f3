package com.evvavo.util.vector;

/** A 2d point, used for texture coordinates. */
public class Point {

	public float x;
	public float y;

	public Point(float x,float y) {
		this.x = x;
		this.y = y;
	}

}
