/*
 * Drives the real Swing window started as Launcher starts it, finding components by name, type or
 * text in every showing window and acting on them on the event thread. Before each test, a
 * security manager turns System.exit into a SecurityException, so closing the window ends in a
 * caught exception and the JVM keeps running; tearDown removes it and disposes all windows. The
 * test types a password, edits fields, toggles SSH options, opens About, closes the frame, then
 * checks the file on disk and reads it back with the password, once through ConfigurationManager
 * and once by starting SDAImporterGUI again.
 */
package com.calrarel.importer.gui;

import com.calrarel.importer.Application;
import com.calrarel.importer.Launcher;
import com.calrarel.importer.configuration.Configuration;
import com.calrarel.importer.configuration.ConfigurationManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Runs under a display (Xvfb in CI): the window started as Launcher starts it. */
class SDAImporterGUITest {

  private static final File CONFIGURATION_FILE = new File(ConfigurationManager.CONFIGURATION_HOME,
                                                          ConfigurationManager.getDefaultConfigurationName());

  @BeforeEach
  void keepTheProgramFromExiting() {
    // Deleted before each test, so the window starts without a saved configuration.
    CONFIGURATION_FILE.delete();
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkExit(int status) {
        // The "exit N" text is checked against "exit 0" after the window closes.
        throw new SecurityException("exit " + status);
      }

      @Override
      public void checkPermission(Permission permission) {
      }
    });
  }

  @AfterEach
  void tearDown() throws Exception {
    System.setSecurityManager(null);
    // Windows are disposed on the event thread and waited for, so the next test starts with none.
    SwingUtilities.invokeAndWait(() -> {
      for (Window window : Window.getWindows()) {
        window.dispose();
      }
    });
  }

  /**
   * Polls up to 200 times, 50 ms apart (about ten seconds), and searches only showing windows. The
   * first match found depth-first wins.
   */
  private static Component find(Predicate<Component> predicate) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      for (Window window : Window.getWindows()) {
        Component found = window.isShowing() ? find(window, predicate) : null;
        if (found != null) {
          return found;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("component not shown");
  }

  private static Component find(Component component, Predicate<Component> predicate) {
    if (predicate.test(component)) {
      return component;
    }
    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        Component found = find(child, predicate);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static Component named(String name) throws InterruptedException {
    return find(c -> name.equals(c.getName()));
  }

  private static void typePassword(String password, String button) throws Exception {
    // The first password field found, which is the one in the password dialog.
    JPasswordField field = (JPasswordField) find(c -> c instanceof JPasswordField);
    AbstractButton ok = button(button);
    // Text and click run in one event-thread task, so the click sees the new text.
    SwingUtilities.invokeAndWait(() -> {
      field.setText(password);
      ok.doClick();
    });
  }

  private static AbstractButton button(String text) throws InterruptedException {
    return (AbstractButton) find(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
  }

  /** Opens a dialog from the menu; the dialog is modal, so the click is not waited for. */
  private static void openFromMenu(String menu, String item) throws InterruptedException {
    // A JMenu is an AbstractButton, so button finds it by its text; its items come from
    // getMenuComponents.
    for (Component menuItem : ((JMenu) button(menu)).getMenuComponents()) {
      if (item.equals(((JMenuItem) menuItem).getText())) {
        SwingUtilities.invokeLater(((JMenuItem) menuItem)::doClick);
      }
    }
  }

  @Test
  void settingsMadeInTheWindowAreSavedEncryptedAndReadBack() throws Exception {
    Launcher.main(new String[]{"-gui", "--look-and-feel=metal"});
    // On this first start no configuration file exists, so "pw1" becomes the password it is saved
    // with.
    typePassword("pw1", "OK");

    Window frame = (Window) named(GUIStatic.getImporterFrameName());
    // Fields are named after their configuration keys, so named can find them by key.
    JTextField archives = (JTextField) named("data.selected_file1");
    AbstractButton full = (AbstractButton) named("import_mode.full");
    SwingUtilities.invokeAndWait(() -> {
      archives.setText("/data/Архив");
      full.doClick();
    });

    openFromMenu("File", "Settings...");
    JTextField dbName = (JTextField) named("db.name");
    AbstractButton ssh = (AbstractButton) named("ssh.enable");
    AbstractButton tunnel = (AbstractButton) named("ssh.tunnel");
    Component tunnelHost = named("ssh.tunnel.remote.host");
    SwingUtilities.invokeAndWait(() -> {
      dbName.setText("sda_site");
      ssh.doClick();
    });
    // The tunnel host is enabled only while both ssh and tunnel are checked: ssh on gives
    // disabled, tunnel on gives enabled, ssh off gives disabled again.
    assertFalse(tunnelHost.isEnabled());
    SwingUtilities.invokeAndWait(tunnel::doClick);
    assertTrue(tunnelHost.isEnabled());
    SwingUtilities.invokeAndWait(ssh::doClick);
    assertFalse(tunnelHost.isEnabled());
    SwingUtilities.invokeAndWait(button("Close")::doClick);

    openFromMenu("Help", "About...");
    assertNotNull(find(c -> c instanceof JLabel && "Version 1.0".equals(((JLabel) c).getText())));
    SwingUtilities.invokeAndWait(button("Close")::doClick);

    try {
      // Closing calls System.exit(0); the security manager throws, and invokeAndWait wraps that in
      // InvocationTargetException.
      SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    } catch (InvocationTargetException exit) {
      assertEquals("exit 0", exit.getCause().getMessage());
    }

    // ISO-8859-1 maps every byte to a character. The key name must not appear in the raw bytes of
    // the saved file.
    assertFalse(new String(Files.readAllBytes(CONFIGURATION_FILE.toPath()), StandardCharsets.ISO_8859_1)
                    .contains("selected_file1"));
    // Decrypted with the password set at the first start.
    Configuration configuration = Application.getConfigurationManager().loadUserConfiguration("pw1");
    assertEquals("/data/Архив", configuration.getProperty("data.selected_file1"));
    assertTrue(configuration.getBoolProperty("import_mode.full"));
    // Clicking full leaves update false.
    assertFalse(configuration.getBoolProperty("import_mode.update"));
    assertEquals("sda_site", configuration.getProperty("db.name"));

    frame.dispose();
    // The second start finds the saved file: "pw2" must show the wrong-password label, and "pw1"
    // must then load the saved archive path.
    SDAImporterGUI.main(new String[0]);
    typePassword("pw2", "OK");
    assertNotNull(find(c -> c instanceof JLabel && ((JLabel) c).getText().startsWith("Wrong password")));
    typePassword("pw1", "OK");
    assertEquals("/data/Архив", ((JTextField) named("data.selected_file1")).getText());
  }
}
