/*
 * Stand-in for the tray-icon library com.jeans.trayicon (a Windows-only native library that
 * no registry serves): one menu item of the icon's popup; '&' marks its shortcut letter.
 */
package com.jeans.trayicon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class TrayIconPopupSimpleItem {

	private String name;
	private Vector listeners = new Vector();

	public TrayIconPopupSimpleItem(String name) {
		this.name = name;
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	/** The item's text without the '&' marks, null for a separator. */
	String getText() {
		return name == null ? null : name.replaceAll("&", "");
	}

	void fireAction() {
		for (int i = 0; i < listeners.size(); i++) {
			((ActionListener)listeners.elementAt(i)).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText()));
		}
	}
}
