/*
 * Background thread that closes the manager's idle sessions every ten seconds, ignoring interrupts
 * during sleep.
 */
package com.zalvefen.webserver.session;

/**
 * this class close unused session periodically.
 */
public final class SessionThread extends Thread {
	private ISessionManager sm = null;
	
	public SessionThread(ISessionManager sm) {
		this.sm = sm;
	}
	
	public void run() {
		while (sm != null) {
			sm.CloseUnusedSession();
			
			try {
				Thread.sleep(10000L);
			}
			catch (InterruptedException e) {}
		}
	}
}
