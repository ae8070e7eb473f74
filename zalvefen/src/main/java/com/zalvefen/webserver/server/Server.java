/*
 * Wraps one listening socket and the single client connection currently open on it. restart blocks
 * in accept, closes the previous connection, and opens streams on the new socket. It then starts a
 * RequestProcessor that reads and writes through this object. Text is converted with ISO-8859-1
 * both ways, so each byte maps to exactly one char and binary form data passes through as chars.
 */
package com.zalvefen.webserver.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class Server { 
    private static String myEncoding = "ISO8859_1";
	
	public ServerSocket serversocket = null;
	private Socket socket = null;

	int port = 0;
	
	InputStreamReader inputStream = null;
	public OutputStream outputStream = null;
	
	private WebListener Listener = null;
	
	public Server( int port ) throws WebServerException {
		this.port = port;
		try {
			serversocket = new ServerSocket( port );
		}catch(IOException e){
			throw new WebServerException("Couldn't connect to port " + port + " !\nTry different port!");
		}
	}

	/**
	 * accept can only time out, making restart return false, if a timeout was set on the supplied
	 * socket.
	 */
	public Server( ServerSocket serversocket, int port ) throws WebServerException {
		this.port = port;
		this.serversocket = serversocket;
	}
	
	public void setWebListener( WebListener wl ) {
		Listener = wl;
	}
	
	/**
	 * Returns false on an accept timeout and true once the connection is handed to a new processor
	 * thread; setWebListener must come first, since the listener is passed here.
	 */
	public boolean restart() throws WebServerException {
		try{
			// close open connections
			if( socket != null ) {
				if( inputStream != null ) inputStream.close();
				if( outputStream != null ) outputStream.close();
				socket.close();
			}
	
			socket = serversocket.accept();
			inputStream = new InputStreamReader( socket.getInputStream(), myEncoding );
	    	outputStream = socket.getOutputStream();
		}catch(SocketTimeoutException e){
			return false;
		}catch(IOException e){
			throw new WebServerException(e.getMessage());
		}
		
		// The processor works on this object's socket and streams, which the next restart closes
		// and replaces.
		RequestProcessor p = new RequestProcessor(this, Listener);
    	p.start();
		
		return true;
	}
	
	public void finalize(){
		close();
	}
	
	/**
	 * Closes only the listening socket; an accepted connection stays open until close.
	 */
	public void stopServer() {
		try {
			if(serversocket != null) serversocket.close();
		}catch(IOException e){
			/* ignore */
		}
	}
	
	public void close(){
		try {
			if(socket != null) socket.close();
		}catch(IOException e){
			/* ignore */
		}
	}
	
	/**
	 * Encodes with ISO-8859-1, so chars above 255 become '?'.
	 */
	public void send( String stringToSend ) throws WebServerException {
		try {
			send( new ByteArrayInputStream(stringToSend.getBytes(myEncoding)) );
		}catch(UnsupportedEncodingException e){
			throw new WebServerException("Error sending stream!");
		}
	}
	
	/**
	 * Copies in 32 KB chunks without flushing or closing either stream.
	 */
	public void send( InputStream stringToSend ) throws WebServerException {
		try{

			int amount;
			byte[] bytearray = new byte[32768];
			while( ( amount = stringToSend.read( bytearray ) ) != -1 ) {
				outputStream.write(bytearray,0,amount);
			}

		}catch(IOException e){
			e.printStackTrace();
			throw new WebServerException("Error sending stream!");
		}
	}
	
	/**
	 * Reads until at least toLoad chars or end of stream; the last read may overshoot toLoad. A
	 * NullPointerException, as before any connection, becomes a WebServerException.
	 */
	public String receiveBody(int toLoad) throws WebServerException{
		try{
			StringBuffer StrdataStream = new StringBuffer();
			char[] bb = new char[65025];
			
			int loaded = 0;
			int amount;
			while ((loaded < toLoad) && ((amount = inputStream.read(bb)) != -1)){
				loaded += amount;
				StrdataStream.append(bb,0,amount);
			}
			return StrdataStream.toString();
		}catch(IOException e){
        	throw new WebServerException("Error on receiveBody(1)");
		}catch (NullPointerException e) {
			throw new WebServerException("Error on receiveBody(2)");
		}
	}
	
	/**
	 * Returns what one read delivers, possibly part of a header or running into the body, or null
	 * at end of stream.
	 */
	public String receiveHeader() throws WebServerException {
		try{
			StringBuffer StrdataStream = new StringBuffer();
			char[] bb = new char[4096];
			
			boolean getIt = false;
			int amount;
	        while (!getIt && ((amount = inputStream.read(bb)) != -1)) {
	        	StrdataStream.append(bb,0,amount);
	        	getIt = true;
	        }
			if (!getIt) return null;
			
			return StrdataStream.toString();
		}catch(IOException e){
        	throw new WebServerException("Error on receiveHeader(1)");
		}catch (NullPointerException e) {
			throw new WebServerException("Error on receiveHeader(2)");
		}
	}

	/**
	 * Address of the connected client, or an empty string before the first accept.
	 */
	public String getIP(){
		if( socket != null ) {
			return socket.getInetAddress().getHostAddress();
		}else{
			return "";
		}
		
	}
	
	public void flush(){
		try {
			if(outputStream != null) outputStream.flush();
		}catch(IOException e){
			/* ignore */
		}
	}
}
