/*
 * Sends each published event to every listener subscribed under its class or any supertype, so an
 * ImportBaseEvent listener also gets ImportStarted.
 */
package com.calrarel.importer.event.bus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventBus {

  private final boolean errorOnNoListener;

  public EventBus() {
    this(false);
  }

  public EventBus(boolean errorOnNoListener) {
    this.errorOnNoListener = errorOnNoListener;
  }

  private static final Logger log = Logger.getLogger(EventBus.class.getName());
  /**
   * Subscribing a listener twice under one class makes it fire twice.
   */
  private Map<Class, List<Listener>> listenerMap = new HashMap<Class, List<Listener>>();

  public <E>void subscribe(Class<E> eventClass, Listener<E> listener) {
    List<Listener> listeners = listenerMap.get(eventClass);
    if (listeners == null) {
      listeners = new LinkedList<Listener>();
      listenerMap.put(eventClass, listeners);
    }
    listeners.add(listener);
  }

  public void publish(Object event) {
    if (event == null) {
      throw new NullPointerException("event can't be null");
    }
    boolean firedAtLeastOnes = false;
    final Class eventClass = event.getClass();
    // Matching classes come in HashMap order, while one class's listeners fire in subscription
    // order.
    for (Class aClass : listenerMap.keySet()) {
      if (aClass.isAssignableFrom(eventClass)) {
        for (Listener listener : listenerMap.get(aClass)) {
          try {
            // This is set before the call, so a listener that throws still counts; its exception
            // is logged and the remaining listeners still run.
            firedAtLeastOnes = true;
            //noinspection unchecked
            listener.fired(event);
          } catch (Throwable throwable) {
            log.log(Level.WARNING, "Exception occured processing:"+ event, throwable);
          }
        }
      }
    }

    // Only a bus built with errorOnNoListener rejects an unmatched event, and it does so after the
    // loop.
    if(errorOnNoListener && !firedAtLeastOnes){
      throw new IllegalStateException("No listener for event: " + event);
    }
  }

}
