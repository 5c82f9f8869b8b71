/*
 * Holds at most one SSH tunnel in a volatile static field, opened from configuration only when
 * "ssh.tunnel" is present and true. reset closes any current tunnel before opening one for the new
 * configuration, and it logs and rethrows failures. Because the field is assigned only after open
 * returns, a failed open leaves it null.
 */
package com.galvovo.yup.logic;

import com.galvovo.yup.ssh.SshException;
import com.galvovo.yup.ssh.SshTunnel;
import com.galvovo.yup.util.conf.Conf;

import java.util.logging.Logger;

public class SSHTunneller {

  private static final Logger log = Logger.getLogger(SSHTunneller.class.getName());

  private static volatile SshTunnel sshTunnel;


  public static void reset(final Conf newConf) throws SshException {
    closeTunnelIfNecessary();
    try {
      openTunnelIfNecessary(newConf);
    } catch (SshException e) {
      log.severe("Failed reinitialize tunnel!");
      throw e;
    }
  }

  public static void openTunnelIfNecessary(Conf conf) throws SshException {
    if (conf.hasProp("ssh.tunnel") && conf.getBoolProp("ssh.tunnel")) {
      log.info("Starting tunnel...");
      sshTunnel = SshTunnel.open(conf.getProp("ssh.host"), conf.getIntProp("ssh.port"),
          conf.getProp("ssh.user"), conf.getProp("ssh.password"),
          conf.getIntProp("ssh.tunnel.local.port"),
          conf.getProp("ssh.tunnel.remote.host"), conf.getIntProp("ssh.tunnel.remote.port")
      );
    }
  }

  /**
   * Clearing the field after close makes a repeated call do nothing.
   */
  public static void closeTunnelIfNecessary() {
    if (sshTunnel != null) {
      sshTunnel.close();
      sshTunnel = null;
    }
  }

}
