package com.calrarel.importer.util;

import com.jcraft.jsch.JSchException;
import com.calrarel.importer.configuration.ConfigurationManager;
import com.galvovo.yup.db.DbException;
import com.galvovo.yup.ssh.SshException;

import java.net.BindException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.commons.vfs2.FileSystemException;
import org.slf4j.helpers.MessageFormatter;

// TODO: refactor, move reasource bundle etc.
public class ExceptionUtils {

  public static String fetchUserFriendlyCause(final FileSystemException t) {
    return fetchUserFriendlyCauseNetworking(extractCause(t));
  }

  public static String fetchUserFriendlyCause(final DbException t) {
    return fetchUserFriendlyCauseNetworking(extractCause(t));
  }

  /**
   * A root cause of JSchException is always reported as an authentication failure and is checked
   * before the networking types.
   */
  public static String fetchUserFriendlyCause(final SshException t) {
    final Throwable cause = extractCause(t);
    if (cause instanceof JSchException) {
      // MessageFormatter puts the cause message into the first {} placeholder of the bundle text.
      return MessageFormatter.format(getString("message.ex.auth_failed"),
          cause.getMessage()).getMessage();
    }
    return fetchUserFriendlyCauseNetworking(cause);
  }

  /**
   * Maps the root cause type to a bundle message. Any other type falls back to its raw message,
   * which may be null.
   */
  private static String fetchUserFriendlyCauseNetworking(Throwable cause) {
    if (cause instanceof UnknownHostException) {
      return MessageFormatter.format(getString("message.ex.unknown_host"),
          cause.getMessage()).getMessage();
    }
    if (cause instanceof BindException) {
      return MessageFormatter.format(getString("message.ex.unable_to_bind"),
          cause.getMessage()).getMessage();
    }
    if (cause instanceof ConnectException) {
      return MessageFormatter.format(getString("message.ex.unable_to_connect"),
          cause.getMessage()).getMessage();
    }

    return cause.getMessage();
  }

  /**
   * Walks to the deepest cause in the chain and returns t itself when it has no cause, so the
   * result is never null for a non-null t.
   */
  public static Throwable extractCause(Throwable t) {
    Throwable cause = t;
    for (Throwable temp = t.getCause(); temp != null; temp = temp.getCause()) {
      cause = temp;
    }
    return cause;
  }

  private static String getString(String name) {
    return ConfigurationManager.APP_RESOURCES.getString(name);
  }

  /**
   * Returns string with all underlying causes.
   * Example:
   * <pre><code>
   *   some.exception.thrown.here //some.exception.thrown.here.toString()
   *   Cause: SshException: SSH connection can't be established //there is a cause. i. e the exception above is caused by this
   *   Cause: JSchException: Auth fail // another nested cause
   * </code></pre>
   * @param throwable exception to print
   * @return string with all underlying causes.
   */
  public static String toStringWithCauses(final Throwable throwable) {
    final StringBuilder sb = new StringBuilder(throwable.toString());
    for (Throwable t = throwable.getCause(); t != null; t = t.getCause()) {
      sb.append("\nCause: ").append(t.toString());
    }
    return sb.toString();
  }
}
