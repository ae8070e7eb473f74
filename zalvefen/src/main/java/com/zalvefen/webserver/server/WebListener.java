/*
 * Callback turning a parsed request into the returned HTML.
 */
package com.zalvefen.webserver.server;

public interface WebListener {

	public String pageRequested( CGI cgi ) throws WebServerException;

}
