/*
 * Keeps the active configuration and rebuilds connection state whenever it is reset. reset hands
 * the properties to Conf, which notifies the listener registered in the constructor. The listener
 * stores the new Conf and derives the site images folder and image resolver, then reinitialises
 * the SSH tunnel, the database connection and the VFS connection in that order. Each failure
 * publishes an error event with a user-facing message before propagating, and the steps after it
 * are skipped.
 */
package com.galvovo.yup;

import com.calrarel.importer.Application;
import com.calrarel.importer.event.ImporterEvent;
import com.calrarel.importer.util.ExceptionUtils;
import com.galvovo.yup.db.Db;
import com.galvovo.yup.db.DbException;
import com.galvovo.yup.logic.SSHTunneller;
import com.galvovo.yup.logic.VfsConnector;
import com.galvovo.yup.logic.images_utils.FolderImageResolver;
import com.galvovo.yup.logic.images_utils.ImageResolver;
import com.galvovo.yup.logic.images_utils.NullImageResolver;
import com.galvovo.yup.ssh.SshException;
import com.galvovo.yup.util.conf.Conf;
import com.galvovo.yup.util.conf.ConfListener;

import java.util.Properties;

import org.apache.commons.vfs2.FileSystemException;

/**
 * Represents store for properties.
 * See {@link ConfListener} and implementations to get notified about changes in props.
 */
public class YupConf {

    /**
     * The listener is registered on this first instance; initProps then replaces the field with
     * the Conf passed to the listener, so later reset calls go to that object.
     */
    private Conf conf = new Conf();

    private String siteImgsFolder;
    private ImageResolver imageResolver;

    public YupConf() {
        conf.addListener(new ConfListener() {
            @Override
            public void confReseted(Conf oldConf, Conf newConf) throws Exception {
                // Properties are applied before any connection step, so the getters already
                // reflect the new configuration even when a connection fails.
                initProps(newConf);

                Application.info("Establishing connection... Please wait.");
                try {
                    SSHTunneller.reset(newConf);
                } catch (SshException e) {

                    Application.publishStateChanged(new ImporterEvent(
                        newConf, ImporterEvent.Type.ERROR, ExceptionUtils.fetchUserFriendlyCause(e)));

                    // SshException is wrapped in a plain Exception, while DbException and
                    // FileSystemException below are rethrown unchanged.
                    throw new Exception("Failed reinitialize tunnel!", e);
                }

                try {
                    Db.initConnection(newConf);
                } catch (DbException e) {
                    Application.publishStateChanged(new ImporterEvent(
                            newConf, ImporterEvent.Type.ERROR, ExceptionUtils.fetchUserFriendlyCause(e)));
                    throw e;
                }

                try {
                    // The VFS connection is reset with the SSH user and password taken from the
                    // new configuration.
                    VfsConnector.reset(newConf.getProp("ssh.user"), newConf.getProp("ssh.password"));
                } catch (FileSystemException e) {
                    Application.publishStateChanged(new ImporterEvent(
                        newConf, ImporterEvent.Type.ERROR, ExceptionUtils.fetchUserFriendlyCause(e)));
                    throw e;
                }
            }
        });
    }

    private void initProps(Conf conf) throws Exception {
        this.conf = conf;
        siteImgsFolder = getHostPrefix(conf) + conf.getProp("site.imgsFolder");

        // When copying is disabled, the null resolver is used instead of one built on the images
        // folder.
        if (!isDoNotCopyImgs()) {
            imageResolver = new FolderImageResolver(getImagesFolder());
        } else {
            imageResolver = NullImageResolver.getInstance();
        }
    }

    public void reset(Properties properties) {
        conf.reset(properties);
    }

    private static String getHostPrefix(Conf conf) {
        if (conf.hasProp("ssh.host")) {
            final String sshHost = conf.getProp("ssh.host");
            // The port is optional; without it no ":" part is added after the host.
            final String sshPort = conf.getProp("ssh.port", null);
            return "sftp://" + sshHost + (sshPort != null ? ":" + sshPort : "");
        }
        return "";
    }


    public String getArchivesRoot() {
        return conf.getProp("archives.root");
    }

    /**
     * @return images folder to search for imgs, i. e. without server prefix. Defaults to the archives root plus "/Images"
     */
    public String getImagesFolder() {
        return conf.getProp("archives.imgsFolder", getArchivesRoot() + "/Images");
    }

    public boolean isDoNotCopyImgs() {
        return conf.getBoolProp("images.doNotCopy");
    }

    public boolean isImgsFixForAjaxZoom() {
        return conf.getBoolProp("images.fixForAjaxZoom");
    }

    public boolean isDoNotInsertToDb() {
        return conf.getBoolProp("db.doNotInsert");
    }

    /**
     * Site images folder, containing server prefix when an ssh host is configured.
     */
    public String getSiteImgsFolder() {
        return siteImgsFolder;
    }

    public int getInitialDocumentStatus() {
        return conf.getIntProp("site.initial_document_status");
    }

    public ImageResolver getImageResolver() {
        return imageResolver;
    }
}
