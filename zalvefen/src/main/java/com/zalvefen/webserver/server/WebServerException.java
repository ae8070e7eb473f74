/*
 * Error with a message and an optional redirect target, empty unless given, shown as an OK link.
 */
package com.zalvefen.webserver.server;

public class WebServerException extends Exception{
	
	private String redirect = "";
	
	public WebServerException() {}
	public WebServerException(String msg){ super(msg); }
	public WebServerException(String msg, String redirect){ 
		super(msg);
		this.redirect = redirect;
	}
	
	public String getRedirect(){ return this.redirect; }
	
}
