package com.calrarel.importer.util.crypto;

import java.io.IOException;

/**
 * Builds the text variants on top of the byte variants by encoding and decoding with UTF-8, so
 * subclasses only supply the byte-level save and readBytes, and text saved here decodes back to
 * the same string.
 */
public abstract class CryptoFilePersisterAbstract implements CryptoFilePersister {

  public static final String CHARSET = "UTF-8";

  @Override
  public void save(String fileName, String encryptionPassword, String value) throws IOException, CryptoException {
    save(fileName, encryptionPassword, value.getBytes(CHARSET));
  }

  @Override
  public String read(String fileName, String encryptionPassword) throws IOException, CryptoException {
    return new String(readBytes(fileName, encryptionPassword), CHARSET);
  }

}
