/*
 * Captures what CryptoUtil.main prints, recovers a key from the printed line and checks that the
 * key is eight bytes and round-trips a string through encrypt and decrypt.
 */
package com.dorsavik.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoUtilTest {

   @Test
   public void printsADesKeyThatEncryptsAndDecrypts() throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      System.setOut(new PrintStream(out, true));
      try {
         CryptoUtil.main(new String[0]);
      } finally {
         // System.out is restored in finally so a failing main does not leave later tests writing
         // into the buffer.
         System.setOut(stdout);
      }
      String line = out.toString().trim();
      assertTrue(line, line.startsWith("Generated Secret Key Spec: "));

      // the printed value is what sso.cookie.key takes: EmSsoUtil recovers it and decrypts the cookie
      SecretKeySpec key = CryptoUtil.recoverKeySpec(line.substring("Generated Secret Key Spec: ".length()));
      // Eight encoded bytes is the DES key length, parity bits included.
      assertEquals(8, key.getEncoded().length);
      assertEquals("user=alice", CryptoUtil.decrypt(key, CryptoUtil.encrypt(key, "user=alice")));
   }
}
