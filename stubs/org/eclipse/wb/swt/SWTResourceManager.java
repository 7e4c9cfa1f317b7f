package org.eclipse.wb.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the resource helper that the SWT window designer generates into projects; no
 * registry serves it. It holds only what this project calls: a system colour by its SWT id.
 */
public class SWTResourceManager {

	/**
	 * Returns the system colour with the given id (for example SWT.COLOR_RED).
	 * @param systemColorID the SWT colour constant
	 * @return the system colour, owned by the display
	 */
	public static Color getColor(int systemColorID) {
		return Display.getDefault().getSystemColor(systemColorID);
	}
}
