/*
 * Process-wide static settings for the client: the service endpoint URLs, the app id and version,
 * the encryption key, and the locations of the signing keystore and public certificate. Callers
 * set these values before any request is built, and the request classes read them on every call.
 * The private and public keys are loaded the first time they are asked for and then cached for the
 * life of the class, so changing the file settings afterwards does not affect a key that is
 * already loaded.
 */
package com.ralsarex.uam.jslt.api.obj;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Config {
	/**
	 * Appended directly to the app id, with no separator, when requests build their appId
	 * parameter.
	 */
	private static String version;;

	private static String authenticationURL;

	private static String ssoURL;

	private static String sessionURL;

	private static String assertURL;

	private static String logoutURL;

	private static String receTicketURL;
	
	private static String iTicketURL;

	private static String authorizationURL;

	// 访问的APP ID
	private static String appId;

	// 3DES的加密KEY码
	private static String encryptKey;

	// 数字证书的文件路径(JKS文件)
	private static String caFileName;

	// JKS文件的私钥密码
	private static String caPrivateKey;

	// JKS文件的证书别名
	private static String caAlias;

	// public CA 公钥证书文件
	private static String publicCAFile;

	/**
	 * Cache filled by getPublicKey; null means the key is not loaded yet or the last load failed.
	 */
	private static PublicKey publicKey = null;

	private static PrivateKey privateKey = null;

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String appid) {
		appId = appid;
	}

	public static String getEncryptKey() {
		return encryptKey;
	}

	public static void setEncryptKey(String encryptkey) {
		encryptKey = encryptkey;
	}

	public static String getCaFileName() {
		return caFileName;
	}

	public static void setCaFileName(String cafilename) {
		caFileName = cafilename;
	}

	public static String getCaPrivateKey() {
		return caPrivateKey;
	}

	public static void setCaPrivateKey(String caprivatekey) {
		caPrivateKey = caprivatekey;
	}

	public static String getCaAlias() {
		return caAlias;
	}

	public static void setCaAlias(String caalias) {
		caAlias = caalias;
	}

	public static String getPublicCAFile() {
		return publicCAFile;
	}

	public static void setPublicCAFile(String publicCAfile) {
		publicCAFile = publicCAfile;
	}

	public static String getAuthenticationURL() {
		return authenticationURL;
	}

	public static void setAuthenticationURL(String authenticationurl) {
		authenticationURL = authenticationurl;
	}

	public static String getSsoURL() {
		return ssoURL;
	}

	public static void setSsoURL(String ssourl) {
		ssoURL = ssourl;
	}

	public static String getAuthorizationURL() {
		return authorizationURL;
	}

	public static void setAuthorizationURL(String authorizationurl) {
		authorizationURL = authorizationurl;
	}

	public static String getAssertURL() {
		return assertURL;
	}

	public static void setAssertURL(String asserturl) {
		assertURL = asserturl;
	}

	public static String getLogoutURL() {
		return logoutURL;
	}

	public static void setLogoutURL(String logouturl) {
		logoutURL = logouturl;
	}

	public static String getReceTicketURL() {
		return receTicketURL;
	}

	public static void setReceTicketURL(String receTicketurl) {
		receTicketURL = receTicketurl;
	}

	/**
	 * Returns the cached key, or loads it from the JKS keystore named by caFileName, using
	 * caPrivateKey as both the store password and the key password and caAlias as the entry name.
	 */
	public static PrivateKey getPrivateKey() throws KeyStoreException {
		if (privateKey != null) {
			return privateKey;
		}
		else {
			try {
				KeyStore ks = KeyStore.getInstance("JKS");
				InputStream ksfis=null;
				// A path containing a colon, such as a drive-letter path, is opened from the file
				// system; any other path is looked up as a classpath resource relative to this
				// class's package.
				if(caFileName.indexOf(":")!= -1){
					ksfis = new FileInputStream(caFileName);
				}else{
					ksfis = Config.class.getResourceAsStream(caFileName);
				}
				
				BufferedInputStream ksbufin = new BufferedInputStream(ksfis);
				char[] kpass = caPrivateKey.toCharArray();
				ks.load(ksbufin, kpass);
				// getKey returns null when the alias holds no key; that null is cached, so the
				// next call loads the keystore again.
				privateKey = (PrivateKey) ks.getKey(caAlias, kpass);
			}
			catch (Exception e) {
				// Any failure, including an unset file name or password, is rewrapped as
				// KeyStoreException with the original exception as its cause.
				privateKey = null;
				throw new KeyStoreException(e.getMessage(),e);
			}
			return privateKey;
		}
	}

	public static PublicKey getPublicKey() throws Exception {
		if (publicKey != null) {
			return publicKey;
		}
		else {
			try {
				CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");

				InputStream fin=null;
				// The same colon rule as for the keystore decides between a file and a classpath
				// resource.
				if(publicCAFile.indexOf(":")!=-1){
					fin = new FileInputStream(publicCAFile);
				}else{
					fin = Config.class.getResourceAsStream(publicCAFile);
				}
				
				X509Certificate certificate = (X509Certificate) certificatefactory.generateCertificate(fin);
				publicKey = certificate.getPublicKey();
			}
			catch (Exception e) {
				publicKey = null;
				// Unlike getPrivateKey, this rethrows the original exception without wrapping it.
				throw e;
			}
			return publicKey;
		}
	}



	public static String getVersion() {
		return version;
	}



	public static void setVersion(String version) {
		Config.version = version;
	}

	public static String getSessionURL() {
		return sessionURL;
	}

	public static void setSessionURL(String sessionURL) {
		Config.sessionURL = sessionURL;
	}

	public static String getITicketURL() {
		return iTicketURL;
	}

	public static void setITicketURL(String iTicketURL) {
		Config.iTicketURL = iTicketURL;
	}
	
	
}
