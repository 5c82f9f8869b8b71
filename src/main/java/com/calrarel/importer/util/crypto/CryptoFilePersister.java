/*
 * Contract for writing password-encrypted content to a file and reading it back, as text or as raw
 * bytes. Reading needs the same file name and password used when saving; file access fails with
 * IOException and encryption with CryptoException.
 */
package com.calrarel.importer.util.crypto;

import java.io.IOException;

/**
 * todo: replace Jasypt wit own implementation
 */
public interface CryptoFilePersister {

  public void save(String fileName, String encryptionPassword, String value) throws IOException, CryptoException;

  public void save(String fileName, String encryptionPassword, byte[] value) throws IOException, CryptoException;

  public String read(String fileName, String encryptionPassword)throws IOException, CryptoException;

  public byte[] readBytes(String fileName, String encryptionPassword)throws IOException, CryptoException;

}
