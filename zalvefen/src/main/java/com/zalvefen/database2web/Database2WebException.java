package com.zalvefen.database2web;

/**
 * Class with the custom exception for the application. You may set the redirect target
 * for the HTTP interface with this exception. Its message and redirect target are
 * used by <code>Listener</code> for the error page.
 */
public class Database2WebException extends Exception
{
    private String redirect="";
    public Database2WebException() { super(); }
    
    /**
     * Constructor for this class
     * 
     * @param msg message to be shown
     */
    public Database2WebException(String msg) {
        super(msg);
    }
    
    /**
     * Constructor for this class
     * 
     * @param msg message to be shown
     * 
     * @param redirect redirect target for the HTTP interface
     */
    public Database2WebException(String msg, String redirect) {
        super(msg);
        this.redirect = redirect;
    }
    
    /**
     * Return the set redirect target for the HTTP interface
     * 
     * @return redirect target
     */
    public String getRedirect() {
        return redirect;
    }
    
}
