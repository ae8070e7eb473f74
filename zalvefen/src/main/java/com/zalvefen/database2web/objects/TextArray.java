package com.zalvefen.database2web.objects;

import java.util.Vector;

/**
 * A list of texts, such as table names or primary key columns
 */
public class TextArray {
	private Vector texts = new Vector();

	public void add(String text) {
		texts.add(text);
	}

	public String get(int i) {
		return (String)texts.elementAt(i);
	}

	public int size() {
		return texts.size();
	}
}
