/*
 * Encrypts bytes with a Jasypt binary encryptor keyed by the given password, writes them to a
 * file, and reverses this when reading. The strong flag, fixed at construction, chooses
 * StrongBinaryEncryptor or BasicBinaryEncryptor, so a file must be read by a persister built with
 * the same flag and the same password. A new encryptor is built on every call.
 */
package com.calrarel.importer.util.crypto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.util.binary.BasicBinaryEncryptor;
import org.jasypt.util.binary.BinaryEncryptor;
import org.jasypt.util.binary.StrongBinaryEncryptor;

public class JasyptCryptoFilePersister extends CryptoFilePersisterAbstract {

  private boolean strong;

  public JasyptCryptoFilePersister(boolean strong) {
    this.strong = strong;
  }

  @Override
  public void save(String fileName, String encryptionPassword, byte[] value)
      throws IOException, CryptoException {
    final BinaryEncryptor binaryEncryptor = createEncryptor(encryptionPassword);

    final byte[] encrypted;
    // Encryption finishes before the file is opened, so a failure here leaves any existing file
    // untouched.
    try {
      encrypted = binaryEncryptor.encrypt(value);
    } catch (EncryptionOperationNotPossibleException e) {
      throw new CryptoException(e);
    }
    // Opening the stream truncates an existing file before the encrypted bytes are written.
    try (FileOutputStream fileOutputStream = new FileOutputStream(fileName)) {
      fileOutputStream.write(encrypted);
    }
  }

  @Override
  public byte[] readBytes(String fileName, String encryptionPassword) throws IOException, CryptoException {
    final BinaryEncryptor binaryEncryptor = createEncryptor(encryptionPassword);
    final byte[] encrypted;
    try (FileInputStream fileInputStream = new FileInputStream(fileName)) {
      // The whole file is read into memory before decryption starts.
      encrypted = IOUtils.toByteArray(fileInputStream);
    }
    try {
      // A wrong password or a mismatched strong flag makes Jasypt throw
      // EncryptionOperationNotPossibleException, which is rethrown as CryptoException.
      return binaryEncryptor.decrypt(encrypted);
    } catch (EncryptionOperationNotPossibleException e) {
      throw new CryptoException(e);
    }
  }

  private BinaryEncryptor createEncryptor(String encryptionPassword) {
    final BinaryEncryptor result;
    if (strong) {
      StrongBinaryEncryptor binaryEncryptor = new StrongBinaryEncryptor();
      binaryEncryptor.setPassword(encryptionPassword);
      result = binaryEncryptor;
    } else {
      BasicBinaryEncryptor binaryEncryptor = new BasicBinaryEncryptor();
      binaryEncryptor.setPassword(encryptionPassword);
      result = binaryEncryptor;
    }
    return result;
  }
}
