/*
 * Holds one parsed request for a WebListener: header values, decoded query and form arguments,
 * uploaded file contents by field name, and the client address.
 */
package com.zalvefen.webserver.server;

import java.util.Hashtable;
import java.util.Properties;

public final class CGI {

	public Hashtable files = new Hashtable();
	
	public Properties CGI = new Properties();
	public Properties CGI_Arguments = new Properties();
	
	public String remoteIP = "";
	
	public CGI(Properties CGI, Properties CGI_Arguments, Hashtable files, String IP) {
		this.CGI = CGI;
		this.CGI_Arguments = CGI_Arguments;
		this.files = files;
		this.remoteIP = IP;
	}
	
}
