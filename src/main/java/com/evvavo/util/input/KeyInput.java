/*
 * Collects AWT key events in one of two modes chosen by setKeyBuffer: a set of currently held key
 * codes queried with keyDown, or a queue of press and release actions. In queue mode the caller
 * repeatedly calls nextKey and, while it returns true, reads keyCode and keyState for that action.
 * Every access to the set, the queue and the current action is guarded by keyLock, so listener
 * callbacks and readers on other threads see consistent state.
 */
package com.evvavo.util.input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;
import java.util.TreeSet;

public class KeyInput implements KeyListener {
	/**
	 * One queued event: the key code, and true for a press or false for a release.
	 */
	private class KeyAction {
		private final int keyCode;
		private final boolean keyState;
		
		public KeyAction(int code, boolean state) {
			this.keyCode = code;
			this.keyState = state;
		}
		
		public int keyCode() {
			return this.keyCode;
		}
		
		public boolean keyState() {
			return this.keyState;
		}
	}
	
	/**
	 * When true, the listeners queue actions in keyActionBuffer and stop updating keysDown.
	 */
	private boolean keyBuffer;
	private TreeSet<Integer> keysDown;
	private LinkedList<KeyAction> keyActionBuffer;
	
	private KeyAction currentKeyAction;

	private boolean attached;
	private Object keyLock = new Object();
	
	public KeyInput() {
		this.keyBuffer = false;
		this.keysDown = new TreeSet<Integer>();
		this.keyActionBuffer = new LinkedList<KeyAction>();
	}
	
	public boolean attached() {
		return this.attached;
	}
	
	public void attach() {
		this.attached = true;
	}
	
	public void detach() {
		this.attached = false;
	}
	
	public boolean keyDown(int keyCode) {
		synchronized (keyLock) {
			return this.keysDown.contains(keyCode);
		}
	}
	
	/**
	 * Switching modes drops queued actions and the current one, but keysDown is not cleared, so a
	 * key held when buffering starts stays reported as down.
	 */
	public void setKeyBuffer(boolean value) {
		synchronized (keyLock) {
			this.keyActionBuffer.clear();
			this.currentKeyAction = null;
			this.keyBuffer = value;
		}
	}
	
	/**
	 * The listeners addFirst and this removes the last element, so actions come out oldest first;
	 * pressing then releasing A yields the press first.
	 */
	public boolean nextKey() {
		synchronized (keyLock) {
			if (!this.keyActionBuffer.isEmpty()) {
				this.currentKeyAction = this.keyActionBuffer.removeLast();
				return true;
			} else {
				this.currentKeyAction = null;
				return false;
			}
		}
	}
	
	/**
	 * Gives 0 when nextKey has not been called or the queue was empty on the last call.
	 */
	public int keyCode() {
		synchronized (keyLock) {
			if (this.currentKeyAction != null)
				return this.currentKeyAction.keyCode();
			
			return 0;
		}
	}
	
	public boolean keyState() {
		synchronized (keyLock) {
			if (this.currentKeyAction != null)
				return this.currentKeyAction.keyState();
			
			return false;
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		synchronized (keyLock) {
			// A repeated press of a held key adds nothing, as the TreeSet keeps one copy of each
			// code.
			if (!this.keyBuffer)
				keysDown.add(e.getKeyCode());
			else
				this.keyActionBuffer.addFirst(new KeyAction(e.getKeyCode(), true));
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		synchronized (keyLock) {
			if (!this.keyBuffer)
				keysDown.remove(e.getKeyCode());
			else
				this.keyActionBuffer.addFirst(new KeyAction(e.getKeyCode(), false));
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}
}
