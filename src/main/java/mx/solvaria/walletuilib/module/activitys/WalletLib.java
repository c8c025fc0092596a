/*
 * Holds the app's single inactivity countdown and the activity to notify. BaseGBM registers itself
 * and starts the countdown on each resume, and each user interaction restarts it. When the delay
 * elapses, the TimerTask calls the registered listener on the Timer's background thread.
 */
package mx.solvaria.walletuilib.module.activitys;

import android.app.Application;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import mx.solvaria.walletuilib.module.util.SettingsDataBase;

public class WalletLib extends Application {
  private static final String TAG = WalletLib.class.getSimpleName();
  private Timer timer;
  private LogoutListener logoutListener;


  public void startUserSession() {
    // Cancelling first leaves at most one pending countdown, even when the flag below is off.
    cancelTimer();
    // The countdown runs only while the user has the inactivity timeout turned on.
    if (!SettingsDataBase.getB_TimeInactivity(this).equals("FLAG_INACTIVITY_TRUE")) {
      return;
    }
    timer = new Timer();
    String minutesTime = SettingsDataBase.getTimeInactivity(this);
    TimerTask t = new TimerTask() {
      public void run() {
        Log.d(TAG, "== runLogout() ==");
        logoutListener.onSessionLogaout();
      }
    };
    // Long.parseLong throws NumberFormatException on a non-numeric stored value; schedule takes
    // the number as a delay in milliseconds.
    timer.schedule(t, Long.parseLong(minutesTime));
  }

  private void cancelTimer() {
    if (timer != null) {
      timer.cancel();
    }
  }

  public void registerSessionListener(LogoutListener logoutListener) {
         Log.d(TAG, "== registerSessionListener() ==");
    this.logoutListener = logoutListener;
  }

  public void onUserInterected() {
    startUserSession();
  }
}
