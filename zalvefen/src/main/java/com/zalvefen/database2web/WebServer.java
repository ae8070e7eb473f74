package com.zalvefen.database2web;

import java.util.Properties;

/**
 * Thread for the HTTP Service Framework, starts a <code>com.zalvefen.webserver.server.Server</code>
 * and initializes the class with necessary data to provide the HTTP connection 
 * 
 * @see com.zalvefen.webserver.server.Server
 * 
 * @see SessionManager
 * 
 * @see Listener
 */
public class WebServer extends Thread{
    private SessionManager sm;
    private Properties props=null;
    private int port=80;
    private com.zalvefen.webserver.server.Server myServer=null;
    
    public WebServer (SessionManager sm, Properties props) {
        init(sm,props);
    }

    public WebServer (SessionManager sm, Properties props, int port) {
        this.port=port;
        init(sm,props);
    }
    
    private void init(SessionManager sm, Properties props) {
        this.sm=sm;
        this.props=props;
    }
    
    /**
     * stops server by calling the <code>com.zalvefen.webserver.server.Server.stopServer</code> method
     * 
     * @see com.zalvefen.webserver.server.Server
     */
    public void stopServer() {
        if (myServer !=null) {
            myServer.close();
            myServer.stopServer();
        }
        interrupt();
        try {
        join();
        } catch (InterruptedException e) {}
    }
    
    public void run() {
        try {
            myServer=new com.zalvefen.webserver.server.Server(port);
            myServer.setWebListener(new Listener(sm));
            
            while (props.size()==0) { // if no signal from outside, loop
                if (myServer.restart()) {
                    // restart server
                    myServer=new com.zalvefen.webserver.server.Server(myServer.serversocket,port); // reuses the server socket
                    myServer.setWebListener(new Listener(sm));
                }
            }
            myServer.close();
        } catch (com.zalvefen.webserver.server.WebServerException ex) {
            props.setProperty("msg",ex.getMessage());
        }
    }
    
}
