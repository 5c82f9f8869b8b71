/*
 * Collects a text processor's output: one HTML string and the bookmarks found, kept in the order
 * they were added.
 */
package com.galvovo.yup.logic.text_processor;

import com.galvovo.yup.domain.Bookmark;

import java.util.LinkedList;
import java.util.List;

public class TextProcessResult {
  private String html;
  private final List<Bookmark> bookmarks = new LinkedList<>();

  public String getHtml() {
    return html;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  /**
   * Returns the live list rather than a copy, so callers see later additions.
   */
  public List<Bookmark> getBookmarks() {
    return bookmarks;
  }

  public void addBookmark(String title, int id) {
    bookmarks.add(new Bookmark(title, id));
  }
}
