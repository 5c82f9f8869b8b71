/*
 * Wraps a JSch session that logs in with a password and manages local port forwards. The
 * constructor prepares the known_hosts file. openSession must succeed before createTunnel,
 * closeTunnel or closeSession is used, because they act on the session it stores. Host keys are
 * checked strictly only for hosts that already have a recorded key.
 */
package com.galvovo.yup.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.galvovo.yup.YupConstants;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

class SSHWrapper {
  private static final Logger log = Logger.getLogger(SSHWrapper.class.getName());
  private String host;
  private int port;
  private String username;
  private String password;
  private JSch jSch;
  private Session session;

  public SSHWrapper(String host, int port, String username, String password) {
    this.jSch = new JSch();
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
    setKnownHostsFilePath();
  }

  /**
   * Failures are only logged, so constructing the wrapper never fails here.
   */
  private void setKnownHostsFilePath() {
    String knownHostsFilePath = YupConstants.KNOWN_HOSTS_FILE;
    try {
      new File(knownHostsFilePath).createNewFile(); // JSch writes the host keys it accepts only to an existing file
      jSch.setKnownHosts(knownHostsFilePath);
      log.info(String.format("known_hosts is set (%s)", knownHostsFilePath));
    } catch (JSchException | IOException e) {
      log.log(Level.WARNING, String.format("can't set known_hosts (%s)", knownHostsFilePath), e);
    }
  }

  public void openSession() throws JSchException {
    try {
      // A port of zero or less falls back to JSch's default SSH port.
      if (port > 0) {
        this.session = jSch.getSession(this.username, this.host, this.port);
      } else {
        this.session = jSch.getSession(this.username, this.host);
      }
      this.session.setPassword(this.password);
      Properties config = new Properties();
      // a host with a key in known_hosts must show that key; the key of a host not met before is added there
      config.put("StrictHostKeyChecking", isKnownHost() ? "yes" : "no");
      this.session.setConfig(config);
      this.session.connect();
      log.info(String.format("connected to %s as %s", this.host, this.username));
    } catch (JSchException e) {
      // Logged and rethrown, so the caller decides how to handle the failure.
      log.log(Level.INFO, String.format("can't connect to %s", this.host), e);
      throw e;
    }
  }

  private boolean isKnownHost() {
    // known_hosts records a non-default port as [host]:port, so host gw with port 2222 gives
    // [gw]:2222, while port 22 or no port gives just gw.
    String knownHostsName = port > 0 && port != 22 ? "[" + host + "]:" + port : host;
    // A null key type matches recorded keys of any type.
    return jSch.getHostKeyRepository().getHostKey(knownHostsName, null).length > 0;
  }

  public void closeSession() {
    this.session.disconnect();
  }

  public void createTunnel(int localPort, String remoteHost, int remotePort) throws JSchException {
    try {
      // Listens on localPort on this machine and forwards each connection through the SSH server
      // to remoteHost:remotePort.
      this.session.setPortForwardingL(localPort, remoteHost, remotePort);
      log.info(String.format("tunnel [L%d -> %s:%d] created", localPort, remoteHost, remotePort));
    } catch (JSchException e) {
      log.log(Level.WARNING, String.format("tunnel [L%d -> %s:%d] is not created", localPort, remoteHost, remotePort), e);
      throw e;
    }
  }

  public void closeTunnel(int localPort) {
    try {
      this.session.delPortForwardingL(localPort);
      log.info(String.format("tunnel on port %d deleted", localPort));
    } catch (JSchException e) {
      // A failed removal is only logged, so close sequences continue to disconnect.
      log.log(Level.INFO, String.format("tunnel on port %d cannot be deleted", localPort), e);
    }
  }
}
