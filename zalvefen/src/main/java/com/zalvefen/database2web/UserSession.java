package com.zalvefen.database2web;

import com.zalvefen.database2web.db.DatabaseManager;
import com.zalvefen.database2web.db.EntryManager;
import com.zalvefen.database2web.objects.Query;
import com.zalvefen.database2web.objects.Table;
import com.zalvefen.database2web.usermanagement.UserConnectionData;
import com.zalvefen.webserver.server.CGI;
import com.zalvefen.webserver.session.IUserSession;

/**
 * Session class for the application
 * 
 * @see SessionManager
 */
public class UserSession extends IUserSession {
    private boolean isAdmin=false;
    private String username="";
    private String password="";
    private UserConnectionData[] ucd=new UserConnectionData[0];
    private DatabaseManager dm=null;
    private EntryManager em=null;
    private int sort=0;
    private String IP="";
    private Query myQuery=null;
    private int curRow=0;
    private int curCol=0;
    private String curColStr="";
    private UserSession parent=null;
    private UserSession child=null;
    private String returnPoint="";
    private CGI CGI_backup=null;
    private SessionManager mysm=null;
    /**
     * Encoding to be used while loading entries
    */
    public String encoding="";
    
    /**
     * Initializes the instance with a <code>com.zalvefen.database2web.db.DatabaseManager</code>
     * and an IP
     * 
     * @param database instance to be set
     * 
     * @param IP IP to be set
     */
    public void init(DatabaseManager database, String IP) {
        this.dm=database;
        this.IP=IP;
    }
    
    /**
     * Initializes the instance with an IP
     * 
     * @param IP IP to be set
     */
    public void init(String IP) {
        this.dm=null;
        this.IP=IP;
    }
    
    public synchronized UserSession createChildSession(SessionManager sm) {
        mysm=sm;
        removeChildSession(sm);
        UserSession us=sm.createUserSession(dm,IP);
        us.parent=this;
        us.encoding=encoding;
        child=us;
        return us;
    }
    
    public synchronized void removeChildSession(SessionManager sm) {
        if (child !=null) { 
            sm.CloseSession(child.getID());
            child=null;
        }
    }
    
    /**
     * Sets the given username and password for this session
     * 
     * @param n username for login
     * 
     * @param p password for login
     */
    public void setUsernamePassword(String n, String p) {
        username=n;
        password=p;
    }
    
    /**
     * Returns the username set with <code>setUsernamePassword</code>
     * 
     * @return username
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * Returns the password set with <code>setUsernamePassword</code>
     * 
     * @return password
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * Sets the <code>com.zalvefen.database2web.usermanagement.UserConnectionData</code>
     * to store in this session
     * 
     * @param ucd connection data array to store
     */
    public void setUserConnectionData(UserConnectionData[] ucd) {
        this.ucd=ucd;
    }
    
    /**
     * Returns the <code>com.zalvefen.database2web.usermanagement.UserConnectionData</code> array
     * of this session
     * 
     * @return <code>com.zalvefen.database2web.usermanagement.UserConnectionData</code> array
     */
    public UserConnectionData[] getUserConnectionData() {
        return ucd;
    }
    
    /**
     * Checks whether this session is a parent session or not
     * 
     * @return true if this session has a child session, false otherwise.
     */
    public boolean hasChildSession() {
        if (child !=null) return true;
        return false;
    }
    
    public synchronized void setParent(UserSession us) {
        this.parent=us;
    }
    
    /**
     * Returns the parent session of this session
     * 
     * @return parent session, null if no parent set
     */
    public UserSession getParent() {
        return parent;
    }
    
    /**
     * Removes the current entry manager and closes its table
     * 
     * @throws com.zalvefen.database2web.Database2WebException
     */
    public synchronized void reload() throws Database2WebException {
        if (em !=null) em.getTable().close();
        em=null;
    }
    
    /**
     * Removes the current entry manager and resets sort and query to allow new
     * ones
     * 
     * @throws com.zalvefen.database2web.Database2WebException
     */
    public synchronized void reset() throws Database2WebException {
       reload();
       sort=0;
       myQuery=null;
    }
    
    /**
     * Creates an entry manager with given table name and view code, using the
     * set query if there is one
     * 
     * @param table name of the table to view
     * 
     * @param sort view code
     */
    public synchronized void createEntryManager(String table, int sort) throws Database2WebException {
        this.sort=sort;
        Table openedTable;
        if (myQuery == null) openedTable=dm.getTable(table,sort);
        else openedTable=dm.getQuery(table, myQuery.createSQLQuery(), sort);
        reload();
        em=new EntryManager(openedTable, encoding);
    }
    
    /**
     * Checks whether this session has a query set or not
     * 
     * @return true if query is set, false otherwise
     */
    public boolean filtered() {
        if (myQuery != null) return true;
        return false;
    }
    
    /**
     * Sets a query
     * 
     * @param Q query to set
     * 
     * @throws com.zalvefen.database2web.Database2WebException
     */
    public synchronized void setQuery(Query Q) throws Database2WebException {
        myQuery=Q;
    }
    
    /**
     * Returns the current set <code>com.zalvefen.database2web.db.DatabaseManager</code>
     * 
     * @return database manager
     */
    public DatabaseManager getDatabaseManager() {
        return dm;
    }
    
    /**
     * Sets an <code>com.zalvefen.database2web.db.DatabaseManager</code>
     * 
     * @param dm database manager to set
     */
    public void setDatabaseManager(DatabaseManager dm) {
        this.dm=dm;
    }
    
    /**
     * Returns the current set <code>com.zalvefen.database2web.db.EntryManager</code>
     * 
     * @return entry manager
     */
    public EntryManager getEntryManager() {
        return em;
    }
    
    /**
     * Returns the current sort code
     * 
     * @return sort
     */
    public int getSort() {
        return sort;
    }
    
    /**
     * Returns the current row
     * 
     * @return row
     */
    public int getRow() {
        return curRow;
    }
    
    /**
     * Sets the current row
     * 
     * @param r row to set
     */
    public synchronized void setRow(int r) {
        curRow=r;
    }
    
    /**
     * Returns the current column
     * 
     * @return column
     */
    public int getCol() {
        return curCol;
    }
    
    /**
     * Sets the current column
     * 
     * @param c column to set
     */
    public synchronized void setCol(int c) {
        curCol=c;
    }
    
    /**
     * Returns the current column as string, use only for editor display
     * 
     * @return column string
     */
    public String getColName() {
        return curColStr;
    }
    
    /**
     * Sets the current column as string, use only for editor display
     * 
     * @param c column to set
     */
    public synchronized void setCol(String c) {
        curColStr=c;
    }
    
    public CGI getCGI() {
        return CGI_backup;
    }
    
    /**
     * Returns true if this session refers to the administrator, false otherwise
     * 
     * @return true if the user is admin
     */
    public boolean isAdministrator() {
        return isAdmin;
    }
    
    /**
     * Sets the administrator flag
     * 
     * @param isAdmin defines the administrator flag
     */
    public void setAdministrator(boolean isAdmin) {
        this.isAdmin=isAdmin;
    }
    
    /**
     * Sets the current CGI object
     * 
     *@param cgi <code>com.zalvefen.webserver.server.CGI</code> object to set 
     */
    public synchronized void setCGI(CGI cgi) {
        CGI_backup=cgi;
    }
    
    /**
     * Returns the return path for the current session
     * 
     * @return return path
     */
    public String getReturnPoint() {
        return this.returnPoint;
    }
    
    /**
     * Sets the return path
     * 
     * @param rpath return path to set
     */
    public synchronized void setReturnPoint(String rpath) {
        this.returnPoint=rpath;
    }
    
    /**
     * Returns the IP this session belongs to
     * 
     * @return IP address
     */
    public String getIP() {
        return this.IP;
    }
    
    /**
     * Checks if the current session has a <code>com.zalvefen.database2web.db.DatabaseManager</code>
     * set
     * 
     * @return true if a database manager is set, false otherwise
     */
    public boolean databaseIsReady() {
        if (dm !=null) return true;
        return false;
    }
    
    /**
     * Checks if the current session has a <code>com.zalvefen.database2web.db.EntryManager</code>
     * set
     * 
     * @return true if a entry manager is set, false otherwise
     */
    public boolean entryManagerIsReady() {
        if (em !=null) return true;
        return false;
    }
    
    /**
     * Checks if the current session has a <code>com.zalvefen.database2web.db.EntryManager</code>
     * set and the sort is as given
     * 
     * @param sort sort to check
     * 
     * @return true if entry manager is set and sort is as given
     */
    public boolean entryManagerIsReady(int sort) {
        return (entryManagerIsReady() & this.sort==sort);
    }
 
    /**
     * Closes all managers, databases and connections
     */
    public void close() {
        if ((child !=null) && (mysm !=null)) removeChildSession(mysm);
        if (entryManagerIsReady()) em.getTable().close();
        if (parent==null) {
            if (databaseIsReady()) dm.close();
        }
        if (parent !=null) parent.child=null;
    }

}
