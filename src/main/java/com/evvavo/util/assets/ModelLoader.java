/*
 * Parses a Wavefront OBJ file and, when it names one, its material library, returning a Model, or
 * null when either file cannot be opened. The first pass collects positions, normals, texture
 * coordinates and per-face index lists, and gives each material name an index in the order it
 * first appears. The second pass reads the library into Materials and unpacks their diffuse
 * textures. Last, indices become zero-based arrays, and normals are computed when the file has
 * none.
 */
package com.evvavo.util.assets;

import com.evvavo.util.render.model.Material;
import com.evvavo.util.render.model.Model;
import com.evvavo.util.vector.Point;
import com.evvavo.util.vector.Vector;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.Set;

/** Loads Models from files. */
public class ModelLoader {

	/** Loads a model from a Wavefront OBJ file. */
	public static Model loadOBJ(String filename) {
		File file = new File(filename);
		Scanner in = null;

		try                              { in = new Scanner(file); }
		catch (FileNotFoundException e) { return null; }

		// Library and texture names are resolved against the OBJ file's own folder; for
		// "models/cube.obj" this is "models/".
		String dir = (file.getParent() == null) ? "" : file.getParent()+"/";
		LinkedList<Vector> vertex, norm; vertex = new LinkedList<Vector>(); norm = new LinkedList<Vector>();
		LinkedList<Integer> index, inorm; index = new LinkedList<Integer>(); inorm = new LinkedList<Integer>();
		LinkedList<Point> uvcoord; uvcoord = new LinkedList<Point>();
		LinkedList<Integer> intex, texdex; intex = new LinkedList<Integer>(); texdex = new LinkedList<Integer>();
		HashMap<String, Integer> materials = new HashMap<String, Integer>();
		int current = 0;
		String lib = "";

		// Scan through document.
		while(in.hasNextLine()) {
			String line = in.nextLine(),
				elem[] = line.split("\\s+");

			// Record material library
		 	if(elem[0].equals("mtllib")) { lib = elem[1]; }

		 	// Switch to specified material.
		 	if(elem[0].equals("usemtl")) {
		 		// Indices follow the order of first use: "usemtl a", "usemtl b", "usemtl a" gives
		 		// 0, 1, 0.
		 		if(materials.containsKey(elem[1]))
		 			current = materials.get(elem[1]);

		 		else {
			 		current = materials.size();
			 		materials.put(elem[1], current);
		 		}
			}

			// Save vertex coordinates.
			if(elem[0].equals("v"))
				vertex.add(new Vector(Float.parseFloat(elem[1]), Float.parseFloat(elem[2]),
					Float.parseFloat(elem[3]), 1));

			// Save normal coordinates.
		 	if(elem[0].equals("vn"))
				norm.add(new Vector(Float.parseFloat(elem[1]), Float.parseFloat(elem[2]),
					Float.parseFloat(elem[3]), 0));

			// Save texture coordinates, wrapped into [0,1).
			if(elem[0].equals("vt")) {
				// Negative values are raised by whole steps and then reduced with %1, so -0.25
				// becomes 0.75 and 1.5 becomes 0.5.
				float fx = Float.parseFloat(elem[1]), fy = Float.parseFloat(elem[2]);
				while(fx < 0) fx++;	while(fy < 0) fy++;
				uvcoord.add(new Point(fx%1, fy%1));
			}

			// Save vertex, normal, and texture indices.
			if(elem[0].equals("f")) {
				// Only the first three references of each face are read, so later code treats the
				// index lists as triangles in groups of three.
				for(int i = 1; i < 4; i++) {
					String s[] = elem[i].split("/");
					index.add(Integer.parseInt(s[0]));
					// Texture and normal indices are appended only when present, so intex and
					// inorm can be shorter than index.
					if(s.length > 1 && s[1].length() > 0)
						intex.add(Integer.parseInt(s[1]));
					if(s.length > 2 && s[2].length() > 0)
						inorm.add(Integer.parseInt(s[2]));
				}
				// One material index is stored per face; it is 0 before any "usemtl".
				texdex.add(current);
			}

		}
		in.close();

		HashMap<String, String> textures = new HashMap<String, String>();
		HashMap<String, Material> smat = new HashMap<String, Material>();
		Material mat[] = null;
		int[] tsz = null;
		// Scan through material library.
		if(lib.length() > 0) {
			try { in = new Scanner(new File(dir+lib)); }
			catch (FileNotFoundException e) { return null; }

			String mts = ""; Material m = null;
			while(in.hasNextLine()) {
				String line = in.nextLine(),
					elem[] = line.split("\\s+");

				if(elem[0].equals("newmtl")) {
					mts = elem[1];
					m = new Material();
					smat.put(mts, m);
				}

				// Attribute keys are compared in lower case, so "Kd" and "kd" both match, while
				// "newmtl" must match exactly.
				if(elem[0].toLowerCase().equals("illum"))
					m.illum = Integer.parseInt(elem[1]);
				if(elem[0].toLowerCase().equals("ka"))
					m.ambient = new Vector(Float.parseFloat(elem[1]),
						Float.parseFloat(elem[2]), Float.parseFloat(elem[3]), 1);
				if(elem[0].toLowerCase().equals("kd"))
					m.diffuse = new Vector(Float.parseFloat(elem[1]),
						Float.parseFloat(elem[2]), Float.parseFloat(elem[3]), 1);
				if(elem[0].toLowerCase().equals("ks"))
					m.specular = new Vector(Float.parseFloat(elem[1]),
						Float.parseFloat(elem[2]), Float.parseFloat(elem[3]), 1);
				if(elem[0].toLowerCase().equals("ns"))
					m.shininess = Float.parseFloat(elem[1]);

				if(elem[0].toLowerCase().equals("map_kd")&&elem.length>1)
					textures.put(mts, elem[1]);
			}
			in.close();

			// mat and tsz exist only when a library was named; otherwise they reach Model as null.
			mat = new Material[materials.size()];
			tsz = new int[materials.size()*2];
			Set<String> set = materials.keySet();
			for(String s:set) {
				int ind = materials.get(s);

				// Names used in the OBJ but not defined in the library get a default Material.
				if(smat.containsKey(s))
					mat[ind] = smat.get(s);
				else
					mat[ind] = new Material();

				if(textures.containsKey(s)) {
					BufferedImage image = ImageLoader.loadImage(dir+textures.get(s));
					if(image == null)	{
						// A texture that fails to load is recorded as 1 by 1 with the single value
						// -1.
						tsz[ind*2] = 1;
						tsz[ind*2+1] = 1;
						mat[ind].texture = new int[] {-1};
					}	else	{
						tsz[ind*2] = image.getWidth();
						tsz[ind*2+1] = image.getHeight();
						mat[ind].texture = new int[tsz[ind*2]*tsz[ind*2+1]];
						int k = 0;
						// Rows are copied bottom to top, so with width 4 and height 2, elements 0
						// to 3 come from row 1 and elements 4 to 7 from row 0.
						for(int y = tsz[ind*2+1]-1; y >= 0; y--)
							for(int x = 0; x < tsz[ind*2]; x++)
								mat[ind].texture[k++] = image.getRGB(x, y);
					}
				}	else	{
					// Size 0 by 0 with a null array marks a material with no texture.
					tsz[ind*2] = 0;
					tsz[ind*2+1] = 0;
					mat[ind].texture = null;
				}
			}
		}

		Vector[] vtx = new Vector[vertex.size()],
			nrm = new Vector[norm.size()];
		Point[] uvc = new Point[uvcoord.size()];
		Integer i[] = new Integer[index.size()], j[] = new Integer[intex.size()];
		Integer t[] = new Integer[texdex.size()];
		Integer nm[] = new Integer[inorm.size()];
		vertex.toArray(vtx);
		norm.toArray(nrm);
		uvcoord.toArray(uvc);
		index.toArray(i);
		intex.toArray(j);
		texdex.toArray(t);
		inorm.toArray(nm);

		// OBJ indices start at 1, so each is lowered by one.
		int idx[] = new int[i.length];
		for(int k = 0; k < i.length; k++)
			idx[k] = i[k]-1;

		int itx[] = new int[j.length];
		for(int k = 0; k < j.length; k++)
			itx[k] = j[k]-1;

		int inm[];
		// Without normal indices, normals are looked up by vertex index, which matches the
		// per-vertex normals computed below.
		if(nm.length > 0) {
			inm = new int[nm.length];
			for(int k = 0; k < nm.length; k++)
				inm[k] = nm[k]-1;
		}	else
			inm = idx;

		int txd[] = new int[t.length];
		for(int k = 0; k < t.length; k++)
			txd[k] = t[k];
		// Calculate normals if not specified.
		if(norm.size() == 0) {
			nrm = new Vector[vtx.length];
			Vector fn[] = new Vector[i.length/3], u, v;
			// Each face's edge cross product is added to its three vertices, so after normalizing,
			// larger faces weigh more in a vertex's normal.
			for(int k = 0; k < fn.length; k++) {
				u = Vector.subtract(vtx[idx[k*3+1]], vtx[idx[k*3]]);
				v = Vector.subtract(vtx[idx[k*3+2]], vtx[idx[k*3]]);
				fn[k] = Vector.cross(u, v);

				for(int n = 0; n < 3; n++)	{
					if(nrm[idx[k*3+n]] == null)
						nrm[idx[k*3+n]] = new Vector(0, 0, 0, 0);
					nrm[idx[k*3+n]].translate(fn[k]);
				}
			}
		}
		for(int k = 0; k < nrm.length; k++) {
			// Vertices no face touched get a zero vector, so no null entry reaches Model.
			if(nrm[k] == null)
				nrm[k] = new Vector(0, 0, 0, 0);
			nrm[k].normalize();
		}

		return new Model(idx, vtx, inm, nrm, itx, uvc, txd, mat, tsz);
	}

}
