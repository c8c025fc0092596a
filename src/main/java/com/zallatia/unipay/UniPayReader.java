/*
 * Wraps a UniMagManager in a reader-facing API: the constructor creates the manager and turns on
 * connect-with-command, and most other members forward to it. Connecting, swiping, auto-config,
 * reader-type detection and each device command are started as manager tasks. A start counts as
 * success only when the manager returns TaskStartRet.SUCCESS. Commands are hex strings, some with
 * parameter bytes appended as hex, framed by Common.makeCommand and sent with a numeric task
 * index. Stop methods end the running task only when it has the matching TaskType.
 */
package com.zallatia.unipay;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

import com.zallatia.unimagsdk.UMLog;
import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.UniMagManager.TaskStartRet;
import com.zallatia.unimagsdk.UniMagManager.TaskType;

public class UniPayReader {
	/**
	 * Single manager that every task, query and setting goes through; it is assigned once in the
	 * constructor and never replaced.
	 */
	private final UniMagManager _umMan;

	/**
	 * Values come from the manager's reader-type state; UNKNOWN is also what getAttachedReaderType
	 * returns while detection has not yet produced a type.
	 */
	public enum ReaderType {
		UNKNOWN, UM_OR_PRO, UM, UM_PRO, UM_II, SHUTTLE, UNIPAY
	};

	/**
	 * Returned unchanged from the manager's support lookup for a given ReaderType.
	 */
	public enum SupportStatus {
		UNSUPPORTED, SUPPORTED, MAYBE_SUPPORTED
	};
	
	public UniPayReader(UniPayReaderMsg msg, Context cntx) {
		_umMan = new UniMagManager(msg, cntx);
		// Connect-with-command is on from construction; setConnectReaderWithCommand can switch it
		// later.
		_umMan.setCfg_connectReaderWithCommand(true);
	}

	public void registerListen() {
		_umMan.listener_register();
	}
	
	public void unregisterListen() {
		_umMan.listener_unregister();
	}
	
	public void release() {
		_umMan.release();
	}

	public String getSDKVersionInfo() {
		return _umMan.getInfo_SDKVersionString();
	}
	
	public String getXMLVersionInfo() {
		return _umMan.getInfo_loadedXmlVersion();
	}
	
	public String getInfoManufacture() {
		return _umMan.getInfo_Manufacturer();
	}

	public String getInfoModel() {
		return _umMan.getInfo_Model();
	}

	public void setVerboseLoggingEnable(boolean enable) {
		_umMan.log_setEnableVerbose(enable);
	}
	
	public void setSaveLogEnable(boolean enable) {
		_umMan.log_setEnableSave(enable);
	}

	public int deleteLogs() {
		return _umMan.log_delete();
	}

	public void WriteLogIntoFile(String str){
		// Goes through UMLog at info level under the fixed tag "sdkclient".
		UMLog.i("sdkclient", str);
	}
	
	/*
	 * Configuration
	 */
	public void setXMLFileNameWithPath(String path) {
		_umMan.config_setPath(path);
	}
	
	public boolean loadingConfigurationXMLFile(boolean overwrite) {
		return _umMan.config_load(overwrite);
	}

	public boolean connectWithProfile(final StructConfigParameters profile) {
		// The profile is applied first; if the manager rejects it, the connect task is never
		// started and false is returned.
		if (!_umMan.setCfg_config(profile))
			return false;
		final TaskStartRet rc = _umMan.task_start_connect();
		// True means only that the connect task started; the connection state itself is reported
		// by isReaderConnected.
		return TaskStartRet.SUCCESS == rc;
	}
	
	public void setConnectReaderWithCommand(boolean enable) {
		_umMan.setCfg_connectReaderWithCommand(enable);
	}
	
	/*
	 * Connect Reader
	 */
	public boolean isReaderConnected() {
		return _umMan.getState_isConnected();
	}

	
	/*
	 * Swipe Card
	 */
	public boolean startSwipeCard() {
		final TaskStartRet rc = _umMan.task_start_swipe();
		return TaskStartRet.SUCCESS == rc;
	}
	
	public void stopSwipeCard() {
		// Stopping only when the running task is Swipe keeps this from cancelling a running
		// command or auto-config task; otherwise it does nothing.
		if (_umMan.getState_getRunningTask() == TaskType.Swipe)
			_umMan.task_stop();
	}
	
	public boolean isSwipeCardRunning() {
		return _umMan.getState_getRunningTask() == TaskType.Swipe;
	}
	
	public boolean setTimeoutOfSwipeCard(int timeout) {
		return _umMan.setCfg_swipeTimeout(timeout);
	}
	
	public boolean testSwipeCard() {
		// Runs exactly the same task start as startSwipeCard.
		return startSwipeCard();
	}
	
	public void stopTestSwipeCard() {
		stopSwipeCard();
	}
	
	/*
	 * Send Command
	 */
	private boolean sendCommnad_helper(final String command, final int taskIndex) {
		// Common.makeCommand frames the hex string, and taskIndex is passed alongside it to the
		// manager. The result is true only when the task start returns SUCCESS.
		final TaskStartRet rc = _umMan.task_start_command(Common.makeCommand(command), taskIndex);
		return TaskStartRet.SUCCESS == rc;
	}

	public boolean sendCommandEnableSwipingMSRCard() {
		return sendCommnad_helper("73465130", 201);
	}
	
	public boolean sendCommandCancelSwipingMSRCard() {
		return sendCommnad_helper("734619", 202);
	}

	public boolean sendCommandReviewMSRSettings() {
		return sendCommnad_helper("735200", 204);
	}

	public boolean sendCommandDefaultMSRSettings() {
		return sendCommnad_helper("735300", 204);
	}

	public boolean sendCommandSetCommonSetting(byte swipeTimeout, byte revMScard) {
		final byte[] swipeTimeoutBytes = {swipeTimeout};
		final byte[] revMScardBytes = {revMScard};
		// Layout is the prefix, the hex of swipeTimeout, a fixed "01", then the hex of revMScard,
		// each parameter one byte; for example, timeout 10 and flag 1 give "735301", hex of 10,
		// "01", hex of 1.
		final String cmd = "735301" +
		Common.getHexStringFromBytes(swipeTimeoutBytes) + "01" +
		Common.getHexStringFromBytes(revMScardBytes);
		return sendCommnad_helper(cmd, 208);
	}

	public boolean sendCommandGetCommonSetting(byte getItem) {
		final byte[] getItemBytes = {getItem};
		// The requested item byte is appended as hex after the prefix.
		return sendCommnad_helper("735201" + Common.getHexStringFromBytes(getItemBytes), 209);
	}
	
	public boolean sendCommandReviewAudioJackSettings() {
		return sendCommnad_helper("7d5200", 301);
	}

	public boolean sendCommandGetAudioJackBaudRate_Level() {
		return sendCommnad_helper("7d520141", 302);
	}

	/*
	 * Get Device Information
	 */
	public boolean sendCommandGetVersion() {
		return sendCommnad_helper("7831", 401);
	}

	public boolean sendCommandGetSerialNumber() {
		return sendCommnad_helper("784602", 402);
	}

	public boolean sendCommandGetModelNumber() {
		return sendCommnad_helper("784620", 403);
	}

	public boolean sendCommandReset() {
		return sendCommnad_helper("784649", 404);
	}

	/*
	 * ICC Command
	 */
	public boolean sendCommandPowerOnICC() {
		return sendCommnad_helper("72466E", 101);
	}

	public boolean sendCommandPowerOffICC() {
		return sendCommnad_helper("72464D", 102);
	}

	public boolean sendCommandGetICCStatus() {
		return sendCommnad_helper("724624", 103);
	}

	// commandAPDU for plain text
	public boolean sendCommandExchangeAPDUPlaintext(final byte[] commandAPDU) {
		// The whole APDU is appended as hex after the prefix, so the command length grows with the
		// APDU.
		return sendCommnad_helper("724641" + Common.getHexStringFromBytes(commandAPDU),
				104);
	}

	// commandAPDU for encryption
	public boolean sendCommandExchangeAPDUEncrytion(final byte[] commandAPDU) {
		return sendCommnad_helper("724661" + Common.getHexStringFromBytes(commandAPDU),
				105);
	}

	public boolean sendCommandSetICCKeyTypeOfDUKPT(byte keyType) {
		final byte[] keyTypeBytes = {keyType};
		// The key type byte follows a fixed prefix; the matching getter below uses a shorter
		// prefix without a value.
		return sendCommnad_helper("7253010101" + Common.getHexStringFromBytes(keyTypeBytes),
				106);
	}

	public boolean sendCommandGetICCKeyTypeOfDUKPT() {
		return sendCommnad_helper("72520101", 107);
	}
	
	public boolean sendCommandSetICCEncryptionModeOfDUKPT(byte encryptionMode) {
		final byte[] encryptionModeBytes = {encryptionMode};
		return sendCommnad_helper("7253010201" + Common.getHexStringFromBytes(encryptionModeBytes),
				108);
	}

	public boolean sendCommandGetICCEncryptionModeOfDUKPT() {
		return sendCommnad_helper("72520102", 109);
	}

	public boolean sendCommandDefaultICCGroupSetting() {
		return sendCommnad_helper("725300", 110);
	}

	public boolean sendCommandReviewICCGroupSetting() {
		return sendCommnad_helper("725200", 111);
	}

	public boolean testCommand() {
		final TaskStartRet rc = _umMan.task_start_commandTest();
		return (TaskStartRet.SUCCESS == rc);
	}
	
	/*
	 * Auto Config
	 */
	public boolean startAutoConfig(final boolean overwrite) {
		// Passes a null auto-config id to the two-argument form.
		return startAutoConfig(null, overwrite);
	}
	
	public boolean startAutoConfig(final String acId, final boolean overwrite) {
		final TaskStartRet rc = _umMan.task_start_autoConfig(acId);
		return (rc == TaskStartRet.SUCCESS);
	}

	public void setTestModelForAutoConfig(boolean bEnable) {
	}

	public void stopAutoConfig() {
		// Like stopSwipeCard, this ends the running task only if it is AutoConfig.
		if (_umMan.getState_getRunningTask() == TaskType.AutoConfig)
			_umMan.task_stop();
	}

	// Returns UNKNOWN and starts detection when the reader type is not yet known
	public ReaderType getAttachedReaderType() {
		final ReaderType readerType = _umMan.getState_readerType();
		if (readerType != null)
			return readerType;
		else {
			// The start result is ignored, so the caller must call again later to get the detected
			// type. Each call made while the type is still null tries to start detection again.
			_umMan.task_start_getReaderType();
			return ReaderType.UNKNOWN;
		}
	}

	public SupportStatus getSupportStatus(final ReaderType reader) {
		return _umMan.getInfo_supportStatus(reader);
	}
	
	public SupportStatus getSupportStatus() {
		// The no-argument form always asks about UM_II.
		return _umMan.getInfo_supportStatus(ReaderType.UM_II);
	}
	
	/*
	 * Error Code
	 */
	public String getErrorCode(byte[] cmdResult) {
		// Parsing and the wording of the message are done by UniPayErrorCodeInfo.getErrorCode.
		return UniPayErrorCodeInfo.getErrorCode(cmdResult);
	}
	
}
