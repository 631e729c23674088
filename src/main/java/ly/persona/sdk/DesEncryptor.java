/*
 * Encrypts a string with DES under a key built from the UTF-8 bytes of a key string, and returns
 * the ciphertext as Base64 text, or null on null input or any failure.
 */
package ly.persona.sdk;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesEncryptor {

    public String encrypt( String key, String message ) {
        if ((key == null) || (message == null))
            return null;

        try
        {
            // DESKeySpec needs at least eight key bytes, so a key string shorter than eight UTF-8
            // bytes throws and the method returns null.
            final SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret( new DESKeySpec(key.getBytes("UTF8")));
            final byte[] plainTextBytes = message.getBytes("UTF8");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init( Cipher.ENCRYPT_MODE, secretKey );
            return Base64.encodeToString(cipher.doFinal(plainTextBytes), Base64.DEFAULT);
        }
        catch( Exception e )
        {
            Log.e("Encryption", e.toString() );
        }
        return null;
    }
}
