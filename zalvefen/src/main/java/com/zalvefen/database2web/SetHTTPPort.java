/*
 * Modal Swing dialog for editing the saved HTTP port. The constructor builds the widgets, makes OK
 * the default button and centres the dialog on screen. A caller runs init() to load the stored
 * port into the field before showing the dialog. OK saves the text through prefs only when it
 * parses as an integer, then hides the dialog. Cancel and the window close button just hide it
 * without saving.
 */
package com.zalvefen.database2web;

/**
 * HTTP port modification dialog
 */
public class SetHTTPPort extends javax.swing.JDialog {
    
    private javax.swing.JButton jButtonCANCEL;
    private javax.swing.JTextField portNumber;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel1;
    
    /** Creates new form SetHTTPPort */
    public SetHTTPPort(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Pressing Enter anywhere in the dialog fires OK, so typing a port and hitting Enter saves
        // it.
        getRootPane().setDefaultButton(jButtonOK);
        setLocationRelativeTo(null);
        
    }
    
    /**
     * Fills the HTTP port edit field with the saved port value, if no preference set
     * by user, 80 fills the edit field as default
     */
    public void init() {
        // loadPreference gives null when the file can't be read or has no "port" key, so a first
        // run falls back to 80.
        String portStr=prefs.loadPreference(prefs.HTTPPortFile, "port");
        if (portStr !=null) portNumber.setText(portStr);
        else
            portNumber.setText("80");
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        portNumber = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jButtonOK = new javax.swing.JButton();
        jButtonCANCEL = new javax.swing.JButton();

        // Two equal rows: the first holds the label and field, the second the buttons.
        getContentPane().setLayout(new java.awt.GridLayout(2, 1));

        setTitle("Set HTTP Port");
        setModal(true);
        setResizable(false);
        // Closing the window goes through closeDialog, which hides the dialog like Cancel and
        // writes nothing.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));

        jLabel1.setText("HTTP Port Number:");
        jLabel1.setToolTipText("");
        jLabel1.setForeground(new java.awt.Color(0, 51, 51));
        jLabel1.setPreferredSize(new java.awt.Dimension(120, 17));
        jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jPanel1.add(jLabel1, new java.awt.GridBagConstraints());

        portNumber.setToolTipText("Type here the HTTP port number");
        portNumber.setText("80");
        portNumber.setPreferredSize(new java.awt.Dimension(60, 21));
        portNumber.setMaximumSize(new java.awt.Dimension(30, 21));
        portNumber.setMinimumSize(new java.awt.Dimension(30, 21));
        jPanel1.add(portNumber, new java.awt.GridBagConstraints());

        getContentPane().add(jPanel1);

        jButtonOK.setToolTipText("");
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jOKActionPerformed(evt);
            }
        });

        jPanel2.add(jButtonOK);

        jButtonCANCEL.setToolTipText("");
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
        boolean numberOK=false;
        try {
            // The parsed value is discarded; parsing only gates the save. For example, "8080" sets
            // numberOK and is saved as typed, while "80a" throws, so nothing is written and the
            // dialog stays open.
            Integer.parseInt(portNumber.getText());
            numberOK=true;
        } catch (NumberFormatException e){}
        if (numberOK) {
            // writePreference builds a fresh Properties and opens the file in overwrite mode, so
            // the file ends up holding only this one key.
            prefs.writePreference(prefs.HTTPPortFile,"port",portNumber.getText());
            hide();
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
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Launched standalone, init() is not called, so the field shows the 80 set in
        // initComponents.
        new SetHTTPPort(new javax.swing.JFrame(), true).show();
    }
    
}
