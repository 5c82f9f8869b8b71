/*
 * Holds process-wide singletons that are created once at class load and exposes them through
 * static getters: an event bus, the configuration manager, the importer and two state/config
 * objects. The publish methods wrap an ImporterEvent in a start, stop or state-change bus event.
 * info and error reuse the state-change path, so log messages reach the same subscribers as status
 * updates.
 */
package com.calrarel.importer;

import com.calrarel.importer.configuration.ConfigurationManager;
import com.calrarel.importer.core.SDAImporter;
import com.calrarel.importer.event.ImporterEvent;
import com.calrarel.importer.event.bus.EventBus;
import com.calrarel.importer.event.bus_events.ImportStarted;
import com.calrarel.importer.event.bus_events.ImportStopped;
import com.calrarel.importer.event.bus_events.StateChanged;
import com.galvovo.yup.ApplicationState;
import com.galvovo.yup.YupConf;

public class Application {
    /**
     * Static finals are built when the class is first used, so every caller shares these same
     * instances.
     */
    private static final EventBus bus = new EventBus(true);
    private static final ConfigurationManager configurationManager = new ConfigurationManager();
    private static final SDAImporter sdaImporter = new SDAImporter();
    private static final ApplicationState state = new ApplicationState();
    private static final YupConf conf = new YupConf();

    public static EventBus getBus() {
        return bus;
    }

    public static void publishStarted(ImporterEvent importerEvent){
        bus.publish(new ImportStarted(importerEvent));
    }

    public static void publishStopped(ImporterEvent importerEvent){
        bus.publish(new ImportStopped(importerEvent));
    }

    public static void publishStateChanged(ImporterEvent importerEvent){
        bus.publish(new StateChanged(importerEvent));
    }

    private static void addLogMessage(String msg, boolean error){
        // Log lines pass null as the event's first argument, and the flag only selects the ERROR
        // or INFO type; the message text is unchanged.
        publishStateChanged(new ImporterEvent(null, error ? ImporterEvent.Type.ERROR : ImporterEvent.Type.INFO, msg));
    }

    public static void info(String msg){
        addLogMessage(msg, false);
    }

    public static void error(String msg){
        addLogMessage(msg, true);
    }

    public static ConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    public static SDAImporter getSdaImporter() {
        return sdaImporter;
    }

    public static ApplicationState getState() {
        return state;
    }

    public static YupConf getConf() {
        return conf;
    }
}
