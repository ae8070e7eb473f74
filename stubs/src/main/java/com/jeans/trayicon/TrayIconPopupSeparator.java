/*
 * Stand-in for the tray-icon library com.jeans.trayicon (a Windows-only native library that
 * no registry serves): a separator line between popup items.
 */
package com.jeans.trayicon;

public class TrayIconPopupSeparator extends TrayIconPopupSimpleItem {

	public TrayIconPopupSeparator() {
		super(null);
	}
}
