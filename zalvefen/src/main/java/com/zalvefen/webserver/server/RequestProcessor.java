/*
 * Handles one HTTP request on its own thread. It reads the header through the Server until a blank
 * line, then parses the request line and header fields into CGI properties. A POST body is read
 * and parsed as URL-encoded or multipart form data. A CGI object then goes to the WebListener, and
 * the string it returns is written as an HTML response. Parse state lives in instance fields
 * shared by the parse methods, so parseHeader must run before receive_parse_body. A failed header
 * read or an unusable POST body ends the thread without writing anything.
 */
package com.zalvefen.webserver.server;

import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

class RequestProcessor extends Thread {

 	/**
 	 * CRLF, the HTTP line terminator; two in a row end the request header and each multipart part
 	 * header.
 	 */
 	private static char[] _endofline = {13,10};
	private static String EndOfLine = new String(_endofline);

	/**
	 * Set from the boundary= parameter of a POST Content-Type; while empty, a multipart body is
	 * accepted but not parsed.
	 */
	private String boundary = "";
	/**
	 * First token of the request line, compared case-sensitively with "POST", so any other value
	 * is handled like GET.
	 */
	private String Method = "";
	private String ContentType = "";
	/**
	 * Raw header text; an empty value means no Content-Length header was seen, which fails any
	 * POST.
	 */
	private String ContentLength = "";

	/**
	 * Field name to raw part content for multipart file uploads; this same table is handed to CGI.
	 */
	private Hashtable files = new Hashtable();
	
	/**
	 * Request-line parts under METHOD, _HTTP_URL, _HTTP_PATH and HTTPVERSION, plus each header
	 * under its name as sent; a repeated header keeps its last value.
	 */
	private Properties CGI = new Properties();
	/**
	 * Query arguments are stored first and POST fields after, so a body field replaces a query
	 * argument of the same name.
	 */
	private Properties CGI_Arguments = new Properties();

	private WebListener Listener = null;

	private Server myServer;
	
	public RequestProcessor( Server server, WebListener Listener ) {
		super( "RequestProcessor" );
		this.myServer = server;
		this.Listener = Listener;
	}

	public void run() {
		// Receive request return response from our App
		String TextIn = receive_parse_header();
		// Null here means a header read threw.
		if( TextIn == null ) return;
		if( !receive_parse_body( TextIn ) ) return;

		// The IP is read from the Server's connected socket at this moment.
		CGI cgi = new CGI( CGI, CGI_Arguments, files, myServer.getIP() );
		
		try{
			// The header is written only after the listener returns, so an exception from it can
			// still produce an error page with its own header.
			String result = Listener.pageRequested( cgi );
		
			sendHTTPHeader();
			myServer.send(result);
			// Closing the socket marks the end of the body, since no Content-Length is sent and
			// the header says Connection: Close.
			myServer.close();
		}catch(WebServerException ex){
			sendError(ex);
		}
	}

	private final void sendMethodNotFound(){
		try{
			myServer.send("HTTP/1.1 400 ERROR" + EndOfLine);
			myServer.send("Connection: Close" + EndOfLine);
			myServer.send("Content-Type: text/html" + EndOfLine);
			myServer.send(EndOfLine);
	
			myServer.send("<HTML>\n");
			myServer.send("<HEAD>\n");
			myServer.send("<TITLE>Application not found!</TITLE>\n");
			myServer.send("</HEAD>\n");
			myServer.send("<BODY BGCOLOR=\"#ffffff\">\n");
			myServer.send("<H1>ERROR: Application not found!</H1>\n");
			myServer.send("</BODY>\n");
			myServer.send("</HTML>\n");
			
			myServer.close();
		}catch(WebServerException e1){};
	}
	
	/**
	 * Renders the exception message as an HTML page with status 200; the OK link is added only
	 * when a redirect target was given, and send failures are swallowed.
	 */
	private final void sendError(WebServerException e){
		try{
			sendHTTPHeader();
			myServer.send("<HTML>\n");
			myServer.send("<HEAD>\n");
			myServer.send("<TITLE>Error!</TITLE>\n");
			myServer.send("</HEAD>\n");
			myServer.send("<BODY BGCOLOR=\"#ffffff\">\n");
			myServer.send("<H3>" + e.getMessage() + "</H3>" + "\n");
			if (!e.getRedirect().equals(""))
				myServer.send("<a href=\"" + e.getRedirect() + "\">&nbsp;OK&nbsp;</a>" + "\n");
			myServer.send("</BODY>\n");
			myServer.send("</HTML>\n");
			
			myServer.close();
		}catch(WebServerException e1){};
	}
	
	private final void sendHTTPHeader(){
		this.sendHTTPHeader("text/html", null);
	}
	
	/**
	 * A null size omits Content-Length, leaving the client to read until the socket closes; send
	 * failures are ignored here.
	 */
	private final void sendHTTPHeader(String ContentType, Integer size){
		try{
			myServer.send("HTTP/1.1 200 OK" + EndOfLine);
			myServer.send("Connection: Close" + EndOfLine);
			if(size != null)myServer.send("Content-Length: " + size.toString() + EndOfLine);
			myServer.send("Content-Type: " + ContentType + EndOfLine);
			myServer.send(EndOfLine);
		}catch(WebServerException e){};
	}
	
	public void finalize(){
		if(myServer != null) myServer.close();
	}
	
	/**
	 * Appends chunks until CRLFCRLF appears or the stream ends; the returned text may already hold
	 * the start of the body, which receive_parse_body trims off.
	 */
	private final String receive_parse_header() {
		String TextIn = "";
		try{
			while( TextIn.indexOf( EndOfLine+EndOfLine ) == -1 ) {
				String newText = null;
				try{
					newText = myServer.receiveHeader();
				}catch(WebServerException ex){
					return null;
				}
				if(newText == null)break;
				TextIn += newText;
			}
		}catch(NullPointerException e){
			return null;
		}
	    
		String parse_result = parseHeader( TextIn );
		if( parse_result != null ) return null;
		return TextIn;
	}

	/**
	 * Only text before the first blank line is parsed, and with no blank line nothing is stored;
	 * with CRLF as the delimiter set, StringTokenizer splits on either character and skips empty
	 * tokens.
	 */
	private final String parseHeader( String TextIn ) {
		int HeaderEnd = TextIn.indexOf( EndOfLine + EndOfLine );
		if( HeaderEnd >= 0 ) {
			String Line = "";
			String myHeader = TextIn.substring( 0, HeaderEnd );
			StringTokenizer ServerInputs = new StringTokenizer(myHeader,EndOfLine);

			/* Request line: method */
		    if (ServerInputs.hasMoreTokens()) Line = ServerInputs.nextToken();
		    // Split on spaces, e.g. "GET /a?x=1 HTTP/1.1" stores METHOD GET, _HTTP_URL /a?x=1 and
		    // HTTPVERSION HTTP/1.1.
		    StringTokenizer LineParser = new StringTokenizer(Line," ");
		    if (LineParser.hasMoreTokens()) {
		    	Method = LineParser.nextToken().trim();
				CGI.put("METHOD", Method);
			}

			/* Request line: URL and its arguments */
		    if (LineParser.hasMoreTokens()) {
		    	String Arguments = LineParser.nextToken();
				CGI.put("_HTTP_URL", Arguments);
				parseGETArguments(Arguments);
			}

		    if(LineParser.hasMoreTokens()) {
		    	CGI.put("HTTPVERSION", LineParser.nextToken());
			}

			/* Fill the rest of the headers */
		    while(ServerInputs.hasMoreTokens()) {
				Line = ServerInputs.nextToken();
			    LineParser = new StringTokenizer(Line,":");
		    	String varname = "";
		    	String varvalue = "";
			    if (LineParser.hasMoreTokens()) varname = LineParser.nextToken();
				if (LineParser.hasMoreTokens()) {
					// The value is everything after the first colon, so "Host: h:8080" keeps
					// "h:8080".
					Line = Line.substring(varname.length() + 1).trim();
				}else{
					Line = "";
				}
				varname = varname.trim();
			    // For POST, Content-Type keeps only its media type and the boundary is pulled out:
			    // "multipart/form-data; boundary=xyz" stores "multipart/form-data" and sets
			    // boundary to xyz.
			    if( Method.equals("POST") && varname.equalsIgnoreCase("Content-type")){
			    	StringTokenizer extraParser = new StringTokenizer(Line,";");
				    if (extraParser.hasMoreTokens()) varvalue = extraParser.nextToken().trim();
					while(extraParser.hasMoreTokens()) {
				    	String extraVarname = "";
				    	String extraVarvalue = "";
				    	String extraProp = extraParser.nextToken().trim();
					    StringTokenizer PropParser = new StringTokenizer(extraProp,"=");
					    if (PropParser.hasMoreTokens()) extraVarname = PropParser.nextToken();
						if (PropParser.hasMoreTokens()) extraVarvalue = extraProp.substring( extraVarname.length() + 1 ).trim();
						extraVarname = extraVarname.trim();
						if( extraVarname.equals("boundary")) boundary = extraVarvalue;
					}
				}else{
					varvalue = Line.trim();
				}
				CGI.put(varname, varvalue);
				// Matched case-insensitively, so any capitalization reaches the body reader.
				if( varname.equalsIgnoreCase("Content-type")){
					ContentType = varvalue;
				}else if( varname.equalsIgnoreCase("Content-length")){
			    	ContentLength = varvalue;
				}
		    }
		}
		return null;
	}

	/**
	 * Splits the URL at '?': the decoded path goes to _HTTP_PATH and the query uses the same
	 * name=value parser as form bodies, so a URL without '?' adds no arguments.
	 */
	private final void parseGETArguments( String TextIn ) {
		StringTokenizer Arguments = new StringTokenizer(TextIn, "?");
	    String ArgsStr = "";
	    
	    if( Arguments.hasMoreTokens() ) CGI.put("_HTTP_PATH", decode( Arguments.nextToken() ));
	    if( Arguments.hasMoreTokens() ) ArgsStr = Arguments.nextToken();
	    
	    parsePOSTArguments( ArgsStr );
	}

	/**
	 * Splits on '&' and then on '='. A name without a value maps to an empty string, and "a=b=c"
	 * stores b under a. Names and values are trimmed before decoding.
	 */
	private final void parsePOSTArguments( String TextIn ) {
		StringTokenizer Arguments = new StringTokenizer(TextIn, "&");
	    while (Arguments.hasMoreTokens()) {
	    	String Argument = Arguments.nextToken();
		    StringTokenizer ArgumentParser = new StringTokenizer(Argument, "=");
	    	String varname = "";
	    	String varvalue = "";
		    if (ArgumentParser.hasMoreTokens()) varname = ArgumentParser.nextToken().trim();
		    if (ArgumentParser.hasMoreTokens()) varvalue = ArgumentParser.nextToken().trim();
		    CGI_Arguments.put(decode( varname ), decode(varvalue ) );
	    }
	}

	/**
	 * Requests other than POST pass untouched. For POST, a missing, non-numeric or negative
	 * Content-Length, a read failure, or a content type other than the two form types returns
	 * false.
	 */
	private final boolean receive_parse_body( String TextIn ) {
		boolean PostOk = true;
	    if( Method.equals("POST")) {
			if( !ContentLength.equals("") ) {
				int length;
				try{
					length = Integer.parseInt( ContentLength.trim() );
				}catch(NumberFormatException e){
					return false;
				}
				if( length < 0 ) return false;
				int HeaderEnd = TextIn.indexOf( EndOfLine + EndOfLine );
				// Body chars still unread: the declared length minus what arrived after the blank
				// line; with length 100, 300 chars read and the blank line at index 250 this gives
				// 100 - 300 + 254 = 54, and zero or less reads nothing.
				int remainingChars =  length - TextIn.length() + HeaderEnd + EndOfLine.length()*2;
				// Drops the header and blank line so TextIn holds only body text.
				TextIn = TextIn.substring( HeaderEnd + EndOfLine.length() * 2 );
			    
				try{
					try{
						TextIn += myServer.receiveBody(remainingChars);
					}catch(WebServerException ex){
						return false;
					}
				}catch(NullPointerException e){
					return false;
				}
				
				if( ContentType.equalsIgnoreCase("application/x-www-form-urlencoded")){
					parsePOSTArguments( TextIn );
				}else if( ContentType.equalsIgnoreCase("multipart/form-data")){
					if( !boundary.equals("") ) {
						if( !parseMultipart( boundary, TextIn ) ) {
							PostOk = false;
						}
					}
				}else{
					PostOk = false;
				}
			}else{
				PostOk = false;
			}
		}
		if( !PostOk ) {
			return false;
		}
		return true;
	}

	/**
	 * Delimiters are "--" plus the boundary, and the closing one adds another "--". Each part runs
	 * from the end of a delimiter to the CRLF before the next one. Returns false when no closing
	 * delimiter exists.
	 */
	private final boolean parseMultipart( String boundary, String TextIn ) {
		boundary = "--" + boundary;
		
	    int part_end = TextIn.indexOf(boundary+"--");
	    int start = TextIn.indexOf(boundary,0)+boundary.length();
	    int end = TextIn.indexOf(boundary,start);

		if( part_end >= 0 ) {
		    // indexOf(boundary) also matches the closing delimiter, so once end reaches it, start
		    // moves past part_end and the loop stops.
		    while( start < part_end) {
		    	// The part still begins with the CRLF that ends the delimiter line; parsePart's
		    	// tokenizer skips it.
		    	parsePart(TextIn.substring(start, end-EndOfLine.length()));
		    	start = end + boundary.length();
		    	end = TextIn.indexOf(boundary,start);
		    }
		    return true;
		}else{
			// post boundary not found
			return false;
		}
	}

	/**
	 * Reads name and filename from the part headers. A file part stores its filename as the
	 * argument and its raw content in files, while any other part stores its content as the
	 * argument. Returns false, storing nothing, when the part has no blank line.
	 */
	private final boolean parsePart( String TextIn ) {
		String Name = "";
		String Filename = "";
		boolean isFile = false;

		int HeaderEnd = TextIn.indexOf( EndOfLine + EndOfLine );
		if( HeaderEnd >= 0 ) {
			String PartHeader = TextIn.substring( 0, HeaderEnd );
			StringTokenizer ParseHeader = new StringTokenizer( PartHeader, EndOfLine );
			while( ParseHeader.hasMoreTokens() ) {
				String Line = ParseHeader.nextToken().trim();
				StringTokenizer ParseLine = new StringTokenizer( Line, ";" );
				while( ParseLine.hasMoreTokens() ) {
					String newName = "";
					String newValue = "";
					String Pair = ParseLine.nextToken();
					StringTokenizer ParsePair = new StringTokenizer( Pair, "=" );
					if( ParsePair.hasMoreTokens() ) newName = ParsePair.nextToken();
					if( ParsePair.hasMoreTokens() ) newValue = Pair.substring( newName.length() + 1 ).trim();
					newName = newName.trim();
					// Strips one char from each end as quotes, e.g. "avatar" in quotes becomes
					// avatar; values shorter than two chars stay as they are.
					if( newValue.length() >= 2 ) newValue = newValue.substring( 1, newValue.length() - 1 );
					if( newName.equalsIgnoreCase( "name" ) ) {
						Name = newValue;
					}else if( newName.equalsIgnoreCase( "filename" ) ) {
						Filename = newValue;
						isFile = true;
					}
				}
			}

			// set data
			if( isFile ) {
				CGI_Arguments.put( Name, Filename );
				files.put( Name, TextIn.substring( HeaderEnd + EndOfLine.length() * 2 ) );
			}else {
				CGI_Arguments.put( Name, TextIn.substring( HeaderEnd + EndOfLine.length() * 2 ) );
			}
			return true;
		}else {
			return false;
		}
	}

	// URL decoding: '+' becomes a space, %XX becomes the char with that hex code
	private final static String decode( String encoded ) {
		StringBuffer decoded = new StringBuffer();

		for( int i = 0; i < encoded.length(); ) {
			char currentChar = encoded.charAt( i );
			if( currentChar == '+' ) {
				decoded.append( " " );
				i++;
			} else if( currentChar == '%' && i + 2 < encoded.length()
					&& Character.digit( encoded.charAt( i + 1 ), 16 ) >= 0
					&& Character.digit( encoded.charAt( i + 2 ), 16 ) >= 0 ) {
				// parse escape code
				String charCode = encoded.substring( i + 1, i + 3 );
				// Two hex digits give a char from 0 to 255, so a multi-byte UTF-8 sequence comes
				// out as one char per byte.
				char decodedChar = (char) Integer.parseInt( charCode, 16 );
				decoded.append( decodedChar );
				i += 3;
			} else {
				// Anything else, including a '%' without two following hex digits, is copied
				// unchanged.
				decoded.append( currentChar );
				i++;
			}
		}

		return decoded.toString();
	}

}
