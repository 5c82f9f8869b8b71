/*
 * Adds nothing to its base; its type alone lets EventBus listeners select it.
 */
package com.calrarel.importer.event.bus_events;

import com.calrarel.importer.event.ImporterEvent;

public class ImportStarted extends ImportBaseEvent {

  public ImportStarted(ImporterEvent importerEvent) {
    super(importerEvent);
  }
}
