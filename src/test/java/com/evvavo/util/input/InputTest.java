/*
 * Input tests open a small Display, find its frame through DisplayTest.frame and call listener
 * methods directly with synthetic AWT events, so every assertion sees the state right after the
 * call and no event queue is involved. The key test covers held keys and a buffered queue of press
 * and release records. The mouse test covers position, right-button state, movement deltas under
 * capture, and that a MouseInput replaced by a newer one on the same display ignores events passed
 * to it.
 */
package com.evvavo.util.input;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evvavo.util.Display;
import com.evvavo.util.DisplayTest;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

public class InputTest {

	/** Sends a key event to the listeners of the display's window, as the event thread does. */
	private static void key(JFrame frame, boolean pressed, int code) {
		// Runs on the test thread; attachKeyInput is expected to have added the KeyInput to the
		// frame's key listeners.
		for (KeyListener l : frame.getKeyListeners()) {
			if (pressed)
				l.keyPressed(new KeyEvent(frame, KEY_PRESSED, 0, 0, code, CHAR_UNDEFINED));
			else
				l.keyReleased(new KeyEvent(frame, KEY_RELEASED, 0, 0, code, CHAR_UNDEFINED));
		}
	}

	private static MouseEvent mouse(Component c, int id, int x, int y, int button) {
		// Click count 1, not a popup trigger; button is 0 for plain moves.
		return new MouseEvent(c, id, 0, 0, x, y, 1, false, button);
	}

	@Test
	public void keysHeldAndBuffered() throws Exception {
		Display display = new Display(40, 30, "Keys");
		JFrame frame = DisplayTest.frame("Keys");
		KeyInput keys = new KeyInput();
		display.attachKeyInput(keys);

		key(frame, true, VK_LEFT);
		assertTrue(keys.keyDown(VK_LEFT));
		key(frame, false, VK_LEFT);
		assertFalse(keys.keyDown(VK_LEFT));

		// From here events also queue as pairs of key code and state, read one at a time with
		// nextKey, then keyCode and keyState.
		keys.setKeyBuffer(true);
		key(frame, true, VK_A);
		key(frame, false, VK_A);
		key(frame, true, VK_B);
		// A is up again, so it is not held even though its two records still wait in the queue.
		assertFalse(keys.keyDown(VK_A));
		assertTrue(keys.nextKey());
		assertEquals(VK_A, keys.keyCode());
		assertTrue(keys.keyState());
		// The release of A is the second record; the press of B stays unread.
		assertTrue(keys.nextKey());
		assertEquals(VK_A, keys.keyCode());
		assertFalse(keys.keyState());

		// Turning buffering on again empties the queue: B's press is gone, nextKey is false and
		// keyCode falls back to 0.
		keys.setKeyBuffer(true);
		assertFalse(keys.nextKey());
		assertEquals(0, keys.keyCode());
		display.dispose();
	}

	@Test
	public void mousePositionButtonsAndCapture() throws Exception {
		Display display = new Display(200, 100, "Mouse");
		Component c = DisplayTest.frame("Mouse").getContentPane();
		MouseInput mouse = new MouseInput(display);

		mouse.mouseMoved(mouse(c, MouseEvent.MOUSE_MOVED, 30, 40, 0));
		assertEquals(30, mouse.mouseX());
		assertEquals(40, mouse.mouseY());
		// A press also moves the position; BUTTON3 counts as the right button.
		mouse.mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, 50, 60, MouseEvent.BUTTON3));
		assertEquals(50, mouse.mouseX());
		assertTrue(mouse.rightMouseDown());
		assertFalse(mouse.leftMouseDown());
		mouse.mouseReleased(mouse(c, MouseEvent.MOUSE_RELEASED, 50, 60, MouseEvent.BUTTON3));
		assertFalse(mouse.rightMouseDown());

		mouse.setMouseCapture(true);
		// Both deltas are read once so that any movement before capture is discarded.
		mouse.getDeltaX();
		mouse.getDeltaY();
		mouse.mouseMoved(mouse(c, MouseEvent.MOUSE_MOVED, 110, 45, 0));
		// Moving to (110, 45) gives 10 and -5, so under capture the deltas count from (100, 50),
		// the centre of the 200 by 100 display, and reading a delta resets it to 0.
		assertEquals(10, mouse.getDeltaX());
		assertEquals(0, mouse.getDeltaX());
		assertEquals(-5, mouse.getDeltaY());
		mouse.setMouseCapture(false);

		// Attaching another input detaches this one.
		new MouseInput(display);
		// Whatever position the old input holds must stay, since it no longer records moves.
		int x = mouse.mouseX();
		mouse.mouseMoved(mouse(c, MouseEvent.MOUSE_MOVED, 5, 5, 0));
		assertEquals(x, mouse.mouseX());
		display.dispose();
	}

}
