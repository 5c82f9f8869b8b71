/*
 * Carries an optional source, a severity type and a description, all set only in the constructors;
 * the no-argument form gives an INFO event with a null source and empty text.
 */
package com.calrarel.importer.event;

public class ImporterEvent {

  public enum Type{
    TRACE, INFO, WARNING, ERROR
  }

  private Object source;
  private Type type;
  private String description;

  public ImporterEvent(){
    this(null, Type.INFO, "");
  }

  public ImporterEvent(Object source, Type type, String description) {
    this.source = source;
    this.type = type;
    this.description = description;
  }

  public Object getSource() {
    return source;
  }

  public Type getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public boolean isError(){
    return Type.ERROR == type;
  }
}
