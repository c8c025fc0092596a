/*
 * Shows a progress layout for two seconds, then puts the MainHome fragment in that layout's place.
 * If the delay ends while the activity's state is saved, the swap is deferred through homePending
 * and done on the next onPostResume, because a fragment commit after state saving throws
 * IllegalStateException. Back, home and search keys are swallowed throughout.
 */
package mx.solvaria.walletuilib.module.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.fragments.home.MainHome;

/**
 * Pantalla de carga que abre MainHome tras una breve espera.
 * <p>
 */
public class LoadingConfiguration extends BaseGBM {
    private static final String TAG = LoadingConfiguration.class.getSimpleName();

    /**
     * Set when the delayed start finds the state saved; it is cleared before the deferred start
     * runs, so the start happens only once.
     */
    private boolean homePending;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_progress_dialog);
        Handler handler = new Handler();
        handler.postDelayed(getRunnableStartApp(), 2000);
    }

    private Runnable getRunnableStartApp() {

        return new Runnable() {
            @Override
            public void run() {
                // A screen that the user has left opens MainHome once it is back in front.
                if (getSupportFragmentManager().isStateSaved()) {
                    homePending = true;
                    return;
                }
                try {
                    // MainHome is a fragment: it takes this screen's place, progress layout included.
                    ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MainHome()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (homePending) {
            homePending = false;
            getRunnableStartApp().run();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps these keys from the default handling, so
        // back does not reach onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK || KeyEvent.KEYCODE_HOME == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                || KeyEvent.KEYCODE_HOME == keyCode
                || KeyEvent.KEYCODE_SEARCH == keyCode) {

            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }
}
