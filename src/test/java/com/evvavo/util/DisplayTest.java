/*
 * Tests drive windows through AWT's own event path. The frame helper polls Frame.getFrames for a
 * showing window by title prefix, and shown reads the BufferedImage behind a frame whose content
 * pane is a JLabel holding an ImageIcon. The viewer test starts OBJViewer.main on its own thread,
 * waits for any non-zero pixel, checks that the top and bottom rows stay zero, then closes the
 * window and waits for the thread to end. The display test writes one pixel, updates under a 60
 * fps sync for over a second to get an FPS title, and checks that a closing event sets
 * isCloseRequested before dispose.
 */
package com.evvavo.util;

import static org.junit.jupiter.api.Assertions.*;

import com.evvavo.util.test.OBJViewer;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

public class DisplayTest {

	/** The shown frame whose title starts with title, waiting up to five seconds for it. */
	public static JFrame frame(String title) throws InterruptedException {
		// The sleep sits in the update clause, so the first check runs at once and fifty passes
		// give five seconds. Only showing frames match, so a disposed frame with the same title is
		// skipped.
		for (int i = 0; i < 50; i++, Thread.sleep(100))
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().startsWith(title))
					return (JFrame) f;
		// fail always throws; its generic return type only lets the call stand as the return
		// value.
		return fail("no window " + title);
	}

	/** The image the window shows. */
	static BufferedImage shown(JFrame frame) {
		// Any other pane, icon or image type throws ClassCastException here.
		return (BufferedImage) ((ImageIcon) ((JLabel) frame.getContentPane()).getIcon()).getImage();
	}

	static void close(JFrame frame) {
		// Posting WINDOW_CLOSING runs the window's own close handling, as the close button would,
		// rather than disposing it directly.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	@Test
	public void viewerDrawsItsModelAndEndsWhenClosed() throws Exception {
		// main runs on its own thread so the test can keep going; the join below checks that it
		// returns once the window closes.
		Thread viewer = new Thread(() -> OBJViewer.main(new String[0]));
		viewer.start();
		JFrame frame = frame("Util Render Test: OBJ Viewer");

		boolean drawn = false;
		// Any non-zero ARGB value counts as drawn, even a transparent one.
		for (int i = 0; i < 50 && !drawn; i++, Thread.sleep(100))
			for (int p : shown(frame).getRGB(0, 0, 800, 600, null, 0, 800))
				drawn |= p != 0;
		assertTrue(drawn);
		// Framed by its largest extent, here its height, the model keeps off the top and bottom rows.
		for (int y : new int[] {0, 599})
			for (int p : shown(frame).getRGB(0, y, 800, 1, null, 0, 800))
				assertEquals(0, p);

		close(frame);
		// At most five seconds; a live thread or a displayable frame means closing neither ended
		// the viewer nor disposed its window.
		viewer.join(5000);
		assertFalse(viewer.isAlive());
		assertFalse(frame.isDisplayable());
	}

	@Test
	public void displayShowsItsBufferAndFps() throws Exception {
		Display display = new Display(40, 30, "Display");
		JFrame frame = frame("Display");

		display.buffer().setRGB(5, 6, 0xFF00FF00);
		display.update();
		assertEquals(0xFF00FF00, shown(frame).getRGB(5, 6));

		display.setShowFPS(true);
		// About 1.2 seconds of frames, so more than one full second passes before the title is
		// checked.
		for (long end = System.nanoTime() + 1200000000L; System.nanoTime() < end; display.sync(60))
			display.update();
		assertTrue(frame.getTitle().startsWith("Display | FPS: "), frame.getTitle());

		// Closing only raises the request; the test expects the frame to go only on dispose.
		assertFalse(display.isCloseRequested());
		close(frame);
		assertTrue(display.isCloseRequested());
		display.dispose();
		assertFalse(frame.isDisplayable());
	}

}
