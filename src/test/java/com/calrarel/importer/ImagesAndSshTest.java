/*
 * Runs full imports against an in-process SSH server and checks images copied to a local folder,
 * images uploaded over SFTP, a database connection through a port-forwarding tunnel, and two SSH
 * failures. The server is started once per class, with password login, SFTP, forwarding and a
 * virtual root folder. Before each test, a fresh database and a fresh copy of the archive are
 * prepared in a temporary folder. Each test builds a configuration, runs the import, checks the
 * returned status text, and then inspects files, database rows or log messages written since a
 * recorded position.
 */
package com.calrarel.importer;

import com.calrarel.importer.configuration.Configuration;
import com.galvovo.yup.YupConstants;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.sql.Connection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.calrarel.importer.ImportRun.*;
import static org.junit.jupiter.api.Assertions.*;

/** Images copied locally and over SFTP, and the database reached through an SSH tunnel, against an SSH server here. */
class ImagesAndSshTest {

  /**
   * Shared by all tests; started in startSshServer and stopped in stopSshServer.
   */
  static SshServer sshServer;
  /** The root of the files the SSH server serves. */
  static File serverFiles;

  /**
   * A new folder for each test, holding the archive copy and the local site folder.
   */
  @TempDir
  File temp;
  File archive;
  Connection db;

  @BeforeAll
  static void startSshServer(@TempDir Path keys) throws Exception {
    // The served files live next to the host key, inside the class-wide temporary folder.
    serverFiles = keys.resolve("files").toFile();
    serverFiles.mkdir();
    sshServer = SshServer.setUpDefaultServer();
    sshServer.setHost("localhost");
    // The host key is generated into the keys folder; changedHostKeyIsRefused reads it back to
    // build a mismatching key.
    sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(keys.resolve("host.key")));
    // Only one user and password pair is accepted, so failedSshLoginIsShown can fail by passing
    // another password.
    sshServer.setPasswordAuthenticator((user, password, session) -> "sda".equals(user) && "secret".equals(password));
    // Each session sees serverFiles as its root, so an absolute path uploaded over SFTP lands
    // under serverFiles.
    sshServer.setFileSystemFactory(new VirtualFileSystemFactory(serverFiles.toPath()));
    sshServer.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    sshServer.setCommandFactory(new ProcessShellCommandFactory());
    // Allows port forwarding, which the tunnel test needs.
    sshServer.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
    sshServer.start();
  }

  @AfterAll
  static void stopSshServer() throws Exception {
    sshServer.stop(true);
  }

  /**
   * Each test starts from a new database and an unchanged archive copy.
   */
  @BeforeEach
  void setUp() throws Exception {
    db = createDatabase();
    archive = copyArchive(temp);
  }

  /**
   * Full import mode with image upload enabled, targeting the given folder.
   */
  private Configuration withImagesCopiedTo(File site) {
    Configuration configuration = configuration(archive, "full");
    configuration.setProperty("upload_images", true);
    configuration.setProperty("upload_images_to", site.getAbsolutePath());
    return configuration;
  }

  /**
   * The password is a parameter so the login failure test can pass a wrong one.
   */
  private Configuration withSsh(Configuration configuration, String password) {
    configuration.setProperty("ssh.enable", true);
    configuration.setProperty("ssh.host", "localhost");
    configuration.setProperty("ssh.port", sshServer.getPort());
    configuration.setProperty("ssh.user", "sda");
    configuration.setProperty("ssh.password", password);
    return configuration;
  }

  /**
   * Checks the content of one RGASPI image and only the existence of one AOC image.
   */
  private void assertImagesIn(File site) throws Exception {
    assertEquals("RGASPI image F558op1d2doc3_1\n", FileUtils.readFileToString(
        new File(site, "RGASPI Images/F558op1d2doc3_1.jpg"), StandardCharsets.UTF_8));
    assertTrue(new File(site, "AOC Images/JPEG/ABCD-1_001.jpg").isFile());
  }

  @Test
  void imagesAreCopiedToTheLocalSiteFolder() throws Exception {
    File site = new File(temp, "site");
    // Recording the log size first means only messages from this run are checked.
    int from = LOG.size();
    assertEquals("Import finished successfully", run(withImagesCopiedTo(site)));

    assertImagesIn(site);
    // A missing source image is logged as an error, yet the import still reports success.
    assertTrue(messagesSince(from).contains("ERROR Source img doesn't exist: "
                                            + new File(archive, "Images/RGASPI Images/missing.jpg").getPath()));
    // SUBSTRING starts right after the site images prefix and its slash: for a prefix of length n,
    // it starts at position n + 2. The original image is 21 bytes, while the preview and thumbnail
    // rows are 0.
    assertEquals(List.of("ABCD-1_001.jpg|AOC Images/JPEG/ABCD-1_001.jpg|21",
                         "ABCD-1_001.preview.jpg|AOC Images/JPEG/ABCD-1_001.preview.jpg|0",
                         "ABCD-1_001.thumbnail.jpg|AOC Images/JPEG/ABCD-1_001.thumbnail.jpg|0"),
                 column(db, "SELECT CONCAT_WS('|', filename, SUBSTRING(filepath, LENGTH('"
                            + YupConstants.SITE_IMGS_FOLDER_REL + "/') + 1), filesize) FROM files"
                            + " WHERE filename LIKE 'ABCD%' ORDER BY filename"));
    // The upload row links the original image, not its preview or thumbnail, to the node of
    // ABCD-1.xml.
    assertEquals("ABCD-1_001.jpg", value(db, "SELECT f.filename FROM upload u JOIN files f ON f.fid = u.fid"
                                             + " JOIN archives_repository r ON r.nid = u.nid"
                                             + " WHERE r.xml_name = 'ABCD-1.xml'"));
  }

  @Test
  void imagesAreCopiedOverSftp() throws Exception {
    File site = new File(temp, "site");
    assertEquals("Import finished successfully", run(withSsh(withImagesCopiedTo(site), "secret")));
    // The server's virtual root places the site's absolute path under serverFiles.
    assertImagesIn(new File(serverFiles, site.getAbsolutePath()));
    // With SSH enabled, nothing is written to the local site folder.
    assertFalse(site.exists());
  }

  @Test
  void databaseIsReachedThroughTheTunnel() throws Exception {
    Configuration configuration = withSsh(configuration(archive, "full"), "secret");
    int localPort;
    // Binding port 0 and closing the socket gives a port that was free a moment ago, used as the
    // tunnel's local end.
    try (ServerSocket socket = new ServerSocket(0)) {
      localPort = socket.getLocalPort();
    }
    configuration.setProperty("ssh.tunnel", true);
    configuration.setProperty("ssh.tunnel.remote.host", "localhost");
    configuration.setProperty("ssh.tunnel.remote.port", 3306);
    configuration.setProperty("ssh.tunnel.local.port", localPort);
    // The database port points at the tunnel's local end, so the connection must pass through the
    // SSH server to port 3306.
    configuration.setProperty("db.port", localPort);

    assertEquals("Import finished successfully", run(configuration));
    // The import reached the database through the tunnel and stored six archives.
    assertEquals("6", value(db, "SELECT COUNT(*) FROM content_type_archive"));
    // The server's key was added to the known hosts file under the bracketed host and port form
    // used for a non-default port.
    assertTrue(FileUtils.readFileToString(new File(YupConstants.KNOWN_HOSTS_FILE), StandardCharsets.UTF_8)
                   .contains("[localhost]:" + sshServer.getPort()));
  }

  @Test
  void failedSshLoginIsShown() throws Exception {
    Configuration configuration = withSsh(configuration(archive, "full"), "wrong");
    configuration.setProperty("ssh.tunnel", true);
    int from = LOG.size();

    assertTrue(run(configuration).startsWith("Import failed: "));
    // The authentication error is the second message logged since the recorded position; the whole
    // list is shown if the check fails.
    assertTrue(messagesSince(from).get(1).startsWith("ERROR SSH authentication failed: Auth fail"),
               messagesSince(from).toString());
  }

  @Test
  void changedHostKeyIsRefused() throws Exception {
    File knownHosts = new File(YupConstants.KNOWN_HOSTS_FILE);
    KeyPair serverKey = sshServer.getKeyPairProvider().loadKeys(null).iterator().next();
    // Same key type and size as the server's key, so only the key value differs.
    KeyPair otherKey = KeyUtils.generateKeyPair(KeyUtils.getKeyType(serverKey), KeyUtils.getKeySize(serverKey.getPublic()));
    // Records the other key for the server's host and port, so the key the server presents does
    // not match.
    FileUtils.writeStringToFile(knownHosts, "[localhost]:" + sshServer.getPort() + " "
                                            + PublicKeyEntry.toString(otherKey.getPublic()) + "\n", StandardCharsets.UTF_8);
    Configuration configuration = withSsh(configuration(archive, "full"), "secret");
    configuration.setProperty("ssh.tunnel", true);
    int from = LOG.size();
    try {
      assertTrue(run(configuration).startsWith("Import failed: "));
      assertTrue(messagesSince(from).get(1).startsWith("ERROR SSH authentication failed: HostKey has been changed"),
                 messagesSince(from).toString());
    } finally {
      // Deleting the file keeps the wrong key from affecting later tests.
      knownHosts.delete();
    }
  }
}
