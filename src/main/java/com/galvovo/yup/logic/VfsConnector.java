/*
 * Resolves file paths through the Commons VFS manager, which is obtained once in a static
 * initializer, and applies one shared FileSystemOptions to every call. reset stores a
 * username/password authenticator and turns off treating the SFTP user's directory as root in
 * those options. Later resolveFile calls pick up these settings because the options object is
 * changed in place.
 */
package com.galvovo.yup.logic;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

public class VfsConnector {

  private static FileSystemManager fsManager = null;
  private static FileSystemOptions fileSystemOptions = new FileSystemOptions();

  static {
    // If the manager cannot be obtained, class initialization fails with the wrapped
    // RuntimeException.
    try {
      fsManager = VFS.getManager();
    } catch (FileSystemException e) {
      throw new RuntimeException("VFS is not initialized!", e);
    }
  }

  /**
   * Until reset runs, resolveFile uses options with no authenticator set. Passing false means SFTP
   * paths are not taken relative to the user's home directory.
   */
  public static void reset(String username, String password) throws FileSystemException {
    DefaultFileSystemConfigBuilder.getInstance()
        .setUserAuthenticator(fileSystemOptions, new StaticUserAuthenticator(null, username, password));
    SftpFileSystemConfigBuilder.getInstance()
        .setUserDirIsRoot(fileSystemOptions, false);
  }


  public static FileObject resolveFile(String filePath) throws FileSystemException {
    return fsManager.resolveFile(filePath, fileSystemOptions);
  }

}
