/*
 * Stand-in for the tray-icon library com.jeans.trayicon (a Windows-only native library that
 * no registry serves): the error its icon raises.
 */
package com.jeans.trayicon;

public class TrayIconException extends Exception {

	public TrayIconException(String msg) {
		super(msg);
	}
}
