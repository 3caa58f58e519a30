/*
 * Runs one of two ad jobs, chosen by kind. Kind 0 builds and starts a SignalCollector for a
 * BannerActivity target. Any other kind binds a NativeAdPresenter's media view and listener maps
 * through its renderer again. The flag means something different for each kind: for kind 0 it is
 * the collector's preferPrimary argument, and otherwise it says whether a view impression
 * happened.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;
import java.util.concurrent.Executors;

import adcore.NativeAdPresenter;
import adcore.SignalCollector;

public final class AsyncTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public AsyncTaskRunnable(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }
    @Override
    public void run() {
        switch (kind) {
            case 0: {
                BannerActivity banner = (BannerActivity) target;
                boolean preferPrimary = flag;
                long pdStartPrs = System.currentTimeMillis();

                try {
                    String adUnitId = banner.info.unitId;
                    Context preferredContext = banner.context;
                    // Falls back to the banner's own context when getApplicationContext returns
                    // null.
                    Context appContext = preferredContext.getApplicationContext();
                    if (appContext != null) {
                        preferredContext = appContext;
                    }
                    boolean canPreload = banner.preload;
                    SignalCollector GAClient;
                    // Only the create call is held under the SignalCollector class lock, and start
                    // runs outside it. Each run hands the collector a new cached thread pool.
                    synchronized (SignalCollector.class) {
                        GAClient = SignalCollector.create(adUnitId, preferredContext,
                                Executors.newCachedThreadPool(), preferPrimary, canPreload);
                    }
                    GAClient.start();
                } catch (NullPointerException e) {
                    banner.reporter.reportError(2027, System.currentTimeMillis() - pdStartPrs, e);
                }
                break;
            }
            default: {
                NativeAdPresenter this_ = (NativeAdPresenter) target;
                boolean viewImpressionHappened = flag;
                View mediaView = this_.assets.getMediaView();
                Map assetToTouchListener = this_.assets.getTouchMap();
                Map assetToClickListener = this_.assets.getClickMap();
                ImageView.ScaleType mediaViewScaleType = this_.getScaleType();
                this_.renderer.bind(null, mediaView, assetToTouchListener, assetToClickListener,
                        viewImpressionHappened, mediaViewScaleType, 0);
                break;
            }
        }
    }
}
