/*
 * Builds the main import window after asking for the password that unlocks the user configuration,
 * then ties each widget to that configuration and reacts to importer events. main keeps showing
 * the password dialog until loading succeeds or the user cancels. The constructor lays out the
 * menu, settings panel, log pane and buttons, then subscribes to the event bus. Start and Abort
 * hand control to the importer, whose StateChanged, ImportStarted and ImportStopped events come
 * back through listeners that switch to the Swing thread before touching the log or the buttons.
 * Edits go straight into the shared Configuration, which close saves with the same password before
 * the process exits.
 */
package com.calrarel.importer.gui;

import com.calrarel.importer.Application;
import com.calrarel.importer.configuration.Configuration;
import com.calrarel.importer.configuration.ConfigurationKeys;
import com.calrarel.importer.configuration.ConfigurationManager;
import com.calrarel.importer.event.ImporterEvent;
import com.calrarel.importer.event.bus.Listener;
import com.calrarel.importer.event.bus_events.ImportStarted;
import com.calrarel.importer.event.bus_events.ImportStopped;
import com.calrarel.importer.event.bus_events.StateChanged;
import com.calrarel.importer.util.DocumentAdapter;
import com.calrarel.importer.util.crypto.CryptoException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.calrarel.importer.configuration.ConfigurationKeys.*;
import static com.calrarel.importer.gui.GUIStatic.getString;

/**
 * The main window: archives folder, images, import mode, Start / Abort and the import log.
 */
public class SDAImporterGUI extends JFrame {

  private static final Logger log = LoggerFactory.getLogger(SDAImporterGUI.class.getName());

  /**
   * Shared by the widgets built here; bound fields write into it as they change, and close saves
   * it.
   */
  private final Configuration configuration;
  /**
   * Kept only so close can pass back the password that loaded the configuration.
   */
  private final String password;
  /**
   * Read-only log of importer events; it is appended to only on the Swing thread.
   */
  private final JTextPane logPane = new JTextPane();
  private final JButton startButton = new JButton(getString("gui.start"));
  private final JButton abortButton = new JButton(getString("gui.abort"));

  public static void main(String[] args) {
    // Runs on the Swing event thread, so the dialogs and the frame are built there.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        ConfigurationManager manager = Application.getConfigurationManager();
        // The prompt differs only in whether a configuration already exists.
        String message = getString(manager.configurationExists() ? "gui.password.existing" : "gui.password.new");
        // Loops until a password loads the configuration or askPassword returns null on Cancel;
        // each wrong password leads to another prompt.
        for (String password = askPassword(message); password != null; password = askPassword(message)) {
          try {
            new SDAImporterGUI(manager.loadUserConfiguration(password), password).setVisible(true);
            // Returns without reaching System.exit, so the visible frame keeps the process alive.
            return;
          } catch (CryptoException e) {
            log.warn(getString("gui.password.wrong"), e);
            // Example: after one wrong try, the next prompt is the wrong-password text followed by
            // the usual prompt for an existing configuration.
            message = getString("gui.password.wrong") + " " + getString("gui.password.existing");
          }
        }
        // Reached only when the user cancels, before any frame exists.
        System.exit(0);
      }
    });
  }

  /**
   * @return the password typed, asked again while it is empty; null on Cancel
   */
  private static String askPassword(String message) {
    // One field serves every round of the loop below.
    JPasswordField passwordField = new JPasswordField(20);
    String password = "";
    // An empty password never leaves the loop: pressing OK with nothing typed shows the dialog
    // again.
    while (password.isEmpty()) {
      int result = JOptionPane.showConfirmDialog(null, new Object[]{message, passwordField},
          getString("gui.password.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      // Cancel and closing the dialog both give a result other than OK_OPTION, so both end the
      // prompt with null.
      if (result != JOptionPane.OK_OPTION) {
        return null;
      }
      password = new String(passwordField.getPassword());
    }
    return password;
  }

  public SDAImporterGUI(Configuration configuration, String password) {
    super(getString("app.name") + " " + getString("app.version"));
    this.configuration = configuration;
    this.password = password;
    setName(GUIStatic.getImporterFrameName());
    // Closing is routed through close, so the bounds and a modified configuration are saved before
    // exit instead of the frame simply disappearing.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        close();
      }
    });

    setJMenuBar(createMenu());
    getContentPane().add(createSettingsPanel(), BorderLayout.NORTH);
    logPane.setEditable(false);
    getContentPane().add(new JScrollPane(logPane), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(startButton);
    buttons.add(abortButton);
    getContentPane().add(buttons, BorderLayout.SOUTH);

    // No import is running yet; setRunning swaps the two buttons once the importer reports a start
    // or a stop.
    abortButton.setEnabled(false);
    startButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Passes the frame's configuration, including every edit made since it was loaded.
        Application.getSdaImporter().performImport(SDAImporterGUI.this.configuration);
      }
    });
    abortButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Application.getSdaImporter().abortImport();
      }
    });
    subscribe();

    // Applied last, after the layout is built, using bounds stored under the frame's name.
    setBounds(configuration.getFrameBounds(GUIStatic.getImporterFrameName()));
  }

  private void subscribe() {
    // Each listener defers its widget work to the Swing thread through invokeLater, so it does not
    // matter which thread fires the event.
    Application.getBus().subscribe(StateChanged.class, new Listener<StateChanged>() {
      @Override
      public void fired(final StateChanged event) {
        // The event is final so that the deferred Runnable can still read it later.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            appendLog(event.getImporterEvent());
          }
        });
      }
    });
    Application.getBus().subscribe(ImportStarted.class, new Listener<ImportStarted>() {
      @Override
      public void fired(ImportStarted event) {
        setRunning(true);
      }
    });
    Application.getBus().subscribe(ImportStopped.class, new Listener<ImportStopped>() {
      @Override
      public void fired(ImportStopped event) {
        setRunning(false);
      }
    });
  }

  /**
   * Keeps Start and Abort opposite: while an import runs, only Abort is enabled; otherwise only
   * Start is.
   */
  private void setRunning(final boolean running) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        startButton.setEnabled(!running);
        abortButton.setEnabled(running);
      }
    });
  }

  private void appendLog(ImporterEvent event) {
    // Errors get red bold text; other events use an empty style, which is the pane's default look.
    SimpleAttributeSet style = new SimpleAttributeSet();
    if (event.isError()) {
      StyleConstants.setForeground(style, Color.RED);
      StyleConstants.setBold(style, true);
    }
    StyledDocument document = logPane.getStyledDocument();
    try {
      // Inserting at the current length appends the description as a new line.
      document.insertString(document.getLength(), event.getDescription() + "\n", style);
    } catch (BadLocationException e) {
      // A failed append is logged rather than rethrown.
      log.warn("Can't append to the log", e);
    }
    // Moving the caret to the end makes the scroll pane follow the newest line.
    logPane.setCaretPosition(document.getLength());
  }

  /**
   * File holds Settings and Exit, Help holds About; Exit goes through close, just like the
   * window's close box.
   */
  private JMenuBar createMenu() {
    JMenu fileMenu = new JMenu(getString("gui.menu.file"));
    fileMenu.add(menuItem("gui.menu.settings", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        showSettingsDialog();
      }
    }));
    fileMenu.add(menuItem("gui.menu.exit", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        close();
      }
    }));
    JMenu helpMenu = new JMenu(getString("gui.menu.help"));
    helpMenu.add(menuItem("gui.menu.about", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        showAboutDialog();
      }
    }));
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(fileMenu);
    menuBar.add(helpMenu);
    return menuBar;
  }

  private static JMenuItem menuItem(String key, ActionListener listener) {
    JMenuItem item = new JMenuItem(getString(key));
    item.addActionListener(listener);
    return item;
  }

  /**
   * Lays out four rows: the archives folder, the alternative images folder, the image upload
   * target and the import mode.
   */
  private JPanel createSettingsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

    // textField only shows the stored folder and adds no listener of its own, unlike bind; the
    // chooser wiring receives the same key.
    JTextField archivesField = textField(SELECTED_FILE_IMPORT_FOLDER);
    JButton archivesButton = new JButton(getString("gui.browse"));
    GUIStatic.attachChooserListener(archivesField, directoryChooser(), true, archivesButton, this,
        configuration, SELECTED_FILE_IMPORT_FOLDER, log);
    addRow(panel, 0, label("gui.archives_folder"), archivesField, archivesButton);

    JCheckBox altImagesBox = checkBox("gui.use_alt_images", IMAGES_ALT_SOURCE);
    JTextField imagesField = textField(SELECTED_FILE_IMAGES_FOLDER);
    JButton imagesButton = new JButton(getString("gui.browse"));
    GUIStatic.attachChooserListener(imagesField, directoryChooser(), true, imagesButton, this,
        configuration, SELECTED_FILE_IMAGES_FOLDER, log);
    GUIStatic.toggle(altImagesBox, imagesField, imagesButton);
    GUIStatic.fix(altImagesBox, imagesField);
    GUIStatic.fix(altImagesBox, imagesButton);
    addRow(panel, 1, altImagesBox, imagesField, imagesButton);

    JCheckBox uploadBox = checkBox("gui.upload_images", UPLOAD_IMGS);
    // bind both shows and stores the upload target, so each keystroke updates UPLOAD_IMGS_TO.
    JTextField uploadField = bind(new JTextField(30), UPLOAD_IMGS_TO);
    GUIStatic.toggleAndFix(uploadBox, uploadField);
    addRow(panel, 2, uploadBox, uploadField, null);

    JPanel modes = new JPanel(new FlowLayout(FlowLayout.LEFT));
    modes.setBorder(BorderFactory.createTitledBorder(getString("gui.mode")));
    ButtonGroup group = new ButtonGroup();
    // Update wins over add, and full is chosen when neither is set, so exactly one button starts
    // selected. With update and add both true, only update is selected; with both false, full is
    // selected.
    boolean update = configuration.getBoolProperty(IMPORT_MODE_UPDATE);
    boolean add = !update && configuration.getBoolProperty(IMPORT_MODE_ADD);
    modes.add(radioButton(group, "gui.mode.add", IMPORT_MODE_ADD, add));
    modes.add(radioButton(group, "gui.mode.update", IMPORT_MODE_UPDATE, update));
    modes.add(radioButton(group, "gui.mode.full", IMPORT_MODE_FULL, !update && !add));
    // The mode panel sits in the field column; the null label and button leave the other two cells
    // empty.
    addRow(panel, 3, null, modes, null);
    return panel;
  }

  private static JFileChooser directoryChooser() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    return chooser;
  }

  private JRadioButton radioButton(ButtonGroup group, String labelKey, ConfigurationKeys key, boolean selected) {
    // The shared ButtonGroup keeps only one of the three buttons selected at a time.
    JRadioButton button = new JRadioButton(getString(labelKey), selected);
    // Components are named after their configuration key.
    button.setName(key.toString());
    group.add(button);
    GUIStatic.attachToConfiguration(button, key, configuration);
    return button;
  }

  private JCheckBox checkBox(String labelKey, ConfigurationKeys key) {
    // Starts ticked or unticked according to the stored boolean.
    JCheckBox checkBox = new JCheckBox(getString(labelKey), configuration.getBoolProperty(key));
    checkBox.setName(key.toString());
    GUIStatic.attachToConfiguration(checkBox, key, configuration);
    return checkBox;
  }

  private JTextField textField(ConfigurationKeys key) {
    JTextField field = new JTextField(configuration.getProperty(key), 30);
    field.setName(key.toString());
    return field;
  }

  /** Shows the setting in the field and writes every change of the field back to the configuration. */
  private <T extends JTextComponent> T bind(final T field, final ConfigurationKeys key) {
    field.setName(key.toString());
    // The stored text is set before the listener is added, so filling the field does not write the
    // value back.
    field.setText(configuration.getProperty(key));
    // DocumentAdapter routes inserts, removals and attribute changes to documentChanged, which
    // stores the whole current text each time.
    field.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      public void documentChanged(DocumentEvent e) {
        configuration.setProperty(key, field.getText());
      }
    });
    return field;
  }

  /**
   * Column 0 holds the label, column 1 the field, which takes all spare width, and column 2 the
   * button; a null label or button leaves its cell empty.
   */
  private static void addRow(Container panel, int row, JComponent label, JComponent field, JComponent button) {
    // One constraints object serves the whole row; GridBagLayout copies the constraints when a
    // component is added, so changing c afterwards leaves components already placed untouched.
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    if (label != null) {
      c.gridx = 0;
      panel.add(label, c);
    }
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(field, c);
    if (button != null) {
      c.gridx = 2;
      // The button keeps its preferred size and takes no spare width.
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      panel.add(button, c);
    }
  }

  /**
   * Built anew on each opening, so the widgets start from the current configuration.
   */
  private void showSettingsDialog() {
    JCheckBox sshBox = checkBox("gui.settings.ssh.enable", SSH_ENABLE);
    JTextField sshHost = bind(new JTextField(20), SSH_HOST);
    JTextField sshPort = bind(new JTextField(6), SSH_PORT);
    JTextField sshUser = bind(new JTextField(20), SSH_USERNAME);
    JPasswordField sshPassword = bind(new JPasswordField(20), SSH_PASSWORD);
    JCheckBox tunnelBox = checkBox("gui.settings.ssh.tunnel", SSH_TUNNEL_ENABLE);
    JTextField tunnelHost = bind(new JTextField(20), SSH_TUNNEL_HOST);
    JTextField tunnelRemotePort = bind(new JTextField(6), SSH_TUNNEL_RPORT);
    JTextField tunnelLocalPort = bind(new JTextField(6), SSH_TUNNEL_LPORT);

    JPanel panel = new JPanel(new GridBagLayout());
    int row = 0;
    // Rows run from 0 to 15: each addRow except the last one advances row.
    addRow(panel, row++, label("gui.settings.ssh"), sshBox, null);
    addRow(panel, row++, label("gui.settings.ssh.host"), sshHost, null);
    addRow(panel, row++, label("gui.settings.ssh.port"), sshPort, null);
    addRow(panel, row++, label("gui.settings.ssh.user"), sshUser, null);
    addRow(panel, row++, label("gui.settings.ssh.password"), sshPassword, null);
    addRow(panel, row++, null, tunnelBox, null);
    addRow(panel, row++, label("gui.settings.ssh.tunnel.remote.host"), tunnelHost, null);
    addRow(panel, row++, label("gui.settings.ssh.tunnel.remote.port"), tunnelRemotePort, null);
    addRow(panel, row++, label("gui.settings.ssh.tunnel.local.port"), tunnelLocalPort, null);
    // A label paired with an empty field serves as the heading of the database rows.
    addRow(panel, row++, label("gui.settings.db"), new JLabel(), null);
    addRow(panel, row++, label("gui.settings.db.host"), bind(new JTextField(20), DB_HOST), null);
    addRow(panel, row++, label("gui.settings.db.port"), bind(new JTextField(6), DB_PORT), null);
    addRow(panel, row++, label("gui.settings.db.name"), bind(new JTextField(20), DB_NAME), null);
    addRow(panel, row++, label("gui.settings.db.user"), bind(new JTextField(20), DB_USERNAME), null);
    addRow(panel, row++, label("gui.settings.db.password"), bind(new JPasswordField(20), DB_PASSWORD), null);
    // The last row uses row without incrementing it, since nothing follows.
    addRow(panel, row, null, checkBox("gui.settings.upload_status", UPLOAD_STATUS), null);

    // the tunnel's fields are enabled only while both boxes are ticked
    JComponent[] sshChain = {sshHost, sshPort, sshUser, sshPassword,
                             tunnelBox, tunnelHost, tunnelRemotePort, tunnelLocalPort};
    GUIStatic.toggle(sshBox, sshChain);
    JTextField[] tunnelFields = {tunnelHost, tunnelRemotePort, tunnelLocalPort};
    GUIStatic.toggle(tunnelBox, tunnelFields);
    GUIStatic.fix(sshBox, sshChain);
    if (sshBox.isSelected()) {
      GUIStatic.fix(tunnelBox, tunnelFields);
    }

    // The dialog offers only Close, because the bound fields stored each change as it was made.
    showDialog(getString("gui.settings.title"), GUIStatic.getConfigurationDialogName(), panel);
  }

  private static JLabel label(String key) {
    return new JLabel(getString(key));
  }

  private void showAboutDialog() {
    JPanel panel = new JPanel(new GridBagLayout());
    JLabel name = new JLabel(getString("app.name"));
    // Only the name is drawn larger, at 18 points.
    name.setFont(name.getFont().deriveFont(18f));
    addRow(panel, 0, null, name, null);
    addRow(panel, 1, null, new JLabel(getString("gui.about.version") + " " + getString("app.version")), null);
    addRow(panel, 2, null, new JLabel(getString("app.description")), null);
    showDialog(getString("gui.about.title"), GUIStatic.getAboutDialogName(), panel);
  }

  private void showDialog(String title, String frameId, JPanel content) {
    // Modal, so setVisible below blocks until the dialog is disposed.
    final JDialog dialog = new JDialog(this, title, true);
    dialog.setName(frameId);
    content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    dialog.getContentPane().add(content, BorderLayout.CENTER);
    JButton closeButton = new JButton(getString("gui.close"));
    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(closeButton);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    // The window's close box disposes the dialog, just as the Close button does.
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Packed before centring, so setLocationRelativeTo works with the final size.
    dialog.pack();
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  private void close() {
    // Bounds are stored before the isModified check, so any save below includes them.
    configuration.setFrameBounds(GUIStatic.getImporterFrameName(), getBounds());
    if (configuration.isModified()) {
      // Saved with the same password that loaded the configuration at startup.
      Application.getConfigurationManager().saveUserConfiguration(configuration, password);
    }
    // Importer resources are released before the process exits.
    Application.getSdaImporter().freeResources();
    System.exit(0);
  }
}
