/*
 * Runs a tray-icon launcher that checks the jar signature and the Java version, works out a
 * license state (registered, trial or expired), builds a tray menu from it and then serves HTTP
 * until told to stop, exit or restart. The run loop and every menu listener share one Properties
 * object: listeners write a "status" or "msg" entry into it, and the loop wakes up when it is no
 * longer empty. main keeps building fresh instances while run returns 1, so a restart repeats the
 * whole license check with the same tray icon.
 */
import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupSeparator;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;
import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.SessionManager;
import com.zalvefen.database2web.SetHTTPPort;
import com.zalvefen.database2web.WebServer;
import com.zalvefen.database2web.prefs;
import com.zalvefen.database2web.usermanagement.GetSerialNo;
import com.zalvefen.database2web.usermanagement.editRootData;
import com.zalvefen.eSellerateJNI.eSellerate;
import com.zalvefen.webserver.server.WebServerException;
import com.zalvefen.webserver.session.SessionThread;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Each instance covers one pass of license check plus serving; its props and sm are not reused
 * after run returns.
 */
public class startGUI {
    
    /**
     * Mailbox between the tray listeners, the web server and the run loop; an empty map means keep
     * serving, so every handled entry must be cleared.
     */
    private Properties props = new Properties();
    /**
     * Handed to the SessionThread and to each WebServer, and queried for the active-user count
     * shown in the tooltip.
     */
    private SessionManager sm = new SessionManager();        
        
    public static void main(String[] args) throws WebServerException {
        try {
            startGUI app = new startGUI();
            // The tray library is set up once per process, and the one icon is handed to every
            // instance created by the loop below.
            WindowsTrayIcon.initTrayIcon("Database2webXXL");
            WindowsTrayIcon iconStatic = new WindowsTrayIcon(app.loadImage("icon16.gif"),16,16);
            // run returns 1 only when the status was "restart"; every other outcome, including
            // failed startup checks, returns 0 and ends the process.
            while(app.run(iconStatic)==1) {
                app = new startGUI();
            }
            WindowsTrayIcon.cleanUp();
            System.exit(0);
        } catch(TrayIconException ex) {
            System.exit(0);
        } catch(InterruptedException ex) {
            System.exit(0);
        }
    }
    
    /**
     * Bit flags, so states can be OR-ed for createPopup, e.g. REGISTERED|STOPPED is 3; NULL (0)
     * sets no bit.
     */
    private static final int Database2webXXL_STATUS_NULL = 0;
    private static final int Database2webXXL_STATUS_STOPPED = 1;
    private static final int Database2webXXL_STATUS_REGISTERED = 2;
    private static final int Database2webXXL_STATUS_DEMO = 4;
    private static final int Database2webXXL_STATUS_DEMO_EXPIRED = 8;
    
    
    public int run(WindowsTrayIcon icon) {
		int registrationStatus = 0;
        boolean isDemo = false;
		boolean isRegistered = false;
		boolean isExpired = false;
        String appName = "Database2WebXXL 2.0";
        
        try {
            
            // Returning NULL here makes main exit without showing the icon or starting any server.
            if (!prefs.checkSignature("Database2Web.jar", prefs.eSellerate_publisherID, "db2webuv.sig", this.getClass().getResource("db2webuv.pub")))
            {
                JOptionPane.showMessageDialog(null, "File integrity error!", "Fatal Error", JOptionPane.ERROR_MESSAGE);
                return Database2webXXL_STATUS_NULL;
            }
            if (!prefs.checkVMVersion(1,4,2)) {
                JOptionPane.showMessageDialog(null, "Java VM 1.4.2 or higher required!", "Fatal Error", JOptionPane.ERROR_MESSAGE);
                return Database2webXXL_STATUS_NULL;
            }

            eSellerate es = new eSellerate();
            int daysLeft= 0;

            registrationStatus = Database2webXXL_STATUS_NULL;

            // The serial lives in a local preference file, while its hashed copy sits in the
            // Windows directory, so removing the local file alone does not clear the control
            // entry.
            String SerialNo = prefs.loadPreference("database2webxxlreg.xxl", "serial");
            // control file holds a hash of the trial serial to detect reinstalled trials
            String ControlSerialNo = prefs.loadPreference(es.GetWindowsDirectory()+"/"+"inbb.cfg", "serial");
	    if (SerialNo!=null) {
                if (prefs.eSellerate_check_prefix(SerialNo)) {
                    // Registered needs both a nonzero serial validation result and an activation
                    // check that returns 0; a full-product serial that fails either test falls
                    // through to the no-license branch below.
                    if (es.eSellerate_ValidateSerialNumber(SerialNo,
                                                           "",
                                                           "",
                                                           prefs.eSellerate_publisherKey) != 0 && es.eSellerate_ValidateActivation(prefs.eSellerate_publisherID,prefs.eSellerate_activationID,SerialNo) == 0) {
                        registrationStatus = Database2webXXL_STATUS_REGISTERED;
                        isRegistered = true;
                        sm.setRegistred(true);
                    }
                }  else if (prefs.eSellerate_check_demo_prefix(SerialNo)) {
                    // A trial serial counts only when the control file holds exactly hashStr of
                    // that serial; a missing or different hash leaves the trial invalid.
                    if (ControlSerialNo != null && ControlSerialNo.equals(prefs.hashStr(SerialNo))) {
                        // Days left is the validation result minus today's value, e.g. 1015 - 1000
                        // = 15; only results from 0 to 30 inclusive are accepted.
                        daysLeft = es.eSellerate_ValidateSerialNumber(SerialNo,
                                                                      "",
                                                                      "",
                                                                      prefs.eSellerate_publisherKey) - es.eSellerate_Today();
                        if (daysLeft >= 0 && daysLeft <= 30)
                            if (es.eSellerate_ValidateActivation(prefs.eSellerate_publisherID,prefs.eSellerate_activationID,SerialNo) == 0) {
                                registrationStatus = Database2webXXL_STATUS_DEMO;
                                isDemo = true;
                            }
                    }
                }
            }

            // No valid license was found; with no control file this is treated as a first run and
            // a trial serial is requested.
            if  (!isDemo && !isRegistered && !isExpired) {        
                        if (ControlSerialNo==null ) {
                           // Uses the demo seller ID and preview key, unlike the Buy menu item,
                           // which uses the full-product ones.
                           long esResult=es.eSellerate_Purchase(prefs.eSellerate_publisherID,
                                                   prefs.eSellerate_demo_esellerID,
                                                   prefs.eSellerate_demo_previewKey,
                                                   "http://www.shop.example/product/", "","",
                                                   false,
                                                   "","","", prefs.eSellerate_activationID, "");
                            if (esResult == 0) {
                                SerialNo = es.eSellerate_getSerialNumber();                                                    
                                // Writes both the serial and its hash, so the next start passes
                                // the check made before the days-left calculation.
                                prefs.writePreference("database2webxxlreg.xxl","serial",SerialNo);
                                prefs.writePreference(es.GetWindowsDirectory()+"/"+"inbb.cfg","serial",prefs.hashStr(SerialNo));                            
                                registrationStatus = Database2webXXL_STATUS_DEMO;
                                isDemo = true;
                                // A freshly issued trial is shown with 30 days without calling the
                                // validation again.
                                daysLeft = 30;
                            }  else {
                                JOptionPane.showMessageDialog(null,
                                "Trial license activation failed! \n("+esResult+")",
                                "License Error",
                                JOptionPane.ERROR_MESSAGE);
                                isExpired = true;
                                registrationStatus = Database2webXXL_STATUS_DEMO_EXPIRED;
                            }                        
                        } else {
                            // A control file exists but the serial did not validate as registered
                            // or as a current trial, so the trial is treated as used up.
                            isExpired = true;
                            registrationStatus = Database2webXXL_STATUS_DEMO_EXPIRED;
                        }
                  }
                
            
            // The message is set with no status, so the serve loop later shows it as an error
            // balloon and switches to the stopped state.
            if (isExpired) props.setProperty("msg","Your trial key has expired!\nYou should buy Database2webXXL to use.");
            es = null;
            
            try {
                sm.createUserManager();
            }
            catch(Database2WebException ex) {
                // Setting "status" to "exit" makes the serve loop return at once and ends run().
                // Because status is non-null, the message is shown here and not as a balloon.
                props.setProperty("msg","Error while opening user database! \n"+ex.getMessage());
                JOptionPane.showMessageDialog(null, props.getProperty("msg"), "Fatal Error", JOptionPane.ERROR_MESSAGE);
                props.setProperty("status","exit");
            }
            
            icon.setToolTipText(appName);
            icon.setPopup(createPopup(registrationStatus));
            icon.setVisible(true);
            
            
            // Started once per run, before the loop, so it outlives any number of stop/start
            // cycles within this run.
            new SessionThread(sm).start();
            
            boolean run = true,stop = false;
            // An expired license begins idle: no web server is started until a start status
            // arrives, which the expired menu does not offer.
            if (isExpired) {
                run = true;
                stop = true;
            }
            
            while (run) {
                
                if (!stop) {
                    // Defaults to port 80 when the port file has no entry or holds text that does
                    // not parse as an integer.
                    int port = 80;
                    String portStr = prefs.loadPreference(prefs.HTTPPortFile, "port");
                    if (portStr!=null) {
                        try {
                            port = Integer.parseInt(portStr);
                        } catch(NumberFormatException ex) {
                            port = 80;
                        }
                    }
                    
                    if (WindowsTrayIcon.supportsBallonInfo())
                        icon.showBalloon(" ","Database2WebXXL started!",1000,1);
                    
                    
                    // A new server is built for each start, with the same props so it can post its
                    // own status or message.
                    WebServer cm = new WebServer(sm,props,port);
                    cm.start();
                    String ss;
                    
                    // serve until a listener or the server puts a status or message into props
                    while(props.size()==0) {
                        Thread.sleep(1000);
                        
                        // Tooltip is rebuilt each second with the current user count, the port
                        // and, for a trial, the days left.
                        ss = appName+"\n"+
                                "Active users: "+sm.getNumberOfUsers()+"\n"+
                                "HTTP port: "+port+"\n";
                        if (isDemo)
                            ss += daysLeft + " days left";
                        icon.setToolTipText(ss);
                    }
                    
                    // The server and all sessions are shut down before the status is read, so a
                    // "start" always begins with a new WebServer.
                    cm.stopServer();
                    sm.CloseAll();
                    
                    
                }else {
                    Thread.sleep(1000);
                }
                
                // "stop" and "start" keep the loop going; any other status, such as "exit" or
                // "restart", ends it.
                if (props.getProperty("status")!=null) {
                    if (props.getProperty("status").equals("stop")) {
                        if (WindowsTrayIcon.supportsBallonInfo())
                            icon.showBalloon(" ","Database2WebXXL stopped!",1000,1);
                        // Rebuilds the menu with the STOPPED bit so it shows Start in place of
                        // Stop.
                        icon.setPopup(createPopup(registrationStatus|Database2webXXL_STATUS_STOPPED));
                        run = true;
                        stop = true;
                        // Clearing is needed, or the non-empty props would end the next serve pass
                        // at once.
                        props.clear();
                    }else if (props.getProperty("status").equals("start")) {
                        icon.setPopup(createPopup(registrationStatus));
                        run = true;
                        stop = false;
                        props.clear();
                        
                    }else run = false;
                }
                
                // A message with no status is an error. It is shown as a balloon where balloons are
                // supported and then turned into "stop", so the next pass stays idle.
                if (props.getProperty("msg")!=null && props.getProperty("status") == null) {
                    if (props.getProperty("msg")!=null)
                        if (WindowsTrayIcon.supportsBallonInfo()) {
                            icon.setVisible(false);
                            icon.setVisible(true);
                            icon.showBalloon(props.getProperty("msg"),"Error!",4000,
                                             3);
                            Thread.sleep(2000);
                        }
                    props.clear();
                    props.setProperty("status","stop");
                    stop = true;
                }
            }
            
            // "restart" closes the user manager too, and main then builds a fresh instance.
            if (props.getProperty("status")!=null && props.getProperty("status").equals("restart")) {
                sm.closeUserManager();
                return 1;
            }else {
                sm.closeUserManager();
                return 0;
            }
        }
        catch(InterruptedException e) {
            return 0;
        }
    }
    
    public Image loadImage(String fileName) {
        // Resolves the file under "design/" relative to this class's location, so it can be read
        // from inside the jar.
        return Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("design/"+fileName));
    }
    
    /**
     * Builds the menu from status bits, e.g. DEMO (4) gives Buy, Activate, Username/Password,
     * Port, Stop and Exit, while DEMO_EXPIRED (8) gives only Buy, Activate and Exit.
     */
    private TrayIconPopup createPopup(int status) {
        TrayIconPopup popup = new TrayIconPopup();
        TrayIconPopupSimpleItem item;
        
        // Buy and Activate appear whenever the REGISTERED bit is clear, trial and expired states
        // included.
        if ((status&Database2webXXL_STATUS_REGISTERED)==0) {
            item = new TrayIconPopupSimpleItem("&Buy Database2webXXL");
            popup.addMenuItem(item);
            item.addActionListener(new BuyListener());
            
            item = new TrayIconPopupSimpleItem("&Activate Product");
            popup.addMenuItem(item);
            item.addActionListener(new RegisterListener());
            popup.addMenuItem(new TrayIconPopupSeparator());
        }
        
        // Settings and Start/Stop are offered only to registered or trial states, never to an
        // expired one.
        if ((status&(Database2webXXL_STATUS_REGISTERED|Database2webXXL_STATUS_DEMO)) != 0) {
            item = new TrayIconPopupSimpleItem("Set &Username/Password");
            popup.addMenuItem(item);
            item.addActionListener(new SetUsernameListener());
            
            item = new TrayIconPopupSimpleItem("Set HTTP &Port Number");
            popup.addMenuItem(item);
            item.addActionListener(new SetPortNumberListener());
            popup.addMenuItem(new TrayIconPopupSeparator());
            
            // The two STOPPED tests are complementary, so exactly one of Start and Stop is added.
            if ((status&Database2webXXL_STATUS_STOPPED)!=0) {
                item = new TrayIconPopupSimpleItem("&Start");
                popup.addMenuItem(item);
                item.addActionListener(new StartListener());
            }
            if ((status&Database2webXXL_STATUS_STOPPED)==0) {
                item = new TrayIconPopupSimpleItem("&Stop");
                popup.addMenuItem(item);
                item.addActionListener(new StopListener());
            }
        }
        
        
        // Exit is added for every status, so the process can always be ended from the menu.
        item = new TrayIconPopupSimpleItem("E&xit");
        popup.addMenuItem(item);
        item.addActionListener(new ExitListener());
        
        
        return popup;
    }
    
    /**
     * Runs the full-product purchase; on success it stores the new serial and asks for a restart
     * so the next instance validates it.
     */
    private class BuyListener implements ActionListener {
        
        /**
         * Ignores clicks while a purchase is in progress; reset once the purchase call returns,
         * whatever the result.
         */
        private boolean started = false;
        
        public void actionPerformed(ActionEvent e) {
            if (!started) {
                started = true;
                eSellerate es = new eSellerate();
                long result = es.eSellerate_Purchase(prefs.eSellerate_publisherID,
                                                prefs.eSellerate_esellerID,
                                                prefs.eSellerate_previewKey,
                                                "http://www.shop.example/product/", "","",
                                                false,
                                                "","","",prefs.eSellerate_activationID, "");
                // 0 saves the serial and requests a restart; 3 ends quietly; any other code is
                // shown in an error dialog.
                if (result == 0) {
                    prefs.writePreference("database2webxxlreg.xxl","serial",es.eSellerate_getSerialNumber());
                    // Stops serving; run then returns 1 and main builds a new instance.
                    props.setProperty("status","restart");
                }
                else if (result != 3) JOptionPane.showMessageDialog(null,
                "Transaction failed! \n("+result+")",
                "License Error",
                JOptionPane.ERROR_MESSAGE);
                started = false;
            }
        }
    }
    
    private class RegisterListener implements ActionListener {
        
        /**
         * The dialog is created on the first click and reused, with init(props) called before each
         * showing.
         */
        private GetSerialNo reg = null;
        public void actionPerformed(ActionEvent e) {
            if (reg == null) reg = new GetSerialNo(null,true);
            reg.init(props);
            reg.show();
        }
    }
    
    private class SetPortNumberListener implements ActionListener {
        
        private SetHTTPPort setPort = null;
        public void actionPerformed(ActionEvent e) {
            // Created once and reused; init is called before each showing.
            if (setPort == null) setPort = new SetHTTPPort(null,true);
            setPort.init();
            setPort.show();
        }
    }
    
    
    private class SetUsernameListener implements ActionListener {
        
        private editRootData esd = null;
        public void actionPerformed(ActionEvent e) {
            // Created once and reused; init runs before each showing.
            if (esd == null) esd = new editRootData();
            
            esd.init();
            esd.show();
        }
    }
    
    private class ExitListener implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            // Ends the run loop; run returns 0 and main cleans up the tray and exits.
            props.setProperty("status","exit");
        }
    }
    
    private class StopListener implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            // Handled by the run loop after the server stops: the menu switches to Start and the
            // loop waits idle.
            props.setProperty("status","stop");
        }
    }
    
    private class StartListener implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            // The loop clears the status and starts a new web server on the next pass.
            props.setProperty("status","start");
        }
    }
}
