/*
 * Render tests draw onto a 20 by 20 ARGB image through a Raster and a Render kept in fields, made
 * again for each test instance. A helper builds a Model from flat coordinates with one shared
 * normal, one material per face and 2 by 2 texture sizes. draw clears the raster, maps the model
 * onto the whole image with no projection, transforms it and renders it. The tests check the
 * projection through a worked point, push and pop for each matrix mode, lighting in both shading
 * modes, depth testing with back-face culling, and texture lookup.
 */
package com.evvavo.util.render;

import static org.junit.jupiter.api.Assertions.*;

import com.evvavo.util.render.model.Material;
import com.evvavo.util.render.model.Model;
import com.evvavo.util.vector.Point;
import com.evvavo.util.vector.Vector;

import java.awt.image.BufferedImage;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

public class RenderTest {

	private final BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
	private final Raster raster = new Raster(image);
	private final Render render = new Render(raster);

	/** Triangles of x, y, z triples between -1 and 1, face i with material i, normals (0, 0, 1). */
	private static Model model(Material[] mat, Point[] uv, float... xyz) {
		// n is the vertex count; each vertex is used once, so face i is vertices 3i to 3i+2.
		int n = xyz.length / 3;
		Vector[] vtx = new Vector[n];
		int[] idx = new int[n], imt = new int[n / 3];
		for (int i = 0; i < n; i++) {
			vtx[i] = new Vector(xyz[i*3], xyz[i*3+1], xyz[i*3+2]);
			idx[i] = i;
			// Face i takes material i, so mat needs one entry per face.
			imt[i / 3] = i / 3;
		}
		// The zero-filled array points every vertex at the single normal; idx doubles as the uv
		// index list, so uv needs one point per vertex, and the texture sizes cover two materials.
		return new Model(idx, vtx, new int[n], new Vector[] {new Vector(0, 0, 1, 0)},
			idx, uv, imt, mat, mat == null ? null : new int[] {2, 2, 2, 2});
	}

	/** Draws the model onto the whole raster, with no projection. */
	private void draw(Model model) {
		raster.clear();
		Transform view = new Transform();
		// x and y from -1 to 1 span the whole image, with y = -1 at the bottom, as the blue corner
		// at (2, 17) in the texture test shows.
		view.viewport(0, 0, 20, 20);
		view.transform(model);
		render.draw(model);
	}

	private static Material material(float r, float g, float b) {
		Material m = new Material();
		m.diffuse = new Vector(r, g, b);
		return m;
	}

	@Test
	public void transformMapsOntoViewport() {
		Transform view = new Transform();
		view.viewport(0, 0, 100, 100);
		view.perspective((float) Math.PI / 2, 1, 1, 3);
		// A quarter turn about y takes (0, 0, 0.5) to (0.5, 0, 0); then it is moved to z = -2.
		view.rotate(0, 1, 0, (float) Math.PI / 2);
		view.translate(0, 0, -2);
		Vector[] out = new Vector[1];
		view.transform(new Vector[] {new Vector(0, 0, 0.5f)}, out);

		// The point ends at (0.5, 0, -2), so w is 2 and x / w = 0.25 maps to 1.25 * 50 = 62.5;
		// with near 1 and far 3 a standard OpenGL-style projection gives clip z 4 - 3 = 1, and 1 /
		// 2 = 0.5.
		assertEquals(62.5f, out[0].x, 1e-4);
		assertEquals(50, out[0].y, 1e-4);
		assertEquals(0.5f, out[0].z, 1e-4);
	}

	@Test
	public void pushAndPopRestoreTheMatrixOfTheMode() {
		Transform view = new Transform();
		view.perspective(1, 1, 1, 3);
		Vector p = new Vector(1, 2, -2);
		// The perspective x is the reference; the identity below gives the raw 1, so each restore
		// must bring this value back.
		float x = view.transform(p).x;

		view.mode(Transform.PROJECTION);
		view.push();
		view.identity();
		assertEquals(1, view.transform(p).x);
		// pop restores the projection saved by push in this mode.
		view.pop();
		assertEquals(x, view.transform(p).x);

		// A push and pop in MODELVIEW throws away the translation and leaves the projection alone;
		// the stack is then empty, so one more pop throws.
		view.mode(Transform.MODELVIEW);
		view.push();
		view.translate(1, 0, 0);
		view.pop();
		assertEquals(x, view.transform(p).x);
		assertThrows(NoSuchElementException.class, view::pop);
	}

	@Test
	public void litTriangleFillsItsInsideInBothShadingModes() {
		render.setLightEnabled(true);
		render.setLightDirection(new Vector(0.6f, 0, -0.8f, 0));
		for (int mode : new int[] {Render.GOURAUD, Render.PHONG}) {
			render.setShadingMode(mode);
			// Corners (-1, -1), (1, -1) and (-1, 1) cover the lower-left half: (3, 16) lies inside
			// it and (16, 3) outside.
			draw(model(null, null, -1, -1, 0, 1, -1, 0, -1, 1, 0));

			// Ambient 0.2, diffuse 0.6 * 0.8, a faint highlight: 0.686 of 255.
			assertEquals(0xFFAEAEAE, image.getRGB(3, 16));
			// Pixels outside keep the cleared value, transparent white.
			assertEquals(0x00FFFFFF, image.getRGB(16, 3));
		}
	}

	@Test
	public void nearerTriangleWinsAndBackFacesAreCulled() {
		render.setLightEnabled(true);
		render.setLightDirection(new Vector(0, 0, -1, 0));
		Material[] mat = {material(1, 0, 0), material(0, 1, 0)};
		// The red face is at z = -0.5 and the green one at z = 0.5; red wins at (10, 12), so
		// smaller z counts as nearer.
		draw(model(mat, null, -1, -1, -0.5f, 1, -1, -0.5f, 0, 1, -0.5f, -1, -1, 0.5f, 1, -1, 0.5f, 0, 1, 0.5f));
		assertEquals(0xFFFF0000, image.getRGB(10, 12));

		// The same corners in the opposite order turn the face around, so it is culled and every
		// pixel keeps the cleared value.
		draw(model(mat, null, -1, -1, 0.5f, 0, 1, 0.5f, 1, -1, 0.5f));
		for (int p : image.getRGB(0, 0, 20, 20, null, 0, 20))
			assertEquals(0x00FFFFFF, p);

		// After clearing, a depth of 1.5 is refused and 0.5 accepted.
		raster.setRGB(3, 3, 0xFF000000, 1.5f);
		assertEquals(0x00FFFFFF, raster.getRGB(3, 3));
		raster.setRGB(3, 3, 0xFF000000, 0.5f);
		assertEquals(0xFF000000, raster.getRGB(3, 3));
	}

	@Test
	public void texturedTriangleTakesTheTextureColours() {
		Material m = material(1, 1, 1);
		// Rows bottom-up, as ModelLoader stores them.
		m.texture = new int[] {0xFF0000FF, 0xFF00FF00, 0xFFFF0000, 0xFFFFFFFF};
		// Two triangles split the square along its diagonal, and each corner's uv is its position
		// mapped from -1..1 to 0..1.
		Point[] uv = {new Point(0, 0), new Point(1, 0), new Point(1, 1), new Point(0, 0), new Point(1, 1), new Point(0, 1)};
		render.setTextureEnabled(true);
		draw(model(new Material[] {m, m}, uv, -1, -1, 0, 1, -1, 0, 1, 1, 0, -1, -1, 0, 1, 1, 0, -1, 1, 0));

		// v = 0 reads texture row 0, blue and green, at the bottom of the image; v = 1 reads red
		// and white at the top.
		assertEquals(0xFF0000FF, image.getRGB(2, 17));
		assertEquals(0xFF00FF00, image.getRGB(17, 17));
		assertEquals(0xFFFF0000, image.getRGB(2, 2));
		assertEquals(0xFFFFFFFF, image.getRGB(17, 2));
	}

}
