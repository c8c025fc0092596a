/*
 * Turns an uncaught exception into a plain-text crash report, hands it to
 * ExceptionHandlerActivity, and then ends the process. The handler keeps the Activity it was built
 * with and uses it as the context for starting the report screen. uncaughtException builds the
 * report in a fixed order: the printed stack trace first, then device fields from Build, then
 * firmware fields from Build.VERSION, each written as a "Label: value" line. The report travels as
 * the "error" string extra, so the receiving activity must read that key.
 */
package mx.tellatec.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Clase para mostrar cualquier error generado por la aplicación
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Used both as the Intent's context and to start the report screen, and held for the handler's
     * whole lifetime.
     */
    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace writes the full trace, including any "Caused by" chain, into the
        // StringWriter, which is then read back as one string.
        exception.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        // Obtiene el stack trace
        String errorcat = stackTrace.toString();

        /**************** Cabecera de Error ***********************/
        String brand    = Build.BRAND;
        String device   = Build.DEVICE;
        String model    = Build.MODEL;
        String id       = Build.ID;
        String product  = Build.PRODUCT;

        /**************** Las versiones de SDK ***********************/
        String sdk      = Build.VERSION.SDK;
        String release  = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;

        /**************** Mensaje de problema ***********************/
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        errorReport.append(errorcat);
        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(brand);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Device: ");
        errorReport.append(device);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Model: ");
        errorReport.append(model);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Id: ");
        errorReport.append(id);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Product: ");
        errorReport.append(product);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(sdk);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Release: ");
        errorReport.append(release);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Incremental: ");
        errorReport.append(incremental);
        errorReport.append(LINE_SEPARATOR);

        // The extra is put in before startActivity, which hands the Intent over, and the screen is
        // started before the process is killed so the request is already made.
        Intent intent = new Intent(myContext, ExceptionHandlerActivity.class);
        intent.putExtra("error", errorReport.toString());
        myContext.startActivity(intent);

        //salir de la aplicación
        android.os.Process.killProcess(android.os.Process.myPid());
        // Runs only if the process is still alive after killProcess; the nonzero status 10 marks
        // an abnormal exit.
        System.exit(10);
    }
}
