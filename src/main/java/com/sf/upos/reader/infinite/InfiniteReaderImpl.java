/*
 * Drives an audio-jack card reader through the reader abstraction: status queries, card
 * transactions and a blocking connection test. The status and transaction requests go through
 * runAudioReaderTaskAsync. It shows a progress dialog that cannot be dismissed, then opens the
 * reader on a background thread locked on the activity, runs the given AudioReaderRunnable, closes
 * the reader and dismisses the dialog. Results reach the HALReaderCallback on freshly started
 * threads. thisActivity must be set before a task starts, and dialog must exist before
 * updateDialog runs, because both are shared fields.
 */
package com.sf.upos.reader.infinite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;

import com.datecs.audioreader.AudioReader;
import com.datecs.audioreader.AudioReaderException;
import com.datecs.audioreader.AudioReaderManager;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.StatusReader;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class InfiniteReaderImpl extends GenericReader implements IHALReader {

  public static final String HARDWARE_NAME = "infinite";

  private static final String TAG = "InfiniteReaderImpl";

  /**
   * Digits-only form of the reader serial number, stored when an ICC processor is chosen; for
   * example "AB-12 34" becomes "1234".
   */
  private String serial;

  private String trkc;

  private Activity thisActivity;

  /**
   * Created by runAudioReaderTaskAsync; updateDialog writes to it, so it must exist before any
   * updateDialog call.
   */
  private ProgressDialog dialog;

  private HALReaderCallback readerCallback;

  /**
   * Holds the last magnetic-stripe processor that startTransaction ran.
   */
  private CardTypeProcessorMagnetic procesMgtc;


  @Override
  protected String getTAG() {
    return TAG;
  }

  /**
   * Also pushes the flag into CardTypeProcessorManager's static setting, so processor logging
   * follows the same switch.
   */
  @Override public void setBuildConfigDebug(boolean buildConfigDebug) {
    super.setBuildConfigDebug(buildConfigDebug);
    CardTypeProcessorManager.setBuildConfigDebug(buildConfigDebug);
  }

  @Override public void getStatusReader(Activity thisActivity, int waitDuringMillis, HALReaderCallback readerCallback) {
    if (buildConfigDebug) {
      Log.d(TAG, "== getStatusReader() ==");
    }

    // The field is set before the task starts, because notifyStatusCallback reads the field rather
    // than the parameter.
    this.readerCallback = readerCallback;
    this.thisActivity = thisActivity;

    runAudioReaderTaskAsync(new AudioReaderRunnable() {
      @Override
      public void run(ProgressDialog dlg, AudioReader reader) throws IOException {
        if (buildConfigDebug) {
          Log.d(TAG, "== AudioReaderRunnable.run() ==");
        }

        try {
          processStatusReader(reader);
        } catch (Exception e) {
          notifyStatusCallback(null);
        }
      }
    });
  }

  private void notifyStatusCallback(final StatusReader status) {
    // The callback runs on its own thread, concurrently with the reader thread, which goes on to
    // power the reader off.
    Thread t = new Thread( new Runnable() {
      @Override public void run() {
        readerCallback.onStatusReader(status);
      }
    });

    t.start();
  }

  private void processStatusReader(AudioReader reader) throws Exception {
    if (buildConfigDebug) {
      Log.d(TAG, "== processStatusReader() ==");
    }

    updateDialog("Conecte el lector por favor");

    reader.powerOn();

    updateDialog("Espere un momento, estamos leyendo la informacion del lector...");

    AudioReader.Identification ident = reader.getIdent();
    AudioReader.Battery bs = getBattery(reader);

    StatusReader status = new StatusReader();
    status.setName(ident.name);
    status.setVersion(ident.version);
    status.setSerialNumber(reader.getSerialNumber());

    if (bs != null) {
      // Skipped when getBattery absorbed status code 2; then charge and level stay unset. The
      // voltage is divided by 1000, so 3700 gives 3.7.
      status.setCharge(bs.voltage/1000.0);
      status.setLevel(bs.level);
    }

    notifyStatusCallback(status);
    reader.powerOff();
  }

  private AudioReader.Battery getBattery(AudioReader reader) throws IOException {
    if (buildConfigDebug) {
      Log.d(TAG, "== getBattery() ==");
    }
    AudioReader.Battery battery = null;

    try {
      battery = reader.getBattery();
    } catch (AudioReaderException e) {
      // Only status code 2 is absorbed, which yields a null battery; any other reader error
      // propagates to processStatusReader.
      if (e.getStatusCode() != 2) {
        throw e;
      }
    }

    return battery;
  }


  @Override public void cancelAmount() {
  }

  @Override public void connect(Activity thisActivity, HALReaderCallback readerCallback) {

  }

  @Override
  public void startTransaction(final Activity thisActivity,
                               final TransactionDataRequest dataRequest, final int waitDuringMillis,
                               final HALReaderCallback readerCallback) {

    // Powers the reader on, waits up to waitDuringMillis for a card through
    // CardTypeProcessorManager, and runs the matching processor. The result is reported unless the
    // card was swiped. Inside the runnable, readerCallback is this method's parameter, not the
    // field.
    if (buildConfigDebug) {
      Log.d(TAG, "== startTransaction() ==");
      Log.d(TAG, "transactionID : " + dataRequest.getTransactionID());
      Log.d(TAG, "amount : " + dataRequest.getAmount());
      Log.d(TAG, "fee amount : " + dataRequest.getFeeAmount());
      Log.d(TAG, "terminalID : " + dataRequest.getTerminalID());
      Log.d(TAG, "millis : " + waitDuringMillis);
    }

    this.thisActivity = thisActivity;

    runAudioReaderTaskAsync(new AudioReaderRunnable() {
      @Override
      public void run(ProgressDialog dialog, AudioReader reader)
          throws IOException {
        if (buildConfigDebug) {
          Log.d(TAG, "== AudioReaderRunnable.run() ==");
        }

        try {
          if (tryToPowerON(reader)) {

            updateDialog("Inserte o Deslice la tarjeta");

            CardTypeProcessor processor = CardTypeProcessorManager.getCardTypeProcessor(reader, waitDuringMillis);

            // An ICC processor needs the activity and the digits-only serial before process is
            // called.
            if (processor instanceof CardTypeProcessorICC) {
              String sn = reader.getSerialNumber();
              String cp = sn.replaceAll("[^0-9]","");
              serial = cp;

              ((CardTypeProcessorICC) processor).setCtx(thisActivity);
              ((CardTypeProcessorICC) processor).setSerial(cp);
            }

            // switchConnector is handed the current activity before either processor uses it.
            switchConnector.setContext(thisActivity);

            if (processor instanceof CardTypeProcessorICC) {
              TransactionDataResult transactionDataResult = processor.process(switchConnector, reader, dataRequest, readerCallback);
				  
              // Results whose posEntryMode is "swipe" are not forwarded from here.
              if (!isSwipedCard(transactionDataResult.getPosEntryMode())) {
              invokeCallBack(transactionDataResult);

			}
		}

              // A processor of neither type, or a null one, fails both instanceof checks, so
              // nothing is processed or reported.
              if (processor instanceof CardTypeProcessorMagnetic) {
                 TransactionDataResult transactionDataResult = processor.process(switchConnector, reader, dataRequest, readerCallback);

                   procesMgtc = (CardTypeProcessorMagnetic) processor;

                   if (!isSwipedCard(transactionDataResult.getPosEntryMode())) {
                    invokeCallBack(transactionDataResult);
                   }
              }

          }

        } catch (IOException ioe) {
          // Only an IOException is turned into a result, with only the description set. Other
          // exceptions reach runAudioReaderTaskAsync, which only logs them.
          Log.e(TAG, ioe.getMessage() + "");
          TransactionDataResult transactionDataResult = new TransactionDataResult();
          transactionDataResult.setResponseCodeDescription(ioe.getMessage() + "");
          invokeCallBack(transactionDataResult);
        } finally {

            // Power-off runs on every path, including when tryToPowerON failed.
            if (reader != null) {
                reader.powerOff();
            }

          if (buildConfigDebug) {
            Log.d(TAG, "--> powerOff().. ok");
          }
        }

      } /// END METHOD RUN


      // Returns false only when prepareReader throws an IOException. In that case the callback
      // gets response code -4 with the "Lector no conectado" description.
      private boolean tryToPowerON(AudioReader reader) {
        if (buildConfigDebug) {
          Log.d(TAG, "== tryToPowerON() ==");
        }
        boolean flag = false;
        updateDialog("Encendiendo lector..");
        try {
          prepareReader(reader);
          flag = true;
          reader.getSerialNumber();
        } catch (IOException e) {
          e.printStackTrace();
          Log.e(TAG, e.getMessage() + "");
          TransactionDataResult exceptionResult = new TransactionDataResult();
          exceptionResult.setResponseCode(-4);
          exceptionResult.setResponseCodeDescription("Lector no conectado");

          invokeCallBack(exceptionResult);
        }
        return flag;
      }

      private boolean isSwipedCard(String posEntryMode) {
        if (buildConfigDebug) {
          Log.d(TAG, "== isSwipedCard() ==");
          Log.d(TAG, "<-- posEntryMode : " + posEntryMode);
        }
        // Comparing from the literal treats a null posEntryMode as not swiped.
        return "swipe".equals(posEntryMode);
      }


      private void invokeCallBack(final TransactionDataResult transactionDataResult) {
        if (buildConfigDebug) {
          Log.d(TAG, "== invokeCallBack() ==");
        }
        if (haveToInvokeOnFinishedCallback(transactionDataResult)) {
          Thread t = new Thread(new Runnable(){
            @Override public void run(){
              readerCallback.onFinishedTransaction(transactionDataResult);
            }
          });
          t.start();
        }
      }

      private boolean haveToInvokeOnFinishedCallback(TransactionDataResult transactionDataResult) {
        if (buildConfigDebug) {
          Log.d(TAG, "== haveToInvokeOnFinishedCallback() ==");
          Log.d(TAG, "--> "+ (readerCallback != null));
        }
        // The sole gate is a non-null callback; a null callback silently drops the result.
        return readerCallback == null? false : true;
      }

    });
  }


  private interface AudioReaderRunnable {
    void run(ProgressDialog dialog, AudioReader reader) throws IOException;
  }

  private void runAudioReaderTaskAsync(final AudioReaderRunnable r) {
    if (buildConfigDebug) {
      Log.d(TAG, "== runAudioReaderTaskAync() ==");
    }

    // Display progress dialog.
    dialog = new ProgressDialog(thisActivity);
    dialog.setMessage("Please, wait...");
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming every key, Back included, keeps the user from closing the dialog while the
        // reader is busy.
        return true;
      }
    });

    dialog.show();
    // Captured locally so that this task dismisses its own dialog even if a later call replaces
    // the field.
    final ProgressDialog runDialog = dialog;

    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {

        if (buildConfigDebug) {
          Log.d(TAG, "== Thread.run() ==");
        }

        Activity activity = thisActivity;
        // Locking on the activity serialises reader tasks for it: a second task waits until the
        // first has closed the reader.
        synchronized (activity) {
          AudioReader reader = null;
          try {
            if (buildConfigDebug) {
              Log.d(TAG, "starting reader");
            }

            reader = AudioReaderManager.getReader(activity);

            if (buildConfigDebug) {
              Log.d(TAG, "reader == null ? " + (reader == null));
            }

            long time = System.currentTimeMillis();
            r.run(runDialog, reader);
            time = System.currentTimeMillis() - time;
            if (buildConfigDebug) {
              // Formats elapsed milliseconds as seconds with one decimal; 2345 ms prints "2.3s".
              Log.d(TAG, "# Finish for " + (time / 1000) + "." + (time % 1000 / 100) + "s");
            }
          } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, sw.toString());
          } finally {

            // The reader is closed and the dialog dismissed whether the runnable succeeded or
            // threw.
            if (reader != null) {
              reader.close();
              if (buildConfigDebug) {
                Log.d(TAG, "reader.close() --> ok");
              }
            }

            runDialog.dismiss();
          }
        }
      }
    });
    t.setName("InfiniteReaderThread");
    t.start();
  }

  /**
   * Leaves the reader powered on with the magnetic card modes configured; callers must call
   * powerOff afterwards.
   */
  private void prepareReader(AudioReader reader) throws IOException {
    if (buildConfigDebug) {
      Log.d(TAG, "== prepareReader() ==");
    }
    reader.powerOn();

    Log.d(TAG, "--> powerOn().. ok");
    if (buildConfigDebug) {
      Log.d(TAG, "--> powerOn().. ok");
      AudioReader.Identification ident = reader.getIdent();
      Log.d(TAG, "  Ident: " + ident.name + ", v" + ident.version);
    }

    reader.setMagneticCardMode(2, 1, 1, 1);

    reader.setMagneticCardMaskMode(true, 6, 4);
  }

  @Override
  public boolean test(final Activity thisActivity, final int millis, final HALReaderCallback halReaderCallback) {
    if (buildConfigDebug) {
      Log.d(TAG, "== IHALReader.test() ==");
    }
    boolean success = false;
    boolean prepared = false;
    AudioReader reader = null;

    try {
      reader = AudioReaderManager.getReader(thisActivity);
      prepareReader(reader);
      prepared = true;
    } catch (IOException e) {
      Log.e(TAG, e.getMessage() + "");
    } finally {
      if (reader != null) {
        try {
          // The reader is only powered off when it was prepared successfully
          if (prepared) {
            reader.powerOff();

            if (buildConfigDebug) {
              Log.d(TAG, "--> powerOff().. ok");
            }

            success = true;
          }

          reader.close();

          if (buildConfigDebug) {
            Log.d(TAG, "--> close().. ok");
          }

        } catch (IOException e) {
          Log.e(TAG, e.getMessage() + "");
        }
      }
    }

    if (halReaderCallback != null) {
      halReaderCallback.onTestResult(success);
    }

    return success;
  }

  @Override public void stop(Activity thisActivity, HALReaderCallback readerCallback) {

  }

  @Override public void scan(Activity thisActivity, HALReaderCallback readerCallback) {

  }

  @Override public void stopScan(Activity thisActivity, HALReaderCallback readerCallback) {

  }

  @Override public String getHardwareName() {
    return HARDWARE_NAME;
  }


  public String getVersionName() {
    String versionName = null;
    try {
      // Needs thisActivity set by an earlier request. It returns null when the package lookup
      // fails.
      PackageInfo pkgInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
      versionName = pkgInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, e.getMessage() + "");
    }

    return versionName;
  }


  @Override
  public void updateDialog(final String text) {
    if (buildConfigDebug) {
      Log.d(TAG, "== updateDialog() ==");
    }
    // Posts to the UI thread because it may be called from the reader thread; both thisActivity
    // and dialog must already be non-null.
    thisActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dialog.setMessage(text);
      }
    });
  }

  public static InfiniteReaderImpl getCurrent(){
    // The cast assumes ReaderMngr registered an InfiniteReaderImpl under "infinite"; any other
    // type there throws ClassCastException.
    return (InfiniteReaderImpl) ReaderMngr.getReader(HARDWARE_NAME);
  }
}
