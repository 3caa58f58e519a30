package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.player.Settings;
import com.midador.chorditor.ConsentManager;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.SheetActivity;

/**
 * Serves four callback types. context and value are untyped, and each method casts them to its own
 * expected types. A mismatched pair fails with ClassCastException, so build each instance for one
 * use.
 */
public final class MainActionRunner implements h6.d_2, MainActivity.AdFallback, MainActivity.ActionCallback, z2.b_2.a_2 {
    public final Object context;
    public final Object value;

    public MainActionRunner(Object obj, Object obj2) {
        this.context = obj;
        this.value = obj2;
    }

    /**
     * Always returns null after passing value on.
     */
    @Override // z2.b_2.a_2
    public final Object b() {
        x2.o_2 view = (x2.o_2) this.context;
        Iterable it = (Iterable) this.value;
        view.c.e(it);
        return null;
    }

    /**
     * Loads and shows a consent form unless consent counts as obtained. In that case the wrapper
     * is notified at once.
     */
    @Override // h6.d_2
    public final void d() {
        int i;
        boolean canRequest;
        Activity activity = (Activity) this.context;
        ConsentManager.ConsentCallback action = (ConsentManager.ConsentCallback) this.value;
        ConsentFormListener consentCallbackWrapper = new ConsentFormListener(action);
        p4.e1_2 consentInformation = p4.t_2.a(activity).b();
        // The flag is read inside the block synchronized on d, so the value seen is the one other
        // threads holding that lock left.
        synchronized (consentInformation.d) {
            canRequest = consentInformation.f;
        }
        // While the flag is false, the stored status is ignored and treated as 0, which forces the
        // form path.
        if (canRequest) {
            i = consentInformation.a.b.getInt("consent_status", 0);
        } else {
            i = 0;
        }
        boolean obtained = false;
        // Status 1 or 3 counts as obtained. Any other value, including 0, leads to loading a form.
        if (i == 1 || i == 3) {
            obtained = true;
        }
        if (!obtained) {
            p4.n formLoader = p4.t_2.a(activity).c();
            p4.g0_2.a();
            s2.l_2 successListener = new s2.l_2(activity, 7, consentCallbackWrapper);
            q1.p_2 failureListener = new q1.p_2(consentCallbackWrapper);
            formLoader.getClass();
            p4.g0_2.a();
            p4.o_2 form = (p4.o_2) formLoader.c.get();
            // No form can be built: the failure listener gets an error with code 3, and the method
            // returns without the success path.
            if (form == null) {
                failureListener.b(new p4.d1_2("No available form can be built.", 3).a());
                return;
            }
            b4.l_2 formBuilder = (b4.l_2) formLoader.a.e();
            formBuilder.i = form;
            p4.e_2 component = (p4.e_2) formBuilder.h;
            p4.y0_2 baseProvider = component.c;
            p4.z0_2 cachedProvider = p4.w0.a(new q3.e_2(15, baseProvider));
            p4.y0_2 formProvider = new p4.y0_2(form);
            p4.v0_2 delegate = new p4.v0_2();
            p4.y0_2 contextProvider = component.c;
            p4.z0_2 secondProvider = component.g;
            p4.g_2 thirdProvider = component.h;
            p4.z0_2 sharedProvider = component.d;
            p4.w_2 viewProvider = new p4.w_2(contextProvider, cachedProvider, secondProvider, thirdProvider, delegate, sharedProvider);
            p4.r_2 clientProvider = new p4.r_2(cachedProvider, viewProvider);
            p4.z0_2 lastProvider = component.e;
            p4.z0_2 loaderProvider = p4.w0.a(new p4.m_2(contextProvider, lastProvider, cachedProvider, sharedProvider, formProvider, clientProvider));
            // The delegate may be bound only once, and a second binding throws. Here it is always
            // fresh, so this check passes.
            if (delegate.g != null) {
                throw new IllegalStateException();
            }
            delegate.g = loaderProvider;
            ((p4.l_2) delegate.e()).b(successListener, failureListener);
            return;
        }
        // Consent already obtained: skip the form and notify the wrapper with null.
        consentCallbackWrapper.a(null);
    }

    /**
     * Opens SheetActivity with the save folder passed as extra "folder".
     */
    @Override // com.midador.chorditor.MainActivity.ActionCallback
    public final void invoke() {
        MainActivity activity = (MainActivity) this.context;
        String savePath = (String) this.value;
        int i = MainActivity.defaultFlag;
        activity.getClass();
        Intent intent = new Intent(activity, (Class<?>) SheetActivity.class);
        intent.putExtra("folder", savePath);
        activity.activityLauncher.s(intent);
    }

    /**
     * Records the current time as the last ad time even though the ad failed, then runs the
     * pending action. A null action only records the time.
     */
    @Override // com.midador.chorditor.MainActivity.AdFallback
    public final void onAdFailed() {
        MainActivity activity = (MainActivity) this.context;
        MainActivity.ActionCallback action = (MainActivity.ActionCallback) this.value;
        Settings settings = activity.settings;
        long currentTime = System.currentTimeMillis();
        settings.getClass();
        Settings.setLastAdTime(currentTime);
        if (action != null) {
            action.invoke();
        }
    }
}
