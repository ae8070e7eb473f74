package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;

/**
 *  This webmethod is used when an error occurs.
 *
 *  Call this routine like this:
 * <br><i>
 *  error r = new error();
 *  r.setError("Ups.. Something went terrible wrong", "");
 *  return r.run();</i>
 */
public class error extends MethodManager{


    private String msg="";


    private String redirect="/login";


    /**
     *  Shows a screen with message
     */
    public String run() throws Database2WebException{
        params.setProperty("error",msg);
        params.setProperty("redirect",redirect);
        return processTemplate(params);
    }


    /**
     *  Sets error message.
     *
     *  @param  msg     Message to show
     *  @param  redirect Target to redirect to. If it is empty, <i>/login</i> is used
     */
    public void setError(String msg, String redirect){
        this.msg=msg;
        if (!redirect.equals("")) this.redirect=redirect;
    }


}
