package app.cache;

// Stand-in for the ad SDK's lite signals component.
abstract class SignalsComponentLiteBase {
  abstract SignalEmitter signalEmitter();

  abstract TimingEmitter timingEmitter();

  abstract NetworkEmitter networkEmitter();

  abstract TokenEmitter tokenEmitter();

  abstract LocationEmitter locationEmitter();

  abstract EmitterBundle emitterBundle();

  abstract AdController adController();
}
