package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;

/**
 * style renders its template with the current parameters.
 */
public class style
       extends MethodManager {

  public String run() throws Database2WebException {
    return processTemplate(params);
  }
}
