/*
 * Loader tests write their inputs into a JUnit temporary directory, so names such as t.png inside
 * a material file resolve beside the model. The image test checks a pixel read, null for a missing
 * file path and a RuntimeException for a missing classpath resource. The model tests load small
 * OBJ texts and compare the index arrays, materials and packed texture sizes. They also check that
 * normals are built from faces when the file has none, and that a missing OBJ or material library
 * gives null.
 */
package com.evvavo.util.assets;

import static org.junit.jupiter.api.Assertions.*;

import com.evvavo.util.render.model.Model;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LoaderTest {

	@TempDir
	Path dir;

	private String write(String name, String text) throws Exception {
		// Returns the written file's path as a string, the form the loaders take.
		return Files.writeString(dir.resolve(name), text).toString();
	}

	/** A 1x2 PNG: red on top, green below. */
	private String png() throws Exception {
		BufferedImage image = new BufferedImage(1, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0xFFFF0000);
		image.setRGB(0, 1, 0xFF00FF00);
		// Named t.png to match the map_Kd entry written by the model test.
		File file = dir.resolve("t.png").toFile();
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	@Test
	public void imageLoads() throws Exception {
		assertEquals(0xFF00FF00, ImageLoader.loadImage(png()).getRGB(0, 1));
		// A missing file on disk gives null, while a missing classpath resource throws.
		assertNull(ImageLoader.loadImage(dir.resolve("none.png").toString()));
		assertThrows(RuntimeException.class, () -> ImageLoader.loadImageJAR("/none.png"));
	}

	@Test
	public void modelLoadsWithMaterialsAndTexture() throws Exception {
		// Called only to write the file, which the material file names by relative path.
		png();
		write("m.mtl", "newmtl tex\nKd 1 1 1\nmap_Kd t.png\nnewmtl red\nKd 1 0 0\nillum 1\n");
		Model model = ModelLoader.loadOBJ(write("m.obj", "mtllib m.mtl\n"
			+ "v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 0 1\nvn 0 0 1\n"
			+ "usemtl red\nf 1/1/1 2/2/1 3/3/1\nusemtl tex\nf 1/3/1 3/2/1 2/1/1\nusemtl red\nf 2/1/1 3/2/1 1/3/1\n"));

		assertEquals(3, model.vtx.length);
		assertEquals(1, model.vtx[1].x);
		// OBJ indices start at 1, so each entry is one less: the second face 1/3/1 3/2/1 2/1/1
		// gives 0, 2, 1.
		assertArrayEquals(new int[] {0, 1, 2, 0, 2, 1, 1, 2, 0}, model.idx);
		// Texture indices come from the vt parts in the same order, so the second face gives 2, 1,
		// 0.
		assertArrayEquals(new int[] {0, 1, 2, 2, 1, 0, 0, 1, 2}, model.iuv);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0}, model.inm);
		// One entry per face, numbered by first usemtl: red is 0 and tex 1, although the mtl file
		// lists tex first.
		assertArrayEquals(new int[] {0, 1, 0}, model.imt);
		assertEquals(0, model.mat[0].diffuse.y);
		assertEquals(1, model.mat[0].illum);
		assertNull(model.mat[0].texture);
		// A width and height pair per material: 0, 0 for red with no map, then 1, 2 for the 1x2
		// PNG.
		assertArrayEquals(new int[] {0, 0, 1, 2}, model.txsz);
		// Rows come back bottom-up, so the green lower row comes before the red one.
		assertArrayEquals(new int[] {0xFF00FF00, 0xFFFF0000}, model.mat[1].texture);
	}

	@Test
	public void modelNormalsAreComputedWhenMissing() throws Exception {
		// The face lies in z = 0 and runs counter-clockwise, giving normal (0, 0, 1); vertex 4 is
		// in no face, so its normal stays zero.
		Model model = ModelLoader.loadOBJ(write("n.obj", "v 0 0 0\nv 2 0 0\nv 0 2 0\nv 5 5 5\nf 1 2 3\n"));

		// Without a mtllib line, mat is null rather than empty.
		assertNull(model.mat);
		assertEquals(1, model.nrm[0].z);
		assertEquals(0, model.nrm[0].x);
		assertEquals(0, model.nrm[3].z);
	}

	@Test
	public void modelMissingFilesGiveNull() throws Exception {
		assertNull(ModelLoader.loadOBJ(dir.resolve("none.obj").toString()));
		// A missing material library makes the whole load null, not a model without materials.
		assertNull(ModelLoader.loadOBJ(write("l.obj", "mtllib none.mtl\nv 0 0 0\n")));
	}

}
