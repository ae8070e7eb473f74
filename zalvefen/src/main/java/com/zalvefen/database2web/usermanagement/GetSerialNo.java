/*
 * Modal dialog that takes a serial number, checks its prefix with prefs, asks the activation
 * library to activate it and, on success, saves the serial and sets the status property to
 * restart. init must be called before each showing: it hands over the Properties object that OK
 * writes into and clears the field and message left by an earlier use. CANCEL and the close box
 * only hide the dialog. OK also hides it after a successful activation, so the same instance can
 * be shown again.
 */
package com.zalvefen.database2web.usermanagement;

import com.zalvefen.database2web.prefs;
import com.zalvefen.eSellerateJNI.eSellerate;

import java.util.Properties;

/**
 * Product activation dialog
 */
public class GetSerialNo extends javax.swing.JDialog {
    
    private javax.swing.JButton jButtonCANCEL;
    private javax.swing.JTextField serialNumber;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel message;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel1;
    /**
     * Stays null until init sets it. A successful OK writes the restart status into this object,
     * so init has to run first.
     */
    private Properties props=null;
    
    /** Creates new form GetSerialNo */
    public GetSerialNo(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Pressing Enter in the serial field triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        // A null argument centers the dialog on the screen rather than on the parent.
        setLocationRelativeTo(null);
    }
    
    /**
     * Keeps the run loop's properties, to post a restart after the activation, and
     * empties the serial number field
     */
    public void init(Properties props) {
        this.props=props;
        serialNumber.setText("");
        // A single space rather than empty text keeps the message row one line high in the packed
        // layout, so the dialog does not change size when an error appears.
        message.setText(" ");
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        serialNumber = new javax.swing.JTextField();
        message = new javax.swing.JLabel(" ");
        jPanel2 = new javax.swing.JPanel();
        jButtonOK = new javax.swing.JButton();
        jButtonCANCEL = new javax.swing.JButton();

        // Three equal rows, filled below in this order: the field panel, the red message line and
        // the button panel.
        getContentPane().setLayout(new java.awt.GridLayout(3, 1));

        setTitle("Activate Product");
        setModal(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));

        jLabel1.setText("Serial Number:");
        jLabel1.setForeground(new java.awt.Color(0, 51, 51));
        jPanel1.add(jLabel1, new java.awt.GridBagConstraints());

        serialNumber.setToolTipText("Type here your serial number");
        serialNumber.setColumns(25);
        jPanel1.add(serialNumber, new java.awt.GridBagConstraints());

        getContentPane().add(jPanel1);

        message.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        message.setForeground(new java.awt.Color(204, 0, 0));
        getContentPane().add(message);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jOKActionPerformed(evt);
            }
        });

        jPanel2.add(jButtonOK);

        jButtonCANCEL.setText("CANCEL");
        jButtonCANCEL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCANCELActionPerformed(evt);
            }
        });

        jPanel2.add(jButtonCANCEL);

        getContentPane().add(jPanel2);

        pack();
    }//GEN-END:initComponents

    final void jOKActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_jOKActionPerformed
        // Spaces around a pasted serial are trimmed, and the trimmed text is what is checked,
        // activated and saved.
        String serial=serialNumber.getText().trim();
        // A serial without the expected prefix is refused here without calling the activation, and
        // the dialog stays open for another try.
        if (!prefs.eSellerate_check_prefix(serial)) {
            message.setText("Invalid serial number!");
            return;
        }
        // A result of zero means success. Any other result is shown in the message: a result of 1
        // gives "Activation failed! (1)", and nothing is saved.
        long result=new eSellerate().eSellerate_ActivateSerialNumber("", serial, prefs.eSellerate_activationID, false);
        if (result == 0) {
            // The serial is stored under the key "serial" in prefs.SerialFile before the status
            // changes.
            prefs.writePreference(prefs.SerialFile,"serial",serial);
            // the run loop restarts and checks the licence from scratch
            props.setProperty("status","restart");
            hide();
        } else
            message.setText("Activation failed! ("+result+")");
    }//GEN-LAST:event_jOKActionPerformed

    final void jButtonCANCELActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_jButtonCANCELActionPerformed
        hide();
    }//GEN-LAST:event_jButtonCANCELActionPerformed
    
    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt)
    {//GEN-FIRST:event_closeDialog
        hide();
    }//GEN-LAST:event_closeDialog
}
