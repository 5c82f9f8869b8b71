/*
 * Has no state of its own and exists as a distinct type to subscribe to.
 */
package com.calrarel.importer.event.bus_events;

import com.calrarel.importer.event.ImporterEvent;

public class StateChanged extends ImportBaseEvent {

  public StateChanged(ImporterEvent importerEvent) {
    super(importerEvent);
  }
}
