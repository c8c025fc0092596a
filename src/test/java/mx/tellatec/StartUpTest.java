/*
 * Checks that the manifest makes WalletLib the application and Intro the launcher activity. It
 * then opens Intro from that launch intent and expects the login button's text and the two switch
 * URLs in the default preferences to equal their default resource strings.
 */
package mx.tellatec;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mx.solvaria.walletuilib.module.activitys.WalletLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts as Android starts it, on Intro, with the switch URLs set. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppScreens {

    @Test
    public void appStartsOnIntroWithTheSwitchUrls() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WalletLib);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Intro.class.getName(), launch.getComponent().getClassName());

        // The URL preferences are read only after Intro has opened from the launch intent.
        Intro intro = open(Intro.class, launch);
        assertEquals("Iniciar sesión", ((android.widget.Button) intro.findViewById(R.id.btn_login)).getText().toString());
        assertEquals(app.getString(R.string.DEFAULT_URL),
                PreferenceManager.getDefaultSharedPreferences(app).getString("SwitchWebServicesURL", null));
        assertEquals(app.getString(R.string.DEFAULT_SERVICE_PAYMENTS_URL),
                PreferenceManager.getDefaultSharedPreferences(app).getString("SwitchWebServicesServicesPaymentsURL", null));
    }
}
