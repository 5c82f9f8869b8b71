/*
 * Callback the event bus invokes with each matching published event.
 */
package com.calrarel.importer.event.bus;

public interface Listener<E> {

  void fired(E event);
}
