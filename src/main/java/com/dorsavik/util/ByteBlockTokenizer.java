/*
 * Splits the whole content of an input stream into the byte runs between occurrences of a
 * separator sequence, in the manner of a string tokenizer. The constructor buffers all bytes up
 * front. nextElement then scans forward from ivPos, and hasMoreElements reports whether any unread
 * bytes remain.
 */
package com.dorsavik.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
* This class acts like <code>StringTokenizer</code> but for 
* byte arrays.
*/
public class ByteBlockTokenizer implements Enumeration {
   private byte[] ivSep;
   /**
    * Index of the next unread byte. After each block it also skips the separator, so it can end up
    * beyond the buffer length.
    */
   private int ivPos = 0;
   private byte[] ivBuffer;

   public ByteBlockTokenizer(InputStream in, byte[] seperator) throws IOException {
      ivSep = seperator;
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      Util.transfer(in, bout);
      ivBuffer = bout.toByteArray();
   }

   public boolean hasMoreElements() {
      return ivPos < ivBuffer.length;
   }

   public byte[] nextByteBlock() {
      return (byte[])nextElement();
   }

   /**
    * True when the separator bytes match at ivPos. Returns false when fewer bytes remain than the
    * separator's length.
    */
   private boolean isSep() {
      if (ivBuffer.length - ivPos < ivSep.length) return false;
      for (int index=0; index<ivSep.length; index++) {
         if (ivSep[index] != ivBuffer[index+ivPos]) return false;
      }
      return true;
   }
   
   /**
    * With separator ",", the buffer "a,b" works like this: the first call returns "a" and moves
    * ivPos to 2, and the second returns "b" and moves ivPos to 4, so hasMoreElements turns false.
    * A buffer ending in a separator, such as "a,", leaves ivPos equal to the length, so no empty
    * trailing block is reported.
    */
   public Object nextElement() {
      int start = ivPos;
      while (!isSep() && ivPos < ivBuffer.length ) {
         ivPos += 1;
      }
      if (ivPos <= ivBuffer.length) {
         int blockSize = ivPos - start;
         byte[] nextBlock = new byte[blockSize];
         System.arraycopy(ivBuffer, start, nextBlock, 0, blockSize);
         ivPos += ivSep.length;
         return nextBlock;
      }
      // Reached when this is called after ivPos has already moved past the buffer end.
      throw new RuntimeException("Unexpected condition");
   }
}
