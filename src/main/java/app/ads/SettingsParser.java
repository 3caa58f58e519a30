/*
 * Turns one result into the next pending result, with kind choosing the step. Kind 0 reads a JSON
 * response. If the response reports success, the returned app settings JSON goes into the shared
 * settings manager, and when it changed it is also persisted and listeners are run. Either way a
 * fetch event is then logged with the success flag, and the step completes with null. Any other
 * kind puts request options on an ad request and runs it through the host's pipeline with a new
 * request task, stage factory and stage handler.
 */
package app.ads;

import java.util.ArrayList;

import adcore.AdLoaderHost;
import adcore.AdRequestInfo;
import adcore.AppSettingsInfo;
import adcore.EventLogger;
import adcore.FetchEvent;
import adcore.FutureUtils;
import adcore.RequestOptions;
import adcore.RequestPipeline;
import adcore.RequestTask;
import adcore.ResultTransformer;
import adcore.StageFactory;
import adcore.StageHandler;

import adsupport.AdSettingsManager;

import futures.PendingResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsParser implements ResultTransformer {
    public final int kind;
    public final Object target;
    public final Object value;

    public SettingsParser(Object target, int kind, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public PendingResult transform(Object input) throws JSONException {
        switch (kind) {
            default: {
                AdRequestInfo request = (AdRequestInfo) input;
                AdLoaderHost channel = (AdLoaderHost) target;
                RequestOptions options = (RequestOptions) value;
                // The incoming request object is changed in place before it enters the pipeline.
                request.options = options;

                RequestPipeline pipeline = channel.pipeline;

                RequestTask task = new RequestTask(0, request);
                StageFactory producer = new StageFactory(6, pipeline.executor);
                StageHandler consumer = new StageHandler(6, pipeline);

                return pipeline.run(request, producer, consumer, task);
            }
            case 0: {
                JSONObject response = (JSONObject) input;
                // A missing or non-boolean isSuccessful counts as false, and the fetch event below
                // is still logged.
                boolean success = response.optBoolean("isSuccessful", false);
                if (success) {
                    // getString throws JSONException when appSettingsJson is absent. That
                    // exception leaves transform before the fetch event is logged.
                    String appSettingsJson = response.getString("appSettingsJson");
                    AdRuntime sdk = AdRuntime.instance;
                    AdSettingsManager settingsManager = sdk.settingsProvider.getSettings();
                    settingsManager.awaitLoad();
                    // The comparison, replacement, persisting and listener calls all happen while
                    // settingsManager.lock is held, so listeners run on this thread inside the
                    // lock.
                    synchronized (settingsManager.lock) {
                        long preFetchTime = System.currentTimeMillis();

                        // Example: if the stored JSON is "{}" and the response also carries "{}",
                        // only lastUpdateMs moves to preFetchTime. Any different non-null string
                        // replaces the whole settings info with this timestamp.
                        boolean changed = appSettingsJson != null
                                && !appSettingsJson.equals(settingsManager.appSettings.json);
                        if (changed) {
                            settingsManager.appSettings = new AppSettingsInfo(preFetchTime, appSettingsJson);
                            // Without an editor nothing is persisted, but the in-memory settings
                            // still change and listeners still run.
                            if (settingsManager.editor != null) {
                                settingsManager.editor.putString("app_settings_json", appSettingsJson);
                                settingsManager.editor.putLong("app_settings_last_update_ms", preFetchTime);
                                settingsManager.editor.apply();
                            }
                            settingsManager.onSettingsChanged();

                            // The listener list is stored untyped and is cast to a list of
                            // Runnables here.
                            for (Runnable runnable : (ArrayList<Runnable>) settingsManager.listeners) {
                                runnable.run();
                            }
                        } else {
                            AppSettingsInfo settingsInfo = settingsManager.appSettings;
                            settingsInfo.lastUpdateMs = preFetchTime;
                        }
                    }
                }

                FetchEvent this_ = (FetchEvent) value;
                EventLogger that = (EventLogger) target;
                this_.setSuccess(success);
                that.log(this_.build());
                // Completes at once with null, so callers get no value from this step.
                return FutureUtils.completed(null);
            }
        }
    }
}
