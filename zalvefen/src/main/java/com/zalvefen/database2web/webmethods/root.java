/*
 * Renders its frameset template without a session check.
 */
package com.zalvefen.database2web.webmethods;

/**
 * Offers a frameset
 *
 */

public class root extends MethodManager{


    private login login = null;


    private style style = null;


    public String run() {
        return processTemplate(params);
    }


}
