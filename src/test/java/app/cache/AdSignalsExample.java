/*
 * Builds AppComponent, then AdsComponent, then the full and lite signal components and the signal
 * collector with fixed unit and session values, and prints each object their getters return. For
 * every getter it also prints whether a second call gave back the same instance, showing which
 * objects each component caches and which it builds anew.
 */
package app.cache;

import android.content.Context;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds the ad-signal graph over the ad SDK stand-ins and prints every object that the signal
 * components hand out. Run: mvn -B test -Dtest=AdSignalsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdSignalsExample {
  /**
   * Calls the getter twice and compares by identity, so equal but distinct objects still print as
   * new each call.
   */
  private static void show(String name, Supplier<?> getter) {
    Object first = getter.get();
    System.out.println(name + ": " + first + (first == getter.get() ? " (the same twice)" : " (new each call)"));
  }

  @Test
  public void run() {
    Context context = RuntimeEnvironment.getApplication();
    AppComponent app = new AppComponent(context);
    AdsComponent ads = new AdsComponent(app);
    // The full component takes a HostModule as its last module, and the lite one below takes a
    // ScopedModule in its place.
    SignalsComponent full =
        new SignalsComponent(ads, new RequestModule("example-unit"), new SettingsModule(), new HostModule());
    SignalsComponentLite lite =
        new SignalsComponentLite(ads, new RequestModule("example-unit"), new SettingsModule(), new ScopedModule());
    SignalCollector collector =
        new SignalCollector(app, new SignalCollectorModule(context, "example", null, true, "session-1", "about:blank"));
    // Only the full component has the request context, event reporter and prefetch manager getters
    // printed after the shared ones.
    System.out.println("-- SignalsComponentLite");
    show("signal emitter", lite::signalEmitter);
    show("timing emitter", lite::timingEmitter);
    show("network emitter", lite::networkEmitter);
    show("token emitter", lite::tokenEmitter);
    show("location emitter", lite::locationEmitter);
    show("emitter bundle", lite::emitterBundle);
    show("ad controller", lite::adController);
    System.out.println("-- SignalsComponent");
    show("signal emitter", full::signalEmitter);
    show("timing emitter", full::timingEmitter);
    show("network emitter", full::networkEmitter);
    show("token emitter", full::tokenEmitter);
    show("location emitter", full::locationEmitter);
    show("emitter bundle", full::emitterBundle);
    show("ad controller", full::adController);
    show("request context", full::requestContext);
    show("event reporter", full::eventReporter);
    show("prefetch manager", full::prefetchManager);
    System.out.println("-- SignalCollector");
    show("signal aggregator", collector::signalAggregator);
    show("lazy signal aggregator", collector::lazySignalAggregator);
    show("phase tracker", collector::phaseTracker);
  }
}
