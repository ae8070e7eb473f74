/*
 * Writes a diagnostic HTML page directly, without a template. It shows one table of the request's
 * CGI variables and a second table of its arguments, followed by the session count and, when a
 * session exists, its ID. Request keys and values pass through escapeHtml, so characters such as <
 * and & appear as text rather than as markup.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;

import java.util.Enumeration;

/**
 * Diagnostic page listing CGI variables, request arguments and session statistics.
 */

public class selftest extends MethodManager{


  public String run() throws Database2WebException {
      String result="";
      result += "<HTML>\n";
      result += "<HEAD>\n";
      result += "<TITLE>SELFTEST</TITLE>\n";
      result += "</HEAD>\n";
      result += "<BODY BGCOLOR=\"#ffffff\">\n";
      result += "<H1>Database2Web selftest page</H1><P>\n";
      // There is no checkSession here, so the page works with or without a session. us is read
      // only after a null test.
      Enumeration keys = cgi.CGI.keys();
      result += "<table border=1>";
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        result += "<tr>";
        result += "<td>"+escapeHtml(key)+"</td><td>"+escapeHtml((String)cgi.CGI.get(key))+"</td>";
        result += "</tr>\n";
      }
      result += "</table>";
      keys = cgi.CGI_Arguments.keys();
      result += "<table border=1>";
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        result += "<tr>";
        result += "<td>"+escapeHtml(key)+"</td><td>"+escapeHtml((String)cgi.CGI_Arguments.get(key))+"</td>";
        result += "</tr>\n";
      }
      result += "<tr>";
      result += "<td>Stats</td><td></td>";
      result += "</tr>\n";
      result += "<tr>";
      result += "<td>Sessions</td><td>"+sm.size()+"</td>";
      result += "</tr>\n";
      if (us != null) {
         result += "<tr>";
         result += "<td>SessionID</td><td>"+us.getID()+"</td>";
         result += "</tr>\n";
      }

      result += "</table>";
      result += "</BODY>\n";
      result += "</HTML>\n";
      return result;
    }


  /**
   * Replaces &, <, >, double and single quotes with entities; for example, a<b becomes a&lt;b. A
   * null value is shown as the word null.
   */
  private static String escapeHtml(String s) {
      if (s == null) return "null";
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch (c) {
              case '&': sb.append("&amp;"); break;
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '"': sb.append("&quot;"); break;
              case '\'': sb.append("&#39;"); break;
              default: sb.append(c);
          }
      }
      return sb.toString();
  }


}
