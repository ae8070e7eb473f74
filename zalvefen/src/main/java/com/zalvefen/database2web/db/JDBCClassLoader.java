package com.zalvefen.database2web.db;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * Loads JDBC driver classes from the jar files in a directory, so a driver jar
 * dropped into that directory can be used without being on the class path.
 */

public class JDBCClassLoader extends URLClassLoader {

	/**
	 * Creates a class loader over all jar files in the given directory.
	 * @param path The directory holding the driver jars
	 */

	public JDBCClassLoader(String path) {

		super(getJars(path));
	}


	private static URL[] getJars(String path) {

		Vector jars = new Vector();
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (int i=0; i<files.length; ++i) {
				if (files[i].getName().toLowerCase().endsWith(".jar")) {
					try {
						jars.add(files[i].toURI().toURL());
					} catch(MalformedURLException ex) {
					}
				}
			}
		}
		return (URL[])jars.toArray(new URL[0]);
	}
}
