/*
 * Pins down what the signal components hand out: which getters return one cached instance, which
 * build a new object per call, and how the controller is bound into its own stages. It then feeds
 * GcCreator hand-built parcels, one with every field plus an unknown one and one with a single
 * field, and checks the fields it reads. The last test checks that VideoController passes
 * callbacks set early to a delegate set later. JUnit builds a new instance per test, so each test
 * gets its own app and ads components.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.inject.Provider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSignalsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final AppComponent app = new AppComponent(context);
  private final AdsComponent ads = new AdsComponent(app);

  /**
   * Asserts the getter gives a non-null object and the very same one on a second call, then
   * returns it for further checks.
   */
  private static <T> T cached(Supplier<T> getter) {
    T first = getter.get();
    assertNotNull(first);
    assertSame(first, getter.get());
    return first;
  }

  // The controller and its stages are bound through the delegating provider: a stage's controller
  // is the component's one controller, and the controller gets the ad unit id.
  private static void assertControllerBound(AdController controller) {
    // Stages sit at controller parts 6 to 9; each holds a provider of the controller at index 1,
    // except stage 9 where it is at index 0. Part 10 holds it at index 3, and part 19 is the unit
    // id passed to RequestModule.
    for (int stage = 6; stage <= 9; stage++) {
      Object[] parts = ((SdkObject) controller.parts[stage]).parts;
      assertSame(controller, ((Provider<?>) parts[stage == 9 ? 0 : 1]).get());
    }
    assertSame(controller, ((Provider<?>) ((ProcessStage) controller.parts[10]).parts[3]).get());
    assertEquals("unit-1", controller.parts[19]);
  }

  @Test
  public void signalsComponentHandsOutItsGraph() {
    SignalsComponent c =
        new SignalsComponent(ads, new RequestModule("unit-1"), new SettingsModule(), new HostModule());
    cached(c::signalEmitter);
    cached(c::eventReporter);
    cached(c::prefetchManager);
    EmitterBundle bundle = c.emitterBundle();
    // The bundle is a new object each call, yet its first three parts are the cached network,
    // token and timing emitters in that order, so two bundles hold identical parts.
    assertNotSame(bundle, c.emitterBundle());
    assertArrayEquals(
        new Object[] {cached(c::networkEmitter), cached(c::tokenEmitter), cached(c::timingEmitter)},
        new Object[] {bundle.parts[0], bundle.parts[1], bundle.parts[2]});
    assertArrayEquals(bundle.parts, c.emitterBundle().parts);
    cached(c::locationEmitter);
    AdController controller = cached(c::adController);
    assertControllerBound(controller);
    RequestContext request = c.requestContext();
    // Each request context is new, but its part 0 is the application context and its part 3
    // provides the controller's part 10.
    assertNotSame(request, c.requestContext());
    assertSame(context, request.parts[0]);
    assertSame(controller.parts[10], ((Provider<?>) request.parts[3]).get());
  }

  @Test
  public void liteComponentHandsOutItsGraph() {
    SignalsComponentLite c =
        new SignalsComponentLite(ads, new RequestModule("unit-1"), new SettingsModule(), new ScopedModule());
    EmitterBundle bundle = c.emitterBundle();
    assertArrayEquals(
        new Object[] {cached(c::networkEmitter), cached(c::tokenEmitter), cached(c::timingEmitter)},
        new Object[] {bundle.parts[0], bundle.parts[1], bundle.parts[2]});
    assertArrayEquals(bundle.parts, c.emitterBundle().parts);
    cached(c::locationEmitter);
    AdController controller = cached(c::adController);
    assertControllerBound(controller);
    // In the lite graph the cached signal emitter is also the controller's part 17.
    assertSame(cached(c::signalEmitter), controller.parts[17]);
  }

  @Test
  public void signalCollectorBuildsAggregatorsAndCachesItsTracker() {
    SignalCollector c =
        new SignalCollector(app, new SignalCollectorModule(context, "tag", null, true, "s-1", "http://127.0.0.1/"));
    SignalAggregator<?> aggregator = c.signalAggregator();
    assertNotSame(aggregator, c.signalAggregator());
    // Each aggregator is new, and its part 1 is a set of 11 entries.
    assertEquals(11, ((Set<?>) aggregator.parts[1]).size());
    SignalAggregator<?> lazy = c.lazySignalAggregator();
    // Part 3's provider returns one object for as long as its aggregator lives, while a second
    // aggregator's provider returns a different one.
    Provider<?> clock = (Provider<?>) lazy.parts[3];
    assertSame(clock.get(), clock.get());
    assertNotSame(clock.get(), ((Provider<?>) c.lazySignalAggregator().parts[3]).get());
    cached(c::phaseTracker);
  }

  // Writes a field header whose size follows as an int; end(..) fills the size in.
  private static int begin(Parcel p, int id) {
    // The header holds all ones in the high 16 bits and the id in the low 16, then a zero size for
    // end to overwrite; the returned position is where the field's data begins.
    p.writeInt(0xFFFF0000 | id);
    p.writeInt(0);
    return p.dataPosition();
  }

  private static void end(Parcel p, int start) {
    int end = p.dataPosition();
    // start minus 4 is the size placeholder; it gets the byte length of the data written since
    // start, and the position goes back to the end.
    p.setDataPosition(start - 4);
    p.writeInt(end - start);
    p.setDataPosition(end);
  }

  /**
   * Rewinds to the start, since writing left the position at the end.
   */
  private static ParcelPayload read(Parcel p) {
    p.setDataPosition(0);
    return (ParcelPayload) new GcCreator().createFromParcel(p);
  }

  @Test
  public void gcCreatorReadsTheParcelLayout() {
    Binder first = new Binder();
    Binder second = new Binder();
    Parcel p = Parcel.obtain();
    // The object header wraps every field; its size is filled last, by end(p, object) after all
    // fields.
    int object = begin(p, 20293);
    // A short header puts the size, 4 bytes, in the high half and the field id, 1, in the low
    // half; the int that follows is the flag, so it reads true.
    p.writeInt(4 << 16 | 1);
    p.writeInt(1);
    int field = begin(p, 2);
    p.writeStrongBinder(first);
    end(p, field);
    // Field 9 announces 8 bytes, the two ints below. A reader that skips by size lands on field 3;
    // one that does not would take the next int as a field 1 header and the 0 after it as a false
    // flag.
    p.writeInt(8 << 16 | 9); // unknown field 9, whose data reads as a false flag unless skipped
    p.writeInt(4 << 16 | 1);
    p.writeInt(0);
    field = begin(p, 3);
    p.writeStrongBinder(second);
    end(p, field);
    end(p, object);
    ParcelPayload all = read(p);
    assertTrue(all.flag);
    assertSame(first, all.first);
    assertSame(second, all.second);

    // Only field 3 is written, so the flag stays false and the first binder null.
    Parcel some = Parcel.obtain();
    object = begin(some, 20293);
    field = begin(some, 3);
    some.writeStrongBinder(second);
    end(some, field);
    end(some, object);
    ParcelPayload left = read(some);
    assertFalse(left.flag);
    assertNull(left.first);
    assertSame(second, left.second);

    // newArray must give an array of the asked length.
    assertEquals(3, ((ParcelPayload[]) new GcCreator().newArray(3)).length);
  }

  @Test
  public void videoControllerHandsEarlyCallbacksToALateDelegate() {
    VideoController controller = new VideoController();
    VideoController.VideoLifecycleCallbacks callbacks = new VideoController.VideoLifecycleCallbacks();
    controller.setVideoLifecycleCallbacks(callbacks);
    // The first delegate throws when handed the proxy; the second must still receive one.
    controller.setDelegate(proxy -> { throw new RemoteException(); });
    List<VideoLifecycleProxy> handed = new ArrayList<>();
    VideoControllerDelegate delegate = handed::add;
    controller.setDelegate(delegate);
    assertSame(delegate, controller.getDelegate());
    // One proxy reaches the new delegate, carrying the callbacks set before any delegate.
    assertEquals(1, handed.size());
    assertSame(callbacks, handed.get(0).callbacks);
  }
}
