/*
 * Checked exception that carries the underlying SSH failure as its cause.
 */
package com.galvovo.yup.ssh;

public class SshException extends Exception {
  public SshException(Throwable e) {
    super(e);
  }
}
