package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.SessionManager;
import com.zalvefen.database2web.UserSession;
import com.zalvefen.database2web.prefs;
import com.zalvefen.webserver.server.CGI;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *  All webmethods must subclass MethodManager.
 *
 *  MethodManager provides some basic functions like
 *  replacing variables in HTML templates.
 *
 */


public class MethodManager{


    private String MimeType = "text/html";


    private String template = "";


    private String templateName = null;


    protected CGI cgi = null;


    protected UserSession us = null;


    protected SessionManager sm = null;


    protected Properties params= new Properties();


    public final static String WEBMETHOD_lookup_submit_prefix = "submit_column_";


    /**
     *  If submit button is pressed and browser is stored in lookup mode
     *  browser is stored in a cgi object.
     */
    public final static String WEBMETHOD_StoreCGI = "StoreCGI";


    /**
     *  Indicates that the reference table should be shown
     */
    public final static String WEBMETHOD_showReferenceTable = "ShowReferenceTable";


    /**
     *  Name of parameter that stores name of target column
     */
    public final static String WEBMETHOD_showReferenceTable_TargetColumn = "TargetColumn";


    /**
     * Name of parameter that stores name of lookup table
     */
    public final static String WEBMETHOD_showReferenceTable_TableName = "ShowReferenceTableName";


    /**
     *  Initializes MethodManager
     */
    public MethodManager(){
        openTemplate();
    }


    /**
     *  Sets a template. New template will be loaded
     *
     *  @param  name template filename
     */
    final void setTemplate(String name) {
        this.templateName = name;
        openTemplate();
    }


    /**
     * Creates a methodmanager and loads a specified template
     *
     * @param mime specifies the mime encoding of template
     * @param templateName template file name
     */
    public MethodManager(String mime, String templateName){
        MimeType = mime;
        this.templateName = templateName;
        openTemplate();
    }


    
    /**
     * Checks session. If session is expired a generic error message is shown
     * and redirected to login page
     */
    final void checkSession() throws Database2WebException{
        if (us == null) {
            throw new Database2WebException("Your session expired!", "/login");
        }
        if (!us.getIP().equals(cgi.remoteIP)) {
            throw new Database2WebException("Your session expired!", "/login");
        }
    }


    /**
     * Returns template name.
     * @return template name
     */
    private String getTemplateName() {
        if (templateName != null) return templateName;
        StringTokenizer st = new StringTokenizer(this.getClass().getName(), ".");
        String result = "";
        while (st.hasMoreTokens()) {
            result = st.nextToken();
        }
        templateName = result + ".htx";
        return templateName;
    }


    /**
     *  Opens a template. Template will be loaded from relative location.
     */
    private void openTemplate() {
        String filename = getTemplateName();
        try{
            InputStream input = getClass().getResource(prefs.templatePath+filename).openStream();
            InputStreamReader myFile = new InputStreamReader(input);
            StringBuffer StrdataStream=new StringBuffer();
            char bb[]=new char[4096];
            int amount;
            while((amount=myFile.read(bb))!= -1){
                StrdataStream.append(bb,0,amount);
            }
            myFile.close();
            template = StrdataStream.toString();
        }catch(IOException e){
            template = "Could not open template file : " + filename;
        } catch (NullPointerException e) {
            template = "Could not open template file : " + filename;
        }
    }


    /**
     *  Replaces all {key} variables in template with the values from params,
     *  as well as {encoding} and {version}. With a session, the page is turned
     *  into the bytes of its encoding, one byte a character, as Server sends them.
     *
     * @param   params  Table of tokens and the values they should be replaced with
     */
    final String processTemplate(Properties params) {
        String result = template;
        if (us != null) {
            result = replace(result, "{encoding}", us.encoding);
        }
        result = replace(result, "{version}", prefs.version);
        for (Enumeration keys = params.keys(); keys.hasMoreElements(); ) {
            String key = (String)keys.nextElement();
            result = replace(result, "{" + key + "}", params.getProperty(key));
        }
        if (us != null) {
            try {
                result = new String(result.getBytes(us.encoding), "ISO8859_1");
            } catch (UnsupportedEncodingException e) {
                /* the page stays as it is */
            }
        }
        return result;
    }


    /**
     * Method that is used by SessionManager to prepare the MethodManager. CGI arguments
     * are written into MethodManager
     *
     * @param sm SessionManager
     * @param cgi stores all CGI information of current request
     */
    final public void prepare(final SessionManager sm, final CGI cgi){
        this.sm = sm;
        us = sm.getUserSession(cgi.CGI_Arguments.getProperty("session"));
        this.cgi = cgi;
    }


    /**
     *  Runs webmethod and returns its parsed response.
     *  Classes that are extending MethodManager override this method.
     *  This function is basically a MAIN function for the webmethod.
     *
     *  @return webmethods response
     */
    public String run() throws Database2WebException{
        return processTemplate(params);
    }


    /**
     *  Helper routine. Replaces substring <b>tosearch</b> in <b>text</b>
     *  with <b>toreplace</b>.
     *
     *  @param text text that will be parsed
     *  @param tosearch searchstring
     *  @param toreplace replace string
     *  @return text with replaces tosearch varaibles
     */
    public static String replace(String text, String tosearch, String toreplace) {
        String TextIn = text;
        int start=TextIn.indexOf(tosearch);
        int old_start = 0;
        while(start !=-1){
            old_start = start;
            try{
                TextIn=TextIn.substring(0,start).concat(toreplace).concat(TextIn.substring(start+tosearch.length()));
            } catch (StringIndexOutOfBoundsException e) {
                TextIn=TextIn.substring(0,start).concat(toreplace);
            }
            start = TextIn.substring(start+toreplace.length()).indexOf(tosearch);
            if (start != -1) start = start + old_start + toreplace.length();
        }
        return TextIn;
    }


}
