/*
 * Plain data holder for lighting colours, illum, shininess and an int texture array; it has no
 * behaviour.
 */
package com.evvavo.util.render.model;

import com.evvavo.util.vector.Vector;

public class Material {

	public Vector ambient;
	public Vector diffuse;
	public Vector specular;

	public int illum;
	public float shininess;

	public int[] texture;

}
