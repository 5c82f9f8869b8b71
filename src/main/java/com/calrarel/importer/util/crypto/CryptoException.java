/*
 * Checked exception that keeps the wrapped encryption or decryption failure as its cause.
 */
package com.calrarel.importer.util.crypto;

public class CryptoException extends  Exception {

  public CryptoException(Exception e) {
    super(e);
  }

}
