/*
 * Drives the two tray dialogs without showing them: the helpers find fields, labels and buttons in
 * each dialog's component tree and click buttons in code. A third test runs the Java version
 * check. Fields are numbered in tree order. In editRootData, 0 is the username and 1 the password
 * field, which is a JTextField as well.
 */
package com.zalvefen.database2web.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvefen.database2web.prefs;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The tray menu's dialogs, as the menu opens them (under Xvfb), and the VM check of the start.
 */
public class TrayDialogsTest {

	@Test
	public void editRootDataSavesTheAdministrator() throws Exception {
		// Deleting the file first lets the refused save show up as a file that still does not
		// exist.
		new File(prefs.userdataFile).delete();
		editRootData dialog = new editRootData();
		dialog.init();
		type(dialog, 0, "root");
		click(dialog, "OK");
		assertFalse(new File(prefs.userdataFile).exists());
		assertTrue(labels(dialog).contains("Username and password required!"));

		// The username typed before is still in the field, so this click saves both.
		type(dialog, 1, "rootpw");
		click(dialog, "OK");
		// UserManager reads the saved file and accepts only the right password for root.
		UserManager um = new UserManager();
		try {
			assertTrue(um.isAdministrator("root", "rootpw"));
			assertFalse(um.isAdministrator("root", "other"));
		} finally {
			um.close();
		}
		// init reloads the saved name into the username field.
		dialog.init();
		assertEquals("root", ((JTextField)fields(dialog).get(0)).getText());
	}

	@Test
	public void getSerialNoRefusesSerials() throws Exception {
		new File(prefs.SerialFile).delete();
		Properties props = new Properties();
		GetSerialNo dialog = new GetSerialNo(null, true);
		dialog.init(props);
		type(dialog, 0, "WRONG-1234");
		click(dialog, "OK");
		assertTrue(labels(dialog).contains("Invalid serial number!"));

		// This serial passes the prefix check, but the activation returns 1 here, so neither the
		// serial file nor the restart status is written.
		type(dialog, 0, prefs.eSellerate_serial_prefix + "-1234-5678");
		click(dialog, "OK");
		assertTrue(labels(dialog).contains("Activation failed! (1)"));
		assertFalse(new File(prefs.SerialFile).exists());
		assertTrue(props.isEmpty());
	}

	@Test
	public void currentVMPassesTheVersionCheck() {
		assertTrue(prefs.checkVMVersion(1, 4, 2));
	}

	private static void type(Container dialog, int field, String text) {
		((JTextField)fields(dialog).get(field)).setText(text);
	}

	/**
	 * Clicks every button whose text equals the given text, found anywhere in the tree.
	 */
	private static void click(Container dialog, String text) {
		Vector all = components(dialog, new Vector());
		for (int i = 0; i < all.size(); i++)
			if (all.get(i) instanceof AbstractButton && ((AbstractButton)all.get(i)).getText().equals(text))
				((AbstractButton)all.get(i)).doClick();
	}

	private static Vector fields(Container dialog) {
		Vector all = components(dialog, new Vector()), fields = new Vector();
		for (int i = 0; i < all.size(); i++)
			if (all.get(i) instanceof JTextField)
				fields.add(all.get(i));
		return fields;
	}

	private static Vector labels(Container dialog) {
		Vector all = components(dialog, new Vector()), labels = new Vector();
		for (int i = 0; i < all.size(); i++)
			if (all.get(i) instanceof JLabel)
				labels.add(((JLabel)all.get(i)).getText());
		return labels;
	}

	/**
	 * Depth-first walk that appends each descendant, each parent before its children.
	 */
	private static Vector components(Container c, Vector all) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			all.add(children[i]);
			if (children[i] instanceof Container)
				components((Container)children[i], all);
		}
		return all;
	}
}
