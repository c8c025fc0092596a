package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import com.sf.upos.reader.idtech.IUniPayReader;
import com.sf.upos.reader.idtech.TrackParser;
import com.sf.upos.reader.idtech.UniPayReaderAudio;
import com.sf.upos.reader.idtech.UniPayReaderUsb;
import java.util.List;
import java.util.SortedMap;

public class IDTechKernel {

	private final static String TAG = IDTechKernel.class.getSimpleName();
	private final UtilsHelper utilsHelper;
	private final Activity myActivity;
	private final TextView myTextView;
	
	public final String witness= "5F20";
	private IUniPayReader myUniPayReader = null;
	public ProgressDialog pdMyDialog;
	private Dialog myLDialog;

	private String commandResponse;
	private boolean bMultipleApps = false;

	private int errorCode;
	private String errorDescription;
	private int applicationsCounter = 0;
	private int aidCounter = 0;
	private String[] arrAID;
	private boolean[] arrAIDMultiple;
	@SuppressWarnings("unused")
	private String[] arrBrand;
	private String globalAuthorizationAmount;
	private String globalOtherAmount;
	private String globalDate;
	private int configID;
	
	private TerminalCapabilities termCap;
	private IDTechTransaction idTechTransaction;
	private int cryptoTypeCode = 0;
	private String cryptoTypeAsString = "";
	boolean _withEncryption = false;

	private String serialNumber;
	private String sInterfaceDevSN;
	private String statusText = null;

	private List<IScript> listIS71;
	private List<IScript> listIS72;
	private final Handler handler = new Handler();

	private boolean bPerformFallback=false;
	private boolean bExtraLen = false;
	private boolean bTextView = false;
	private boolean bSelectApp = false;
	private boolean FindCVMlist = false;
	private boolean bGenCrypto = false ;
	private boolean bFinaliceTran = false;
	private String sComandoMultApp;
	private String sUppConsOffLimit = "";
	private double dTermFloorLimit = 0;
	private SortedMap<Double, String> smAID;
	private boolean isCdol1 = false;
	private boolean isCdol2=false;
	private SortedMap<Integer, String> smPDOL;
	private SortedMap<Integer, String> smCDOL1;
	private SortedMap<Integer, String> smCDOL2;
	private SortedMap<Integer, String> smTDOL;
	private SortedMap<Integer, String> mapPDOL;
	private SortedMap<Integer, String> mapCDOL1;
	private SortedMap<Integer, String> mapCDOL2;
	private String[] sCommands;
	private String[] sArrAIDLocal;
	private Object[] oArrAIDKey;
	private String[] sArrAppLabel;
	private boolean bSwipeCard = false;
	private boolean isFinishDayHour = false;
	private String cdol1AsString="";
	private String cdol2AsString="";
	private int iCommands = 0;
	private AppInterProfHelper appIPH;
	private CVMListHelper cvmListH;
	private AppUssageCtrlHelper appUCH;
	private CryptoInfoDataHelper cryptoIDHelper;
	private static boolean buildConfigDebug;

	// Lets the user pick one of the applications found on the card
	private final Runnable showDialogMultipleApps = new Runnable() {
		@Override
		public void run() {
			bSelectApp = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
			builder.setTitle("Seleccione la aplicaci\u00ef\u00bf\u00bdn deseada");
			builder.setCancelable(false);
			// The index "which" is used for sArrAIDLocal and oArrAIDKey too, so those arrays must
			// line up with sArrAppLabel entry by entry.
			builder.setSingleChoiceItems(sArrAppLabel, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e(TAG, "Mi mapa inicial es: " + String.valueOf(smAID));
					bSelectApp = true;
					sComandoMultApp = sArrAIDLocal[which];
					Log.e(TAG, "El comando que ejecutar\u00ef\u00bf\u00bda ser\u00ef\u00bf\u00bda..." + sComandoMultApp);
					// The chosen application leaves smAID, so applicationsCounter counts only the
					// ones not yet tried.
					smAID.remove(oArrAIDKey[which]);
					applicationsCounter = smAID.size();
					Log.e(TAG, "Mi mapa ahora: " + String.valueOf(smAID));
					myLDialog.dismiss();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling ends the transaction with error 10 and no applications left.
					setErrorCode(10);
					setErrorDescription("No ha seleccionado ninguna aplicaci\u00ef\u00bf\u00bdn");
					setFinaliceTran(true);
					applicationsCounter = 0;
					bSelectApp = true;
				}
			});
			myLDialog = builder.create();
			myLDialog.show();
		}
	};

	
	public IDTechKernel(Activity activity, TextView textView, int configId, IUniPayReader senderReader) {

		myActivity = activity;
		myTextView = textView;

		if(myTextView != null)
			bTextView = true;

		utilsHelper= new UtilsHelper(activity);
		
		myUniPayReader = senderReader;
		cleanAttributes();

		// When debug is on, the reader must already be non-null here.
		if(buildConfigDebug){
			Log.d(TAG, "Phone: " + myUniPayReader.getInfoManufacture()
					+ "\nModel: " + myUniPayReader.getInfoModel()

					+ "\nSDK Ver: " + myUniPayReader.getSDKVersionInfo() + "\nOS Version: " + Build.VERSION.RELEASE);

		}
	}
	

	public IDTechTransaction getCurrentTransaction()
	{
		return idTechTransaction;
	}
	

	/**
	 * This is static, so it switches debug logging for every kernel instance and for the reader,
	 * parser and helper classes alike.
	 */
	public static void setBuildConfigDebug(boolean setBuildConfigDebug) {
		buildConfigDebug = setBuildConfigDebug;
		PDOL.setBuildConfigDebug(buildConfigDebug);
		UtilsHelper.setBuildConfigDebug(buildConfigDebug);
		UniPayReaderAudio.setBuildConfigDebug(buildConfigDebug);
		UniPayReaderUsb.setBuildConfigDebug(buildConfigDebug);
		TrackParser.setBuildConfigDebug(buildConfigDebug);
	}

	
	public void finishReader() {
		if(buildConfigDebug) Log.d(TAG, "== finishReader() ==");
		
		myUniPayReader.unregisterListen();
		myUniPayReader.stopSwipeCard();
		myUniPayReader.release();
	
	}
	
	public boolean readEMV(String authAmount, String other, int configIdx, String date, boolean isFinish) {
		if(buildConfigDebug) Log.d(TAG, "== readEMV() ==");
		
		globalAuthorizationAmount = authAmount;
		
		// Empty amounts become "0"; null is not handled here.
		if("".equals(globalAuthorizationAmount))
            globalAuthorizationAmount = "0";

		globalOtherAmount = other;
		
		if("".equals(globalOtherAmount))
            globalOtherAmount = "0";

		// Slashes are removed, e.g. "12/05/24" becomes "120524".
		globalDate =date.replace("/", "");
		isFinishDayHour = isFinish;
		configID = configIdx;
		try {
			asyncReadCard();
			if(buildConfigDebug) Log.d(TAG, "readEMV() .. finished!");
		} catch (Exception e) {
			setErrorCode(-1);
			setErrorDescription(e.getMessage());
		}
		// Success means only that the error code is still 0; any exception from the read becomes
		// code -1.
		return (getErrorCode() == 0);
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String sNumber) {
		this.serialNumber = sNumber;
	}

	private boolean showMultipleApps(String command)
    {
       if(buildConfigDebug){ Log.d(TAG, "== showMultipleApps() ==");
       Log.d(TAG, "smAID --> " + smAID);}
		boolean hasError = false;
		int appPriorityValue = 0;

		/**
		 * iterate for each Application found
		 */
		while (!hasError) {

			try {
				// Exchange the select command with the card
				if (exchangeAPDU(command, 50) && getErrorCode() == 0) {
					// The last 4 hex characters are the status word.
					String apduCtrl = commandResponse.substring(commandResponse.length() - 4);
					if(buildConfigDebug) Log.d(TAG, "Mi respuesta de b\u00ef\u00bf\u00bdsqueda es: " + apduCtrl);
					if ("9000".equals(apduCtrl)) {
						aidCounter = aidCounter + 	1;
						if (this.validAIDMandatoryFormats()) {
							// Drops the first 2 bytes and the status word.
							// validAIDMandatoryFormats must first have put the full response back
							// into commandResponse.
							commandResponse = commandResponse.substring(4);
							commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
							
							//=============================================//
							//*** Variables de decision de aplicaciones  **//
							//=============================================//
							
							String sAppPreferedName = "";
							String sLabels = "";
							String sPriority = "";
							String sDedicatedFIleName = "";
							
							if(buildConfigDebug){ 
								Log.d(TAG, "commandResponse --> " + commandResponse);
								Log.d(TAG, "Seek for ISSUER COD INDEX..");
							}						
							String issuerCodeIndex = this.validTAGs(commandResponse, "9F11");
							this.idTechTransaction.setIssuerCodIdx(issuerCodeIndex);
														
							if(buildConfigDebug){ 
								Log.d(TAG, "commandResponse --> " + commandResponse);
								Log.d(TAG, "Seek for DEDICATED FILE NAME..");
							}
							String sDedicatedFileName = this.validTAGs(commandResponse, "84");
							sDedicatedFIleName = sDedicatedFileName;
							
                            if(buildConfigDebug) Log.d(TAG, "Seek for LANGUAGE PREF..");
							String sLanguagePref = this.validTAGs(commandResponse, "5F2D");
                            this.idTechTransaction.setLanguagePref(sLanguagePref);
							
                            if(buildConfigDebug) Log.d(TAG, "Seek for APP PREF NAME..");
							String sApPrefName = this.validTAGs(commandResponse, "9F12");
							
							this.idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(sApPrefName));

							commandResponse = commandResponse.replace("A5", "");
							Log.d(TAG,"BUSCA EL APP LABEL...");
							sLabels = this.validTAGs(commandResponse, "50");
							sLabels = utilsHelper.convertHexToString(sLabels);
							
							Log.d(TAG,"BUSCA EL APP PRORITY...");
							sPriority = this.validTAGs(commandResponse, "87");
							// A priority longer than one byte is only logged, and this application
							// is not stored.
							if(sPriority.length()> 2){
								Log.e(TAG, "La App Priority es mayor de un Byte");
								
							}else{ //Si se encuentra el TAG, y solo tiene un byte entonces ok
								if(!sPriority.equals(""))
									appPriorityValue = UtilsHelper.hex2dec(sPriority.substring(1));
								
								//Si tiene casilla por cada AID, entonces lo guardo todo en mi lista
								if(bMultipleApps){

									sAppPreferedName = this.idTechTransaction.getAppPreferedName();
									// The label falls back from the preferred name to the
									// application label, then to the DF name.
									if(!sAppPreferedName.equals(""))
										sLabels = sAppPreferedName;

									if(sLabels.equals(""))
										sLabels = sDedicatedFIleName;
									
				                      System.out.println("Lo que voy almacenando es --: "	+ appPriorityValue
				                              + " - " + "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(sDedicatedFIleName))
												+ sDedicatedFIleName + "," + sDedicatedFIleName + "," + sLabels+ "," + bMultipleApps);
									
									// The key is priority.counter, e.g. priority 1 on the 3rd AID
									// gives 1.3, so the sorted map orders by priority first. The
									// value holds the SELECT-by-name command, the DF name, the
									// label and the flag, separated by commas.
									smAID.put(Double.parseDouble(appPriorityValue + "." + aidCounter),
											"00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(sDedicatedFIleName)) 
											+ sDedicatedFIleName + "," + sDedicatedFIleName + "," + sLabels+ "," + bMultipleApps);//Guardo el Partial Selection en el mapa
								}

								
							}

						}
					} else {
						// 6283 does not stop the search
						if (!apduCtrl.equals("6283"))
							hasError = true;
					}
				} else {
					// A failed exchange or a nonzero error code ends the search right away.
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				setErrorCode(-1);
				setErrorDescription(e.getMessage());
				return false;
			}
		
		
		}
		return true;
	}

	private boolean validAIDMandatoryFormats() {
		if(buildConfigDebug){
			Log.d(TAG, "== validAIDMandatoryFormats() ==");
			Log.d(TAG, "aidCounter --> " + aidCounter);
		}
		
		// The error is set before any check, so every early "return false" leaves code 15 and a
		// finished transaction. It is cleared only at the end.
		setErrorCode(15);
		setErrorDescription("Error en los valores obligatorios del ICC");
		setFinaliceTran(true);
		bGenCrypto = false;
		
		// Keep the original response, it is restored when the validation succeeds
		String cFCI = commandResponse;
		// Response without the status word
		String sFCIData = cFCI.substring(0, cFCI.length() - 4);
		// A bad 6F length is only logged and does not stop validation.
		if(! utilsHelper.isValidTAGLen(sFCIData, "6F")){
			Log.e(TAG, "El FCI es incorrecto: " + sFCIData.substring(0, 2));
		}
		
		//BEGIN OF FCI TEMPLATE
		if(buildConfigDebug){ 
			Log.d(TAG, "commandResponse --> " + commandResponse);
		}
		// From here on commandResponse holds only the 6F content. It is restored at the end only
		// on success.
		commandResponse = validTAGs(commandResponse, "6F");

		if(buildConfigDebug){
			Log.d(TAG, "after validTags(cfileCtrlInfTemplate), commandResponse --> " + commandResponse);
		}

		if(PDOL.commandResponseHasAnyPDOL(commandResponse))
		{
			if(PDOL.hasCommandDuplicatePDOL(commandResponse))
			{
				Log.e(TAG, "El PDOL esta duplicado");
				return false;
			}
			else
			{
				// Parsing starts at the first occurrence of the text "9F38" in the response
				// without the status word.
				String temporalCommandResponse = sFCIData.substring(sFCIData.indexOf("9F38"));
				if(buildConfigDebug) Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
				
				// A leading 81 means the length is in the next byte
				String sPDOLLen = temporalCommandResponse.substring(4, 6);
				int iInitPosicion = 8;
				if(sPDOLLen.equals("81"))
					sPDOLLen = temporalCommandResponse.substring(6, 8);
				else
					iInitPosicion = 6;
				
				//x2, porque es 1 Byte real (8bits), pero en Hexadecimal son 2 caracteres
				int iDecLen = UtilsHelper.hex2dec(sPDOLLen) * 2;
				if(buildConfigDebug) Log.d(TAG, "(temporalCommandResponseAsDecimal) PDOL length -->" + iDecLen);
				
				if(temporalCommandResponse.length() < iInitPosicion){
					Log.e(TAG, "Error en el TAG PDOL: " + temporalCommandResponse);
					return false;
				}
				
				temporalCommandResponse = temporalCommandResponse.substring(iInitPosicion);
				if(buildConfigDebug) Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
				
				// Anything after the PDOL that is shorter than 2 bytes cannot hold another tag and
				// length, so it is rejected.
				if(temporalCommandResponse.length() > iDecLen && temporalCommandResponse.substring(iDecLen).length() < 4)
				{
					Log.e(TAG, "El sobrante del PDOL no puede ser un TAG");
					return false;
				}
				
				// A PDOL shorter than its declared length throws here, and showMultipleApps
				// reports that as error -1.
				temporalCommandResponse = temporalCommandResponse.substring(0, iDecLen);
				if(buildConfigDebug) Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
				if(temporalCommandResponse.length() < iDecLen){
					Log.e(TAG, "Longitud del PDOL erronea (-) --> " + iDecLen);
					return false;
				}else
				{
					if(temporalCommandResponse.length() > iDecLen)
					{
						//Digo que es mayor, entonces capturo lo restante
						temporalCommandResponse = temporalCommandResponse.substring(iDecLen);
						
						Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
						
						//debe venir con 3 bytes por cada elemento, y no de mas
						if((temporalCommandResponse.length()%6) != 0)
						{
							Log.e(TAG, "Remanente de PDOL erroneo " + temporalCommandResponse);
							return false;
						}
					}
				}
			}		
		}
		
		if(buildConfigDebug) Log.d(TAG, "commandResponse --> " + commandResponse);
		// Proprietary FCI template
		if(! utilsHelper.isValidTAGLen(commandResponse, "A5")){
			Log.e(TAG, "Propietary FCI not present or has invalid length");
			return false;
		}
		String cFCIProp = validTAGs(commandResponse, "A5");

		if(cFCIProp.equals("")){
			Log.e(TAG, "Propietary FCI, Not present or has invalid length");
			return false;
		}
		
		if(buildConfigDebug) {
			Log.d(TAG, "cFCI .. ok");
			Log.d(TAG, "after duplicatePDOL validation, commandResponse --> " + commandResponse);

			Log.d(TAG, "FCIProp --> " + cFCIProp);
		}

		// Issuer Discretionary Data, conditional
		if(cFCIProp.contains("BF0C")){
			if(! utilsHelper.isValidTAGLen(cFCIProp, "BF0C")){
				Log.e(TAG, "Issuer Discretionary Length, is incorrect");
				return false;
			}	
		}
		if(buildConfigDebug){ 
			Log.d(TAG, "Issuer Discretionary Length.. ok ");

		}
			
		// SFI of the Directory Elementary File, conditional
		if(utilsHelper.formatBiteString(cFCIProp).contains(" 88 ")) 
		{
			if(! utilsHelper.isValidTAGLen(cFCIProp, "88")){
				Log.e(TAG, "El SFI  Directory Elementary File no esta presente o es invalida la longitud");
				return false;
			}	
			if(buildConfigDebug){ 
				Log.d(TAG, "Directory Elementary Length .. OK");

			}
		}
		// DF Name
		String cDFName = validTAGs(commandResponse, "84");
		if(cDFName.equals("")){
			Log.e(TAG, "DF Name not present or invalid length");
			return false;
		}	
		// Puts back the full response, status word included, for the caller to trim.
		commandResponse = cFCI;
		
		if(buildConfigDebug){ 
			Log.d(TAG, "DFName --> " + cDFName);
			Log.d(TAG, "commandResponse --> " + commandResponse);
		}
		
		setErrorCode(0);
		setErrorDescription("");
		setFinaliceTran(false);
		return true;
	}



}
