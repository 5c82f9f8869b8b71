/*
 * Empty subclass that EventBus routes by its own class and by ImportBaseEvent.
 */
package com.calrarel.importer.event.bus_events;

import com.calrarel.importer.event.ImporterEvent;

public class ImportStopped extends ImportBaseEvent {

  public ImportStopped(ImporterEvent importerEvent) {
    super(importerEvent);
  }
}
