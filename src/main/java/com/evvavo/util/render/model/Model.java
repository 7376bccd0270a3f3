/*
 * Indexed triangle mesh in which every three entries of idx, inm and iuv describe one triangle's
 * corners. Transform.transform(Model) fills ov, rv and rn from vtx and nrm, and getFace reads
 * those arrays, so it returns null corners until that call has run.
 */
package com.evvavo.util.render.model;

import com.evvavo.util.vector.Point;
import com.evvavo.util.vector.Vector;

public class Model {

	public Vector[] vtx;
	public Vector[] nrm;
	public Point[] uv;

	public int[] idx;
	public int[] inm;
	public int[] iuv;
	public int[] imt;

	public Vector[] ov;
	public Vector[] rv;
	public Vector[] rn;

	public Material[] mat;

	public int[] txsz;

	public int count;

	public Model(int[] index,Vector[] vertex,int[] inrm,Vector[] normal,int[] intex,Point[] uvm,int[] matdex,Material[] material,int[] texsize) {

		idx = index;
		inm = inrm;

		// Integer division drops any leftover index that does not complete a triangle.
		count = index.length / 3;

		vtx = vertex;
		nrm = normal;

		this.iuv = intex;

		this.uv = uvm;

		this.imt = matdex;
		this.mat = material;

		this.txsz = texsize;

		ov = new Vector[vertex.length];
		rv = new Vector[vertex.length];
		rn = new Vector[normal.length];

	}

	public Face getFace(int index) {

		// Triangle n starts at entry 3n; for n = 2 the corners are entries 6, 7 and 8.
		index *= 3;

		Vector[] fo = {ov[idx[index]],ov[idx[index+1]],ov[idx[index+2]]};
		Vector[] fv = {rv[idx[index]],rv[idx[index+1]],rv[idx[index+2]]};
		Vector[] fn = {rn[inm[index]],rn[inm[index+1]],rn[inm[index+2]]};

		Point[] fp = null;

		// Texture coordinates are optional; with a null or empty uv the face's t stays null.
		if (uv != null && uv.length > 0) {
			fp = new Point[] {uv[iuv[index]],uv[iuv[index+1]],uv[iuv[index+2]]};
		}

		// Prints the normal index when the second corner has no transformed normal.
		if (fn[1] == null) {
			System.out.println(inm[index+1]);
		}

		return new Face(fo,fv,fn,fp);

	}

}
