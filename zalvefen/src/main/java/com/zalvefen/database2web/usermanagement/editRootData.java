/*
 * Modal dialog in which the administrator's username and password are set. init refills the
 * username from prefs.userdataFile and clears the password. OK refuses empty fields, then rewrites
 * that file with the username and the prefs.hashStr hash of the password. The dialog hides only
 * when that write succeeds. CANCEL and the close box hide it without saving.
 */
package com.zalvefen.database2web.usermanagement;

import com.zalvefen.database2web.prefs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Administrator username and password dialog
 */
public class editRootData extends javax.swing.JDialog {
    
    private javax.swing.JButton jButtonCANCEL;
    private javax.swing.JTextField username;
    private javax.swing.JPasswordField password;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel message;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel1;
    
    /** Creates new form editRootData */
    public editRootData() {
        // The cast picks the Frame owner constructor for the null owner, which a bare null would
        // leave ambiguous. true makes the dialog modal.
        super((java.awt.Frame)null, true);
        initComponents();

        getRootPane().setDefaultButton(jButtonOK);
        setLocationRelativeTo(null);
    }
    
    /**
     * Fills the username with the saved administrator name and empties the password
     */
    public void init() {
        // When loadPreference returns null, the field is set to empty text, so a name from an
        // earlier showing does not stay behind.
        String name=prefs.loadPreference(prefs.userdataFile, "username");
        if (name !=null) username.setText(name);
        else
            username.setText("");
        // The password is never filled back in; only its hash is kept in the file.
        password.setText("");
        message.setText(" ");
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        username = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        password = new javax.swing.JPasswordField();
        message = new javax.swing.JLabel(" ");
        jPanel2 = new javax.swing.JPanel();
        jButtonOK = new javax.swing.JButton();
        jButtonCANCEL = new javax.swing.JButton();

        // Three rows: the two labelled fields, the red message line and the buttons.
        getContentPane().setLayout(new java.awt.GridLayout(3, 1));

        setTitle("Set Username/Password");
        setModal(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Two rows, each a label next to its field.
        jPanel1.setLayout(new java.awt.GridLayout(2, 2));

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));

        jLabel1.setText("Username:");
        jLabel1.setForeground(new java.awt.Color(0, 51, 51));
        jPanel1.add(jLabel1);

        username.setToolTipText("Type here the administrator's username");
        username.setColumns(15);
        jPanel1.add(username);

        jLabel2.setText("Password:");
        jLabel2.setForeground(new java.awt.Color(0, 51, 51));
        jPanel1.add(jLabel2);

        password.setToolTipText("Type here the administrator's password");
        password.setColumns(15);
        jPanel1.add(password);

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
        // getPassword returns a char array, which is turned into a String for the empty check and
        // the hashing.
        String pass=new String(password.getPassword());
        // Both fields must be non-empty. Nothing is trimmed, so a username of a single blank
        // passes this check.
        if (username.getText().equals("") || pass.equals("")) {
            message.setText("Username and password required!");
            return;
        }
        // A fresh Properties holds only these two keys, and the stream below overwrites the file
        // instead of appending. Any other keys the file held are therefore dropped.
        Properties p=new Properties();
        p.setProperty("username",username.getText());
        // Only the hash of the password is written, never the typed text.
        p.setProperty("password",prefs.hashStr(pass));
        try {
            FileOutputStream fs=new FileOutputStream(prefs.userdataFile,false);
            p.store(fs,null);
            fs.close();
            // hide comes after the store and the close, so any IOException along the way keeps the
            // dialog open with the error shown.
            hide();
        } catch (IOException ex) {
            // The error names the file path, so the user can see which file could not be written.
            message.setText("Could not save "+prefs.userdataFile+"!");
        }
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
