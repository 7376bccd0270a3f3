/*
 * Tracks the pointer position, button state and accumulated motion from AWT mouse events on a
 * Display. Events are ignored until attach(Display) sets the attached flag. In capture mode, each
 * event's offset from the display centre is added to a virtual cursor and to a motion delta, then
 * a Robot warps the system pointer back to the centre so the next event is measured from there
 * again. Callers poll position and buttons, and read motion through getDeltaX and getDeltaY, which
 * reset it. Each listener callback and each query of position, buttons or delta holds mouseLock.
 */
package com.evvavo.util.input;

import com.evvavo.util.Display;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

public class MouseInput implements MouseListener, MouseMotionListener {
	private Display display = null;
	
	/**
	 * Stays null if creating the Robot threw AWTException; setMouseCapture then refuses to turn
	 * capture on.
	 */
	private Robot bot;
	private Point cursor;
	private Point delta;
	
	private boolean mouseLeft;
	private boolean mouseRight;
	private boolean mouseVisible;
	private boolean mouseCapture;
	
	private boolean attached;
	private Object mouseLock = new Object();
	
	public MouseInput() {
		try {
			this.bot = new Robot();
		} catch (AWTException e) { }
		
		this.mouseVisible = true;
		this.mouseCapture = false;
		
		this.cursor = new Point();
		this.delta = new Point();
		
		this.attached = false;
	}
	
	/**
	 * Registers with the display, but only attach(Display) sets attached, and updateMouse ignores
	 * events until then.
	 */
	public MouseInput(Display display) {
		this();
		this.display = display;
		display.attachMouseInput(this);
	}
	
	public boolean attached() {
		return this.attached;
	}
	
	public void attach(Display display) {
		this.display = display;
		this.attached = true;
	}

	public void detach() {
		this.display = null;
		this.attached = false;
	}
	
	public int mouseX() {
		synchronized (mouseLock) {
			return this.cursor.x;
		}
	}
	
	public int mouseY() {
		synchronized (mouseLock) {
			return this.cursor.y;
		}
	}
	
	public boolean leftMouseDown() {
		synchronized (mouseLock) {
			return this.mouseLeft;
		}
	}
	
	public boolean rightMouseDown() {
		synchronized (mouseLock) {
			return this.mouseRight;
		}
	}
	
	public boolean mouseVisible() {
		return this.mouseVisible;
	}
	
	/**
	 * Read-and-reset: returns the motion gathered since the last call, so each movement counts
	 * once; offsets of +5 and -2 give 3, then 0 on the next call.
	 */
	public int getDeltaX() {
		synchronized (mouseLock) {
			int temp = this.delta.x;
			this.delta.x = 0;
			return temp;
		}
	}
	
	public int getDeltaY() {
		synchronized (mouseLock) {
			int temp = this.delta.y;
			this.delta.y = 0;
			return temp;
		}
	}
	
	/**
	 * Takes coordinates relative to the display. With capture on and width 800, an event at x=410
	 * adds 10 to cursor.x and delta.x; the cursor is then clamped to 0..799 while the delta is
	 * not.
	 */
	private void updateMouse(int x, int y) {
		if (!this.attached)
			return;
		
		if (this.mouseCapture) {
			this.cursor.x += (x - display.width/2);
			this.cursor.y += (y - display.height/2);
			this.delta.x += (x - display.width/2);
			this.delta.y += (y - display.height/2);
			
			this.cursor.x = this.cursor.x > display.width-1  ?
							display.width-1 :
									this.cursor.x < 0 ? 0 : this.cursor.x;
			this.cursor.y = this.cursor.y > display.height-1 ?
							display.height-1 :
									this.cursor.y < 0 ? 0 : this.cursor.y;
							
			// Re-centring the system pointer makes the next event's offset equal only the new
			// movement.
			snapCenter();
		} else this.cursor.move(x, y);
	}
	
	private void snapCenter() {
		if (!this.attached)
			return;
		
		final Point p = this.display.location();
		
		// The Robot works in screen coordinates, so the display's location is added to its centre.
		final int x = p.x + this.display.width/2, y = p.y + this.display.height/2;
		this.bot.mouseMove(x, y);
	}

	public void setMouseVisible(boolean value) {
		if (!this.attached)
			return;
		
		if (!value) {
			// A new ARGB image starts with every pixel transparent, so this cursor draws nothing.
			BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Cursor blank = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "blank");
			this.display.setCursor(blank);
		} else {
			this.display.setCursor(null);
		}
		
		this.mouseVisible = value;
	}
	
	public void setMouseCapture(boolean value) {
		if (!this.attached)
			return;
		
		synchronized (mouseLock) {
			if (value) {
				if (this.bot == null)
					return;

				// Capture is still off during this updateMouse call, so it just moves the virtual
				// cursor to the centre before capture starts.
				snapCenter();
				updateMouse(this.display.width/2, this.display.height/2);
			}
			
			this.mouseCapture = value;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		synchronized (mouseLock) {
			updateMouse(e.getX(), e.getY());
			
			// Only buttons 1 and 3 are tracked; other buttons leave both flags unchanged.
			if (e.getButton() == MouseEvent.BUTTON1)
				this.mouseLeft = true;
			if (e.getButton() == MouseEvent.BUTTON3)
				this.mouseRight = true;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		synchronized (mouseLock) {
			if (e.getButton() == MouseEvent.BUTTON1)
				this.mouseLeft = false;
			if (e.getButton() == MouseEvent.BUTTON3)
				this.mouseRight = false;
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		synchronized (mouseLock) {
			updateMouse(e.getX(), e.getY());
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		synchronized (mouseLock) {
			updateMouse(e.getX(), e.getY());
		}
	}
}
