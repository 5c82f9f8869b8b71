/*
 * Fluent builder for YupTextProcessor's three flags, which stay false unless set and are passed to
 * the package-private constructor by build.
 */
package com.galvovo.yup.logic.text_processor;

public class YupTextProcessorBuilder {
  private boolean trim;
  private boolean insertTbody;
  private boolean noTextNodesToEmptyString;

  public YupTextProcessorBuilder trim(boolean trim) {
    this.trim = trim;
    return this;
  }

  public YupTextProcessorBuilder insertTbody(boolean insertTbody) {
    this.insertTbody = insertTbody;
    return this;
  }

  public YupTextProcessorBuilder noTextNodesToEmptyString(boolean noTextNodesToEmptyString) {
    this.noTextNodesToEmptyString = noTextNodesToEmptyString;
    return this;
  }

  /**
   * Each call creates a new processor with the current flags.
   */
  public YupTextProcessor build() {
    return new YupTextProcessor(this.trim, this.insertTbody, noTextNodesToEmptyString);
  }
}
