// Stands in for the phone: starts the stand-in backend on the port of the qc.server setting, launches
// the app's launcher activity in Robolectric against it, as a phone starts the app, and prints the
// screen it reaches. Run by the README's start command (mvn test -Dtest=StartApp).
package com.vellator.quchuan.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellator.quchuan.server.QcServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        QcServer server = new QcServer().start(new URL(System.getProperty("qc.server")).getPort());
        try {
            // a phone on Wi-Fi (Robolectric's NetworkInfo has no type name, which the splash reads)
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            // Both slots report the Wi-Fi info, unlike a phone, where the mobile network has its
            // own state.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, wifi);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            Intent next = null;
            // This waits up to 200 × 25 ms = 5 s for the first screen started; later ones are not
            // followed.
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("The app stays on " + activity.getClass().getSimpleName());
                return;
            }
            ActivityController<? extends Activity> reached = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            ShadowLooper.idleMainLooper();
            StringBuilder texts = new StringBuilder();
            collect(reached.get().getWindow().getDecorView(), texts);
            System.out.println("The app reached " + next.getComponent().getShortClassName() + ":" + texts);
        } finally {
            server.stop();
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
