/*
 * Makes and checks SHA1withDSA signatures over strings and passes signatures around as hex text
 * through HexUtils. A PrivateKey signs and the matching PublicKey verifies, and any failure
 * becomes a SignException.
 */
package com.ralsarex.uam.jslt.api.util;

import com.ralsarex.uam.jslt.api.obj.SignException;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * 签名类
 *
 */
public class SignerUtil {
	
	
	public synchronized String signatureSimple(String simpleStr, PrivateKey privateKey) throws SignException{
        try{
            Signature rsa = Signature.getInstance("SHA1withDSA");
            rsa.initSign(privateKey);
            // getBytes() uses the platform's default charset, so for non-ASCII text the signer and
            // the verifier must share it.
            rsa.update(simpleStr.getBytes());
            byte[] signedText = rsa.sign();
            
            
            return HexUtils.toHexString(signedText);
        }catch(Exception e){
            throw new SignException("签名异常","signatureSimple error",e);
        }
    }
    

	public synchronized boolean verifySimple(String originalText,String signedText,PublicKey publicKey) throws SignException{
        try{
            Signature dsa = Signature.getInstance("SHA1withDSA");
            dsa.initVerify(publicKey);
            dsa.update(originalText.getBytes());
            
            // A signature that doesn't match returns false, while errors such as a wrong key type
            // throw instead.
            return dsa.verify(HexUtils.fromHexString(signedText));
        }catch(Exception e){
            throw new SignException("验证签名异常","verifySimple error",e);
        }
    }
    
}
