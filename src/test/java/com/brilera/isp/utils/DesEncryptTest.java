package com.brilera.isp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import org.junit.Test;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** The password form login, register and password change send: the server decodes it back, and a stored form logs in again. */
public class DesEncryptTest {

    /** What the server does with "passwd" (secret=1): DES/ECB/PKCS5 with the shared key over the Base64 text. */
    private static String serverDecode(String passwd) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes("UTF-8"))));
        return new String(cipher.doFinal(Base64.decode(passwd, Base64.DEFAULT)), "UTF-8");
    }

    @Test
    public void serverDecodesWhatLoginSends() throws Exception {
        // Cases are one character, exactly one 8-byte block ("exactly8", where padding adds a
        // whole block), and text that is multibyte in UTF-8.
        for (String pwd : new String[] {"123456", "Ab#9 密码xyz", "a", "exactly8"}) {
            String sent = DesEncrypt.encrypt(pwd);
            // Android's Base64.DEFAULT encoding wraps lines and ends with a newline; what is sent
            // must contain none.
            assertFalse(sent.contains("\n"));
            assertEquals(pwd, serverDecode(sent));
        }
    }

    @Test
    public void storedFormMatchesAFreshLogin() {
        // ShareUtils keeps DesEncrypt.encrypt(pwd) and auto-login sends it as is.
        assertEquals(DesEncrypt.encrypt("secret99"), DesEncrypt.encrypt("secret99"));
    }
}
