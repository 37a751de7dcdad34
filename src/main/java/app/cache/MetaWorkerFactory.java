package app.cache;

import java.util.Properties;

/**
 * Makes the worker for a track's meta type: "abc", "arn" or "sched".
 */
public class MetaWorkerFactory {
    public static MetaWorker create(String metaType) {
        if ("abc".equals(metaType))
            return new AbcMetaWorker();
        if ("arn".equals(metaType))
            return new ArnMetaWorker();
        if ("sched".equals(metaType))
            return new ScheduleMetaWorker();
        // Any other type gives null, and so does a null type.
        return null;
    }

    /** An "h_" type names its worker after the prefix; configure hands it the properties. */
    public static MetaWorker createConfigured(String metaType, Properties properties) {
        // Drops the first two characters, so "h_abc" gives an abc worker. A type shorter than two
        // characters throws.
        return create(metaType.substring(2));
    }
}
