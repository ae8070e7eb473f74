/*
 * Holds a password only in the form returned by prefs.hashStr, so the constructor argument itself
 * is never kept. Custom serialization writes and reads just that stored string, which toString
 * also returns.
 */
package com.zalvefen.database2web.objects;

import com.zalvefen.database2web.prefs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Password implements Serializable {
	private String password = "";

	public Password(String password) {
		this.password = prefs.hashStr(password);
	}

	public String getPassword() {
		return password;
	}

	public String toString() {
		return password;
	}

	public static Password valueOf(String string) {
		return new Password("");
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(password);
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		this.password = (String)in.readObject();
	}
}
