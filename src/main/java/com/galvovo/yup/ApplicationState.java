/*
 * Holds three lifecycle flags (running, stopping, error occurred) behind the object's monitor, so
 * an update made on one thread is seen by readers on other threads. resetBeforeRun sets all three
 * in one synchronized call, so no reader sees a partly reset state.
 */
package com.galvovo.yup;

/**
 * Class that reflects state of application
 */
public class ApplicationState {

    private boolean running = false;
    private boolean stopping = false;
    private boolean errorOccurred;

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(final boolean running) {
        this.running = running;
    }

    public synchronized boolean isStopping() {
        return stopping;
    }

    public synchronized void setStopping(final boolean stopping) {
        this.stopping = stopping;
    }

    public synchronized boolean isErrorOccurred() {
        return errorOccurred;
    }

    public synchronized void setErrorOccurred(final boolean errorOccurred) {
        this.errorOccurred = errorOccurred;
    }

    public synchronized void resetBeforeRun() {
        setRunning(true);
        setStopping(false);
        setErrorOccurred(false);
    }
}
