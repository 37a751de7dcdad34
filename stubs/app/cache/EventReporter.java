package app.cache;

// Stand-in for the ad SDK's event reporter.
final class EventReporter extends SdkObject { EventReporter(Object... parts) { super(parts); } }
