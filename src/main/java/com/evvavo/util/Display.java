package com.evvavo.util;

import com.evvavo.util.input.KeyInput;
import com.evvavo.util.input.MouseInput;
import com.sun.awt.AWTUtilities;

import java.awt.AlphaComposite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/** A basic window component. */
public class Display implements WindowListener {
	/** Default width of window. */
	public final int width;
	/** Default height of window. */
	public final int height;

	/** Title of window. */
	private String title;
	/** The underlying frame. */
	private JFrame frame;
	/** The pane being drawn to the window. */
	private Container panel;
	/** Drawing image used for frame. */
	private BufferedImage back, front;
	/** 2d graphics used both for drawing, backwards and forwards. */
	private Graphics2D bg, fg;
	/** Keyboard and Mouse */
	private MouseInput mouse; private KeyInput key;

	/** Whether the FPS is being recorded. */
	private boolean showFPS;
	/** Frame synchronization variables */
	private long  delta, elapsed, synchro, time, oversleep, avg;
	private int fps, ns;
	/** Thread used to keep Java alive. */
	private Thread thread;
	/** Whether or not this window has been closed by the user. */
	private boolean closeRequested;
	/** Sync with windowClosing listener. */
	private Object windowLock;

	/** Constructor. Transparency is false, default title. */
	public Display(int w, int h) {
		this(w, h, false, "");
	}
	/** Constructor. Default title. */
	public Display(int w, int h, boolean trans) {
		this(w, h, trans, "");
	}
	/** Constructor. Transparency is false. */
	public Display(int w, int h, String title) {
		this(w, h, false, title);
	}

	/** Constructor. Initializes the frame with a given width and height. */
	public Display(int w, int h, boolean trans, String title) {
		width = w; height = h;
		this.title = title;

		// This thread is not marked daemon, so unless the Display is built from a daemon thread it
		// keeps the JVM running after other threads end. It runs until dispose interrupts it.
		thread = new Thread() { @Override public void run() {
			try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { } } };
		thread.start();

		avg = 0;
		oversleep = 0;
		synchro = 0;
		delta = 0;
		elapsed = time = System.nanoTime();
		ns = 0;
		fps = 0;
		showFPS = false;

		windowLock = new Object();
		closeRequested = false;

		frame = new JFrame(title);
		// Per-pixel translucency needs an undecorated frame. When it is unsupported, the window
		// stays decorated and opaque.
		if(trans && AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSLUCENT)){
			frame.setUndecorated(true);
			AWTUtilities.setWindowOpaque(frame, false);
		}
		back = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		front = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

		bg = back.createGraphics();
		fg = front.createGraphics();
		// SRC makes each copy replace the front pixels, alpha included, instead of blending over
		// the last frame. Otherwise translucent pixels would let old frames show through.
		fg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
		// The label shows the front image itself, so drawing into front and repainting refreshes
		// the window without making a new icon.
		ImageIcon icon = new ImageIcon(front);
		panel = new JLabel(icon);

		frame.setContentPane(panel);
		frame.setResizable(false);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.addWindowListener(this);
		frame.setVisible(true);
	}

	/** Retrieves the location of the top-left corner
	 * of the window's contents on screen. */
	public Point location() {
		return frame.getContentPane().getLocationOnScreen();
	}

	/** Returns the Mouse object used for Display */
	public MouseInput mouseInput() { return mouse; }
	/** Returns the Keyboard object used for Display */
	public KeyInput keyInput() { return key; }

	/** The drawing buffer. */
	public BufferedImage buffer() { return back; }
	/** The graphics buffer for drawing directly. */
	public Graphics2D graphics() { return bg; }

	/** Sets to always appear on top. */
	public void setAlwaysOnTop(boolean value) { frame.setAlwaysOnTop(value); }
	/** Sets the cursor icon. */
	public void setCursor(Cursor cur) { frame.getContentPane().setCursor(cur); }
	/** Sets whether to show FPS or not. */
	public void setShowFPS(boolean value) { showFPS = value; ns = 0; avg = 0; fps = 0; }

	/** Attaches a MouseInput object. */
	public void attachMouseInput(MouseInput m) {
		// An input that is already attached is ignored. Any previous input is removed first, so
		// only one mouse listener pair is on the panel.
		if(m.attached()) return;
		if(mouse != null) {
			panel.removeMouseListener(mouse);
			panel.removeMouseMotionListener(mouse);
			mouse.detach();
			mouse = null;
		}
		mouse = m;
		panel.addMouseListener(mouse);
		panel.addMouseMotionListener(mouse);
		mouse.attach(this);
	}
	/** Attaches a KeyInput object. */
	public void attachKeyInput(KeyInput k) {
		if(k.attached()) return;
		if(key != null) {
			frame.removeKeyListener(key);
			key.detach();
			key = null;
		}
		key = k;
		frame.addKeyListener(key);
		key.attach();
	}

	/** Update display frame with the buffered
	 * image to the Display's JFrame. */
	public void update() {
		fg.drawImage(back, 0, 0, null);
		frame.repaint();
		if(showFPS && ns > 1000000000) {
			// The part past one second is kept, so the next count starts partway in.
			ns %= 1000000000;
			// avg is the summed work time in nanoseconds, cut to whole milliseconds before the
			// division. For example, 990,400,000 ns over 60 frames gives 990 / 60 = 16.50 ms.
			double ms = (double)(avg / 1000000) / fps;
			if(title.length() > 0)
				frame.setTitle(String.format("%s | FPS: %d | %.2f ms", title, fps, ms));
			else
				frame.setTitle(String.format("FPS: %d | %.2f ms", fps, ms));
			avg = 0;
			fps = 0;
		}

		long current = System.nanoTime();
		delta = current - elapsed;
		// This is the time since sync last woke, which is the work done this frame. If sync was
		// never called, it is the time since construction.
		synchro = (current - time);
		elapsed = current;
		avg += synchro;
		ns += delta;
		fps++;
	}

	/** Sync to the framerate, if update has
	 * been properly called every frame. */
	public void sync(int framerate) {
		// This is the frame budget in nanoseconds; 60 gives 16,666,666. A framerate of 0 throws
		// ArithmeticException.
		final long rate = (1000000000/framerate);
		long sleep = rate-synchro-oversleep;
		final long current = System.nanoTime();
		if(sleep > 0) {
			// Thread.sleep takes milliseconds, so the sub-millisecond part is dropped. The
			// difference is caught in oversleep.
			try { Thread.sleep(sleep / 1000000); }
			catch (InterruptedException e) { }
		}
		time = System.nanoTime();
		// Extra time is carried into the next frame's sleep. Sleeping 6,100,000 ns when 6,666,666
		// was asked gives -566,666, so the next sleep runs longer. When the frame ran over budget
		// and sleep is negative, the overrun is taken off the next sleep.
		oversleep = ((time - current) - sleep);
	}

	/** Whether or not this window has been closed by the user. */
	public boolean isCloseRequested() {
		// windowClosing runs on the AWT event thread. The lock makes the flag visible to the
		// thread polling it.
		synchronized(windowLock) { return closeRequested; }
	}

	/** Kill Display and stop thread. */
	public void dispose() {
		frame.dispose();
		thread.interrupt();
		thread = null;
	}

	/** WindowListener methods */
	@Override public void windowActivated(WindowEvent e) { }
	@Override public void windowClosed(WindowEvent e)    { }
	@Override public void windowClosing(WindowEvent e) {
		synchronized(windowLock) { closeRequested = true; }
	}
	@Override public void windowDeactivated(WindowEvent e) { }
	@Override public void windowDeiconified(WindowEvent e) { }
	@Override public void windowIconified(WindowEvent e)   { }
	@Override public void windowOpened(WindowEvent e)      { }
}
