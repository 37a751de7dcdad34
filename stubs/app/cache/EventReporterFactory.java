package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the event reporter: each get makes one of its inputs.
final class EventReporterFactory extends SdkObject implements Provider<EventReporter> {
  EventReporterFactory(Object... inputs) { super(inputs); }

  @Override public EventReporter get() { return new EventReporter(values(parts)); }
}
