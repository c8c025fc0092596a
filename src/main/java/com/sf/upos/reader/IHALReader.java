/*
 * Contract each hardware reader fulfils; ReaderMngr stores readers by this type and probes them
 * through test. Most calls take the Activity and callback to use, so the callback is supplied per
 * call rather than when the reader is built.
 */
package com.sf.upos.reader;

import android.app.Activity;

import com.obsatro.upos.reader.TransactionDataRequest;

public interface IHALReader {

    String getHardwareName();

    void setBuildConfigDebug(boolean buildConfigDebug);

    void scan(Activity activity, HALReaderCallback readerCallback);

    void stopScan(Activity activity, HALReaderCallback readerCallback);

    void connect(Activity activity, HALReaderCallback readerCallback);

    boolean test(Activity activity, int timeOut, HALReaderCallback readerCallback);

    void startTransaction(Activity activity, TransactionDataRequest transactionDataRequest, int timeOut, HALReaderCallback readerCallback);

    void cancelAmount();

    void getStatusReader(Activity activity, int time, HALReaderCallback readerCallback);

    void stop(Activity activity, HALReaderCallback readerCallback);
}
