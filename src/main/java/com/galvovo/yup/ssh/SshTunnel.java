/*
 * Opens an SSH session and one local port forward together as a single tunnel. Closing removes the
 * forward, then ends the session.
 */
package com.galvovo.yup.ssh;

import com.jcraft.jsch.JSchException;

/**
 * ssh ... -L localhost:8888:dbserver.example:4321
 *
 * - localhost:8888 -- local address here (locally)
 *
 * - dbserver.example:4321 -- destination server from SSH gateway (abroad). Where the tunnel points to.
 */
public class SshTunnel {
  private SSHWrapper sshWrapper;
  private int localPort;

  private SshTunnel(SSHWrapper sshWrapper, int localPort) {
    this.sshWrapper = sshWrapper;
    this.localPort = localPort;
  }

  /**
   * If the tunnel cannot be created, the session is closed before rethrowing, so a failed open
   * leaves no connection. Every JSch failure reaches the caller as SshException.
   */
  public static SshTunnel open(String host, int port, String username, String password,
                        int localPort, String remoteHost, int remotePort) throws SshException {
    SSHWrapper sshWrapper = new SSHWrapper(host, port, username, password);
    try {
      sshWrapper.openSession();
      try {
        sshWrapper.createTunnel(localPort, remoteHost, remotePort);
      } catch (JSchException e) {
        sshWrapper.closeSession();
        throw e;
      }
    } catch (JSchException e) {
      throw new SshException(e);
    }
    return new SshTunnel(sshWrapper, localPort);
  }

  /**
   * The forward is removed before the session is disconnected.
   */
  public void close() {
    sshWrapper.closeTunnel(this.localPort);
    sshWrapper.closeSession();
  }

}
