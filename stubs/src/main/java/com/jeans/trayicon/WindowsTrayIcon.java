/*
 * Stand-in for the tray-icon library com.jeans.trayicon (a Windows-only native library that
 * no registry serves). In place of the tray icon it shows one small Swing window: the icon
 * image, the tooltip text, the popup's items as buttons that fire the items' listeners, and
 * the last balloon's title and message.
 */
package com.jeans.trayicon;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class WindowsTrayIcon {

	private static String appName = null;
	private static Vector icons = new Vector();

	private JFrame frame;
	private JLabel tooltip = new JLabel();
	private JLabel balloon = new JLabel(" ");
	private JPanel menu = new JPanel();

	public static void initTrayIcon(String name) {
		appName = name;
	}

	public static void cleanUp() {
		for (int i = 0; i < icons.size(); i++) {
			((WindowsTrayIcon)icons.elementAt(i)).frame.dispose();
		}
		icons.clear();
	}

	public static boolean supportsBallonInfo() {
		return true;
	}

	public WindowsTrayIcon(Image image, int width, int height) throws TrayIconException, InterruptedException {
		if (appName == null) {
			throw new TrayIconException("initTrayIcon was not called!");
		}
		frame = new JFrame(appName);
		frame.setIconImage(image);
		frame.getContentPane().add(tooltip, BorderLayout.NORTH);
		frame.getContentPane().add(menu, BorderLayout.CENTER);
		frame.getContentPane().add(balloon, BorderLayout.SOUTH);
		icons.add(this);
	}

	public void setToolTipText(String text) {
		tooltip.setText("<html>" + text.replaceAll("\n", "<br>") + "</html>");
		frame.pack();
	}

	public void setPopup(TrayIconPopup popup) {
		menu.removeAll();
		menu.setLayout(new GridLayout(0, 1));
		for (int i = 0; i < popup.items.size(); i++) {
			final TrayIconPopupSimpleItem item = (TrayIconPopupSimpleItem)popup.items.elementAt(i);
			if (item.getText() == null) {
				menu.add(new JSeparator());
				continue;
			}
			JButton button = new JButton(item.getText());
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					item.fireAction();
				}
			});
			menu.add(button);
		}
		frame.pack();
	}

	public void setVisible(boolean visible) {
		frame.setVisible(visible);
	}

	public void showBalloon(String message, String title, int timeout, int flags) {
		balloon.setText("<html><b>" + title + "</b><br>" + message.replaceAll("\n", "<br>") + "</html>");
		frame.pack();
	}
}
