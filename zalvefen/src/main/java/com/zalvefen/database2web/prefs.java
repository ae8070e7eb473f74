package com.zalvefen.database2web;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Preference class for the application
 */
public class prefs {
    public static final String encoding="ISO-8859-1";
    public static final String version="2.0";
    public static final String templatePath="templates/";
    public static final String userdataFile="database2webxxl.xxl";
    public static final String HTTPPortFile="database2webxxlport.xxl";
    public static final String SerialFile="database2webxxlreg.xxl";
    public static final String DemoFile="inbb.cfg";
    
    public static String eSellerate_serial_prefix="DB2WX20";
    public static String eSellerate_serial_demo_prefix="DB2WXXL"; 
    public static String eSellerate_publisherID="ID";
    public static String eSellerate_activationID="ID";
    public static String eSellerate_demo_esellerID="ID";
    public static String eSellerate_esellerID="ID";
    public static String eSellerate_publisherKey="Key";
    public static String eSellerate_previewKey="";
    public static String eSellerate_demo_previewKey="";

    /**
     * Checks if the serial number has the serial prefix
     * 
     * @param serialno serialno to check
     * 
     * @return true if the serialno has the prefix, false otherwise
     */
    public static final boolean eSellerate_check_prefix(String serialno){
        if (serialno.length()<=7) return false;
        if (serialno.substring(0,7).equals(eSellerate_serial_prefix)) return true;
        return false;
    }
    
    /**
     * Checks if the serial number is a demo serial
     * 
     * @param serialno serialno to check
     * 
     * @return true if the serialno is demo serial, false otherwise
     */
    public static final boolean eSellerate_check_demo_prefix(String serialno){
        if (serialno.length()<=7) return false;
        if (serialno.substring(0,7).equals(eSellerate_serial_demo_prefix)) return true;
        return false;
    }
    
    /**
     * Loads a preference from a properties file
     * 
     * @param filename name of the file to load preference
     * 
     * @param prefName preference name to load
     * 
     * @return loaded preference as string
     */
    public static final String loadPreference(String filename, String prefName) {
        Properties data=new Properties();
        try {
            FileInputStream fs=new FileInputStream(filename);
            data.load(fs);
            fs.close();
            return data.getProperty(prefName);
        } catch (IOException ex) {
            return null;
        }
    }
    
    /**
     * Writes a preference to a properties file
     * 
     * @param filename name of the file to write preference
     * 
     * @param prefName preference name to write
     * 
     * @param value preference to write
     * 
     * @return true if the preference is written, false otherwise
     */
    public static final boolean writePreference(String filename, String prefName, String value) {
        Properties p=new Properties();
        p.setProperty(prefName,value);
        try {
            FileOutputStream fs=new FileOutputStream(filename,false);
            p.store(fs,null);
            fs.close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public static final boolean checkVMVersion (int v1, int v2, int v3) {
        String version=System.getProperties().getProperty("java.vm.version");
        StringTokenizer st=new StringTokenizer(version,"._-+");
        if (st.countTokens()>=3) {
            int v1_v=Integer.parseInt((String)st.nextElement());
            if (v1_v<v1) return false;
            else if (v1_v>v1) return true;
            else {
                int v2_v=Integer.parseInt((String)st.nextElement());
                if (v2_v<v2) return false;
                else if (v2_v>v2) return true;
                else {
                    int v3_v=Integer.parseInt((String)st.nextElement());
                    if (v3_v<v3) return false;
                    else return true;     
                }
            }
        }
        else return false;
    }

    /**
     * Checks a DSA signature over the MD5 hash of the given file followed by the
     * extra data.
     * 
     * @param fileName file to check
     * 
     * @param extraData extra data
     * 
     * @param signatureFileName signature of data
     * 
     * @param pubKeyFile public DSA key
     * 
     * @return true if the signature matches the data bytes as shown, false otherwise
     */
    public static final boolean checkSignature (String fileName, String extraData, String signatureFileName, URL pubKeyFile) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            
            FileInputStream myFile=null;
            ByteArrayOutputStream byteArrayBuffer=null;
            
            myFile=new FileInputStream(fileName);
            byteArrayBuffer=new ByteArrayOutputStream();
            byte[] bb=new byte[4096];
            int amount;
            while ((amount=myFile.read(bb)) !=-1) {
                byteArrayBuffer.write(bb,0,amount);
            }
            myFile.close();
        
            byte[] file=md.digest(byteArrayBuffer.toByteArray());
            
            ByteArrayOutputStream merger=new ByteArrayOutputStream();
            merger.write(file);
            merger.write(extraData.getBytes());
            byte[] data=merger.toByteArray();

            myFile=new FileInputStream(signatureFileName);
            byteArrayBuffer=new ByteArrayOutputStream();
            byte[] bb1=new byte[4096];
            int amount1;
            while ((amount1=myFile.read(bb1)) !=-1) {
                byteArrayBuffer.write(bb1,0,amount1);
            }
            myFile.close();
        
            byte[] signature=byteArrayBuffer.toByteArray();

            InputStream mypubFile=pubKeyFile.openStream();
            byteArrayBuffer=new ByteArrayOutputStream();
            byte[] bb2=new byte[4096];
            int amount2;
            while ((amount2=mypubFile.read(bb2)) !=-1) {
                byteArrayBuffer.write(bb2,0,amount2);
            }
            mypubFile.close();
        
            byte[] pub=byteArrayBuffer.toByteArray();
                        
            X509EncodedKeySpec pubKeySpec=new X509EncodedKeySpec(pub);
            KeyFactory keyFactory=KeyFactory.getInstance("DSA");
            PublicKey pubKey=keyFactory.generatePublic(pubKeySpec);
            Signature sig=Signature.getInstance("SHA1withDSA");
            sig.initVerify(pubKey);

            sig.update(data);
            return sig.verify(signature);
        } catch (Exception ex) {}
        return false;
    }
    
    /**
     * Creates a MD5 hash of a string, returned as a String built from the digest bytes
     * 
     * @param input string to be hashed
     * 
     * @return the MD5 hash as String
     */
    public static final String hashStr(String input) {
        byte[] hash=null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            hash = md.digest(input.getBytes());
        } catch (NoSuchAlgorithmException ex) {
            return null;
        }
        return new String(hash);
    }
}
