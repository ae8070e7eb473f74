/*
 * Maps a local column name to the table and column it references, keeping each pair in a
 * Properties entry under the keys "table" and "column". A lookup for a column that was never added
 * returns an empty string.
 */
package com.zalvefen.database2web.objects;

import java.util.Hashtable;
import java.util.Properties;

public class ForeignKeys {
	private Hashtable foreignkeys = new Hashtable();

	public boolean isForeignKey(String column) {
		if (foreignkeys.containsKey(column)) {
			return true;
		}
		return false;
	}

	public String getReferenceTable(String column) {
		Properties props = (Properties)foreignkeys.get(column);
		if (props != null) {
			return props.getProperty("table");
		}
		return "";
	}

	public String getReferenceColumn(String column) {
		Properties props = (Properties)foreignkeys.get(column);
		if (props != null) {
			return props.getProperty("column");
		}
		return "";
	}

	public void addKey(String column,String refTable,String refColumn) {
		Properties props = new Properties();
		props.setProperty("column",refColumn);
		props.setProperty("table",refTable);
		// Adding the same column again replaces its earlier reference.
		this.foreignkeys.put(column,props);
	}
}
