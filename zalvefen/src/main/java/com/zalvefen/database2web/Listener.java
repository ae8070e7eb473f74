package com.zalvefen.database2web;

import com.zalvefen.database2web.webmethods.error;
import com.zalvefen.database2web.webmethods.root;
import com.zalvefen.webserver.server.CGI;
import com.zalvefen.webserver.server.WebListener;
import com.zalvefen.webserver.server.WebServerException;

import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

/**
 * <code>com.zalvefen.webserver.server.WebListener</code> implementation for the
 * web server. 
 * The first part of the requested path names a class in
 * <code>com.zalvefen.database2web.webmethods</code>, which is loaded, prepared
 * and run.
 * <br>
 * If no method is set (/), <code>com.zalvefen.database2web.webmethods.root</code>
 * is evaluated. Errors are displayed with
 * <code>com.zalvefen.database2web.webmethods.error</code>.
 * 
 * @see com.zalvefen.database2web.webmethods.root
 * 
 * @see com.zalvefen.database2web.webmethods.error
 * 
 * @see SessionManager
 * 
 * @see Database2WebException
 */
public class Listener implements WebListener{

    SessionManager sm=null;
    /**
     * Constructor of this class
     *@param sm SessionManager (<code>com.zalvefen.database2web.SessionManager</code>)
     */
    public Listener (SessionManager sm)
    {
        this.sm=sm;
    }
    
    
    public String pageRequested(CGI cgi) throws WebServerException {
        // gets the name of the method which is called from url
        String method=getMethodName(cgi);

        if (method.equals("")) {
            // no method is set, use root
            root r=new root();
            r.prepare(sm, cgi);
            return r.run();
        }
        
        Class WebMethodClass=null;
        try {

            // method is set, initiate the method
            
            WebMethodClass = Class.forName("com.zalvefen.database2web.webmethods.".concat(method));
            Object WebMethod=WebMethodClass.newInstance();
            Class[] paramsTypes={sm.getClass(),cgi.getClass()};
            Object[] params={sm,cgi};
            WebMethodClass.getMethod("prepare",paramsTypes).invoke(WebMethod,params);

            return (String)WebMethodClass.getMethod("run",null).invoke(WebMethod,null);
            
        } catch (ClassNotFoundException ex) {

            return getError(cgi,"Function not defined!","/login");

        } catch (Exception ex) {
            if (!(ex.getCause() instanceof Database2WebException)) {
                String msg=null;
                if (ex instanceof InvocationTargetException) {
                    msg=((InvocationTargetException) ex).getTargetException().toString();
                } else if (ex.getCause() !=null) msg=ex.getCause().getMessage();
                if (msg==null) msg=ex.toString();
                return getError(cgi,msg,"/login");
            } else 
                return getError(cgi,ex.getCause().getMessage(),((Database2WebException) ex.getCause()).getRedirect());
            
        }
    }
    
    /**
     * Extract method name from the URL: ://domain/method
     * 
     * @param cgi current client data
     * 
     * @return method name
     */
    public String getMethodName(CGI cgi) {
        StringTokenizer st=new StringTokenizer(cgi.CGI.getProperty("_HTTP_PATH"),"?");
        String Method=st.nextToken();
        Method=Method.substring(1);
        return Method;
    }
    
    /**
     * Uses the error method to display an error message on the HTML-
     * Page
     * 
     * @param cgi current client data
     * 
     * @param msg message to display
     * 
     * @param redirect redirect address
     * 
     * @return error page output
     * 
     * @throws com.zalvefen.webserver.server.WebServerException
     */
    private String getError(CGI cgi,String msg, String redirect) throws com.zalvefen.webserver.server.WebServerException {
        try {
            error r=new error();
            r.prepare(sm,cgi);
            r.setError(msg, redirect);
            return r.run();
        } catch (Database2WebException ex) {
            throw new com.zalvefen.webserver.server.WebServerException(ex.getMessage(),"/login");
        }
    }
    
}
