/*
 * Base for bus events that wrap an ImporterEvent; an EventBus listener subscribed to it receives
 * every subtype.
 */
package com.calrarel.importer.event.bus_events;

import com.calrarel.importer.event.ImporterEvent;

public abstract class ImportBaseEvent {

  private ImporterEvent importerEvent;

  protected ImportBaseEvent(ImporterEvent importerEvent) {
    this.importerEvent = importerEvent;
  }

  public ImporterEvent getImporterEvent() {
    return importerEvent;
  }
}
