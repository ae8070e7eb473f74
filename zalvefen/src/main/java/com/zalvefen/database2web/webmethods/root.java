package com.zalvefen.database2web.webmethods;

/**
 * Offers a frameset
 *
 */

public class root extends MethodManager{


    private login d1 = null;


    private style d2 = null;


    public String run() {
        return processTemplate(params);
    }


}
