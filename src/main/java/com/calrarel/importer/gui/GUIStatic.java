/*
 * Static helpers that wire Swing components to checkboxes and to the Configuration. Each toggle
 * registers an item listener that enables or disables dependent components on later checkbox
 * changes. Each fix applies the checkbox's current state once, and toggleAndFix does both, so the
 * components start in the right state and then follow the box. An inversion flag XORs the checkbox
 * state, so inverted components are enabled while the box is unchecked. The remaining helpers keep
 * a path field, a file chooser and a configuration key in step, or store a selectable's state as a
 * boolean property.
 */
package com.calrarel.importer.gui;

import com.calrarel.importer.configuration.Configuration;
import com.calrarel.importer.configuration.ConfigurationKeys;
import com.calrarel.importer.configuration.ConfigurationManager;
import com.calrarel.importer.util.DocumentAdapter;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

class GUIStatic {

  /**
   * The JTextComponent overloads also set editability, and Java picks them over the JComponent
   * versions whenever every argument's declared type is a text component.
   */
  static void toggle(JCheckBox checkBox, final JTextComponent... textComponents) {
    toggle(checkBox, false, textComponents);
  }

  static void fix(JCheckBox checkBox, final JTextComponent... textComponents) {
    fix(checkBox, false, textComponents);
  }

  static void toggleAndFix(JCheckBox checkBox, final JTextComponent... textComponents) {
    toggle(checkBox, textComponents);
    fix(checkBox, textComponents);
  }

  /**
   * Reacts only to future item events, so the current state is not applied until fix runs. For
   * example, with inversion true, checking the box gives true ^ true = false, and every text
   * component turns read-only and disabled.
   */
  static void toggle(JCheckBox checkBox, final boolean inversion, final JTextComponent... textComponents) {
    checkBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        boolean selected = isSelected(e) ^ inversion;
        for (JTextComponent textComponent : textComponents) {
          textComponent.setEditable(selected);
          textComponent.setEnabled(selected);
        }
      }
    });
  }

  static void fix(JCheckBox checkBox, boolean inversion, JTextComponent... textComponents) {
    boolean selected = checkBox.isSelected() ^ inversion;
    for (JTextComponent textComponent : textComponents) {
      textComponent.setEditable(selected);
      textComponent.setEnabled(selected);
    }
  }

  static void toggleAndFix(JCheckBox checkBox, boolean inversion, JTextComponent... textComponents) {
    toggle(checkBox, inversion, textComponents);
    fix(checkBox, inversion, textComponents);
  }

  static void toggle(JCheckBox checkBox, final JComponent... components) {
    toggle(checkBox, false, components);
  }

  static void fix(JCheckBox checkBox, final JComponent... components) {
    fix(checkBox, false, components);
  }

  static void toggleAndFix(JCheckBox checkBox, final JComponent... components) {
    toggle(checkBox, components);
    fix(checkBox, components);
  }

  static void toggle(JCheckBox checkBox, final boolean inversion, final JComponent... components) {
    checkBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        boolean selected = isSelected(e) ^ inversion;
        for (JComponent component : components) {
          component.setEnabled(selected);
          if (component instanceof JCheckBox) {
            // After a nested checkbox in the list, the later components are enabled only if it is
            // also selected, XORed with inversion. For example, toggle(master, sub, field) with
            // master checked and sub unchecked enables sub but disables field.
            selected &= ((JCheckBox) component).isSelected() ^ inversion;
          }
        }
      }
    });
  }

  /**
   * Applies the master checkbox's state alone to every component, without the nested-checkbox
   * chaining done by the toggle listener.
   */
  static void fix(JCheckBox checkBox, boolean inversion, JComponent... components) {
    boolean selected = checkBox.isSelected() ^ inversion;
    for (JComponent component : components) {
      component.setEnabled(selected);
    }
  }

  static void toggleAndFix(JCheckBox checkBox, boolean inversion, JComponent... components) {
    toggle(checkBox, inversion, components);
    fix(checkBox, inversion, components);
  }

  /**
   * textArea is enabled while the box is unchecked, and textField and button are enabled while it
   * is checked; only listeners are added here.
   */
  static void toggle(JCheckBox checkBox, JTextComponent textArea, JTextComponent textField, JComponent button) {
    toggle(checkBox, true, textArea);
    // With a JTextComponent and a JComponent, this call matches the fixed-arity overload below
    // before any varargs one.
    toggle(checkBox, textField, button);
  }

  static void toggle(JCheckBox checkBox, JTextComponent textField, JComponent button) {
    toggle(checkBox, textField);
    toggle(checkBox, button);
  }

  /**
   * A DESELECTED event yields false, so listeners treat it as unchecked.
   */
  static boolean isSelected(ItemEvent e) {
    return ItemEvent.SELECTED == e.getStateChange();
  }

  /**
   * Window titles and log patterns in this class are looked up by key in the shared application
   * resources.
   */
  static String getString(String name) {
    return ConfigurationManager.APP_RESOURCES.getString(name);
  }

  static String getImporterFrameName() {
    return getString("frame_name.sda_importer");
  }

  static String getConfigurationDialogName() {
    return getString("frame_name.conf_editor");
  }

  static String getAboutDialogName() {
    return getString("frame_name.about_dialog");
  }

  /**
   * Adds three listeners that keep pathInput, the chooser and one configuration key consistent,
   * whether the path is typed or picked through the button.
   */
  static void attachChooserListener(final JTextComponent pathInput,
                                    final JFileChooser chooser,
                                    final boolean openDialog,
                                    AbstractButton button,
                                    final Component showOn,
                                    final Configuration configuration,
                                    final ConfigurationKeys configurationKey,
                                    final Logger log) {

    pathInput.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        String trialPath = pathInput.getText();
        // A blank entry leaves the chooser untouched. Otherwise the path, resolved against the
        // working directory if relative, becomes the chooser's selection and start directory, and
        // for a non-directory JFileChooser uses its parent.
        if (StringUtils.isNotBlank(trialPath)) {
          File selectedFile = new File(trialPath);
          String selectedFilePath = selectedFile.getAbsolutePath();
          log.info(getString("log.file_selected"), selectedFilePath);
          chooser.setSelectedFile(selectedFile);
          chooser.setCurrentDirectory(selectedFile);
        }
      }
    });

    pathInput.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      public void documentChanged(DocumentEvent e) {
        String trialPath = pathInput.getText();
        // Stores the raw text on every edit, including an empty string after clearing, so the
        // configuration follows typing without waiting for focus loss.
        configuration.setProperty(configurationKey, trialPath);
      }
    });

    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // openDialog chooses between the open and save dialogs, and both return the same result
        // codes.
        int dialogResult = openDialog ? chooser.showOpenDialog(showOn)
                                      : chooser.showSaveDialog(showOn);
        if (dialogResult == JFileChooser.APPROVE_OPTION) {
          String selectedFile = chooser.getSelectedFile().getAbsolutePath();
          log.trace(getString("log.file_selected"), selectedFile);
          configuration.setProperty(configurationKey, selectedFile);
          // Setting the text also triggers the document listener above, so the path is stored
          // again.
          pathInput.setText(selectedFile);
        } else {
          // On cancel or error nothing changes, and only the chooser's result code is logged.
          log.trace(getString("log.file_not_selected"), dialogResult);
        }
      }
    });
  }

  static void attachToConfiguration(ItemSelectable selectable,
                                    final ConfigurationKeys key,
                                    final Configuration configuration) {
    attachToConfiguration(selectable, key, configuration, false);
  }

  /**
   * Only later item changes are written, so the current selection is not stored here. For example,
   * with inverted true, deselecting the item stores true.
   */
  static void attachToConfiguration(ItemSelectable selectable,
                                    final ConfigurationKeys key,
                                    final Configuration configuration,
                                    final boolean inverted) {
    selectable.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        configuration.setProperty(key, isSelected(e) ^ inverted);
      }
    });
  }

}
