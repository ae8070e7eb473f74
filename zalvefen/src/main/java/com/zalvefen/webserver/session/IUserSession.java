/*
 * Holds a session id built from the object's hash code, the creation time and a random
 * non-negative long, plus the time of last use, which touch refreshes and the manager compares
 * against its TTL.
 */
package com.zalvefen.webserver.session;

import java.security.SecureRandom;

public class IUserSession {
	private static final SecureRandom RANDOM = new SecureRandom();

	private String id = null;
	private long time = 0;
	
	public void close() {
		//nothing to do
	}
	
	public IUserSession() {
		initUserSession();
	}
	
	private final void initUserSession() {
		// random non-negative suffix keeps the session id unguessable
		id = new StringBuffer().append(this.hashCode()).append(System.currentTimeMillis()).append(RANDOM.nextLong() & Long.MAX_VALUE).toString();
		time = System.currentTimeMillis();
	}
	
	public final void touch() {
		time = System.currentTimeMillis();
	}
	
	public final String getID() {
		return id;
	}
	
	public final String toString() {
		return id;
	}
	
	public final long getTime() {
		return time;
	}
}
