/*
 * Serves the login form and performs the login. A request that carries a session closes that
 * session and shows the form again. A request with user and password checks them and opens a new
 * session. Any other request just renders the form. The unregistered value is set before any of
 * these paths, so the template always receives it.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.usermanagement.UserConnectionData;

/**
 * Provides start page and basic interaction for login page
 *
 */

public class login extends MethodManager{


    private showdatabases databases = null;


    public String run() throws Database2WebException {
        String name;
        String pass;
        if (!sm.isRegistered()) params.setProperty("unregistered", "Unregistered Version");
        else params.setProperty("unregistered", "");
        // Any existing session is ended here, so opening login also acts as a logout.
        if (us != null) {
            sm.CloseSession(us.getID());
            return processTemplate(params);
        }
        if (cgi.CGI_Arguments.getProperty("user") != null &&
            cgi.CGI_Arguments.getProperty("password") != null) {
            name = cgi.CGI_Arguments.getProperty("user");
            pass = cgi.CGI_Arguments.getProperty("password");
            boolean isAdmin = sm.getUserManager().isAdministrator(name, pass);
            boolean userOK = sm.getUserManager().checkUser(name, pass);
            if (!isAdmin && !userOK) {
                throw new Database2WebException("Login failed! Please check your"+
                                                " username and password.", "/login");
            } else {
                UserConnectionData[] ucd = sm.getUserManager().getDatabases(name);
                // An administrator may log in with no connection entries, but a plain user needs
                // at least one.
                if ((ucd.length == 0) && !isAdmin) throw new Database2WebException("No database connection defined for user " + name);
                // With ten users already counted, the next login is refused.
                if (sm.getNumberOfUsers() >= 10) {
                    throw new Database2WebException("Number of clients exceeded!");
                }
                us = sm.createUserSession(cgi.remoteIP);
                if (cgi.CGI_Arguments.getProperty("encoding") != null) {
                    us.encoding = cgi.CGI_Arguments.getProperty("encoding");
                } else {
                    // This is the default when the form sends no encoding. processTemplate and
                    // search use the session encoding to convert page and input text.
                    us.encoding = "ISO-8859-1";
                }
                us.setUserConnectionData(ucd);
                us.setAdministrator(isAdmin);
                us.setUsernamePassword(name,pass);
                setTemplate("login_ok.htx");
                params.setProperty("session", us.getID());
                return processTemplate(params);
            }
        } else {
            return processTemplate(params);
        }
    }


}
