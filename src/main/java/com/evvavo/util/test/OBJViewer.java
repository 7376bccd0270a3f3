/*
 * Loads one OBJ model from a fixed asset path, frames it by its bounding box, and redraws it each
 * frame while the arrow keys turn it. start() builds the display, raster, renderer and projection,
 * then loops calling update() and syncing to 30 frames a second until the window is asked to
 * close. update() reads center, axis, large, yaw and pitch, so start() must set the first three
 * before the loop begins.
 */
package com.evvavo.util.test;

import java.awt.event.KeyEvent;

import com.evvavo.util.Display;
import com.evvavo.util.assets.ModelLoader;
import com.evvavo.util.input.KeyInput;
import com.evvavo.util.render.Raster;
import com.evvavo.util.render.Render;
import com.evvavo.util.render.Transform;
import com.evvavo.util.render.model.Model;
import com.evvavo.util.vector.Vector;

public class OBJViewer {

	/**
	 * Unit direction vectors with w of 0, indexed by axis for the optional quarter turn.
	 */
	private Vector[] axes = new Vector[] { new Vector(1, 0, 0, 0), new Vector(0, 1, 0, 0), new Vector(0, 0, 1, 0) };

	private Render render;
	private Raster buffer;
	private KeyInput keyInput;
	private Transform view;

	private Model model;

	private float yaw;
	private float pitch;

	private Vector center;
	private Vector size;
	private int axis;
	private float large;

	public void start() {

		Display display = new Display(800, 600, true, "Util Render Test: OBJ Viewer");
		display.setAlwaysOnTop(true);
		display.setShowFPS(true);

		keyInput = new KeyInput();
		display.attachKeyInput(keyInput);
		keyInput.setKeyBuffer(false);

		buffer = new Raster(display.buffer());
		buffer.setClearColor(0x00000000);

		render = new Render(buffer);
		render.setLightEnabled(true);
		render.setLightDirection(new Vector(0, 0, -1));
		render.setShadingMode(Render.PHONG);
		keyInput = display.keyInput();

		String path = "src/com/synaphea/util/test/assets/";

		// Fixed at 2, so the AliceTH model loads; any id without a case falls to the teapot
		// through default.
		int modelID = 2;
		switch (modelID) {
		case 0:
		default:
			path += "teapot.obj";
			break;
		case 1:
			path += "Alice/Alice.obj";
			break;
		case 2:
			path += "AliceTH/Alice.obj";
			break;
		case 3:
			path += "Aya/Aya.obj";
			break;
		case 4:
			path += "Cirno/Cirno.obj";
			break;
		case 5:
			path += "Colette/Colette.obj";
			break;
		case 6:
			path += "Elexis/Elexis.obj";
			break;
		case 7:
			path += "Elexis/Elexis00.obj";
			break;
		case 8:
			path += "Fate/Fate.obj";
			break;
		case 9:
			path = "Ilya/Illyasviel.obj";
			break;
		}

		model = ModelLoader.loadOBJ(path);
		// Texturing is turned on only when the model has texture coordinates.
		render.setTextureEnabled(model.uv.length > 0);

		view = new Transform();
		view.viewport(0, 0, display.width, display.height);

		// Positioning code
		Vector min = new Vector(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		// The extreme starting values let the first vertex set both corners.
		Vector max = new Vector(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		for (int i = 0; i < model.vtx.length; i++) {
			Vector v = model.vtx[i];
			if (v.x < min.x)
				min.x = v.x;
			if (v.y < min.y)
				min.y = v.y;
			if (v.z < min.z)
				min.z = v.z;
			if (v.x > max.x)
				max.x = v.x;
			if (v.y > max.y)
				max.y = v.y;
			if (v.z > max.z)
				max.z = v.z;
		}
		size = Vector.subtract(max, min);

		// large is the largest extent. The quarter turn is taken only when Z is strictly the largest.
		if (size.y >= size.x && size.y >= size.z) {
			axis = -1;
			large = size.y;
		}

		// For the bounds (2, 5, 5), the Y test sets large to 5, and Z is not strictly larger, so
		// axis stays -1.
		if (size.x >= size.y && size.x >= size.z) {
			axis = -1;
			large = size.x;
		}

		if (size.z > size.x && size.z > size.y) {
			axis = 0;
			large = size.z;
		}

		// The box centre is negated so translating by it moves the model to the origin; for the
		// bounds (0,0,0) to (2,4,6) it becomes (-1,-2,-3).
		center = Vector.add(min, Vector.multiply(size, 0.5f));
		center.negate();

		if (path.equals("src/com/synaphea/util/test/assets/Fate/Fate.obj")) {
			center.z = 0;
			large = size.y;
			axis = -1;
		}

		// The near plane sits at large and the far plane at 3 × large, and the camera backs off 2
		// × large, so the model's centre lies midway between them.
		view.perspective(.75f, (float) display.width / display.height, large, large * 3);
		view.mode(Transform.MODELVIEW);

		while (!display.isCloseRequested()) {
			update();

			display.update();
			display.sync(30);
		}

		display.dispose();
	}

	public void update() {
		buffer.clear();
		// Resetting each frame keeps the rotations from piling up across frames.
		view.identity(); // Position camera

		// Each key held adds 0.1 per frame, about 3 per second at 30 frames a second.
		if (keyInput.keyDown(KeyEvent.VK_LEFT))
			yaw -= .1;
		if (keyInput.keyDown(KeyEvent.VK_RIGHT))
			yaw += .1;

		if (keyInput.keyDown(KeyEvent.VK_DOWN))
			pitch += .1;
		if (keyInput.keyDown(KeyEvent.VK_UP))
			pitch -= .1;

		view.translate(center);

		// Optional quarter turn about one of the principal axes (-1 = none, 0 = X, 1 = Y, 2 = Z)
		if (axis >= 0)
			view.rotate(axes[axis], -(float) Math.PI / 2);

		view.rotate(0, 1, 0, yaw);
		view.rotate(1, 0, 0, pitch);

		view.translate(0, 0, -large * 2);
		// The model is moved by the current matrix before it is drawn.
		view.transform(model);
		render.draw(model);
	}

	public static void main(String[] args) {
		new OBJViewer().start();
	}

}
