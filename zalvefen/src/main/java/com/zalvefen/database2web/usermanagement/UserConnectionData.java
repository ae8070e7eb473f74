package com.zalvefen.database2web.usermanagement;

/**
 * One database connection a user may open: a row of the CONNECTIONS table
 * 
 * @see UserManager
 */
public class UserConnectionData {
    private String driver;
    private String url;
    private String dsn;
    private String encoding;
    
    public UserConnectionData(String driver, String url, String dsn, String encoding) {
        this.driver=driver;
        this.url=url;
        this.dsn=dsn;
        this.encoding=encoding;
    }
    
    /**
     * @return class name of the JDBC driver
     */
    public String getDriverName() {
        return driver;
    }
    
    /**
     * @return JDBC URL, the data source name is appended to it
     */
    public String getURL() {
        return url;
    }
    
    /**
     * @return data source name
     */
    public String getDSNName() {
        return dsn;
    }
    
    /**
     * @return encoding to be used for the entries of this database
     */
    public String getEncodingName() {
        return encoding;
    }
}
