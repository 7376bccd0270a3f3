package com.sun.awt;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.GraphicsDevice.WindowTranslucency;
import java.awt.Window;

/**
 * Stands in for the class of the same name in old JDKs, which no JDK here holds. Only the members
 * that Display calls, handed on to the JDK's public window API.
 */
public class AWTUtilities {

	public enum Translucency { PERPIXEL_TRANSLUCENT }

	/** Whether the default screen device supports per-pixel translucent windows. */
	public static boolean isTranslucencySupported(Translucency kind) {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
			.isWindowTranslucencySupported(WindowTranslucency.PERPIXEL_TRANSLUCENT);
	}

	/** A fully transparent background makes the window non-opaque; null makes it opaque again. */
	public static void setWindowOpaque(Window window, boolean opaque) {
		window.setBackground(opaque ? null : new Color(0, 0, 0, 0));
	}

}
