/*
 * Stand-in for the tray-icon library com.jeans.trayicon (a Windows-only native library that
 * no registry serves): the popup menu of the icon, a list of items.
 */
package com.jeans.trayicon;

import java.util.Vector;

public class TrayIconPopup {

	Vector items = new Vector();

	public void addMenuItem(TrayIconPopupSimpleItem item) {
		items.add(item);
	}
}
