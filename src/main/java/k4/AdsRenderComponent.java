/*
 * Assembles the object graph for loading and rendering app open ads in one constructor. It takes
 * app-wide bindings from the parent AdsRootComponent, per-instance modules passed as arguments,
 * and static shared bindings, and wraps them in factory objects that are chained into providers.
 * Most providers are built from providers created a few steps earlier, so the constructor body is
 * a dependency-ordered sequence whose last major step assembles appOpenAdProvider from nearly
 * everything before it. Providers that several consumers need are kept in public final fields,
 * while one-use pieces stay in locals. The overridden accessors at the end read from these fields,
 * and createSubcomponent hands this component and its parent to a child component.
 */
package k4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wires the providers used to load and render app open ads.
 */
public final class AdsRenderComponent extends AdsRenderComponentBase {
    /**
     * Points at this component itself. Field initializers run before the constructor body, so the
     * value is already set when the constructor wraps it with InstanceProvider.of for the
     * self-referencing renderers and loader. It is also set when createSubcomponent passes it to a
     * child.
     */
    public final AdsRenderComponent self = this;
    /**
     * App-wide component that supplies shared bindings such as the app context, clock, executors,
     * event logger and storage. The constructor reads it both through its fields and through
     * static AdsRootComponent accessor methods that take it as an argument, and createSubcomponent
     * forwards it unchanged.
     */
    public final AdsRootComponent parentComponent;
    /**
     * Per-instance holder handed in by the caller. adUnitTarget() reads its adUnitTarget field on
     * each call, and the constructor passes the holder itself to the context provider and to the
     * app open, ad unit, option, id and size factories.
     */
    public final AdContextHolder contextHolder;
    /**
     * Config module given to the constructor; appConfig() returns its loadListener, and many
     * callback, listener and event factories near the end of the constructor take it directly.
     */
    public final AdConfigModule appConfig;
    /**
     * Built once from contextHolder and then passed to many factories, sometimes through the local
     * aliases context, context1 and context2, so every one of them reads from the same holder.
     */
    public final AdContextProvider contextProvider;
    /**
     * Derived from the parent's sdkInfoProvider. It is returned by appVersion() and also fed into
     * the request builder, the signal set factory, the request logger, the ad load task, the
     * network renderer and the ad response factory.
     */
    public final Provider appVersionProvider;
    public final Provider contextInfoProvider;
    public final Provider webViewProvider;
    /**
     * Built from the context instance, app context, clock, context provider, ad format, version
     * and web view bindings; its only consumer in this class is AppOpenAdFactory.
     */
    public final AdRequestBuilderFactory requestBuilder;
    /**
     * Created from the parent's app context and shared by the signal collector and
     * adRendererFactory.
     */
    public final SessionFactory sessionFactory;
    public final Provider signalStoreProvider;
    public final Provider signalCollectorProvider;
    public final Provider signalsProvider;
    public final Provider rendererSignalsProvider;
    public final Provider signalTaskProvider;
    public final Provider listenerSetProvider;
    public final Provider inspectorProvider;
    public final Provider signalFilterProvider;
    public final Provider signalPipelineProvider;
    public final Provider sessionBindingProvider;
    public final Provider requestTaskProvider;
    /**
     * Kept as a field because two consumers need it: the signal request chain built right after
     * it, and the SignalLoadFactory built on the renderer factory later on.
     */
    public final SignalSourceFactory signalSourceFactory;
    public final Provider signalRequestProvider;
    public final Provider signalCollectionProvider;
    public final Provider appOpenBindingProvider;
    public final Provider contentUrlOptOutProvider;
    public final Provider privacyConsentProvider;
    /**
     * Created from the app context and shared by the topics bridge handler and by
     * TopicsSignalFactory in the large signal set.
     */
    public final TopicsApiFactory topicsFactory;
    /**
     * Holds the two handler maps built in the constructor, the two-entry measurement map first and
     * the nine-entry bridge map second, and is passed into AppOpenAdFactory.
     */
    public final JsBridgeHandlerFactory jsBridgeHandler;
    public final Provider adUnitBindingProvider;
    public final Provider rendererBindingProvider;
    public final Provider uiSignalProvider;
    public final EventListenerFactory eventFactory;
    public final Provider tokenBindingProvider;
    public final Provider tokenTaskProvider;
    public final Provider signalTaskBindingProvider;
    public final Provider signalLoaderProvider;
    public final Provider mergedSignalLoaderProvider;
    public final AdListenerFactory listenerFactory;
    public final CallbackFactory callbackFactory;
    public final Provider inspectorBindingProvider;
    public final TrackerFactory trackerFactory;
    public final AdRequestFactory adRequestFactory;
    public final Provider adRequestBindingProvider;
    public final Provider scheduledTaskProvider;
    public final TokenFactory tokenFactory;
    public final Provider adUnitStoreProvider;
    public final Provider adUnitCacheProvider;
    /**
     * Wraps the ad unit cache; both requestCoordinator and the ad request task take it.
     */
    public final LoaderFactory loaderFactory;
    public final RequestCoordinatorFactory requestCoordinator;
    public final SlotFactory slotFactory;
    public final RenderFactory renderFactory2;
    public final Provider clickListenerProvider;
    public final Provider experimentFlagProvider;
    public final Provider slotBindingProvider;
    public final Provider overlayBindingProvider;
    public final Provider adListenerSetProvider;
    public final AdRendererFactory adRendererFactory;
    public final Provider signalLoadProvider;
    public final Provider signalLoadTokenProvider;
    /**
     * Returned, cast to AdEventEmitter, by appOpenInterstitialConfig(). It is built from appConfig
     * and the event set that holds five single providers and two collection providers.
     */
    public final Provider adEventSetProvider;
    public final Provider consentStateProvider;
    public final Provider adRequestTaskProvider;
    public final Provider requestLoggerProvider;
    public final Provider firstPartyRequestProvider;
    public final Provider rendererSelectionProvider;
    public final Provider executorBindingProvider;
    public final Provider listenerCollectionProvider;
    public final Provider overlayTaskProvider;
    public final Provider eventLoggerBindingProvider;
    public final Provider adUnitActivityProvider;
    public final Provider signalJoinProvider;
    public final Provider permissionTaskProvider;
    /**
     * Final assembly of the graph, combining the request builder, context, signal collection, JS
     * bridge handlers, ad load task, click listener collection, network loader and adapter,
     * renderer factory, ad unit binding, URL task and response factory. appRegistry() returns its
     * value cast to AdRegistry.
     */
    public final Provider appOpenAdProvider;
    public final ClickListenerFactory clickListenerFactory;
    public final AdCallbackFactory adCallbackFactory;
    public final AdEventSetFactory adEventSetFactory;
    public final SignalPipelineFactory signalPipelineFactory;
    public final ListenerCollectionFactory listenerCollectionFactory;
    public final AdSizeFactory adSizeFactory;
    public final AdDismissListenerFactory dismissListenerFactory;
    public final Provider trackerBindingProvider;
    public final ListenerSetFactory listenerSetFactory;
    public final AdCallbackBindingFactory callbackBindingFactory;
    public final AdPaidEventFactory paidEventFactory;
    public final AppOpenBindingFactory appOpenBindingFactory;
    public final Provider scheduledTokenProvider;
    public final InspectorBindingFactory inspectorBindingFactory;
    public final AdConfigBindingFactory lifecycleRenderer;
    public final EmptyListenerFactory emptyListenerFactory;
    public final CallbackFactory secondaryCallbackFactory;
    public final AdConfigListenerFactory configListenerFactory;
    public final Provider showListenerProvider;
    public final Provider slotTaskProvider;
    public final Provider adRequestTokenProvider;
    public final Provider signalMergeProvider;
    public final PermissionBindingFactory permissionBindingFactory;
    public final AdListenerSetFactory adListenerSetFactory;
    public final AdConfigCallbackFactory configCallbackFactory;
    public final Provider signalLoadTaskProvider;
    public final Provider cookieBindingProvider;
    public final AdConfigListenerFactory secondaryConfigListenerFactory;
    public final NoOpListenerFactory noOpListenerFactory;
    public final AdMetadataFactory metadataFactory;
    public final Provider inspectorGestureProvider;
    public final AdConfigBindingFactory secondaryLifecycleRenderer;
    public final EmptyListenerFactory secondaryEmptyListenerFactory;

    /**
     * adapter and resources are wrapped with InstanceProvider.ofNullable, while self goes through
     * InstanceProvider.of. activityResultRegistryOwner feeds only the ad unit activity binding,
     * worker only eventFactory, and zone only the renderer binding. serviceScope is paired with
     * sessionBindingProvider in many listener factories. Each statement below uses objects built
     * by earlier ones, so a statement must stay below everything it consumes.
     */
    public AdsRenderComponent(AdsRootComponent parentComponent, AdTag tag, AdListenerModule worker, androidx.activity.o_2 activityResultRegistryOwner, AdListenerModule serviceScope, AdConfigModule appConfig, AdContextHolder contextHolder, RendererModule zone, OverlayModule adapter, ResourceModule resources) {
        this.parentComponent = parentComponent;
        this.contextHolder = contextHolder;
        this.appConfig = appConfig;
        // Built first because the context provider is an input to most of the factories that
        // follow, starting with the context info binding and the web view binding just below.
        this.contextProvider = new AdContextProvider(contextHolder);
        Provider sdkInfo = parentComponent.sdkInfoProvider;
        // The SDK info comes from the parent. The field is assigned without this., but it is the
        // same field that appVersion() reads.
        appVersionProvider = ProviderCache.cached(new VersionInfoBindingFactory(sdkInfo, 5));
        this.contextInfoProvider = ProviderCache.cached(new CookieBindingFactory(this.contextProvider, 5));
        Provider uiHandler = parentComponent.uiHandlerProvider;
        MainExecutorFactory mainExecutor = parentComponent.mainExecutor;
        AdFormatFactory adFormat = adshared.SharedBindings.adFormat;
        // The web view binding needs the UI handler and main executor from the parent plus both
        // context providers, so it must come after contextInfoProvider. It is reused below through
        // the aliases webView and webView1.
        this.webViewProvider = ProviderCache.cached(new WebViewBindingFactory(uiHandler, mainExecutor, this.contextProvider, this.contextInfoProvider, adFormat, 1));
        InstanceProvider contextInstance = parentComponent.contextInstance;
        AppContextFactory appContext = parentComponent.appContext;
        ClockFactory clock = parentComponent.clock;
        BackgroundExecutorFactory backgroundExecutor = Bindings.backgroundExecutor;
        Provider webView;
        AdRequestBuilderFactory builder;
        // The inline assignment webView = this.webViewProvider makes webView the same object as
        // the field, and the listener set below reads it through that local.
        this.requestBuilder = builder = new AdRequestBuilderFactory(contextInstance, appContext, clock, this.contextProvider, adFormat, appVersionProvider, webView = this.webViewProvider);
        this.sessionFactory = new SessionFactory(appContext);
        this.signalStoreProvider = ProviderCache.cached(adsignals.SignalBindings.signalStore);
        AppContextFactory appContext1 = parentComponent.appContext;
        ClockFactory clock1 = parentComponent.clock;
        RequestOptionsFactory requestOptions = RequestBindings.requestOptions;
        // The signal collector combines the app context, a session factory created from the same
        // app context, the clock, static request options and the signal store. It is also an input
        // to tokenBindingProvider and firstPartyRequestProvider further down.
        this.signalCollectorProvider = ProviderCache.cached(new SignalCollectorFactory(appContext1, this.sessionFactory, clock1, requestOptions, this.signalStoreProvider));
        // Stored as signalsProvider and placed under PipelineStage.SIGNALS in the stage map.
        signalsProvider = ProviderCache.cached(androidx.activity.o_2.k);
        this.rendererSignalsProvider = ProviderCache.cached(adsignals.SignalBindings.rendererSignals);
        int mapCapacity = MapProvider.capacityHint;
        // Stage map with two entries, matching the builder argument 2: SIGNALS maps to
        // signalsProvider and RENDERER to rendererSignalsProvider. SignalMapFactory pairs it with
        // the signal collector, and SignalTaskFactory runs the result with the background
        // executor.
        MapProviderBuilder stageMapBuilder = new MapProviderBuilder(2);
        stageMapBuilder.put(PipelineStage.SIGNALS, signalsProvider);
        stageMapBuilder.put(PipelineStage.RENDERER, this.rendererSignalsProvider);
        MapProvider stageMap = stageMapBuilder.build();
        SignalMapFactory signalMap = new SignalMapFactory(this.signalCollectorProvider, stageMap);
        this.signalTaskProvider = ProviderCache.cached(new SignalTaskFactory(backgroundExecutor, signalMap, 4));
        int setCapacity = SetProvider.capacityHint;
        // The SetProvider constructor takes two lists. Here the first holds the render and event
        // listener providers, sized 2 for its two adds, and the second is empty.
        List renderProviders = new ArrayList<>(2);
        List renderCollections = Collections.emptyList();
        renderProviders.add(adrender.RenderBindings.renderListener);
        renderProviders.add(adevents.EventBindings.eventListener);
        SetProvider renderSet = new SetProvider(renderProviders, renderCollections);
        Provider configProvider = parentComponent.configProvider;
        // Combines the web view binding, the two-entry listener set and the parent's config
        // provider; the signal pipeline builds on it.
        this.listenerSetProvider = ProviderCache.cached(new ListenerSetFactory(webView, renderSet, configProvider, 0));
        List tagProviders = new ArrayList<>(1);
        List tagCollections = Collections.emptyList();
        tagProviders.add(AdTag.listenerProvider);
        // One-element set holding the static AdTag.listenerProvider. Together with
        // inspectorProvider it feeds signalFilterProvider, and the signal pipeline then uses that
        // filter with the listener set and the background executor.
        SetProvider tagSet = new SetProvider(tagProviders, tagCollections);
        // Built on the signal store, and distinct from parentComponent.inspectorProvider, which
        // the server data, gesture, test mode and inspector binding factories read instead. It is
        // reused below under the local name inspectorGesture.
        this.inspectorProvider = ProviderCache.cached(new InspectorGestureFactory(this.signalStoreProvider, 3));
        this.signalFilterProvider = ProviderCache.cached(new SignalFilterFactory(tagSet, this.inspectorProvider, 5));
        this.signalPipelineProvider = ProviderCache.cached(new SignalPipelineFactory(this.listenerSetProvider, backgroundExecutor, this.signalFilterProvider, 3));
        Provider sessionSource = parentComponent.sessionProvider;
        InstanceProvider contextInstance1 = parentComponent.contextInstance;
        // Session binding drawn from the parent's session provider and context instance. It is
        // paired with serviceScope in the listener, open listener, click, pipeline, listener set,
        // inspector, permission and overlay listener factories, sometimes through the aliases
        // sessionBinding and sessionBinding1.
        this.sessionBindingProvider = ProviderCache.cached(new SessionBindingFactory(sessionSource, contextInstance1, 2));
        AdListenerBindingFactory scopeListener = new AdListenerBindingFactory(serviceScope, this.sessionBindingProvider);
        // Besides the signal request task built here, the signal load chain and the network
        // renderer take this provider.
        this.requestTaskProvider = ProviderCache.cached(androidx.activity.o_2.n);
        AppContextFactory appContext2 = parentComponent.appContext;
        ContextSignalFactory contextSignal = new ContextSignalFactory(appContext2);
        Provider signalConfig = parentComponent.signalConfigProvider;
        this.signalSourceFactory = new SignalSourceFactory(contextSignal, signalConfig);
        ScheduledExecutorFactory scheduledExecutor = parentComponent.scheduledExecutor;
        SignalRequestFactory signalRequest = new SignalRequestFactory(this.signalSourceFactory, scheduledExecutor);
        SignalRequestTaskFactory signalRequestTask = new SignalRequestTaskFactory(this.requestTaskProvider, signalRequest);
        // The signal request chain is layered. A context signal and the parent signal config form
        // the source, and the scheduled executor is added for the request. The request task
        // provider then joins it, and TaskWrapperFactory places the whole thing on the background
        // executor.
        this.signalRequestProvider = ProviderCache.cached(new TaskWrapperFactory(signalRequestTask, backgroundExecutor, 8));
        // The two lists are filled in interleaved order, but only the order within each list
        // reaches SetProvider. The first gets signalPipelineProvider then signalRequestProvider,
        // and the second gets signalTaskProvider then scopeListener. Both are sized 2 for their
        // two adds.
        List collectedProviders = new ArrayList<>(2);
        List collectedCollections = new ArrayList<>(2);
        collectedCollections.add(this.signalTaskProvider);
        collectedProviders.add(this.signalPipelineProvider);
        collectedCollections.add(scopeListener);
        collectedProviders.add(this.signalRequestProvider);
        SetProvider collectedSet = new SetProvider(collectedProviders, collectedCollections);
        SignalCollectionFactory signalCollection = new SignalCollectionFactory(collectedSet);
        Provider eventLogger = parentComponent.eventLoggerProvider;
        // Central signal collection provider, wrapping the collected set with the background
        // executor and the parent event logger. Under the aliases signalCollection1,
        // signalCollection2 and signalCollection3, the scheduled task and the RTB and third-party
        // renderers read it. The renderer and load-task factories, the URL task, the response
        // factory and AppOpenAdFactory read it as well.
        this.signalCollectionProvider = ProviderCache.cached(new AdLoaderBindingFactory(backgroundExecutor, eventLogger, signalCollection, 5));
        MeasurementFactory measurement = parentComponent.measurement;
        admeasurement.MeasurementBindingFactory npaSetter = new admeasurement.MeasurementBindingFactory(measurement, 2);
        Provider inspector = parentComponent.inspectorProvider;
        InspectorServerDataFactory serverDataSetter = new InspectorServerDataFactory(inspector, 0);
        // First handler map, with two string keys each bound to a setter factory built from a
        // parent binding. It becomes the first argument of JsBridgeHandlerFactory, and the builder
        // argument 2 matches the two puts.
        MapProviderBuilder measurementHandlersBuilder = new MapProviderBuilder(2);
        measurementHandlersBuilder.put("setAppMeasurementNPA", npaSetter);
        measurementHandlersBuilder.put("setInspectorServerData", serverDataSetter);
        MapProvider measurementHandlers = measurementHandlersBuilder.build();
        AppContextFactory appContext3 = parentComponent.appContext;
        // App open binding from the holder and app context. It is captured under the aliases
        // appOpenBinding, appOpen and appOpenBinding1. The cookie setter, request factory,
        // scheduled task, request params, event log signal, request task, self and first-party
        // renderers, selfLoader and network request all read it.
        this.appOpenBindingProvider = ProviderCache.cached(new AppOpenBindingFactory(contextHolder, appContext3, 1));
        CookieBindingFactory cookieSetter = new CookieBindingFactory(this.appOpenBindingProvider, 1);
        Provider browserSettings = parentComponent.browserSettingsProvider;
        RenderInBrowserFactory renderInBrowserSetter = new RenderInBrowserFactory(browserSettings, 0);
        ScheduledExecutorFactory scheduledExecutor1 = parentComponent.scheduledExecutor;
        // Several locals here only copy existing references for use much further down: this one by
        // scheduledTaskProvider, appOpenBinding by adRequestFactory, sessionBinding by
        // listenerFactory and inspectorGesture by signalLoaderProvider. The fields are final, so
        // each alias always matches its field.
        Provider signalCollection1 = this.signalCollectionProvider;
        // The one bridge handler kept in a field. It is built with the same
        // MeasurementBindingFactory class as the NPA setter but from the scheduled executor with a
        // different trailing argument, so the class name alone does not tell which handler a
        // binding is.
        this.contentUrlOptOutProvider = ProviderCache.cached(new admeasurement.MeasurementBindingFactory(scheduledExecutor1, 1));
        ScheduledExecutorFactory scheduledExecutor2 = parentComponent.scheduledExecutor;
        Provider appOpenBinding = this.appOpenBindingProvider;
        ContentVerticalFactory contentVerticalSetter = new ContentVerticalFactory(scheduledExecutor2, 1);
        AppContextFactory appContext4 = parentComponent.appContext;
        MeasurementConsentFactory consentConfigSetter = new MeasurementConsentFactory(appContext4, 0);
        Provider inspector1 = parentComponent.inspectorProvider;
        Provider sessionBinding = this.sessionBindingProvider;
        InspectorGestureFactory gestureSetter = new InspectorGestureFactory(inspector1, 0);
        Provider inspectorGesture = this.inspectorProvider;
        TestModeFactory testModeSetter = new TestModeFactory(inspector1, 1);
        // The only provider in this class wrapped with SingleCheckCache.wrap instead of
        // ProviderCache.cached. It serves as the privacy-preserving consent entry in the bridge
        // map.
        privacyConsentProvider = SingleCheckCache.wrap(adconsent.ConsentBindings.privacyConsent);
        AppContextFactory appContext5 = parentComponent.appContext;
        topicsFactory = new TopicsApiFactory(appContext5);
        TopicsApiCallFactory topicsCall = new TopicsApiCallFactory(topicsFactory, 0);
        // Second handler map, with nine entries matching the builder argument 9. Each key is the
        // name its handler is registered under. Here and for every counted map and set builder in
        // this class, the builder argument equals the number of entries added.
        MapProviderBuilder bridgeHandlersBuilder = new MapProviderBuilder(9);
        bridgeHandlersBuilder.put("setCookie", cookieSetter);
        bridgeHandlersBuilder.put("setRenderInBrowser", renderInBrowserSetter);
        bridgeHandlersBuilder.put("contentUrlOptedOutSetting", this.contentUrlOptOutProvider);
        bridgeHandlersBuilder.put("contentVerticalOptedOutSetting", contentVerticalSetter);
        bridgeHandlersBuilder.put("setAppMeasurementConsentConfig", consentConfigSetter);
        bridgeHandlersBuilder.put("setInspectorGesture", gestureSetter);
        bridgeHandlersBuilder.put("setTestMode", testModeSetter);
        bridgeHandlersBuilder.put("setPrivacyPreservingApiConsent", privacyConsentProvider);
        bridgeHandlersBuilder.put("invokeGetTopicsApiWithRecordObservation", topicsCall);
        MapProvider bridgeHandlers = bridgeHandlersBuilder.build();
        jsBridgeHandler = new JsBridgeHandlerFactory(measurementHandlers, bridgeHandlers);
        // From here on, parent bindings are read through the local alias root and later root1 to
        // root9, all of which are the same parentComponent. Some reads use its fields and others
        // use static AdsRootComponent accessors that take the root object.
        AdsRootComponent root = this.parentComponent;
        Provider requestQueue = root.requestQueueProvider;
        Provider cache = root.cacheProvider;
        Provider storage = root.storageProvider;
        Provider logging = root.loggingProvider;
        // Queue, cache, storage and logging from the parent are combined only for the renderer
        // binding below.
        RequestQueueFactory requestQueueFactory = new RequestQueueFactory(requestQueue, cache, storage, logging);
        adUnitBindingProvider = ProviderCache.cached(new AdUnitBindingFactory(contextHolder, this.contextInfoProvider, 2));
        Provider configProvider1 = root.configProvider;
        Provider rendererRegistry = root.rendererRegistryProvider;
        // Renderer binding from the renderer module zone, the parent config, the request queue
        // factory, the ad unit binding and the parent renderer registry. The request task and the
        // recursive renderer reuse it, and so do the renderer selector and the ad load task, the
        // last two through the alias rendererBinding.
        rendererBindingProvider = ProviderCache.cached(new RendererBindingFactory(zone, configProvider1, requestQueueFactory, adUnitBindingProvider, rendererRegistry));
        AppContextFactory appContext6 = root.appContext;
        MainExecutorFactory mainExecutor1 = root.mainExecutor;
        // Built with the same SignalFilterFactory class as signalFilterProvider but from the app
        // context and main executor. It feeds eventFactory and requestCoordinator.
        uiSignalProvider = ProviderCache.cached(new SignalFilterFactory(appContext6, mainExecutor1, 7));
        eventFactory = new EventListenerFactory(worker, uiSignalProvider, 3);
        InstanceProvider adapterInstance = InstanceProvider.ofNullable(adapter);
        // Token binding built on the signal collector and the adapter instance. Six providers fan
        // out from it with the background executor: the token task, executor binding, overlay
        // task, tracker binding, scheduled token and ad request token providers.
        tokenBindingProvider = ProviderCache.cached(new TokenFactory(this.signalCollectorProvider, adapterInstance, 2));
        BackgroundExecutorFactory background;
        // The inline assignment makes background the same object as backgroundExecutor, and
        // background1 and background2 are further aliases of it. Every task wrapper, signal and
        // loader below that takes one of these names therefore gets the same executor binding.
        tokenTaskProvider = ProviderCache.cached(new TaskWrapperFactory(tokenBindingProvider, background = backgroundExecutor, 5));
        Provider webView1 = this.webViewProvider;
        Provider uiHandler1 = root.uiHandlerProvider;
        // Signal task binding from the web view and the UI handler; the merged signal loader, the
        // signal join provider and the signal merge provider share it.
        signalTaskBindingProvider = ProviderCache.cached(new SignalTaskBindingFactory(webView1, uiHandler1, 0));
        Provider logging1 = root.loggingProvider;
        MainExecutorFactory mainExecutor2 = root.mainExecutor;
        signalLoaderProvider = ProviderCache.cached(new SignalLoaderFactory(inspectorGesture, logging1, mainExecutor2, 3));
        // Must follow both signalTaskBindingProvider and signalLoaderProvider, which it takes with
        // the background executor. It goes into the event set that backs adEventSetProvider.
        mergedSignalLoaderProvider = ProviderCache.cached(new SignalLoaderFactory(signalTaskBindingProvider, background, signalLoaderProvider, 2));
        listenerFactory = new AdListenerFactory(serviceScope, sessionBinding);
        callbackFactory = new CallbackFactory(appConfig, 0);
        Provider inspector2 = root.inspectorProvider;
        AdContextProvider context = this.contextProvider;
        // Uses the parent's inspector provider, not this.inspectorProvider. trackerFactory and the
        // inspector task in the dispatch set each wrap it with the background executor.
        inspectorBindingProvider = ProviderCache.cached(new InspectorBindingFactory(inspector2, context, this.contextInfoProvider, 2));
        trackerFactory = new TrackerFactory(inspectorBindingProvider, background, 4);
        Provider appOpen;
        // The inline assignment makes appOpen an alias of appOpenBinding, so the request factory
        // and the request binding built from it next depend on the same app open binding.
        adRequestFactory = new AdRequestFactory(appOpen = appOpenBinding);
        adRequestBindingProvider = ProviderCache.cached(new AdRequestBindingFactory(appOpen, adRequestFactory, 2));
        scheduledTaskProvider = ProviderCache.cached(new ScheduledTaskFactory(signalCollection1, appOpen, 8));
        InspectorGestureFactory backgroundGesture = new InspectorGestureFactory(background, 5);
        Provider eventLogger1 = root.eventLoggerProvider;
        // Built from a background-executor gesture factory and the parent event logger; it becomes
        // the single collection provider of the large signal set.
        tokenFactory = new TokenFactory(backgroundGesture, eventLogger1, 4);
        Provider configProvider2 = root.configProvider;
        MainExecutorFactory mainExecutor3 = root.mainExecutor;
        adUnitStoreProvider = ProviderCache.cached(new AdUnitStoreFactory(configProvider2, mainExecutor3, context, 1));
        Provider adUnitStore = AdsRootComponent.adUnitStoreOf(root);
        // Ad unit cache from the parent's ad unit store and the local adUnitStoreProvider built
        // just above. Besides loaderFactory and requestCoordinator, the tag-based click,
        // impression, dismiss, show, event set and app open binding factories take it.
        adUnitCacheProvider = ProviderCache.cached(new AdUnitCacheFactory(adUnitStore, adUnitStoreProvider, 1));
        loaderFactory = new LoaderFactory(adUnitCacheProvider);
        AppContextFactory appContext7 = AdsRootComponent.appContextOf(root);
        Provider webViewPool = AdsRootComponent.webViewPoolOf(root);
        Provider sharedPrefs = AdsRootComponent.sharedPrefsOf(root);
        requestCoordinator = new RequestCoordinatorFactory(appContext7, loaderFactory, webViewPool, adUnitCacheProvider, uiSignalProvider, context, webView1, sharedPrefs);
        Provider clickSignals = AdsRootComponent.clickSignalsOf(root);
        AppContextFactory appContext8 = AdsRootComponent.appContextOf(root);
        Provider storage1 = AdsRootComponent.storageOf(root);
        slotFactory = new SlotFactory(clickSignals, context, appContext8, storage1, 3);
        Provider adUnitStore1 = AdsRootComponent.adUnitStoreOf(root);
        renderFactory2 = new RenderFactory(adUnitStore1, context, 4);
        // Each SetProvider.builder call in this class gets two counts that match what follows: the
        // first equals the number of addProvider calls and the second the number of
        // addCollectionProvider calls. Here the static ad format is the one single provider and
        // there are no collection providers; formatListeners and formatSignal both take the
        // result.
        SetProviderBuilder formatSetBuilder = SetProvider.builder(1, 0);
        formatSetBuilder.addProvider(adFormat);
        SetProvider formatSet = formatSetBuilder.build();
        AdsRootComponent root1 = this.parentComponent;
        AppContextFactory appContext9 = AdsRootComponent.appContextOf(root1);
        ListenerSetFactory formatListeners = new ListenerSetFactory(background, appContext9, formatSet, 1);
        Provider experiments = AdsRootComponent.experimentsOf(root1);
        Provider network = AdsRootComponent.networkOf(root1);
        Provider uiHandler2 = AdsRootComponent.uiHandlerOf(root1);
        BackgroundExecutorFactory background1;
        // background1 is assigned inline as another name for background.
        ExperimentBindingFactory experimentSignal = new ExperimentBindingFactory(background1 = background, experiments, network, uiHandler2, 2);
        SessionBindingFactory appOpenSession = new SessionBindingFactory(appOpen, background, 4);
        InspectorGestureFactory formatSignal = new InspectorGestureFactory(formatSet, 4);
        ContextOptionsFactory contextOptions = new ContextOptionsFactory(contextHolder);
        adoverlay.OverlayBindingFactory optionsSignal = new adoverlay.OverlayBindingFactory(contextOptions, 5);
        AppContextFactory appContext10 = AdsRootComponent.appContextOf(root1);
        ExecutorBindingFactory contextExecutorSignal = new ExecutorBindingFactory(appContext10, background, 5);
        AppContextFactory appContext11 = AdsRootComponent.appContextOf(root1);
        AdListenerBindingFactory requestSignal = new AdListenerBindingFactory(adRequestFactory, adRequestBindingProvider, appContext11, 4);
        ContentVerticalFactory adapterSignal = new ContentVerticalFactory(adapterInstance, 5);
        AdContextProvider context1 = this.contextProvider;
        ClockFactory clock2 = AdsRootComponent.clockOf(root1);
        MainExecutorFactory mainExecutor4 = AdsRootComponent.mainExecutorOf(root1);
        RequestLoggerFactory requestLogSignal = new RequestLoggerFactory(background1, context1, clock2, mainExecutor4, 1);
        AppContextFactory appContext12 = AdsRootComponent.appContextOf(root1);
        ClockBindingFactory clockSignal = new ClockBindingFactory(background, appContext12, 3);
        Provider requestId = AdsRootComponent.requestIdOf(root1);
        AppContextFactory appContext13 = AdsRootComponent.appContextOf(root1);
        clickListenerProvider = ProviderCache.cached(new ClickListenerFactory(requestId, appContext13, background, 1));
        TaskWrapperFactory clickSignal = new TaskWrapperFactory(clickListenerProvider, background, 9);
        AppContextFactory appContext14 = AdsRootComponent.appContextOf(root1);
        ClockFactory clock3 = AdsRootComponent.clockOf(root1);
        ThreadPoolFactory threadPool = AdsRootComponent.threadPoolOf(root1);
        ThreadPoolBindingFactory threadPoolSignal = new ThreadPoolBindingFactory(background1, appContext14, clock3, threadPool, 1);
        AppContextFactory appContext15 = AdsRootComponent.appContextOf(root1);
        TokenFactory contextToken = new TokenFactory(background, appContext15, 5);
        InspectorGestureFactory executorSignal = new InspectorGestureFactory(background, 6);
        Provider permissions = AdsRootComponent.permissionsOf(root1);
        AppContextFactory appContext16 = AdsRootComponent.appContextOf(root1);
        PermissionBindingFactory permissionSignal = new PermissionBindingFactory(permissions, appContext16);
        adoverlay.OverlayBindingFactory executorOverlay = new adoverlay.OverlayBindingFactory(background, 4);
        Provider topics = AdsRootComponent.topicsOf(root1);
        InspectorServerDataFactory topicsSignal = new InspectorServerDataFactory(topics, 4);
        Provider storage2 = AdsRootComponent.storageOf(root1);
        TaskWrapperFactory storageSignal = new TaskWrapperFactory(background, storage2, 10);
        Provider experiments1 = AdsRootComponent.experimentsOf(root1);
        // Built here because requestParams needs it just below. Later, the experiment check for
        // the RTB renderer reads it again through the alias experimentFlag.
        this.experimentFlagProvider = ProviderCache.cached(new ExperimentFlagFactory(experiments1, 3));
        Provider eventLogger2 = AdsRootComponent.eventLoggerOf(root1);
        Provider version = AdsRootComponent.versionOf(root1);
        Provider experiments2 = AdsRootComponent.experimentsOf(root1);
        Provider flags = AdsRootComponent.flagsOf(root1);
        // Request parameters combine the parent event logger, ad format, version, experiments and
        // flags with the app open binding, the context and the experiment flag provider.
        RequestParamsFactory requestParams = new RequestParamsFactory(eventLogger2, adFormat, version, appOpen, context1, this.experimentFlagProvider, experiments2, flags);
        AppContextFactory appContext17 = AdsRootComponent.appContextOf(root1);
        Provider experimentFlag = this.experimentFlagProvider;
        SignalTaskBindingFactory contextTask = new SignalTaskBindingFactory(background, appContext17, 1);
        // The resources module goes through ofNullable, like the adapter, and then into a
        // measurement binding that joins the large signal set.
        InstanceProvider resourcesInstance = InstanceProvider.ofNullable(resources);
        admeasurement.MeasurementBindingFactory resourcesSignal = new admeasurement.MeasurementBindingFactory(resourcesInstance, 6);
        ScheduledTaskFactory storeSignal = new ScheduledTaskFactory(this.signalStoreProvider, this.contextInfoProvider, 10);
        Provider preview = AdsRootComponent.previewOf(root1);
        BackgroundExecutorFactory background2;
        PreviewBindingFactory previewSignal = new PreviewBindingFactory(background2 = background, preview, context1, adFormat, 1);
        Provider cookies = AdsRootComponent.cookiesOf(root1);
        AdRequestBindingFactory cookieSignal = new AdRequestBindingFactory(background, cookies, 3);
        Provider eventLogger3 = AdsRootComponent.eventLoggerOf(root1);
        InstanceProvider contextInstance2 = AdsRootComponent.contextInstanceOf(root1);
        EventLoggerBindingFactory eventLogSignal = new EventLoggerBindingFactory(background2, eventLogger3, adFormat, appOpen, context1, contextInstance2, 1);
        SignalFilterFactory contextFilter = new SignalFilterFactory(background, context1, 6);
        AppContextFactory appContext18 = AdsRootComponent.appContextOf(root1);
        Provider storage3 = AdsRootComponent.storageOf(root1);
        Provider eventLogger4 = AdsRootComponent.eventLoggerOf(root1);
        SlotFactory eventSlot = new SlotFactory(appContext18, storage3, eventLogger4, background, 4);
        Provider location = AdsRootComponent.locationOf(root1);
        ClickListenerFactory locationSignal = new ClickListenerFactory(background, context1, location, 2);
        AppContextFactory appContext19 = AdsRootComponent.appContextOf(root1);
        CookieBindingFactory contextCookie = new CookieBindingFactory(appContext19, 6);
        AppContextFactory appContext20 = AdsRootComponent.appContextOf(root1);
        ClockFactory clock4 = AdsRootComponent.clockOf(root1);
        TimedSignalFactory timedSignal = new TimedSignalFactory(appContext20, background, context1, clock4, 1);
        adoverlay.OverlayBindingFactory backgroundOverlay = new adoverlay.OverlayBindingFactory(background, 3);
        ScheduledExecutorFactory scheduledExecutor3 = AdsRootComponent.scheduledExecutorOf(root1);
        AppContextFactory appContext21 = AdsRootComponent.appContextOf(root1);
        Provider eventLogger5 = AdsRootComponent.eventLoggerOf(root1);
        TopicsSignalFactory topicsSignalFactory = new TopicsSignalFactory(scheduledExecutor3, appContext21, background, eventLogger5, topicsFactory, context1, 1);
        // Large signal set: builder(37, 1) matches 37 addProvider calls and the single
        // addCollectionProvider call for tokenFactory. Two entries, the click and impression
        // signals, come straight from the parent, and the rest were built above. Adding or
        // removing an entry keeps the first count in step.
        SetProviderBuilder signalSetBuilder = SetProvider.builder(37, 1);
        signalSetBuilder.addCollectionProvider(tokenFactory);
        signalSetBuilder.addProvider(requestCoordinator);
        signalSetBuilder.addProvider(slotFactory);
        signalSetBuilder.addProvider(renderFactory2);
        signalSetBuilder.addProvider(formatListeners);
        signalSetBuilder.addProvider(experimentSignal);
        signalSetBuilder.addProvider(appOpenSession);
        signalSetBuilder.addProvider(formatSignal);
        signalSetBuilder.addProvider(optionsSignal);
        signalSetBuilder.addProvider(contextExecutorSignal);
        signalSetBuilder.addProvider(requestSignal);
        signalSetBuilder.addProvider(adapterSignal);
        signalSetBuilder.addProvider(requestLogSignal);
        signalSetBuilder.addProvider(clockSignal);
        signalSetBuilder.addProvider(clickSignal);
        signalSetBuilder.addProvider(threadPoolSignal);
        signalSetBuilder.addProvider(AdsRootComponent.clickSignalsOf(this.parentComponent));
        signalSetBuilder.addProvider(contextToken);
        signalSetBuilder.addProvider(AdsRootComponent.impressionSignalsOf(this.parentComponent));
        signalSetBuilder.addProvider(executorSignal);
        signalSetBuilder.addProvider(permissionSignal);
        signalSetBuilder.addProvider(executorOverlay);
        signalSetBuilder.addProvider(topicsSignal);
        signalSetBuilder.addProvider(storageSignal);
        signalSetBuilder.addProvider(requestParams);
        signalSetBuilder.addProvider(contextTask);
        signalSetBuilder.addProvider(resourcesSignal);
        signalSetBuilder.addProvider(storeSignal);
        signalSetBuilder.addProvider(previewSignal);
        signalSetBuilder.addProvider(cookieSignal);
        signalSetBuilder.addProvider(eventLogSignal);
        signalSetBuilder.addProvider(contextFilter);
        signalSetBuilder.addProvider(eventSlot);
        signalSetBuilder.addProvider(locationSignal);
        signalSetBuilder.addProvider(contextCookie);
        signalSetBuilder.addProvider(timedSignal);
        signalSetBuilder.addProvider(backgroundOverlay);
        signalSetBuilder.addProvider(topicsSignalFactory);
        SetProvider signalSet = signalSetBuilder.build();
        AdsRootComponent root2 = this.parentComponent;
        AppContextFactory appContext22 = AdsRootComponent.appContextOf(root2);
        Provider adLoader = AdsRootComponent.adLoaderOf(root2);
        // The set, the app version and the parent ad loader go into signalSetFactory, whose only
        // consumer is adRendererFactory.
        SignalSetFactory signalSetFactory = new SignalSetFactory(appContext22, signalSet, appVersionProvider, adLoader);
        Provider adUnitStore2 = AdsRootComponent.adUnitStoreOf(root2);
        Provider sharedPrefs1 = AdsRootComponent.sharedPrefsOf(root2);
        // Slot binding built with the SlotFactory class, here from the ad unit store, shared
        // preferences and both context providers. It feeds the overlay binding, which becomes the
        // single collection provider of the overlay set behind adListenerSetProvider, and later
        // slotTaskProvider.
        this.slotBindingProvider = ProviderCache.cached(new SlotFactory(adUnitStore2, sharedPrefs1, this.contextProvider, this.contextInfoProvider, 0));
        overlayBindingProvider = ProviderCache.cached(new adoverlay.OverlayBindingFactory(this.slotBindingProvider, 1));
        SetProviderBuilder overlaySetBuilder = SetProvider.builder(0, 1);
        overlaySetBuilder.addCollectionProvider(overlayBindingProvider);
        SetProvider overlaySet = overlaySetBuilder.build();
        adListenerSetProvider = ProviderCache.cached(new AdListenerSetFactory(1, overlaySet));
        AdsRootComponent root3 = this.parentComponent;
        ClockFactory clock5 = AdsRootComponent.clockOf(root3);
        ScheduledExecutorFactory scheduledExecutor4 = AdsRootComponent.scheduledExecutorOf(root3);
        // Renderer factory with eleven inputs, among them the signal collection, request factory
        // and binding, scheduled task, signal store, signal set factory and listener set. It is a
        // field because both SignalLoadFactory and AppOpenAdFactory take it.
        adRendererFactory = new AdRendererFactory(this.signalCollectionProvider, clock5, adRequestFactory, this.sessionFactory, adRequestBindingProvider, scheduledTaskProvider, scheduledExecutor4, this.signalStoreProvider, signalSetFactory, this.contextProvider, adListenerSetProvider);
        AppContextFactory appContext23 = AdsRootComponent.appContextOf(root3);
        ScheduledExecutorFactory scheduledExecutor5 = AdsRootComponent.scheduledExecutorOf(root3);
        SignalLoadFactory signalLoad = new SignalLoadFactory(appContext23, adRendererFactory, this.requestTaskProvider, this.signalSourceFactory, scheduledExecutor5);
        ScheduledExecutorFactory scheduledExecutor6 = AdsRootComponent.scheduledExecutorOf(root3);
        // In the signal load chain, SignalLoadFactory uses the renderer factory, the request task
        // and the signal source, and ExecutorBindingFactory puts it on the scheduled executor.
        // signalLoadTokenProvider and signalLoadTaskProvider then each wrap that result with the
        // background executor.
        signalLoadProvider = ProviderCache.cached(new ExecutorBindingFactory(signalLoad, scheduledExecutor6, 4));
        signalLoadTokenProvider = ProviderCache.cached(new TokenFactory(signalLoadProvider, background, 3));
        // Event set: builder(5, 2) matches five single providers (event factory, token task,
        // merged signal loader, tracker, signal load token) and two collection providers
        // (listenerFactory, callbackFactory). AdEventSetFactory joins it with appConfig.
        SetProviderBuilder eventSetBuilder = SetProvider.builder(5, 2);
        eventSetBuilder.addProvider(eventFactory);
        eventSetBuilder.addProvider(tokenTaskProvider);
        eventSetBuilder.addProvider(mergedSignalLoaderProvider);
        eventSetBuilder.addCollectionProvider(listenerFactory);
        eventSetBuilder.addCollectionProvider(callbackFactory);
        eventSetBuilder.addProvider(trackerFactory);
        eventSetBuilder.addProvider(signalLoadTokenProvider);
        SetProvider eventSet = eventSetBuilder.build();
        adEventSetProvider = ProviderCache.cached(new AdEventSetFactory(appConfig, eventSet, 2));
        AdUnitIdFactory adUnitId = new AdUnitIdFactory(contextHolder);
        this.consentStateProvider = ProviderCache.cached(adconsent.ConsentBindings.consentState);
        AdsRootComponent root4 = this.parentComponent;
        ClockFactory clock6 = AdsRootComponent.clockOf(root4);
        Provider webViewPool1 = AdsRootComponent.webViewPoolOf(root4);
        Provider adUnitStore3 = AdsRootComponent.adUnitStoreOf(root4);
        Provider requestId1 = AdsRootComponent.requestIdOf(root4);
        // Request task built from the renderer binding, clock, loader factory, web view pool, app
        // open binding, ad unit id, consent state, ad unit store and request id. The renderer
        // selector and the ad load task both take this one provider.
        this.adRequestTaskProvider = ProviderCache.cached(new AdRequestTaskFactory(rendererBindingProvider, clock6, loaderFactory, webViewPool1, this.appOpenBindingProvider, adUnitId, this.consentStateProvider, adUnitStore3, requestId1, 2));
        // Wraps this component through the self field. selfRenderer, firstPartyRenderer and
        // selfLoader each receive it, so they get the component itself rather than one of its
        // providers.
        InstanceProvider selfInstance = InstanceProvider.of(this.self);
        Provider appOpenBinding1 = this.appOpenBindingProvider;
        SelfRendererFactory selfRenderer = new SelfRendererFactory(appOpenBinding1, selfInstance);
        AdsRootComponent root5 = this.parentComponent;
        Provider experiments3 = AdsRootComponent.experimentsOf(root5);
        ExperimentCheckFactory experimentCheck = new ExperimentCheckFactory(experimentFlag, experiments3);
        Provider signalCollection2 = this.signalCollectionProvider;
        Provider session = AdsRootComponent.sessionOf(root5);
        // The RTB renderer joins the signal collection, the parent session, the self renderer and
        // the experiment check, which combines the experiment flag with the parent experiments.
        RtbAppOpenRendererFactory rtbRenderer = new RtbAppOpenRendererFactory(signalCollection2, session, selfRenderer, experimentCheck, 0);
        AppContextFactory appContext24 = AdsRootComponent.appContextOf(root5);
        Provider eventLogger6 = AdsRootComponent.eventLoggerOf(root5);
        VersionInfoFactory versionInfo = AdsRootComponent.versionInfoOf(root5);
        this.requestLoggerProvider = ProviderCache.cached(new RequestLoggerFactory(appContext24, eventLogger6, versionInfo, appVersionProvider, 0));
        FlagValueFactory flagValues = AdsRootComponent.flagValuesOf(root5);
        InspectorGestureFactory flagSignal = new InspectorGestureFactory(flagValues, 1);
        Provider requestId2 = AdsRootComponent.requestIdOf(root5);
        ClockFactory clock7 = AdsRootComponent.clockOf(root5);
        TimerFactory timer = AdsRootComponent.timerOf(root5);
        Provider omid = AdsRootComponent.omidOf(root5);
        // First-party request from the app open binding, request id, request logger, clock, timer,
        // signal collector, a flag signal and the parent's omid provider. The first-party renderer
        // is built on it together with selfInstance.
        firstPartyRequestProvider = ProviderCache.cached(new FirstPartyRequestFactory(appOpenBinding1, requestId2, this.requestLoggerProvider, clock7, timer, this.signalCollectorProvider, flagSignal, omid));
        Provider adapterRegistry = AdsRootComponent.adapterRegistryOf(root5);
        ClockFactory clock8 = AdsRootComponent.clockOf(root5);
        Provider omid1 = AdsRootComponent.omidOf(root5);
        FirstPartyAppOpenRendererFactory firstPartyRenderer = new FirstPartyAppOpenRendererFactory(selfInstance, appOpenBinding1, adapterRegistry, firstPartyRequestProvider, this.contextProvider, clock8, omid1, 0);
        AdUnitOptionsFactory adUnitOptions = new AdUnitOptionsFactory(contextHolder);
        AdConfigOptionsFactory configOptions = new AdConfigOptionsFactory(appConfig);
        InstanceProvider contextInstance3 = AdsRootComponent.contextInstanceOf(root5);
        RecursiveAppOpenRendererFactory recursiveRenderer = new RecursiveAppOpenRendererFactory(contextInstance3, adUnitOptions, configOptions, rendererBindingProvider, adUnitBindingProvider, 1);
        AdLoaderBindingFactory selfLoader = new AdLoaderBindingFactory(appOpenBinding1, selfInstance, background, 3);
        Provider session1 = AdsRootComponent.sessionOf(root5);
        Provider rtbAdapter = AdsRootComponent.rtbAdapterOf(root5);
        ThirdPartyAppOpenRendererFactory thirdPartyRenderer = new ThirdPartyAppOpenRendererFactory(signalCollection2, session1, rtbAdapter, selfLoader);
        // Renderer map with four entries, one per string key, matching the builder argument 4.
        // TestModeFactory wraps the map into rendererSelectionProvider, which both the renderer
        // selector and the ad load task read.
        MapProviderBuilder rendererMapBuilder = MapProvider.builder(4);
        rendererMapBuilder.add("RtbRendererAppOpenInterstitial", rtbRenderer);
        rendererMapBuilder.add("FirstPartyRendererAppOpenInterstitial", firstPartyRenderer);
        rendererMapBuilder.add("RecursiveRendererAppOpenInterstitial", recursiveRenderer);
        rendererMapBuilder.add("ThirdPartyRendererAppOpenInterstitial", thirdPartyRenderer);
        MapProvider rendererMap = rendererMapBuilder.build();
        rendererSelectionProvider = ProviderCache.cached(new TestModeFactory(rendererMap, 2));
        AdsRootComponent root6 = this.parentComponent;
        Provider eventLogger7 = AdsRootComponent.eventLoggerOf(root6);
        Provider rendererBinding = rendererBindingProvider;
        // Renderer selector from the event logger, the selection provider, the renderer binding
        // and the request task provider; it is the last input of the ad load task.
        RendererSelectorFactory rendererSelector = new RendererSelectorFactory(eventLogger7, rendererSelectionProvider, rendererBinding, this.adRequestTaskProvider);
        AppContextFactory appContext25 = AdsRootComponent.appContextOf(root6);
        Provider requestQueue1 = AdsRootComponent.requestQueueOf(root6);
        Provider eventLogger8 = AdsRootComponent.eventLoggerOf(root6);
        // Ad load task with eleven inputs, including the renderer binding, event set, request
        // task, selection provider and selector; its only consumer is AppOpenAdFactory.
        AdLoadTaskFactory adLoadTask = new AdLoadTaskFactory(appContext25, this.signalCollectionProvider, rendererBinding, adEventSetProvider, this.adRequestTaskProvider, requestQueue1, rendererSelectionProvider, eventLogger8, adUnitBindingProvider, appVersionProvider, rendererSelector);
        AdClickListenerFactory tagClickListener = new AdClickListenerFactory(tag, adUnitCacheProvider, 0);
        executorBindingProvider = ProviderCache.cached(new ExecutorBindingFactory(tokenBindingProvider, background, 2));
        // Click set, builder(2, 0): the tag click listener and the executor binding on the token
        // provider, with no collection providers; it backs listenerCollectionProvider.
        SetProviderBuilder clickSetBuilder = SetProvider.builder(2, 0);
        clickSetBuilder.addProvider(tagClickListener);
        clickSetBuilder.addProvider(executorBindingProvider);
        SetProvider clickSet = clickSetBuilder.build();
        listenerCollectionProvider = ProviderCache.cached(new ListenerCollectionFactory(0, clickSet));
        // An instance provider built from null, passed to AppOpenAdFactory as one of its inputs.
        InstanceProvider noInstance = InstanceProvider.ofNullable(null);
        AdsRootComponent root7 = this.parentComponent;
        AppContextFactory appContext26 = AdsRootComponent.appContextOf(root7);
        NetworkContextFactory networkContext = new NetworkContextFactory(appContext26);
        NetworkStateFactory networkState = AdsRootComponent.networkStateOf(root7);
        // The network client and the device signal share this one network state binding.
        NetworkStateBindingFactory networkStateBinding = new NetworkStateBindingFactory(networkState);
        AppContextFactory appContext27 = AdsRootComponent.appContextOf(root7);
        ConnectivityFactory connectivity = AdsRootComponent.connectivityOf(root7);
        Provider deviceId = AdsRootComponent.deviceIdOf(root7);
        Provider userAgent = AdsRootComponent.userAgentOf(root7);
        NetworkClientFactory networkClient;
        // networkClient and networkClient1 name the same object; the network loader takes one name
        // and the network request task the other.
        NetworkClientFactory networkClient1 = networkClient = new NetworkClientFactory(appContext27, connectivity, networkStateBinding, deviceId, userAgent);
        Provider userAgent1 = AdsRootComponent.userAgentOf(root7);
        AppContextFactory appContext28 = AdsRootComponent.appContextOf(root7);
        ClockFactory clock9 = AdsRootComponent.clockOf(root7);
        NetworkLoaderFactory networkLoader = new NetworkLoaderFactory(networkContext, networkClient, userAgent1, appContext28, clock9);
        NetworkRequestFactory networkRequest = new NetworkRequestFactory(this.appOpenBindingProvider);
        NetworkRequestTaskFactory networkRequestTask = new NetworkRequestTaskFactory(networkRequest, networkClient1);
        AppContextFactory appContext29 = AdsRootComponent.appContextOf(root7);
        Provider eventLogger9 = AdsRootComponent.eventLoggerOf(root7);
        NetworkRendererFactory networkRenderer = new NetworkRendererFactory(appContext29, this.contextProvider, networkRequestTask, eventLogger9, this.requestTaskProvider, appVersionProvider);
        // Single-entry linked map keyed "Network", which NetworkAdapterFactory joins with the
        // listener dispatch.
        LinkedMapProviderBuilder networkMapBuilder = LinkedMapProvider.builder();
        networkMapBuilder.put("Network", networkRenderer);
        LinkedMapProvider networkMap = networkMapBuilder.build();
        AdImpressionListenerFactory tagImpressionListener = new AdImpressionListenerFactory(tag, adUnitCacheProvider, 0);
        overlayTaskProvider = ProviderCache.cached(new OverlayTaskFactory(tokenBindingProvider, background, 0));
        AdsRootComponent root8 = this.parentComponent;
        AppContextFactory appContext30 = AdsRootComponent.appContextOf(root8);
        ClockFactory clock10 = AdsRootComponent.clockOf(root8);
        ScheduledExecutorFactory scheduledExecutor7 = AdsRootComponent.scheduledExecutorOf(root8);
        Provider network1 = AdsRootComponent.networkOf(root8);
        Provider userAgent2 = AdsRootComponent.userAgentOf(root8);
        eventLoggerBindingProvider = ProviderCache.cached(new EventLoggerBindingFactory(appContext30, this.contextProvider, clock10, scheduledExecutor7, network1, userAgent2, 0));
        adUnitActivityProvider = ProviderCache.cached(new AdUnitBindingFactory(activityResultRegistryOwner, eventLoggerBindingProvider, 1));
        signalJoinProvider = ProviderCache.cached(new SignalJoinFactory(signalTaskBindingProvider, background, signalLoaderProvider, 1));
        AdOpenListenerFactory scopeOpenListener = new AdOpenListenerFactory(serviceScope, this.sessionBindingProvider);
        AdCallbackFactory configCallback = new AdCallbackFactory(appConfig, 1);
        TaskWrapperFactory inspectorTask = new TaskWrapperFactory(inspectorBindingProvider, background, 6);
        AppContextFactory appContext31 = AdsRootComponent.appContextOf(root8);
        Provider permissions1 = AdsRootComponent.permissionsOf(root8);
        PermissionRequestFactory permissionRequest = new PermissionRequestFactory(appContext31, permissions1);
        permissionTaskProvider = ProviderCache.cached(new TaskWrapperFactory(permissionRequest, background, 7));
        // Dispatch set, builder(6, 2): six single providers (impression listener, overlay task, ad
        // unit activity, signal join, inspector task, permission task) and two collection
        // providers (scope open listener, config callback).
        SetProviderBuilder dispatchSetBuilder = SetProvider.builder(6, 2);
        dispatchSetBuilder.addProvider(tagImpressionListener);
        dispatchSetBuilder.addProvider(overlayTaskProvider);
        dispatchSetBuilder.addProvider(adUnitActivityProvider);
        dispatchSetBuilder.addProvider(signalJoinProvider);
        dispatchSetBuilder.addCollectionProvider(scopeOpenListener);
        dispatchSetBuilder.addCollectionProvider(configCallback);
        dispatchSetBuilder.addProvider(inspectorTask);
        dispatchSetBuilder.addProvider(permissionTaskProvider);
        SetProvider dispatchSet = dispatchSetBuilder.build();
        // One listenerDispatch instance is shared by networkAdapter and adResponse, so both
        // dispatch through the same set.
        ListenerDispatchFactory listenerDispatch = new ListenerDispatchFactory(dispatchSet);
        NetworkAdapterFactory networkAdapter = new NetworkAdapterFactory(networkMap, listenerDispatch);
        AdsRootComponent root9 = this.parentComponent;
        AppContextFactory appContext32 = AdsRootComponent.appContextOf(root9);
        Provider eventLogger10 = AdsRootComponent.eventLoggerOf(root9);
        AdUrlFactory adUrl = new AdUrlFactory(appContext32, eventLogger10);
        AdUrlLoaderFactory adUrlLoader = new AdUrlLoaderFactory(adUrl);
        Provider signalCollection3 = this.signalCollectionProvider;
        AdUrlTaskFactory adUrlTask = new AdUrlTaskFactory(adUrlLoader, signalCollection3);
        AppContextFactory appContext33 = AdsRootComponent.appContextOf(root9);
        Provider eventLogger11 = AdsRootComponent.eventLoggerOf(root9);
        DeviceRequestFactory deviceRequest = new DeviceRequestFactory(appContext33, eventLogger11);
        AppContextFactory appContext34 = AdsRootComponent.appContextOf(root9);
        DeviceInfoFactory deviceInfo = AdsRootComponent.deviceInfoOf(root9);
        PackageInfoFactory packageInfo = AdsRootComponent.packageInfoOf(root9);
        // Device signal from the app context, the parent device and package info, and the shared
        // network state binding; DeviceRequestTaskFactory pairs it with the device request.
        DeviceSignalFactory deviceSignal = new DeviceSignalFactory(appContext34, deviceInfo, packageInfo, networkStateBinding);
        DeviceRequestTaskFactory deviceRequestTask = new DeviceRequestTaskFactory(deviceRequest, deviceSignal);
        AdContextProvider context2 = this.contextProvider;
        ClockFactory clock11 = AdsRootComponent.clockOf(root9);
        Provider userAgent3 = AdsRootComponent.userAgentOf(root9);
        AppContextFactory appContext35 = AdsRootComponent.appContextOf(root9);
        // Response factory combining the listener dispatch, device request task, signal
        // collection, context, clock, user agent, app version and app context.
        AdResponseFactory adResponse = new AdResponseFactory(listenerDispatch, deviceRequestTask, signalCollection3, context2, clock11, userAgent3, appVersionProvider, appContext35);
        // Final step, with thirteen inputs drawn from across the constructor. It needs adLoadTask,
        // networkLoader, networkAdapter, adUrlTask and adResponse, so this line has to stay after
        // all of them.
        appOpenAdProvider = ProviderCache.cached(new AppOpenAdFactory(this.requestBuilder, context2, signalCollection3, jsBridgeHandler, adLoadTask, listenerCollectionProvider, noInstance, networkLoader, adRendererFactory, networkAdapter, adUnitBindingProvider, adUrlTask, adResponse));
        // Most of the remaining fields come from three input pairs: the serviceScope module with
        // the session binding, the appConfig module with a small extra argument, and the tag with
        // the ad unit cache. The provider fields in between wrap earlier token, slot, signal task
        // and signal load bindings.
        Provider sessionBinding1 = this.sessionBindingProvider;
        clickListenerFactory = new ClickListenerFactory(serviceScope, sessionBinding1);
        adCallbackFactory = new AdCallbackFactory(appConfig, 0);
        Provider adUnitCache = adUnitCacheProvider;
        adEventSetFactory = new AdEventSetFactory(tag, adUnitCache, 1);
        signalPipelineFactory = new SignalPipelineFactory(serviceScope, sessionBinding1);
        listenerCollectionFactory = new ListenerCollectionFactory(4, appConfig);
        adSizeFactory = new AdSizeFactory(contextHolder);
        dismissListenerFactory = new AdDismissListenerFactory(tag, adUnitCache, 0);
        Provider tokenBinding = tokenBindingProvider;
        // Built with the TrackerFactory class, like trackerFactory, but on the token binding
        // instead of the inspector binding.
        trackerBindingProvider = ProviderCache.cached(new TrackerFactory(tokenBinding, background, 3));
        listenerSetFactory = new ListenerSetFactory(serviceScope, sessionBinding1);
        callbackBindingFactory = new AdCallbackBindingFactory(1, appConfig);
        paidEventFactory = new AdPaidEventFactory(1, appConfig);
        appOpenBindingFactory = new AppOpenBindingFactory(tag, adUnitCache, 0);
        scheduledTokenProvider = ProviderCache.cached(new ScheduledTaskFactory(tokenBinding, background, 6));
        inspectorBindingFactory = new InspectorBindingFactory(serviceScope, sessionBinding1);
        lifecycleRenderer = new AdConfigBindingFactory(appConfig, 0);
        emptyListenerFactory = new EmptyListenerFactory(1);
        secondaryCallbackFactory = new CallbackFactory(appConfig, 1);
        configListenerFactory = new AdConfigListenerFactory(appConfig, 1);
        showListenerProvider = ProviderCache.cached(new AdShowListenerFactory(tag, adUnitCache, 0));
        // Built with the TopicsApiCallFactory class, like the topics bridge handler, but on the
        // slot binding.
        slotTaskProvider = ProviderCache.cached(new TopicsApiCallFactory(this.slotBindingProvider, 1));
        adRequestTokenProvider = ProviderCache.cached(new AdRequestBindingFactory(tokenBinding, background, 1));
        signalMergeProvider = ProviderCache.cached(new SignalMergeFactory(signalTaskBindingProvider, signalLoaderProvider));
        permissionBindingFactory = new PermissionBindingFactory(serviceScope, sessionBinding1, 1);
        adListenerSetFactory = new AdListenerSetFactory(2, appConfig);
        configCallbackFactory = new AdConfigCallbackFactory(appConfig, 0);
        signalLoadTaskProvider = ProviderCache.cached(new ScheduledTaskFactory(signalLoadProvider, background, 9));
        adoverlay.OverlayListenerFactory overlayListener = new adoverlay.OverlayListenerFactory(serviceScope, sessionBinding1);
        AdConfigCallbackFactory configCallback1 = new AdConfigCallbackFactory(appConfig, 1);
        // builder(0, 2): two collection providers, the overlay listener and a second config
        // callback, and no single providers; the resulting set backs cookieBindingProvider.
        SetProviderBuilder cookieSetBuilder = SetProvider.builder(0, 2);
        cookieSetBuilder.addCollectionProvider(overlayListener);
        cookieSetBuilder.addCollectionProvider(configCallback1);
        SetProvider cookieSet = cookieSetBuilder.build();
        cookieBindingProvider = ProviderCache.cached(new CookieBindingFactory(cookieSet, 4));
        secondaryConfigListenerFactory = new AdConfigListenerFactory(appConfig, 0);
        noOpListenerFactory = new NoOpListenerFactory();
        metadataFactory = new AdMetadataFactory(1, appConfig);
        AdConfigEventFactory configEvent = new AdConfigEventFactory(2, appConfig);
        // builder(0, 1) with one collection provider, a config event factory. The set backs
        // inspectorGestureProvider, which is a different field from inspectorProvider.
        SetProviderBuilder gestureSetBuilder = SetProvider.builder(0, 1);
        gestureSetBuilder.addCollectionProvider(configEvent);
        SetProvider gestureSet = gestureSetBuilder.build();
        this.inspectorGestureProvider = ProviderCache.cached(new InspectorGestureFactory(gestureSet, 2));
        secondaryLifecycleRenderer = new AdConfigBindingFactory(appConfig, 1);
        this.secondaryEmptyListenerFactory = new EmptyListenerFactory(0);
    }

    @Override
    public final AdUnitTarget adUnitTarget() {
        // Reads the target from the holder on every call rather than from a stored copy, and
        // passes it through Bindings.requireNonNull before returning it.
        AdUnitTarget target = contextHolder.adUnitTarget;
        Bindings.requireNonNull(target);
        return target;
    }

    @Override
    public final AdsRenderSubcomponent createSubcomponent(androidx.fragment.app.e0_2 fragmentModule, SubcomponentModule subcomponentModule, RenderModule renderModule) {
        // The child gets both the root component and this one through self, so it can draw on
        // bindings from both levels plus the three modules passed here.
        return new AdsRenderSubcomponent(parentComponent, self, fragmentModule, subcomponentModule, renderModule);
    }

    @Override
    public final AdEventEmitter appOpenInterstitialConfig() {
        // The provider's value is cast to AdEventEmitter; if the event set binding yields another
        // type, the cast throws ClassCastException here.
        return (AdEventEmitter) adEventSetProvider.get();
    }

    @Override
    public final AdLoadListener appConfig() {
        // Inside this method appConfig names the field, not the method, because Java keeps field
        // and method names apart. The load listener is returned straight from the module, with no
        // provider involved.
        return appConfig.loadListener;
    }

    @Override
    public final AdRegistry appRegistry() {
        // The registry is the value of the final app open ad provider, cast to AdRegistry.
        return (AdRegistry) appOpenAdProvider.get();
    }

    @Override
    public final AppVersionInfo appVersion() {
        // This is the same provider the constructor feeds into many factories, with its value cast
        // to AppVersionInfo.
        return (AppVersionInfo) appVersionProvider.get();
    }
}
