/*
 * Stores string values per key in a properties file, each encrypted with a password. _initialize
 * must run first, because it binds the BA and sets the folder and file that _load reads and
 * _putencrypted rewrites. A put draws a random header, derives the key with _cipher, and stores
 * Base64 of header plus ciphertext. A get decodes that text and rebuilds the same cipher from the
 * stored header.
 */
package de.fensavio.MusicBookTransfer;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Key-value store of the settings: each value is encrypted with the given password (AES-GCM with a
 * key derived by PBKDF2 from the password and a random salt) and kept as Base64 under its key in
 * the properties file _filename in _dir.
 */
public class keyvaluestorenew extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so all instances share the sub table, which is filled only when the first instance
     * is initialized.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // A second _initialize on the same instance keeps its first BA, but class_globals still
        // runs again below.
        if (ba == null) {
            ba = new FxBA("de.fensavio.MusicBookTransfer", "de.fensavio.MusicBookTransfer.keyvaluestorenew", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // Running _class_globals clears _dir and _filename, which is why _initialize sets them
        // only after this call.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.fensavio.MusicBookTransfer.keyvaluestorenew.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public String _dir = "";
public String _filename = "";
public String  _class_globals() throws Exception{
_dir = "";
_filename = "";
return "";
}
public String  _initialize(BA ba,String _folder,String _file) throws Exception{
innerInitialize(ba);
_dir = _folder;
_filename = _file;
return "";
}
public Object  _getencrypted(String _key,String _password,Object _default) throws Exception{
String _value = _load().getProperty(_key);
// A missing key gives back the default as passed; a stored key always gives a String.
if (_value == null) return _default;
byte[] _data = java.util.Base64.getDecoder().decode(_value);
// The header inside _data carries the salt and IV, so a wrong password or altered bytes make GCM's
// doFinal throw instead of returning text.
javax.crypto.Cipher _cipher = _cipher(javax.crypto.Cipher.DECRYPT_MODE,_password,_data);
return new String(_cipher.doFinal(_data,28,_data.length-28),"UTF8");
}
public String  _putencrypted(String _key,Object _value,String _password) throws Exception{
// 16 bytes salt, 12 bytes IV, then the ciphertext
byte[] _head = new byte[28];
new java.security.SecureRandom().nextBytes(_head);
javax.crypto.Cipher _cipher = _cipher(javax.crypto.Cipher.ENCRYPT_MODE,_password,_head);
byte[] _body = _cipher.doFinal(BA.ObjectToString(_value).getBytes("UTF8"));
// Example: a 5-byte value gives a 21-byte body (5 plus the 16-byte tag), so 49 bytes in all,
// stored as 68 Base64 characters.
byte[] _data = java.util.Arrays.copyOf(_head,28+_body.length);
System.arraycopy(_body,0,_data,28,_body.length);
java.util.Properties _p = _load();
_p.setProperty(_key,java.util.Base64.getEncoder().encodeToString(_data));
try (java.io.OutputStream _out = new java.io.FileOutputStream(new java.io.File(_dir,_filename))) {
_p.store(_out,null);
}
return "";
}
private java.util.Properties  _load() throws Exception{
java.util.Properties _p = new java.util.Properties();
java.io.File _f = new java.io.File(_dir,_filename);
// With no file yet the result is empty, so the first put creates the file; the folder itself must
// already exist.
if (_f.exists()) {
try (java.io.InputStream _in = new java.io.FileInputStream(_f)) {
_p.load(_in);
}
}
return _p;
}
private javax.crypto.Cipher  _cipher(int _mode,String _password,byte[] _head) throws Exception{
javax.crypto.SecretKeyFactory _factory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
// Each call runs 10000 PBKDF2 rounds on the first 16 header bytes and yields a 128-bit AES key.
byte[] _key = _factory.generateSecret(new javax.crypto.spec.PBEKeySpec(_password.toCharArray(),java.util.Arrays.copyOf(_head,16),10000,128)).getEncoded();
javax.crypto.Cipher _cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
// The tag is 128 bits, and the IV is the 12 header bytes after the salt.
_cipher.init(_mode,new javax.crypto.spec.SecretKeySpec(_key,"AES"),new javax.crypto.spec.GCMParameterSpec(128,_head,16,12));
return _cipher;
}
/**
 * It records the sender and reports every name as not found.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
