package com.zalvefen.database2web;

import com.zalvefen.database2web.db.DatabaseManager;
import com.zalvefen.database2web.usermanagement.UserManager;
import com.zalvefen.webserver.session.ISessionManager;

import java.util.Enumeration;

/**
 * Session manager for the application. It manages all <code>com.zalvefen.database2web.UserSession</code>s
 * and also the <code>com.zalvefen.database2web.usermanagement.UserManager</code>.
 * 
 * @see UserSession
 * 
 * @see com.zalvefen.webserver.session.ISessionManager
 * 
 * @see com.zalvefen.database2web.usermanagement.UserManager
 */
public class SessionManager extends ISessionManager {
    private UserManager um=null;
    
    public boolean registered=false;
    
    /**
     * Creates the user manager
     * 
     * @throws com.zalvefen.database2web.Database2WebException
     */
    public void createUserManager() throws Database2WebException {
        um=new UserManager();
    }
    
    /**
     * Closes the user manager
     */
    public void closeUserManager() {
        if (um!=null) {
            um.close();
        }
    }
    
    public UserSession createUserSession(DatabaseManager dm, String IP) {
        UserSession us=new UserSession();
        us.init(dm,IP);
        addUserSession(us);
        return us;
    }
    
    public UserSession createUserSession(String IP) {
        UserSession us=new UserSession();
        us.init(IP);
        addUserSession(us);
        return us;
    }
    
    /**
     * Checks whether the application is registered
     * 
     * @return true if registered, false otherwise
     */
    public boolean isRegistered() {
        return registered;
    }
    
    /**
     * Sets the registration mode
     * 
     * @param reg registration mode
     */
    public void setRegistred(boolean reg) {
        registered=reg;
    }

    /**
     * Returns the session for given session identification
     * 
     * @param id session identification
     * 
     * @return <code>com.zalvefen.database2web.UserSession</code> instance for 
     * given session identification if exists, null otherwise
     */
    public UserSession getUserSession(String id) {
        return (UserSession) getIUserSession(id);
    }
    
    /**
     * Returns the number of parent <code>com.zalvefen.database2web.UserSession</code>
     * stored in this instance
     * 
     * @return number of parent <code>com.zalvefen.database2web.UserSession</code>s
     */
    public int getNumberOfUsers() {
        int count=0;
        Enumeration e=this.elements();
        while (e.hasMoreElements()) {
            UserSession us=(UserSession)e.nextElement();
            if (us.getParent()==null) count++;    
        }
        return count;
    }
    
    /**
     * Returns the current user manager
     * 
     * @return <code>com.zalvefen.database2web.usermanagement.UserManager</code>
     * instance
     */
    public UserManager getUserManager() {
        return um;
    }
    
}
