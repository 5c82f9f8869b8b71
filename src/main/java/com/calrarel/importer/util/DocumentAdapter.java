package com.calrarel.importer.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A {@link DocumentListener} that reports every kind of change to one method.
 */
public abstract class DocumentAdapter implements DocumentListener {

  /**
   * Receives inserts, removals and attribute changes alike.
   */
  public abstract void documentChanged(DocumentEvent e);

  @Override
  public void insertUpdate(DocumentEvent e) {
    documentChanged(e);
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    documentChanged(e);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    documentChanged(e);
  }
}
