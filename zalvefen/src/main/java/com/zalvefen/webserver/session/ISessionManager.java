/*
 * Keeps user sessions in a hashtable keyed by their id, creating, looking up and closing them.
 * Each successful lookup touches the session, and CloseUnusedSession closes every session idle
 * longer than the TTL, then removes it.
 */
package com.zalvefen.webserver.session;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class keep related session infromation.
 */
public class ISessionManager extends Hashtable {

	/**
	 * Idle limit in milliseconds; the default 300000 is five minutes.
	 */
	private long SessionTTL = 300000L;

	//not syncrozined
	public final IUserSession createUserSession() {
		IUserSession us = new IUserSession();
		this.addUserSession(us);
		return us;
	}

	public final IUserSession getIUserSession(String id) {
		if (id == null)
			return null;

		IUserSession us = (IUserSession)get(id);

		//this session are used. touch time
		if (us != null)
			us.touch();

		return us;
	}

	public final void addUserSession(IUserSession us) {
		this.put(us.getID(), us);
	}

	public final void setTTL(long TTL){
		this.SessionTTL = TTL;
	}

	/**
	 * Closes the session before removing it; unknown ids are ignored.
	 */
	public final synchronized void CloseSession(String id) {

		IUserSession us = (IUserSession)get(id);
		
		if (us != null) {
			us.close();
			
			remove(id);
		}
	}

	public final void CloseUnusedSession() {
		Enumeration keys = keys();
		String key;
		IUserSession us;

		while (keys.hasMoreElements()) {
			key = (String)keys.nextElement();
			us = (IUserSession)get(key);

			// With the default TTL, a session touched at 1000 ms is closed once the clock passes
			// 301000 ms.
			if (us != null && System.currentTimeMillis() - us.getTime() > SessionTTL)
				CloseSession(key);
		}
	}

	public final void CloseAll() {
		Enumeration keys = keys();
		String key;

		while (keys.hasMoreElements()) {
			key = (String)keys.nextElement();
			CloseSession(key);
		}
	}
}
