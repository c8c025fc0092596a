/*
 * Events a reader sends back to the app: detection and connection, status text, swiped card data,
 * the finished or broken transaction result, battery, init configuration and test outcomes. Of
 * these, GenericReader calls only updateDialog and onSwipedCard.
 */
package com.sf.upos.reader;

import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataResult;

import java.util.Map;

public interface HALReaderCallback {

    void onReaderDetected(String hardwareName);

    void onReaderConnected();

    TransactionDataResult onBrokenTransaction(String tlv);

    void updateDialog(String status);

    void onFinishedTransaction(TransactionDataResult tdr);

    void onSwipedCard(TransactionData transactionData);

    void onStatusReader(StatusReader statusReader);

    void onFinishedInit(Map<String, String> configDates);

    void onReaderNotConnected();

    void onStopScan();

    void onStopReader();

    void onBatteryInfo(String status);

    void onTestResult(boolean resultReader);
}
