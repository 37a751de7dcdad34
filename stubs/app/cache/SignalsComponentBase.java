package app.cache;

// Stand-in for the ad SDK's signals component.
abstract class SignalsComponentBase {
  abstract SignalEmitter signalEmitter();

  abstract TimingEmitter timingEmitter();

  abstract NetworkEmitter networkEmitter();

  abstract TokenEmitter tokenEmitter();

  abstract LocationEmitter locationEmitter();

  abstract EmitterBundle emitterBundle();

  abstract AdController adController();

  abstract RequestContext requestContext();

  abstract EventReporter eventReporter();

  abstract PrefetchManager prefetchManager();
}
