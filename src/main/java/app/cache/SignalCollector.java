/*
 * Assembles the signal-collection graph for one SignalCollectorModule inside an AppComponent and
 * hands out two kinds of SignalAggregator of JSONObject plus a PhaseTracker. The constructor only
 * wires providers, so no signal object exists until an accessor runs. signalAggregator builds
 * every signal source at once and wraps five of them in TimeoutSignalSource. lazySignalAggregator
 * passes seven of the same kinds of source as DoubleCheck.lazy wrappers, so each is built at its
 * first use. phaseTracker resolves a cached tracker whose listeners receive a map of four
 * per-phase timers.
 */
package app.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import dagger.internal.DoubleCheck;
import dagger.internal.MapFactory;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;
import dagger.internal.SetFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;
import org.json.JSONObject;

final class SignalCollector extends SignalCollectorBase {
  /**
   * Supplies the device state, scheduled executor, context module and extra signal source that
   * several signals here read.
   */
  private final AppComponent parentComponent;

  /**
   * Both the constructor's provider factories and the direct calls in signalAggregator,
   * createNetworkSignals and createAppSignals read from this module, so every path takes the
   * session ID, enabled flag, application info and options from the same place.
   */
  private SignalCollectorModule config;

  /**
   * Not passed through DoubleCheck, so this component adds no caching for it; the same holds for
   * the request, response, storage, device info, build info and timer providers below.
   */
  private Provider<ClockSignal> clockProvider;

  private Provider<String> sessionIdProvider;

  private Provider<RequestSignal> requestProvider;

  private Provider<ResponseSignal> responseProvider;

  private Provider<StorageSignal> storageProvider;

  private Provider<Boolean> enabledProvider;

  private Provider<ApplicationInfo> applicationInfoProvider;

  private Provider<DeviceInfoSignal> deviceInfoProvider;

  private Provider<BuildInfoSignal> buildInfoProvider;

  private Provider<TimerSignal> timerProvider;

  private Provider<String> urlProvider;

  private Provider<PhaseTimer> gmsSignalsProvider;

  private Provider<PhaseTimer> buildUrlProvider;

  private Provider<PhaseTimer> httpProvider;

  private Provider<PhaseTimer> preProcessProvider;

  /**
   * Keyed by SignalPhase with one entry per phase timer. Each value is a DoubleCheck provider, so
   * repeated reads of the map give back one timer per phase.
   */
  private Provider<Map<SignalPhase, PhaseTimer>> phaseTimersProvider;

  private Provider<Set<ListenerBinding<PhaseListener>>> phaseListenersProvider;

  private Provider<Set<ListenerBinding<PhaseListener>>> phaseListenerBindingsProvider;

  /**
   * Raw Provider built from the listener-binding set; its only use is as an argument to
   * PhaseTrackerFactory.
   */
  private Provider phaseListenerSetProvider;

  private Provider<PhaseTracker> phaseTrackerProvider;

  /**
   * Assignments run in dependency order, because each factory receives providers that must already
   * be set. For example, sessionIdProvider is assigned before the request and storage factories
   * that take it, and the four phase timers are assigned before the map built from them.
   * Reordering them would pass a null field into a factory.
   */
  SignalCollector(AppComponent parent, SignalCollectorModule config) {
    super();
    this.parentComponent = parent;
    this.config = config;
    this.clockProvider =
        new ClockSignalFactory(
            ClockSourceFactory.create(),
            parent.deviceStateProvider,
            parent.scheduledExecutorProvider,
            ExecutorFactory.create());
    this.sessionIdProvider = new SessionIdFactory(config);
    this.requestProvider =
        new RequestSignalFactory(
            RequestSourceFactory.create(),
            parent.deviceStateProvider,
            sessionIdProvider,
            ExecutorFactory.create());
    this.responseProvider =
        new ResponseSignalFactory(
            ResponseSourceFactory.create(), ExecutorFactory.create(), parent.deviceStateProvider);
    this.storageProvider =
        new StorageSignalFactory(
            StorageSourceFactory.create(), ExecutorFactory.create(), sessionIdProvider);
    this.enabledProvider = new EnabledFlagFactory(config);
    this.applicationInfoProvider = new ApplicationInfoFactory(config);
    this.deviceInfoProvider =
        new DeviceInfoSignalFactory(
            DeviceSourceFactory.create(),
            parent.scheduledExecutorProvider,
            enabledProvider,
            applicationInfoProvider);
    this.buildInfoProvider =
        new BuildInfoSignalFactory(
            BuildSourceFactory.create(), parent.scheduledExecutorProvider, parent.deviceStateProvider);
    this.timerProvider = new TimerSignalFactory(ExecutorFactory.create());
    this.urlProvider = new UrlFactory(config);
    // DoubleCheck.provider keeps the first instance it creates, so the phase map, the listener
    // factory and later lookups all share one timer per phase.
    this.gmsSignalsProvider = DoubleCheck.provider(GmsSignalsTimerFactory.create());
    this.buildUrlProvider = DoubleCheck.provider(BuildUrlTimerFactory.create());
    this.httpProvider = DoubleCheck.provider(HttpTimerFactory.create());
    this.preProcessProvider = DoubleCheck.provider(PreProcessTimerFactory.create());
    // builder(4) matches the four entries put below, one for each SignalPhase value used here.
    this.phaseTimersProvider =
        MapFactory.<SignalPhase, PhaseTimer>builder(4)
            .put(SignalPhase.GMS_SIGNALS, gmsSignalsProvider)
            .put(SignalPhase.BUILD_URL, buildUrlProvider)
            .put(SignalPhase.HTTP, httpProvider)
            .put(SignalPhase.PRE_PROCESS, preProcessProvider)
            .build();
    this.phaseListenersProvider =
        DoubleCheck.provider(
            new PhaseListenersFactory(
                urlProvider, parent.deviceStateProvider, ExecutorFactory.create(), phaseTimersProvider));
    // builder(0, 1) declares no single-element providers and one collection provider, which is the
    // cached listener collection above.
    this.phaseListenerBindingsProvider =
        SetFactory.<ListenerBinding<PhaseListener>>builder(0, 1).addCollectionProvider(phaseListenersProvider).build();
    this.phaseListenerSetProvider = PhaseListenerSetFactory.create(phaseListenerBindingsProvider);
    // Wrapped in DoubleCheck, so every phaseTracker() call returns the same tracker.
    this.phaseTrackerProvider =
        DoubleCheck.provider(
            PhaseTrackerFactory.create(
                ExecutorFactory.create(), parent.scheduledExecutorProvider, phaseListenerSetProvider));
  }

  /**
   * Builds a new NetworkSignal on each call. Preconditions.checkNotNull turns a null signal tag
   * from the module into a NullPointerException with the given message, so null never reaches the
   * constructor.
   */
  private final NetworkSignal createNetworkSignals() {
    return new NetworkSignal(
        NetworkSourceFactory.provide(),
        ExecutorFactory.provide(),
        Preconditions.checkNotNull(
            config.provideSignalTag(), "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * Follows the same pattern for AppSignal. The context must be non-null, while the app signal
   * options are passed on without a null check.
   */
  private final AppSignal createAppSignals() {
    return new AppSignal(
        ClockSourceFactory.provide(),
        ExecutorFactory.provide(),
        Preconditions.checkNotNull(
            config.provideContext(), "Cannot return null from a non-@Nullable @Provides method"),
        config.provideAppSignalOptions());
  }

  /**
   * Builds a new aggregator and new signal objects on every call. Sources go into a SetBuilder
   * sized for 11, which matches the eleven adds below: five TimeoutSignalSource wrappers (storage,
   * device info, build info, clock, timer), the default signal, request, response, network and app
   * signals, and the parent's extra source. Because the result is a Set, sources that compare
   * equal are kept once. Each scheduled executor comes from a separate get() on the parent
   * provider.
   */
  @Override
  public final SignalAggregator<JSONObject> signalAggregator() {
    AdExecutor executor = ExecutorFactory.provide();
    SetBuilder sourcesBuilder = SetBuilder.newSetBuilder(11);
    StorageSource storageSource = StorageSourceFactory.provide();
    AdExecutor storageExecutor = ExecutorFactory.provide();
    String sessionId = SessionIdFactory.provide(config);
    StorageSignal storageSignal = new StorageSignal(storageSource, storageExecutor, sessionId);
    ScheduledExecutorService service =
        (ScheduledExecutorService) parentComponent.scheduledExecutorProvider.get();
    SetBuilder withStorage =
        sourcesBuilder.add(
            (SignalSource)
                Preconditions.checkNotNull(
                    new TimeoutSignalSource(storageSignal, 0L, service),
                    "Cannot return null from a non-@Nullable @Provides method"));
    DeviceSource deviceSource = DeviceSourceFactory.provide();
    ScheduledExecutorService deviceService =
        (ScheduledExecutorService) parentComponent.scheduledExecutorProvider.get();
    boolean enabled = config.isEnabled();
    ApplicationInfo info = ApplicationInfoFactory.provide(config);
    DeviceInfoSignal deviceInfoSignal = new DeviceInfoSignal(deviceSource, deviceService, enabled, info);
    ScheduledExecutorService deviceTimeoutService =
        (ScheduledExecutorService) parentComponent.scheduledExecutorProvider.get();
    // The device info and build info wrappers read their timeouts from FlagStore during this call,
    // so a later flag change only affects aggregators built afterwards. The storage, clock and
    // timer wrappers are given 0L instead.
    long deviceInfoTimeout = FlagStore.instance().get(Flags.deviceInfoTimeout).longValue();
    SetBuilder withDeviceInfo =
        withStorage.add(
            (SignalSource)
                Preconditions.checkNotNull(
                    new TimeoutSignalSource(deviceInfoSignal, deviceInfoTimeout, deviceTimeoutService),
                    "Cannot return null from a non-@Nullable @Provides method"));
    BuildSource buildSource = BuildSourceFactory.provide();
    ScheduledExecutorService buildService =
        (ScheduledExecutorService) parentComponent.scheduledExecutorProvider.get();
    Context context = ContextModule.provide(parentComponent.contextModule);
    BuildInfoSignal buildInfoSignal = new BuildInfoSignal(buildSource, buildService, context);
    ScheduledExecutorService buildTimeoutService =
        (ScheduledExecutorService) parentComponent.scheduledExecutorProvider.get();
    long buildInfoTimeout = FlagStore.instance().get(Flags.buildInfoTimeout).longValue();
    SetBuilder withBuildInfo =
        withDeviceInfo.add(
            (SignalSource)
                Preconditions.checkNotNull(
                    new TimeoutSignalSource(buildInfoSignal, buildInfoTimeout, buildTimeoutService),
                    "Cannot return null from a non-@Nullable @Provides method"));
    ClockSource clockSource = ClockSourceFactory.provide();
    Context clockContext = ContextModule.provide(parentComponent.contextModule);
    ScheduledExecutorService clockService =
        (ScheduledExecutorService) parentComponent.scheduledExecutorProvider.get();
    AdExecutor clockExecutor = ExecutorFactory.provide();
    ClockSignal clockSignal = new ClockSignal(clockSource, clockContext, clockService, clockExecutor);
    ScheduledExecutorService clockTimeoutService =
        (ScheduledExecutorService) parentComponent.scheduledExecutorProvider.get();
    SetBuilder withClock =
        withBuildInfo.add(
            (SignalSource)
                Preconditions.checkNotNull(
                    new TimeoutSignalSource(clockSignal, 0L, clockTimeoutService),
                    "Cannot return null from a non-@Nullable @Provides method"));
    AdExecutor timerExecutor = ExecutorFactory.provide();
    TimerSignal timerSignal = new TimerSignal(timerExecutor);
    ScheduledExecutorService timerService =
        (ScheduledExecutorService) parentComponent.scheduledExecutorProvider.get();
    // Two adds are chained here: the timer's timeout wrapper and the default signal from
    // DefaultSignalFactory, which is added without a null check or timeout wrapper.
    SetBuilder withTimer =
        withClock
            .add(
                (SignalSource)
                    Preconditions.checkNotNull(
                        new TimeoutSignalSource(timerSignal, 0L, timerService),
                        "Cannot return null from a non-@Nullable @Provides method"))
            .add(DefaultSignalFactory.provide());
    Context requestContext = ContextModule.provide(parentComponent.contextModule);
    String requestSessionId = SessionIdFactory.provide(config);
    AdExecutor requestExecutor = ExecutorFactory.provide();
    SetBuilder withRequest =
        withTimer.add(new RequestSignal(null, requestContext, requestSessionId, requestExecutor));
    ResponseSource responseSource = ResponseSourceFactory.provide();
    AdExecutor responseExecutor = ExecutorFactory.provide();
    Context responseContext = ContextModule.provide(parentComponent.contextModule);
    // build() returns the collected sources as the Set that the aggregator uses together with the
    // executor fetched at the start of the method.
    Set set =
        withRequest
            .add(new ResponseSignal(responseSource, responseExecutor, responseContext))
            .add(createNetworkSignals())
            .add(createAppSignals())
            .add((SignalSource) parentComponent.extraSignalSourceProvider.get())
            .build();
    return new SignalAggregator<>(executor, set);
  }

  /**
   * Only the extra source, the app signals and the network signals are built right away. The other
   * seven signals arrive as DoubleCheck.lazy wrappers, so a signal that SignalAggregatorFactory
   * never asks for is never created, and one asked for twice is created once. This method applies
   * no TimeoutSignalSource wrapping.
   */
  @Override
  public final SignalAggregator<JSONObject> lazySignalAggregator() {
    return SignalAggregatorFactory.create(
        parentComponent.extraSignalSourceProvider.get(),
        createAppSignals(),
        createNetworkSignals(),
        DoubleCheck.lazy(clockProvider),
        DoubleCheck.lazy(requestProvider),
        DoubleCheck.lazy(responseProvider),
        DoubleCheck.lazy(storageProvider),
        DoubleCheck.lazy(deviceInfoProvider),
        DoubleCheck.lazy(buildInfoProvider),
        DoubleCheck.lazy(timerProvider),
        ExecutorFactory.provide());
  }

  /**
   * The first call creates the tracker through PhaseTrackerFactory with the listener set and both
   * executors; later calls reuse that instance.
   */
  @Override
  public final PhaseTracker phaseTracker() {
    return phaseTrackerProvider.get();
  }
}
