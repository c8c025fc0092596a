package mx.tellatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentSwitchServer;
import standin.WalletGatewayServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"): starts the app under Robolectric as Android would, through
 * the manifest (the Application class, then the launcher activity resolved from the manifest), with
 * the stand-in servers up, and prints what the first screen shows.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        PaymentSwitchServer.start();
        WalletGatewayServer.start();
        // Robolectric needs its own test runner to set up the Android environment, so the launch
        // runs as a JUnit test rather than directly in main.
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs inside Robolectric's Android environment. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The activity class is loaded by the name the launch intent names, so whichever
            // launcher the manifest declares is the one opened.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // Idling runs the work the activity posted while starting, so the printed texts are
            // what the screen shows afterwards.
            shadowOf(getMainLooper()).idle();
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
        }

        private static void print(View view) {
            // An invisible or gone view is skipped with all of its children, so only what a user
            // could see is printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Empty texts are not printed, but a view group's children are still walked.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
