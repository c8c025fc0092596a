/*
 * Runs an EMV contact-chip transaction through a card reader, exchanging commands and replies as
 * hex text. readEMV powers the card, selects an application from the configured AID list, sends
 * GET PROCESSING OPTIONS, reads the records named by the AFL, runs the restriction, CVM, risk and
 * action checks and requests the first GENERATE AC. retrieveCryptoTwo later applies the host
 * reply, runs issuer scripts and the second GENERATE AC, then powers the card off. Steps share the
 * last reply in commandResponse, which the parsers shorten as they consume tags, and report
 * through errorCode, bFinaliceTran and bGenCrypto, so the steps must run in this order.
 */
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
import android.widget.Toast;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.IDTechHALReaderImpl;
import com.sf.upos.reader.idtech.IUniPayReader;
import com.sf.upos.reader.idtech.TrackParser;
import com.sf.upos.reader.idtech.UniPayReaderAudio;
import com.sf.upos.reader.idtech.UniPayReaderUsb;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDTechKernel {

	private final static String TAG = IDTechKernel.class.getSimpleName();
	/**
	 * Instance helper for hex formatting, TLV length checks and value extraction. It keeps its own
	 * error code and description, and several extractors copy these into this kernel right after a
	 * call, so a helper failure can stop a record.
	 */
	private final UtilsHelper utilsHelper;
	private final Activity myActivity;
	private final TextView myTextView;
	
	public final String witness= "5F20";
	/**
	 * Reader that carries every command. It is set once in the constructor; isReaderConnected
	 * treats null as disconnected, and the entry points test that before sending anything.
	 */
	private IUniPayReader myUniPayReader = null;
	public ProgressDialog pdMyDialog;
	private Dialog myLDialog;

	/**
	 * Hex text of the last card reply, status word included, as stored by exchangeAPDU. Parsing
	 * shortens it in place: validTAGs deletes each tag it finds and validComandResult drops the
	 * status word and template header. Its content at any moment therefore depends on which steps
	 * have already run, and several methods rely on that order.
	 */
	private String commandResponse;
	/**
	 * Whether the configured AID now being tried may match several card applications. findCardAID
	 * sets it per entry from arrAIDMultiple, and it is written as the fourth comma-separated field
	 * of each smAID value.
	 */
	private boolean bMultipleApps = false;

	/**
	 * Zero means success. Most steps clear it before exchanging and test it straight after, so any
	 * non-zero value left by one step makes the next caller stop; readEMV's result is just this
	 * value compared with zero.
	 */
	private int errorCode;
	private String errorDescription;
	/**
	 * Candidates still left in smAID. The picker lowers it by removing the chosen entry, while
	 * cancel and timeout set it to zero, which is how the retry loops in findCardAID and
	 * asyncReadCard learn to stop.
	 */
	private int applicationsCounter = 0;
	/**
	 * Count of applications that answered SELECT with 9000. It becomes the fractional part of the
	 * smAID keys, and a zero after the whole search means no usable application was found.
	 */
	private int aidCounter = 0;
	/**
	 * Complete SELECT commands from the configuration, each laid out as the 00A40400 header, one
	 * length byte and the AID, so substring(10) yields the AID and characters 6 to 8 are P2.
	 */
	private String[] arrAID;
	/**
	 * Parallel to arrAID: per-entry flag that lets one configured AID match several card
	 * applications through the next-occurrence search.
	 */
	private boolean[] arrAIDMultiple;
	@SuppressWarnings("unused")
	private String[] arrBrand;
	/**
	 * Authorised amount given to readEMV or tryToSwipeCard; an empty string becomes "0" so the
	 * later number parsing does not throw.
	 */
	private String globalAuthorizationAmount;
	private String globalOtherAmount;
	private String globalDate;
	/**
	 * Index handed to ConfigHelper to load AIDs, action codes and terminal data. The value 17 also
	 * enables the next-occurrence retry in findCardAID when a SELECT answers 6283.
	 */
	private int configID;
	
	// capacidades del terminal
	private TerminalCapabilities termCap;
	// Transaction Attributes
	private IDTechTransaction idTechTransaction;
	/**
	 * Cryptogram to request from GENERATE AC. validCryptoType maps 0 to P1 80, 1 to 00 and 2 to
	 * 40; the checks move it between these values as they pass or fail.
	 */
	private int cryptoTypeCode = 0;
	private String cryptoTypeAsString = "";
	boolean _withEncryption = false;

	private String serialNumber;
	private String sInterfaceDevSN;
	private String statusText = null;

	/**
	 * Template 71 issuer scripts, sent before the second GENERATE AC. cleanAttributes resets it to
	 * an empty list, so the size checks in retrieveCryptoTwo work when the host sends no scripts.
	 */
	private List<IScript> listIS71;
	// issuer script variables
	private List<IScript> listIS72;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * the kernel. The picker dialog runs there while the reading thread sleeps and polls, so the
	 * two must be different threads.
	 */
	private final Handler handler = new Handler();

	/**
	 * Read by callers through isbPerformFallback; findCardAID clears it when the card answers
	 * 6A81.
	 */
	private boolean bPerformFallback=false;
	/**
	 * Copied from utilsHelper after each record header is checked. processIssuerPubKerCert and
	 * processICCPKC search for their certificates only while it is true.
	 */
	private boolean bExtraLen = false;
	private boolean bTextView = false;
	/**
	 * Set by either picker button to end the polling loop in showAIDPopUp.
	 */
	private boolean bSelectApp = false;
	/**
	 * True once a CVM list, or the empty-list marker, has been captured, so later records are not
	 * scanned for tag 8E again.
	 */
	private boolean FindCVMlist = false;
	/**
	 * Whether a first cryptogram may still be requested. asyncReadCard lets a failing step pass
	 * only while this is true, and haveBeenGeneneratedCrypto reports it to callers.
	 */
	private boolean bGenCrypto = false ;
	/**
	 * Tells callers the transaction is over. Many error paths set it, and asyncReadCard powers the
	 * card off in its finally block only when it is set, so a clean first pass leaves the card on.
	 */
	private boolean bFinaliceTran = false;
	/**
	 * SELECT command of the application the user picked, taken from the first field of its smAID
	 * value.
	 */
	private String sComandoMultApp;
	/**
	 * Upper consecutive offline limit (9F23) as read from the card; it is kept here rather than on
	 * the transaction object.
	 */
	private String sUppConsOffLimit = "";
	/**
	 * Floor limit in decimal, captured before initializeTransaction turns the configured value
	 * into hex; compared with the authorised amount in risk management.
	 */
	private double dTermFloorLimit = 0;
	/**
	 * Candidate applications. The key is priority, a dot and aidCounter parsed as a double, so
	 * TreeMap order puts the lowest priority number first and, within one priority, the earlier
	 * answer first. The value is "select command,AID,label,multiple flag".
	 */
	private SortedMap<Double, String> smAID;
	/**
	 * Set once the CDOL1 text has been extracted; processCDOL and validCDOLNew stop searching when
	 * both flags are true.
	 */
	private boolean isCdol1 = false;
	private boolean isCdol2=false;
	/**
	 * Data object lists parsed by TAGsSearch. The key is the position of the tag inside the list,
	 * so iteration follows list order; the value is "length-tag", the form buildCrypto reads.
	 */
	private SortedMap<Integer, String> smPDOL;
	private SortedMap<Integer, String> smCDOL1;
	private SortedMap<Integer, String> smCDOL2;
	private SortedMap<Integer, String> smTDOL;
	private SortedMap<Integer, String> mapPDOL;
	private SortedMap<Integer, String> mapCDOL1;
	private SortedMap<Integer, String> mapCDOL2;
	/**
	 * READ RECORD commands built from the AFL. Slot 0 stays empty because buildArrCommands raises
	 * the counter before storing, so commands sit at 1 to iCommands and at most 99 fit in the 100
	 * slots cleanAttributes creates.
	 */
	private String[] sCommands;
	/**
	 * Filled by showAIDPopUp in smAID order: the select command per candidate; oArrAIDKey holds
	 * the matching map keys so the chosen entry can be removed, and sArrAppLabel holds the labels
	 * shown.
	 */
	private String[] sArrAIDLocal;
	private Object[] oArrAIDKey;
	private String[] sArrAppLabel;
	private boolean bSwipeCard = false;
	private boolean isFinishDayHour = false;
	/* ---------- CDOL utilities ----------*/
	private String cdol1AsString="";
	/**
	 * Raw CDOL TLV text, tag, length and value; findFirstTAGsInResponse deletes both texts before
	 * later searches and validMandatoryDataObj requires each to be longer than four characters.
	 */
	private String cdol2AsString="";
	/**
	 * Number of READ RECORD commands stored in sCommands.
	 */
	private int iCommands = 0;
	// Application Interchange Profile
	private AppInterProfHelper appIPH;
	// cvm list helper class (atributo global)
	private CVMListHelper cvmListH;
	/**
	 * Decodes application usage control byte 1 for validUssageCtrl; recreated per read in
	 * initializeTransaction.
	 */
	private AppUssageCtrlHelper appUCH;
	/**
	 * Checks the CID returned by each GENERATE AC against the requested cryptogram type.
	 */
	private CryptoInfoDataHelper cryptoIDHelper;
	/**
	 * Static switch for verbose logging; setBuildConfigDebug also passes it to the other reader
	 * classes.
	 */
	private static boolean buildConfigDebug;

	// Lets the user pick one of the applications found on the card
	private final Runnable showDialogMultipleApps = new Runnable() {
		@Override
		public void run() {
			// Cleared before the dialog is built so the polling loop waits for a button press.
			bSelectApp = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
			builder.setTitle("Seleccione la aplicaci\u00ef\u00bf\u00bdn deseada");
			builder.setCancelable(false);
			// No item is preselected (-1). Choosing an item stores its SELECT command and removes
			// it from smAID, so if that application later fails the next picker shows only the
			// remaining ones.
			builder.setSingleChoiceItems(sArrAppLabel, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e(TAG, "Mi mapa inicial es: " + String.valueOf(smAID));
					bSelectApp = true;
					sComandoMultApp = sArrAIDLocal[which];
					Log.e(TAG, "El comando que ejecutar\u00ef\u00bf\u00bda ser\u00ef\u00bf\u00bda..." + sComandoMultApp);
					smAID.remove(oArrAIDKey[which]);
					// Keeps the counter equal to the remaining candidates; the retry loops stop
					// once it drops below one.
					applicationsCounter = smAID.size();
					Log.e(TAG, "Mi mapa ahora: " + String.valueOf(smAID));
					myLDialog.dismiss();
				}
			});
			// Cancel sets error 10 before releasing the wait, so showAIDPopUp sees a non-zero code
			// and returns false, and the zero counter stops every retry loop.
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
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

	
	/**
	 * Records the views and reader, then calls cleanAttributes so the transaction object and
	 * command array exist before any public method runs. The text view is only remembered through
	 * bTextView.
	 */
	public IDTechKernel(Activity activity, TextView textView, int configId, IUniPayReader senderReader) {

		myActivity = activity;
		myTextView = textView;

		if(myTextView != null)
			bTextView = true;

		utilsHelper= new UtilsHelper(activity);
		
		myUniPayReader = senderReader;
		cleanAttributes();

		if(buildConfigDebug){
			Log.d(TAG, "Phone: " + myUniPayReader.getInfoManufacture()
					+ "\nModel: " + myUniPayReader.getInfoModel()

					+ "\nSDK Ver: " + myUniPayReader.getSDKVersionInfo() + "\nOS Version: " + Build.VERSION.RELEASE);

		}
	}
	

	/**
	 * Returns the transaction object of the current read; readEMV replaces it, so callers should
	 * fetch it again after each read.
	 */
	public IDTechTransaction getCurrentTransaction()
	{
		return idTechTransaction;
	}
	

	/**
	 * Static: sets the logging flag here and in the PDOL, helper, reader and track classes at
	 * once.
	 */
	public static void setBuildConfigDebug(boolean setBuildConfigDebug) {
		buildConfigDebug = setBuildConfigDebug;
		PDOL.setBuildConfigDebug(buildConfigDebug);
		UtilsHelper.setBuildConfigDebug(buildConfigDebug);
		UniPayReaderAudio.setBuildConfigDebug(buildConfigDebug);
		UniPayReaderUsb.setBuildConfigDebug(buildConfigDebug);
		TrackParser.setBuildConfigDebug(buildConfigDebug);
	}

	
	/**
	 * Unregisters the listener, stops any swipe and releases the reader, in that order; the kernel
	 * never reopens the reader afterwards.
	 */
	public void finishReader() {
		if(buildConfigDebug) Log.d(TAG, "== finishReader() ==");
		
		myUniPayReader.unregisterListen();
		myUniPayReader.stopSwipeCard();
		myUniPayReader.release();
	
	}
	
	/**
	 * Runs the whole first pass on the calling thread and returns true only when errorCode ends at
	 * 0. It blocks while waiting for the card and for the picker, so it must not run on the thread
	 * that built the kernel. Each '/' is removed from the date, empty amounts become "0", and an
	 * exception escaping the flow becomes error -1 with its message.
	 */
	public boolean readEMV(String authAmount, String other, int configIdx, String date, boolean isFinish) {
		if(buildConfigDebug) Log.d(TAG, "== readEMV() ==");
		
		globalAuthorizationAmount = authAmount;
		
		if("".equals(globalAuthorizationAmount))
            globalAuthorizationAmount = "0";

		globalOtherAmount = other;
		
		if("".equals(globalOtherAmount))
            globalOtherAmount = "0";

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
		return (getErrorCode() == 0);
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String sNumber) {
		this.serialNumber = sNumber;
	}

	/**
	 * Repeats one SELECT-next command until the card stops answering 9000 or 6283, adding each
	 * application with a valid FCI to smAID with key priority.aidCounter. Returns true when the
	 * card ends the list with any other status, false when an exchange fails or parsing throws.
	 * Example: replies 9000, 6283, 6A82 add one entry, skip one, then end.
	 */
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
					// The last four hex characters of a reply are always its status word.
					String apduCtrl = commandResponse.substring(commandResponse.length() - 4);
					if(buildConfigDebug) Log.d(TAG, "Mi respuesta de b\u00ef\u00bf\u00bdsqueda es: " + apduCtrl);
					// 9000 is parsed; 6283 just goes round again; any other status ends the search
					// normally with true.
					if ("9000".equals(apduCtrl)) {
						aidCounter = aidCounter + 	1;
						// validAIDMandatoryFormats puts the full reply back on success, so the FCI
						// can be parsed again here.
						if (this.validAIDMandatoryFormats()) {
							// Drops the first two bytes, the 6F tag and a one-byte length, then
							// the status word, leaving the FCI contents for the tag lookups.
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
							// Each found tag is also deleted from commandResponse by validTAGs, so
							// the order of these lookups affects what later ones see.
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
							// A priority longer than one byte is only logged and the application
							// is not stored.
							if(sPriority.length()> 2){
								Log.e(TAG, "La App Priority es mayor de un Byte");
								
							}else{ //Si se encuentra el TAG, y solo tiene un byte entonces ok
								// Only the low hex digit is used: "81" gives 1, dropping the high
								// digit. appPriorityValue lives outside the loop, so an
								// application without tag 87 reuses the previous one's value.
								if(!sPriority.equals(""))
									appPriorityValue = UtilsHelper.hex2dec(sPriority.substring(1));
								
								//Si tiene casilla por cada AID, entonces lo guardo todo en mi lista
								if(bMultipleApps){

									sAppPreferedName = this.idTechTransaction.getAppPreferedName();
									// Label preference: preferred name, then application label,
									// then the DF name.
									if(!sAppPreferedName.equals(""))
										sLabels = sAppPreferedName;

									if(sLabels.equals(""))
										sLabels = sDedicatedFIleName;
									
				                      System.out.println("Lo que voy almacenando es --: "	+ appPriorityValue
				                              + " - " + "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(sDedicatedFIleName))
												+ sDedicatedFIleName + "," + sDedicatedFIleName + "," + sLabels+ "," + bMultipleApps);
									
									// Example: priority 1 for the third answering application
									// gives key 1.3; the value has the same layout findCardAID
									// builds.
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

	/**
	 * Checks the FCI in commandResponse: 6F length, the PDOL layout when present, the A5
	 * proprietary template, the BF0C and 88 lengths when present, and a DF name. Error 15 and
	 * bFinaliceTran are set first and cleared only on success, so every false return leaves them
	 * set. The tag lookups consume commandResponse; only the success path restores the original
	 * reply.
	 */
	private boolean validAIDMandatoryFormats() {
		if(buildConfigDebug){
			Log.d(TAG, "== validAIDMandatoryFormats() ==");
			Log.d(TAG, "aidCounter --> " + aidCounter);
		}
		
		setErrorCode(15);
		setErrorDescription("Error en los valores obligatorios del ICC");
		setFinaliceTran(true);
		bGenCrypto = false;
		
		// Keep the original response, it is restored when the validation succeeds
		String cFCI = commandResponse;
		// Response without the status word
		String sFCIData = cFCI.substring(0, cFCI.length() - 4);
		// A bad 6F length is only logged; the checks go on.
		if(! utilsHelper.isValidTAGLen(sFCIData, "6F")){
			Log.e(TAG, "El FCI es incorrecto: " + sFCIData.substring(0, 2));
		}
		
		//BEGIN OF FCI TEMPLATE
		if(buildConfigDebug){ 
			Log.d(TAG, "commandResponse --> " + commandResponse);
		}
		// From here commandResponse holds only the 6F value.
		commandResponse = validTAGs(commandResponse, "6F");

		if(buildConfigDebug){
			Log.d(TAG, "after validTags(cfileCtrlInfTemplate), commandResponse --> " + commandResponse);
		}

		// PDOL checks apply only when the FCI carries 9F38; a duplicated PDOL fails at once.
		if(PDOL.commandResponseHasAnyPDOL(commandResponse))
		{
			if(PDOL.hasCommandDuplicatePDOL(commandResponse))
			{
				Log.e(TAG, "El PDOL esta duplicado");
				return false;
			}
			else
			{
				// The PDOL is cut from the raw FCI text, starting at its first 9F38.
				String temporalCommandResponse = sFCIData.substring(sFCIData.indexOf("9F38"));
				if(buildConfigDebug) Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
				
				// A leading 81 means the length is in the next byte
				String sPDOLLen = temporalCommandResponse.substring(4, 6);
				// The value starts after the tag and one length byte (6 characters) or after the
				// tag, 81 and the length byte (8 characters). Example: 9F38069F02069F1A02 gives
				// length 06, so 12 characters, value 9F02069F1A02.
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
				
				// Text after the PDOL value that is shorter than four characters cannot hold
				// another tag and length, so it is rejected.
				if(temporalCommandResponse.length() > iDecLen && temporalCommandResponse.substring(iDecLen).length() < 4)
				{
					Log.e(TAG, "El sobrante del PDOL no puede ser un TAG");
					return false;
				}
				
				// When fewer than iDecLen characters remain, substring throws and the caller's
				// catch turns it into an error.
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
			// A5 must be present with a length that matches its content.
			Log.e(TAG, "Propietary FCI not present or has invalid length");
			return false;
		}
		// The A5 value is read from the already shortened 6F value and checked for emptiness
		// separately.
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
			// BF0C is optional, but when it appears its length must match.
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
			// The spaced byte form was searched so 88 only matches on a byte boundary; when
			// present its length must match.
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
		// The DF name is required; absent means failure.
		if(cDFName.equals("")){
			Log.e(TAG, "DF Name not present or invalid length");
			return false;
		}	
		// Puts back the full reply, status word included, so the caller can parse it again.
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



    /**
     * Sends each configured SELECT in order, collects every application answering 9000 with a
     * valid FCI into smAID, then settles on one: several candidates, or one whose priority
     * indicator has its top bit set, go through the picker; a single plain candidate is selected
     * again and its FCI stored. Returns true when an application is selected. Exceptions become
     * error -12; falling through to the end sets bFinaliceTran and clears bGenCrypto.
     */
    private boolean findCardAID() throws InterruptedException {
        if (buildConfigDebug) Log.d(TAG, "== findCardAID() ==");

        String tempAIDCommand;
        String appLabelRede = "";
        int respLength;
        int i;
        String messageError;
        aidCounter = 0;
        smAID = new TreeMap<>();
        String appPriorityInd = "";
        String language;
        int localAppPriority = 0;

        try {
            for (i = 0; i < arrAID.length; i++) {
                tempAIDCommand = arrAID[i];
                bMultipleApps = arrAIDMultiple[i];
                if (!exchangeAPDU(tempAIDCommand, 50) || getErrorCode() != 0) {
                    return false;
                }

                // For configuration 17, a 6283 reply is retried with P2 set to 02, the
                // next-occurrence form, by replacing characters 6 to 8 of the command.
                if (commandResponse.equals("6283") && configID == 17) {
                    tempAIDCommand = tempAIDCommand.substring(0, 6) + "02" + tempAIDCommand.substring(8);
                    if (exchangeAPDU(tempAIDCommand, 50)) {
                        if (getErrorCode() != 0) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                respLength = commandResponse.length();
                if (buildConfigDebug) {
                    Log.d(TAG, "respLength --> " + respLength);
                }
                // 6A81 is handled as a blocked card: error -15, transaction ended and fallback
                // cleared.
                if (commandResponse.equals("6A81")) {
                    messageError = "Tarjeta Bloqueda!";
                    setErrorDescription(messageError);
                    setErrorCode(-15);
                    setFinaliceTran(true);
                    setbPerformFallback(false);
                    return false;
                }

                // These replies are skipped and the next configured AID is tried.
                if (commandResponse.equals("6A83") || commandResponse.equals("6283")) {
                    if (buildConfigDebug) {
                        Log.i(TAG, "application warning, keep reading...");
                    }
                } else if (commandResponse.length() > 4 && commandResponse.substring(respLength - 4).equals("9000")) {
                    idTechTransaction.setBrand(arrBrand[i]);
                    aidCounter++;
                    if (buildConfigDebug) {
                        Log.d(TAG, "commandResponse.. ok, value --> " + commandResponse);
                    }
                    if (validAIDMandatoryFormats()) {
                        // Drops the 6F header and status word before the tag lookups, as in
                        // showMultipleApps.
                        commandResponse = commandResponse.substring(4);
                        commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
                        /*imprimer el comando resultante del select de la aplicacion*/
                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek for ISSUER COD INDEX");
                        }

                        idTechTransaction.setIssuerCodIdx(validTAGs(commandResponse, "9F11"));

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek DEDICATED FILE NAME");
                        }
                        String localAID = validTAGs(commandResponse, "84");

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek LANGUAGE PREF ...");
                        }
                        language = validTAGs(commandResponse, "5F2D");
                        idTechTransaction.setLanguagePref(language);

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek APP PREF NAME...");
                        }
                        appLabelRede = validTAGs(commandResponse, "9F12");
                        String localAppLabelRede = utilsHelper.convertHexToString(appLabelRede);
                        idTechTransaction.setAppPreferedName(localAppLabelRede);

                        if (buildConfigDebug) {
                            Log.d(TAG, "replacing A5, not cause trouble");
                        }

                        commandResponse = commandResponse.replace("A5", "");

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek APP LABEL...");
                        }
                        String localAppLabel = utilsHelper.convertHexToString(validTAGs(commandResponse, "50"));

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek APP PRORITY...");
                        }
                        appPriorityInd = validTAGs(commandResponse, "87");

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "APP Priority --> " + appPriorityInd);
                        }

                        // Kept when multiples are allowed or the DF name equals the configured AID
                        // exactly; otherwise the count taken above is given back.
                        if (bMultipleApps || (!bMultipleApps && localAID.equals(tempAIDCommand.substring(10)))) {
                            if (appPriorityInd.length() <= 2) {
                                if (!"".equals(appPriorityInd)) {
                                    // Only the low hex digit is used, so "81" gives priority 1.
                                    localAppPriority = UtilsHelper.hex2dec(appPriorityInd.substring(1));
                                }
                                if (buildConfigDebug) {
                                    Log.d(TAG, "localAppLabel --> " + localAppLabel);
                                    Log.d(TAG, "localAID --> " + localAID);
                                    Log.d(TAG, "i --> " + i);
                                    Log.d(TAG, "arrAID[i] --> " + arrAID[i]);
                                    Log.d(TAG, "Lo que voy almacenando es ++: " + localAppPriority + " - 00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localAppLabel + "," + bMultipleApps);
                                }

                                // Label preference: preferred name, then application label, then
                                // the AID itself.
                                String localPreferedName = idTechTransaction.getAppPreferedName();
                                if ("".equals(localPreferedName)) {
                                    localPreferedName = localAppLabel;
                                }
                                if ("".equals(localPreferedName)) {
                                    localPreferedName = localAID;
                                }

                                // Exact match: stored, and the search goes on with the next
                                // configured AID.
                                if (localAID.equals(arrAID[i].substring(10))) {
                                    if (buildConfigDebug)
                                        Log.d(TAG, "Entre a este ELSE donde el LocalAID es diferente");
                                    smAID.put(Double.parseDouble(String.valueOf(localAppPriority) + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localPreferedName + "," + bMultipleApps);
                                    if (buildConfigDebug) {
                                        Log.d(TAG, "smAID --> " + smAID);
                                        Log.d(TAG, "aidCounter --> " + aidCounter);
                                    }
                                } else {
                                    // Partial match: stored, then the card is asked for more
                                    // occurrences with P2 02; continue moves to the next
                                    // configured AID only if that search ends normally.
                                    if (bMultipleApps) {
                                        smAID.put(Double.parseDouble(String.valueOf(localAppPriority) + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localPreferedName + "," + bMultipleApps);
                                        idTechTransaction.setAID(arrAID[i].substring(10));
                                        if (showMultipleApps(arrAID[i].replace("00A40400", "00A40402"))) {
                                            continue;
                                        }
                                        return false;
                                    }

                                    if (buildConfigDebug) {
                                        Log.d(TAG, "Entra a mapear el valor pero sigue con la busqueda");
                                    }
                                    smAID.put(Double.parseDouble(String.valueOf(localAppPriority) + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localPreferedName + "," + bMultipleApps);
                                }
                            } else {
                                if (buildConfigDebug) {
                                    Log.d(TAG, "La App Priority es mayor de un Byte");
                                }
                            }
                        } else {
                            aidCounter--;
                        }
                    }
                }
            }
            // No application answered 9000 with a valid FCI.
            if (aidCounter == 0) {
                messageError = "No es posible encontrar una aplicacion valida.";
                setErrorDescription(messageError);
                setErrorCode(-15);
                setFinaliceTran(true);
                return false;
            }

            if (buildConfigDebug) {
                Log.d(TAG, "smAID --> " + smAID);
            }
            applicationsCounter = smAID.size();

            // Several candidates: the picker repeats while a chosen application fails and
            // candidates remain, each choice having removed itself from smAID.
            if (smAID.size() > 1) {
                boolean bResAIDCommand = showAIDPopUp();
                if (buildConfigDebug) {
                    Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
                }
                while (!bResAIDCommand && applicationsCounter >= 1) {
                    bResAIDCommand = showAIDPopUp();
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "bResAIDCommand --> " + bResAIDCommand);
                }

                return bResAIDCommand;
            } else {
                // appPriorityInd holds the last parsed indicator. When its top bit is set, for
                // example 81 giving 10000001, the single application still goes through the picker
                // for confirmation.
                if (!"".equals(appPriorityInd) && UtilsHelper.hexToBin(appPriorityInd).substring(0, 1).equals("1")) {
                    boolean bResAIDCommand = showAIDPopUp();
                    while (!bResAIDCommand && applicationsCounter >= 1) {
                        bResAIDCommand = showAIDPopUp();
                        if (buildConfigDebug)
                            Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
                    }
                    return bResAIDCommand;
                } else {
                    /*Debera de madar el commando nuevamente como lo tenia stero*/
                    if (buildConfigDebug) {
                        Log.d(TAG, "Debe de mandar nuevamente el comando");
                    }

                    // The only key left; its select command is the text before the first comma.
                    Double AIDKeySameApps = smAID.keySet().iterator().next();

                    String commandAID = smAID.get(AIDKeySameApps);
                    String commandAgainAID = commandAID.substring(0, commandAID.indexOf(","));
                    if (buildConfigDebug) {
                        Log.d(TAG, "commandAID --> " + commandAID);
                    }
                    // The single candidate is selected again so commandResponse ends up holding
                    // its FCI for the PDOL lookup in asyncReadCard.
                    if (!exchangeAPDU(commandAgainAID, 50) || getErrorCode() != 0) {
                        return false;
                    }
                    String responseCode = commandResponse.substring(commandResponse.length() - 4);
                    // On 9000 the FCI fields are stored without the mandatory-format check the
                    // other paths use.
                    if ("9000".equals(responseCode)) {
				/*le quito los ultimos 4 bytes*/
                        commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
					/*imprimir el comando resultante del select de la aplicacion*/
                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek AID...");
                        }

					/*Setea el valor del Informacion del Aid*/
                        idTechTransaction.setAID(validTAGs(commandResponse, "84"));

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek APP LEVEL...");
                        }
                        language = validTAGs(commandResponse, "50");
                        idTechTransaction.setAppLabel(utilsHelper.convertHexToString(language));

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek PREF NAME...");
                        }
                        String appPreferedName = validTAGs(commandResponse, "9F12");
                        idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(appPreferedName));

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek APP PRORITY...");
                        }
                        String appPriorityIndicator = validTAGs(commandResponse, "87");
                        idTechTransaction.setAppPriorityInd(appPriorityIndicator);

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek LANGUAGE PREF...");
                        }
                        String languagePreferredName = validTAGs(commandResponse, "5F2D");
                        idTechTransaction.setLanguagePref(languagePreferredName);
                        return true;
                    } else {
                        // A non-9000 answer to the repeated SELECT aborts with -3.
                        messageError = "Transaccion Abortada!";
                        setErrorCode(-3);
                        setErrorDescription(messageError);
                        if (buildConfigDebug) {
                            Log.e(TAG, "Error in command --> " + commandAgainAID);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            setErrorCode(-12);
            setErrorDescription(e.getMessage());
        }

        setFinaliceTran(true);
        setbGenCrypto(false);
        return false;
    }

    /**
     * Shows the remaining smAID candidates in key order, blocks until the user picks, cancels, or
     * about 30 seconds pass, then sends the chosen SELECT and stores its FCI fields. Returns true
     * only for a 9000 reply with a valid FCI. The dialog is posted to handler and the wait polls
     * bSelectApp every 500 ms, so the caller must not run on the handler's thread.
     */
    private boolean showAIDPopUp() {
        if (buildConfigDebug) {
            Log.d(TAG, "== showAIDPopUp() ==");
        }

        Iterator<Double> iterator = smAID.keySet().iterator();
        sArrAppLabel = new String[smAID.size()];
        sArrAIDLocal = new String[smAID.size()];
        oArrAIDKey = new Object[smAID.size()];

        String sApp;

        int i = 0;

        while (iterator.hasNext()) {
            Double AIDKey = iterator.next();
            sApp = smAID.get(AIDKey);
            // Value fields: 0 is the select command, 1 the AID, 2 the label, 3 the multiple flag.
            String[] appValues = sApp.split(",");

            for (int j = 0; j < appValues.length; j++)
                System.out.println("Barre: " + appValues[j]);

            oArrAIDKey[i] = AIDKey;
            sArrAppLabel[i] = appValues[2];
            sArrAIDLocal[i] = appValues[0];

            i++;
        }

        handler.post(showDialogMultipleApps);

        // Cleared so that only the cancel button's error 10 can make the code non-zero during the
        // wait.
        setErrorCode(0);
        bSelectApp = false;

        int j = 0;
        // Ends on a pick (flag set, error 0) or a cancel (error 10).
        while (!bSelectApp && getErrorCode() == 0) {
            try {
                Thread.sleep(500L);
                Log.e(TAG, "Estoy esperando...");
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                setErrorCode(25);
                String error = "Error en MultipleApps: - " + ex.getMessage();
                setErrorDescription(ex.getMessage());
                Log.e(TAG, error);
                return false;
            }

            // 60 passes of 500 ms give about 30 seconds; a timeout ends the transaction and zeroes
            // the counter so no retry follows.
            if (++j >= 60) {
                String error = "Tiempo de espera agotado!";
                setErrorCode(-1);
                setErrorDescription(error);
                myLDialog.dismiss();
                setFinaliceTran(true);
                applicationsCounter = 0;
                bSelectApp = true;
                return false;
            }
        }

        if (getErrorCode() != 0) {
            return false;
        }

        // The chosen application's select command goes to the card; commandResponse then holds its
        // FCI.
        if (exchangeAPDU(sComandoMultApp, 50)) {
            Log.w(TAG, "Mi respuesta vale: " + commandResponse);
            if (getErrorCode() != 0) {
                return false;
            }
        } else {
            return false;
        }

        int error = commandResponse.length();
        String responseCode = commandResponse.substring(error - 4);
        if (responseCode.equals("9000")) {
            Log.w(TAG, "Mi respuesta vale: " + commandResponse);
            if (validAIDMandatoryFormats()) {
                /*Borre los primeros 4 bytes*/
                commandResponse = commandResponse.substring(4);

                // The guard keeps a very short reply from throwing when the status word is
                // dropped.
                if (commandResponse.length() >= 4) {
                    commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
                }

                /*Se inicia la extraccion de las etiquetas de la respuesta principal*/
                Log.d(TAG, "BUSCA EL ISSUER COD INDEX...");
                String attribute = "9F11";
                idTechTransaction.setIssuerCodIdx(validTAGs(commandResponse, attribute));

                Log.d(TAG, "BUSCA EL AID...");
                attribute = "84";
                idTechTransaction.setAID(validTAGs(commandResponse, attribute));

                Log.d(TAG, "BUSCA EL LANGUAGE PREF ...");
                attribute = "5F2D";
                idTechTransaction.setLanguagePref(validTAGs(commandResponse, attribute));

                Log.d(TAG, "BUSCA EL APP PREF NAME...");
                attribute = "9F12";
                String valAppPreferedName = validTAGs(commandResponse, attribute);
                idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(valAppPreferedName));

                commandResponse = commandResponse.replace("A5", "");
                if (buildConfigDebug) {
                    Log.d(TAG, "BUSCA EL APP LABEL...");
                    Log.d(TAG, "commandResponse --> " + commandResponse);
                }

                attribute = "50";
                String valAppLabel = validTAGs(commandResponse, attribute);
                idTechTransaction.setAppLabel(utilsHelper.convertHexToString(valAppLabel));

                if (buildConfigDebug) {
                    Log.d(TAG, "commandResponse --> " + commandResponse);
                    Log.d(TAG, "BUSCA EL APP PRORITY...");
                }

                attribute = "87";
                idTechTransaction.setAppPriorityInd(validTAGs(commandResponse, attribute));

                if (buildConfigDebug) {
                    Log.d(TAG, "commandResponse --> " + commandResponse);
                    Log.d(TAG, "appPriorityInd --> " + idTechTransaction.getAppPriorityInd());
                    Log.d(TAG, "appLabel --> " + idTechTransaction.getAppLabel());
                }
                return true;
            } else {
                Log.e(TAG, "Error en los campos mandatorios del CMD");
            }
        }

        return false;
    }

    /**
     * Maps cryptoTypeCode to the GENERATE AC P1 byte: 0 gives 80, 1 gives 00, 2 gives 40, and any
     * other code falls back to 80.
     */
    private void validCryptoType() {
        if (buildConfigDebug) Log.d(TAG, "== validCryptoType() ==");

        switch (cryptoTypeCode) {
            case 0:
                cryptoTypeAsString = "80";
                break;
            case 1:
                cryptoTypeAsString = "00";
                break;
            case 2:
                cryptoTypeAsString = "40";
                break;
            default:
                cryptoTypeAsString = "80";
                break;
        }
    }

    /**
     * Builds the CDOL1 data from the transaction, sends GENERATE AC with the P1 from
     * cryptoTypeCode, and stores CID, ATC, first cryptogram and issuer application data from a
     * format 77 or 80 reply. Returns true and sets bGenCrypto only when the reply passes
     * validComandResult, the template length check and the field checks; otherwise a specific
     * error is set and the transaction is ended.
     */
    private boolean genCryptoOne() {
        if (buildConfigDebug) Log.d(TAG, "== genCryptoOne() ==");

        int errorCode = 0;
        String errorDescription = "";
        String cdol = "";
        String cdolLength = "";
        String command;
        String responseCode;
        String responseFormat;
        // The whole answer, template tag and length included, which validComandResult strips.
        String template = "";

        setbGenCrypto(false);

        // An error already present on entry is remembered and put back after a successful
        // validation.
        if (getErrorCode() != 0) {
            errorCode = getErrorCode();
            errorDescription = getErrorDescription();
        }
        /*un objeto sortedMap para las etiquetas del CDOL1*/
        mapCDOL1 = getSmCDOL1();

        // Without a parsed CDOL1 the command goes out with an empty length and data.
        if (mapCDOL1 != null) {
            cdol = buildCrypto(mapCDOL1);
            if (buildConfigDebug) {
                Log.d(TAG, "CDOL1 --> " + cdol);
            }

            cdolLength = UtilsHelper.toHex(utilsHelper.calcCommandLength(cdol));
            if (buildConfigDebug) {
                Log.d(TAG, "cdolLength --> " + cdolLength);
            }
        }

        validCryptoType();
        // Example: P1 80 with 29 bytes of CDOL1 data gives 80AE8000, the length byte for 29 (1D)
        // and the data.
        command = "80AE" + cryptoTypeAsString + "00" + cdolLength + cdol;

        if (buildConfigDebug) {
            Log.d(TAG, "command --> " + command);
        }

        if (exchangeAPDU(command, 50) || getErrorCode() == 0) {
            // Status word and template tag are captured before validComandResult strips them;
            // template keeps the whole reply for the length check.
            responseCode = commandResponse.substring(commandResponse.length() - 4);
            responseFormat = commandResponse.substring(0, 2);
            template = commandResponse;
            if (buildConfigDebug) {
                Log.d(TAG, "commandResponse --> " + commandResponse);
                Log.d(TAG, "responseCommand --> " + responseCode);
                Log.d(TAG, "responseFormat --> " + responseFormat);
            }
        } else {
            return false;
        }

        // After this call commandResponse has lost its status word and template header.
        if (!validComandResult(true)) {
            setErrorCode(-50);
            setErrorDescription("Transaccion Abortada!");
            setFinaliceTran(true);
            Log.e(TAG, "Error en la validacion del resultado");
            return false;
        } else {
            setErrorCode(errorCode);
            setErrorDescription(errorDescription);

            if (responseCode.equals("9000")) {
                if (responseFormat.equals("77") || responseFormat.equals("80")) {
                    if (utilsHelper.isValidTAGLen(template, responseFormat)) {
                        if (responseFormat.equals("77")) {
                            if (buildConfigDebug) {
                                Log.d(TAG, "commandResponse --> " + commandResponse);
                                Log.d(TAG, "commandResponse.substring(0, 4) --> " + commandResponse.substring(0, 4));
                            }
                            // Format 77 must start with the CID tag right after the header,
                            // otherwise error 41.
                            if (commandResponse.substring(0, 4).equals("9F27")) {
                                idTechTransaction.setCryptoInfData(utilsHelper.getFinalValueCmd("9F27", commandResponse));
                                idTechTransaction.setCounter(utilsHelper.getFinalValueCmd("9F36", commandResponse));
                                idTechTransaction.setCrypto1(utilsHelper.getFinalValueCmd("9F26", commandResponse));
                                idTechTransaction.setIssuerAppData(utilsHelper.getFinalValueCmd("9F10", commandResponse));

                                if (buildConfigDebug) {
                                    Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
                                }

                                if (!validCryptoResponseFormat(1, responseFormat)) {
                                    return false;
                                } else if (idTechTransaction.getCounter().length() != 4) { /*Valida la longitud del ATC*/
                                    setTranErrorAbort(41, true, false, "La longitud del ATC es incorrecta");
                                    return false;
                                } else if (idTechTransaction.getCrypto1().length() != 16) { /*Valida la longitud del AC*/
                                    setTranErrorAbort(41, true, false, "La longitud del App Cryptogram es incorrecta");
                                    return false;
                                } else {
                                    // 9F2608 plus eight cryptogram bytes span 22 hex characters;
                                    // whatever follows must be empty or at least 6 characters
                                    // long.
                                    String afterCrypto = commandResponse.substring(commandResponse.indexOf("9F2608") + 22);
                                    if (buildConfigDebug) {
                                        Log.d(TAG, "Valida que la longitud del App Cryptogram este ok ");
                                    }

                                    // Example: 4 trailing characters fail with error 42, while 0
                                    // or 30 pass.
                                    if (afterCrypto.length() <= 0 || afterCrypto.length() >= 6) {
                                        setbGenCrypto(true);
                                        return true;
                                    } else {
                                        setTranErrorAbort(42, true, false, "La longitud del App Criptogram es incorrecta");
                                        return false;
                                    }
                                }
                            } else {
                                setTranErrorAbort(41, true, false, "No se encuentra el CID");
                                return false;
                            }
                        } else {
                            if (buildConfigDebug) {
                                Log.d(TAG, "es formato RFTf1 (80)");
                            }
                            if (!validCryptoResponseFormat(1, responseFormat)) {
                                return false;
                            } else {
                                // Format 80 fixed layout: CID 1 byte, ATC 2 bytes, cryptogram 8
                                // bytes, and the rest is issuer application data.
                                idTechTransaction.setCryptoInfData(commandResponse.substring(0, 2));
                                idTechTransaction.setCounter(commandResponse.substring(2, 6));
                                idTechTransaction.setCrypto1(commandResponse.substring(6, 22));
                                idTechTransaction.setIssuerAppData(commandResponse.substring(22));
                                if(buildConfigDebug) {
                                    Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
                                }
                                setbGenCrypto(true);
                                return true;
                            }
                        }
                    } else {
                        setTranErrorAbort(40, true, false, "La longitud del template: " + responseFormat + " en el AC es incorrecta!");
                        return false;
                    }
                } else {
                    setTranErrorAbort(24, true, false, "Error en la generacionn del primer AC - BAD Template: " + responseFormat);
                    return false;
                }
            } else {
                setErrorCode(-50);
                setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
                setFinaliceTran(true);
                Log.e(TAG, "El codigo de respuesta el AC es erroneo: " + commandResponse.substring(commandResponse.length() - 4));
                return false;
            }
        }
    }


	/**
	 * Sends each APDU of the given issuer scripts and appends a five-byte result per script, a
	 * status byte plus the four-byte identifier, to the 71 or 72 result field, which is cleared
	 * first. Commands whose characters 2 to 10 read XXXXXXXX are not sent. A failing exchange or a
	 * non-zero error returns at once without a result for the current script.
	 */
	private void sendIssuerScriptCmd(List<IScript> lstIS, int iIssScript) {
		String strResultData;
		boolean bSetResult;
		String strApdu;
		String strSW;
		String strApduResp;
		String strSeqNo;

		String strFullScript;


		boolean bIsExeScript = false;

		Log.v(TAG, "Los scripts que van a ejecutarse son: " + lstIS.size());


		if (iIssScript == 71) {
			idTechTransaction.setIssScriptRes71("");
		} else {
			idTechTransaction.setIssScriptRes72("");
		}

		strFullScript = "";
		for (int i = 0; i < lstIS.size(); i++) {
			// Each script adds a fixed 22-character header to this text before its commands; only
			// its total length is used later, compared with 256.
			strFullScript = strFullScript + "7XXX9F18040000000186XX";
			for (int j = 0; j < lstIS.get(i).getApdus().size(); j++) {
				strFullScript = strFullScript + lstIS.get(i).getApdus().get(j);

			}
		}
		Log.w(TAG, "Mi Script completo es: " + strFullScript);

		strResultData = "";
		bIsExeScript = true;

		for (int i = 0; i < lstIS.size(); i++) {
			Log.v(TAG, "Los comandos que van a ejecutarse son: " + lstIS.get(i).getApdus().size());
			String strScriptId = lstIS.get(i).getId();
			Log.w(TAG, "MI identificador del IScript es: " + strScriptId);
			bSetResult = true;

			for (int J = 0; J < lstIS.get(i).getApdus().size(); J++) {
				// The sequence digit is J+1 for the first 14 commands and F from the 15th; for
				// example J = 2 gives 3.
				if (J >= 0 && J < 0X0F) {
					strSeqNo = UtilsHelper.toHex(J + 1).substring(1, 2);
				} else {
					strSeqNo = "F";
				}

				// A missing script identifier is replaced by eight zeros.
				if (strScriptId.equals("")) {
					strScriptId = "00000000";
				}

				//SCRIPT RESULT '00'          - 1 byte
				//ISSUER SCRIPT IDENTIFIER    - 4 bytes
				strResultData = "00" + strScriptId;

				// Only characters 2 to 10 of the command are inspected for the placeholder.
				strApdu = lstIS.get(i).getApdus().get(J);
				Log.e(TAG, "Mi comando es: " + strApdu);
				Log.e(TAG, "Mi comando es: " + strApdu.substring(2, 10));

				// Placeholder: no exchange, result 00 with the identifier is appended at once, TSI
				// B1b3 and the script TVR bit are set, and the per-script result at the end is
				// suppressed.
				if (strApdu.substring(2, 10).equals("XXXXXXXX")) {
					Log.v(TAG, "Entro al XXXXXXXX");
					bSetResult = false;

					termCap.setTSIB1b3(true);

					if (iIssScript == 71) {
						termCap.setTVRB5b6(true);
						idTechTransaction.setIssScriptRes71(idTechTransaction.getIssScriptRes71() + strResultData);
					} else {
						termCap.setTVRB5b5(true);
						idTechTransaction.setIssScriptRes72(idTechTransaction.getIssScriptRes72() + strResultData);
					}
					continue;
				}

				//Si hay un error salir, Issuer Script Processing Failed
				if (!bIsExeScript) {
					// The value appended here is the 00 marker built for the current command.
					if (iIssScript == 71) {
						idTechTransaction.setIssScriptRes71(idTechTransaction.getIssScriptRes71() + strResultData);
					} else {
						idTechTransaction.setIssScriptRes72(idTechTransaction.getIssScriptRes72() + strResultData);
					}
					return;
				}

				if (!exchangeAPDU(strApdu, 50)) {
					return;
				} else {
					Log.v(TAG, "Mi error ahorita es: " + getErrorCode() + " " + getErrorDescription());
					if (getErrorCode() != 0) {
						return;
					}

					//Verificar la respuesta de ejecucion del comando
					Log.v(TAG, "Mi respuesta es: " + commandResponse);
					strApduResp = commandResponse;
					// Only SW1 is checked: 90, 62 or 63 count as success.
					strSW = strApduResp.substring(0, 2);

					// A command longer than 256 characters, or a full script text longer than 256,
					// sets the script TVR bit and stops the commands that follow.
					if (strApdu.length() > 256 || strFullScript.length() > 256) {
						Log.v(TAG, "Estoy entrando al error de longitud");
						strResultData = "20" + strScriptId;
						if (iIssScript == 71) {
							termCap.setTVRB5b6(true);
						} else {
							termCap.setTVRB5b5(true);
						}
						bIsExeScript = false;
					} else {
						//Los status '90', '62' y '63' se consideran como SUCCESS
						if (strSW.equals("90") || strSW.equals("62") || strSW.equals("63")) {
							Log.v(TAG, "Estoy entrando a la otra opci\u00ef\u00bf\u00bdn");
							strResultData = "20" + strScriptId;
							bIsExeScript = true;
						} else {
							Log.v(TAG, "Estoy entrando a diferente de 90, 62 y 63");
							if (iIssScript == 71) {
								termCap.setTVRB5b6(true);
							} else {
								termCap.setTVRB5b5(true);
							}
							Log.e(TAG, "Hubo error al ejecutar el issuer script: " + strApdu);
							//Not Successful message + Sequence number + Issuer Script Identifier
							strResultData = "1" + strSeqNo;
							// Example: the third command failing in script 0A0B0C0D gives
							// 130A0B0C0D.
							strResultData = strResultData + strScriptId;

							//Para estos status se decide si se sigue ejecutando el script
							if (strApduResp.equals("6983") ||
									strApduResp.equals("6A81") || strApduResp.equals("6481") ||
									strApduResp.equals("6500") || strApduResp.equals("6D00") || strApduResp.equals("6E00") ||
									strApduResp.equals("6A82") || strApduResp.equals("6400")) {
								// For these status words, a lone script with several commands
								// stops; with more scripts, or a one-command script, execution
								// continues.
								if (lstIS.size() == 1)
									if (lstIS.get(i).getApdus().size() > 1) {
										bIsExeScript = false;    //Si es 1 solo IS con varios comandos, se detiene
										//su ejecucion.
									} else {
										bIsExeScript = true;
									}
								else
									bIsExeScript = true;
							}
							Log.w(TAG, "Mi local Results es: " + strResultData);
							Log.w(TAG, "Mi bSetResults es: " + bSetResult);
						}
					}
				}
			}

			// Appends the result of the last command sent for this script.
			if (bSetResult) {
				if (iIssScript == 71) {
					idTechTransaction.setIssScriptRes71(idTechTransaction.getIssScriptRes71() + strResultData);
				} else {
					idTechTransaction.setIssScriptRes72(idTechTransaction.getIssScriptRes72() + strResultData);
				}
			}
		}
	}

	/**
	 * Second pass, called with the host reply: stores the response code if none was set, reads
	 * approval from 3030, optionally runs EXTERNAL AUTHENTICATE, sends 71 scripts, requests the
	 * second cryptogram (P1 40 when approved, 00 otherwise), checks its CID and sends 72 scripts.
	 * The card is powered off in finally whatever the outcome; a power-off failure overwrites the
	 * error with -20 but not the return value.
	 */
	public boolean retrieveCryptoTwo(boolean bError, String sIssuerAuthenticationData, String sResponseCode, String sLocalIssuerScripts) {
		if (buildConfigDebug) Log.d(TAG, "== retrieveCryptoTwo() ==");

		boolean bIsApproved;

		try {
			// 1. get second cryptogram
			if ("".equals(idTechTransaction.getAuthRespCode())) {
				// A code already stored by the first pass, such as the hex form of Z1, wins over
				// sResponseCode.
				idTechTransaction.setAuthRespCode(sResponseCode);
			}
			// Obtain the response code
			bIsApproved = idTechTransaction.getAuthRespCode().equals("3030");
			if (buildConfigDebug) Log.d(TAG, "idTechTransaction.getAuthRespCode() ? " + idTechTransaction.getAuthRespCode());
			if (buildConfigDebug) Log.d(TAG, "isApproved ? " + bIsApproved);

			if (bIsApproved) {
				// Approval sets TSI B1b6 and copies the TSI into the transaction at once.
				cryptoTypeCode = 2;
				cryptoTypeAsString = "40";
				termCap.setTSIB1b6(true);
				idTechTransaction.setTransactionStatusInformation(termCap.getTSIResult());
				if (buildConfigDebug) Log.d(TAG, "termCap.getTSIResult() --> " + termCap.getTSIResult());
			} else {
				cryptoTypeCode = 1;
				cryptoTypeAsString = "00";
			}

			//Validacion del Tipo de crypto
			validCryptoType();

			if (!"".equals(sIssuerAuthenticationData)) {
				//Issuer Authentication Data
				idTechTransaction.setIad(sIssuerAuthenticationData);
				// EXTERNAL AUTHENTICATE is sent only when data was given and the AIP helper
				// reports bit 3; its failure to exchange ends the method with false.
				if (!"".equals(idTechTransaction.getIad()) && appIPH.isBit3()) {

					//External Authenticate Command
					if (!sendExternalAuthenticate())
						return false;
					else {
						//Actualizar el TSI y TVR
						idTechTransaction.setTransactionStatusInformation(termCap.getTSIResult());
						idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());

					}
				}

			}

			//Parsear los Issuer Scripts
			if (!"".equals(sLocalIssuerScripts)) {
				if (buildConfigDebug) Log.d(TAG, "sLocalIssuerScripts --> " + sLocalIssuerScripts);
				// TLV.TLV_IS splits the host text into the 71 and 72 script lists.
				IssuerScripts issuerScript = TLV.TLV_IS(sLocalIssuerScripts);
				listIS71 = issuerScript.getIssuers71();
				listIS72 = issuerScript.getIssuers72();
				if (buildConfigDebug) Log.d(TAG, "listIS71 --> " + listIS71);
				if (buildConfigDebug) Log.d(TAG, "listIS72 --> " + listIS72);

				//Issuer Script
				if (listIS71.size() > 0) {

					termCap.setTSIB1b3(true);

					sendIssuerScriptCmd(listIS71, 71);
				}

			}

			//Actualizar el TSI y TVR
			idTechTransaction.setTransactionStatusInformation(termCap.getTSIResult());
			idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());

			//GENERATE 2nd CRYPTOGRAM, IDTech Command
			if (!genCryptoTwo(bIsApproved, "123456", idTechTransaction.getIad())) {
				// Any failure of the second GENERATE AC is reported as decline -19.
				setErrorCode(-19);
				setErrorDescription("Transaccion Declinada!");
				Log.e(TAG, "Error al generar el segundo cryptograma");
				return false;
			} else {

				// The returned CID must agree with the cryptogram type just requested; otherwise
				// the helper's error is copied and the transaction ends.
				if (!cryptoIDHelper.validCID(idTechTransaction.getCryptoInfData(), cryptoTypeAsString, false)) {
					setErrorDescription(cryptoIDHelper.getErrorDescription());
					setErrorCode(cryptoIDHelper.getErrorCode());
					bFinaliceTran = true;
					return false;
				}

				//Issuer Script
				if (listIS72.size() > 0) {
					termCap.setTSIB1b3(true);
					if (buildConfigDebug) Log.d(TAG, "Si hay scripts 72: " + listIS72);

					sendIssuerScriptCmd(listIS72, 72);
				}

				//Actualizar el TSI y TVR
				idTechTransaction.setTransactionStatusInformation(termCap.getTSIResult());
				idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());

			}

		} catch (InterruptedException e) {
			setErrorCode(-20);
			setErrorDescription("Transaccion Declinada!");
			Log.e(TAG, "Error al generar el segundo cryptograma");
			return false;

		} finally {
			// Runs on every path, including exceptions, so the card never stays powered after the
			// second pass.
			if (!turnOffICC()) {
				setErrorCode(-20);
				setErrorDescription("Error al intentar apagar el ICC.");
			}
		}

		return true;

	}

	/**
	 * Powers the card. For an audio reader it first asks for the serial number and keeps only its
	 * digits, ignoring any failure there. Returns the reader's turnOnReader result and copies its
	 * error on failure; a disconnected reader gives -1 and a toast.
	 */
	private boolean turnOnICC() {
		if (buildConfigDebug) Log.d(TAG, "== turnOnICC() ==");

		boolean bReturn = false;

		setErrorCode(0);
		setErrorDescription("");

		if (isReaderConnected()) {
			if (myUniPayReader != null) {
				try {
					Log.d(TAG, "Iniciando secuencia para obtenr le numero de serie");
					if (myUniPayReader instanceof UniPayReaderAudio) {
						myUniPayReader.sendCommandGetSerialNumber();
						// replaceAll with [^0-9] keeps only digits, so "SN 12-34" becomes "1234".
						setSerialNumber(((UniPayReaderAudio)myUniPayReader).getsInterfaceDevSN().replaceAll("[^0-9]", ""));
						Log.d(TAG, "serial --> " + getSerialNumber());
					}
				} catch (Exception e) {
					Log.d(TAG, "Error en el get ñserial: " + e.getMessage());
				}
				if (myUniPayReader.turnOnReader()) {
					bReturn = true;
				} else {
					setErrorCode(myUniPayReader.getErrorCode());
					setErrorDescription(myUniPayReader.getErrorDescription());
				}
			} else {
				setErrorCode(-1);
				setErrorDescription("Lector de Tarjetas Desconectado");
			}
		} else {
			Toast.makeText(myActivity, "Por favor conecte primero el Lector de Tarjetas", Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}

		return bReturn;
	}

	/**
	 * Same serial query as turnOnICC, but the text is kept unfiltered and the reader's error state
	 * is always copied afterwards, even when the query threw.
	 */
	public void getSerial() {
		if (buildConfigDebug) Log.d(TAG, "== getSerial() ==");

		setErrorCode(0);
		setErrorDescription("");

		if (isReaderConnected()) {
			if (myUniPayReader != null) {
				try {
					Log.d(TAG, "Iniciando secuencia para obtenr le numero de serie");
					if (myUniPayReader instanceof UniPayReaderAudio) {
						myUniPayReader.sendCommandGetSerialNumber();
						setSerialNumber(((UniPayReaderAudio)myUniPayReader).getsInterfaceDevSN());
						Log.d(TAG, "serial --> " + getSerialNumber());
					}
				} catch (Exception e) {
					Log.d(TAG, "Error en el get ñserial: " + e.getMessage());
				}
				setErrorCode(myUniPayReader.getErrorCode());
				setErrorDescription(myUniPayReader.getErrorDescription());
			} else {
				setErrorCode(-1);
				setErrorDescription("Lector de Tarjetas Desconectado");
			}
		} else {
			Toast.makeText(myActivity, "Por favor conecte primero el Lector de Tarjetas", Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
	}

	/**
	 * Fills amounts and fixed terminal data on the current transaction, then asks the reader to
	 * start a stripe read. The result says whether the reader accepted the request; failure sets
	 * -1.
	 */
	public boolean tryToSwipeCard(int iTransactionType, String transactionAmount, String otherAmount) {
		if (buildConfigDebug) Log.d(TAG, "== tryToSwipeCard() ==");

		boolean bReturn = false;

		createIDTechTransaction(transactionAmount, otherAmount);

		setErrorCode(0);
		setErrorDescription("");
		commandResponse = "";

		if (isReaderConnected()) {

			if (!myUniPayReader.swipeCard(idTechTransaction)) {
				Log.e(TAG, "No fue posible enviar el comando");
				setErrorCode(-1);
				setErrorDescription("No fue posible leer la banda de la tarjeta");
			}
		} else {
			Toast.makeText(myActivity, "Lector de Tarjetas Desconectado", Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}

		if (getErrorCode() == 0)
			bReturn = true;

		return bReturn;
	}


	/**
	 * Throws NumberFormatException when an amount is not an integer after validaImportes. Amounts
	 * are stored both as given and in hex for the CDOL fields.
	 */
	private void createIDTechTransaction(String transactionAmount, String otherAmount) throws NumberFormatException {
		globalAuthorizationAmount = transactionAmount;
		if (globalAuthorizationAmount.equals(""))
			globalAuthorizationAmount = "0";

		globalOtherAmount = otherAmount;
		if (globalOtherAmount.equals(""))
			globalOtherAmount = "0";

		idTechTransaction.setAmount(globalAuthorizationAmount);
		idTechTransaction.setAmountAdd(globalOtherAmount);

		idTechTransaction.setAmountHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalAuthorizationAmount))));
		idTechTransaction.setAmountAddHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalOtherAmount))));

		idTechTransaction.setTerminalCountryCode("0484");
		idTechTransaction.setTransactionCurrencyCode("0484");
		idTechTransaction.setTransactionDate(utilsHelper.getDate());
		idTechTransaction.setTransactionTime(utilsHelper.getTime());

		idTechTransaction.setTerminalType("21");
	}

	/**
	 * Powers the card off. When the reader refuses, the error code and description saved at entry
	 * are put back, so an earlier transaction error is kept; a missing or disconnected reader
	 * still sets -1.
	 */
	private boolean turnOffICC() {
		if (buildConfigDebug) Log.d(TAG, "== turnOffICC() ==");

		boolean bReturn = false;

		String strErrorDescription = getErrorDescription();
		int iErrorCode = getErrorCode();

		if (isReaderConnected()) {
			if (myUniPayReader != null) {
				if (myUniPayReader.turnOffReader()) {
					bReturn = true;
				} else {
					setErrorCode(iErrorCode);
					setErrorDescription(strErrorDescription);
				}
			} else {
				setErrorCode(-1);
				setErrorDescription("Lector de Tarjetas Desconectado");
			}
		} else {
			Toast.makeText(myActivity, "Por favor conecte primero el Lector de Tarjetas Apagado", Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}

		return bReturn;
	}


	/**
	 * Parses the TDOL into an ordered map and stores the built data, which buildCrypto hashes for
	 * tag 98; asyncReadCard calls it before genCryptoOne so CDOL1 can use it.
	 */
	public void setMapTDOL() {
		if (buildConfigDebug) Log.d(TAG, "== setMapTDOL() ==");
		if (buildConfigDebug) Log.d(TAG, "Tdol --> " + idTechTransaction.getTdol());

		smTDOL = new TreeMap<Integer, String>();
		smTDOL = TAGsSearch(idTechTransaction.getTdol());
		if (buildConfigDebug) Log.d(TAG, "smTDOL --> " + smTDOL);
		// With an empty TDOL map the processed TDOL stays as it was.
		if (smTDOL.size() > 0) {
			idTechTransaction.setTdolProcessed(buildCrypto(smTDOL));
		}
		if (buildConfigDebug) Log.d(TAG, "TdolProcessed --> " + idTechTransaction.getTdolProcessed());
	}

	/**
	 * Returns true whenever the text contains 9F38, with smPDOL filled from it; otherwise smPDOL
	 * stays empty. The result becomes the bHasPDOL argument of getChallenge.
	 */
	public boolean validPDOL(String tempCommandResponse) {
		if (buildConfigDebug) Log.d(TAG, "== validPDOL() ==");
		if (buildConfigDebug) Log.d(TAG, "tempCommandResponse --> " + tempCommandResponse);
		boolean bReturn = false;

		smPDOL = new TreeMap<Integer, String>();
		if (tempCommandResponse.contains(getPdol())) {
			try {
				smPDOL = searchPDOL(tempCommandResponse, getPdol());
				if (buildConfigDebug) Log.d(TAG, "sortedMapPDOL1 --> " + smPDOL);
				bReturn = true;
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}

		}
		return bReturn;
	}

	/**
	 * Reads the 9F38 value through validTAGs, which also removes it from commandResponse, stores
	 * it on the transaction and turns it into a position-ordered map. Any exception leaves an
	 * empty map.
	 */
	private SortedMap<Integer, String> searchPDOL(String strAux, String sPDOL) {
		if (buildConfigDebug) Log.d(TAG, "== searchPDOL() ==");

		String pdolSearched;
		SortedMap<Integer, String> sortedMap = new TreeMap<Integer, String>();
		try {
			if (strAux.contains(sPDOL)) {
				pdolSearched = validTAGs(strAux, "9F38");
				idTechTransaction.setPdol(pdolSearched);
				if (buildConfigDebug) Log.d(TAG, "pdolSearched --> " + idTechTransaction.getPdol());
				sortedMap = TAGsSearch(pdolSearched);
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
		return sortedMap;
	}

	/**
	 * Sends one hex command and, on success, replaces commandResponse with the reader's reply.
	 * Error state is cleared first and filled on failure, so callers check both the return value
	 * and getErrorCode. On failure commandResponse keeps its previous content. An odd-length or
	 * non-hex command is refused with -1 before reaching the reader.
	 */
	private boolean exchangeAPDU(String strCommand, int iTimeout) {
		if (buildConfigDebug) Log.d(TAG, "== exchangeAPDU() ==");

		boolean bResp = false;

		setErrorCode(0);
		setErrorDescription("");

		if (isReaderConnected()) {
			if (strCommand.length() > 0) {
				byte[] bCommand;
				bCommand = getBytesFromHexString(strCommand);
				if (bCommand == null) {
					statusText = "Comando invalido";
					setErrorCode(-1);
					setErrorDescription("Comando APDU invalido...");
					return false;
				} else {
					if (buildConfigDebug) {
						Log.d(TAG, "Envia el comando: " + strCommand);
					}

					bResp = myUniPayReader.sendCommandExchangeAPDUPlaintext(bCommand);
					if (!bResp) {
						setErrorCode(myUniPayReader.getErrorCode());
						setErrorDescription(myUniPayReader.getErrorDescription());
					} else {
						commandResponse = myUniPayReader.getCommandResponse();
					}
				}
			} else {
				statusText = "Comando invalido..";
				setErrorCode(-1);
				setErrorDescription(statusText);
			}
		} else {
			Toast.makeText(myActivity, "Por favor conecte el lector de tarjetas primero.", Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}

		return bResp;

	}

	/**
	 * Turns hex text into bytes two characters at a time, for example "00A4" into 0x00 and 0xA4.
	 * Odd length or a non-hex pair returns null.
	 */
	private byte[] getBytesFromHexString(String hexString) {
		byte[] bResp = null;

		if (1 == (hexString.length() % 2)) {
			bResp = null;
			return bResp;
		}

		byte[] firmwareBuffer = new byte[hexString.length() / 2];

		try {
			for (int i = 0; i < (hexString.length() / 2); i++) {
				byte firmwareByte = (byte) Integer.parseInt(hexString.substring(i * 2, (i + 1) * 2), 16);
				firmwareBuffer[i] = firmwareByte;
			}
			bResp = firmwareBuffer;

		} catch (Exception e) {
			e.printStackTrace();
			bResp = null;
		}

		return bResp;
	}

	/**
	 * Sends GET PROCESSING OPTIONS (80A8): without a PDOL the data is an empty tag 83, otherwise
	 * the PDOL data built from smPDOL wrapped in tag 83. Returns true on 9000. With more than one
	 * candidate a failure sets no error, so asyncReadCard can offer another application; with one
	 * left it sets -20, ends the transaction and clears bGenCrypto.
	 */
	private boolean getChallenge(boolean bHasPDOL) throws InterruptedException {
		if (buildConfigDebug) Log.d(TAG, "== getChallenge() ==");
		if (buildConfigDebug) Log.d(TAG, "bPDOL --> " + bHasPDOL);

		boolean bResp = false;
		String strCommand = "";
		String strAPDUStatus = "00";
		String pdolProcessed;

		//1. GET CHALLENGE
		if (!bHasPDOL) {
			// Tag 83 with length 00, two bytes of data.
			strCommand = "80a80000028300";
		} else {
			if (buildConfigDebug) Log.d(TAG, "search for PDOL (Processing Data Object List)...");

			if (!"".equals(idTechTransaction.getPdol())) {
				if (buildConfigDebug) Log.d(TAG, "PDOL... " + idTechTransaction.getPdol());
			}

			//Obtenemos el mapa ordenado
			mapPDOL = smPDOL;
			// buildCrypto fills each PDOL entry from the transaction in list order.
			pdolProcessed = buildCrypto(mapPDOL);

			if (!pdolProcessed.equals("")) {
				String pdolLength = UtilsHelper.toHex(utilsHelper.calcCommandLength(pdolProcessed));
				String pdolLengthToCompare = pdolProcessed.equals("") ? "00" : pdolProcessed;
				long lgAuxBff2 = UtilsHelper.hex2decLong(pdolLength);

				String tempPDOL;

				// 128 bytes or more use the 81 long form. Example: 4 bytes of data give 8304 plus
				// the data, an Lc of 6 bytes.
				if (lgAuxBff2 >= 128) {
					tempPDOL = "8381" + pdolLength + pdolLengthToCompare;
				} else {
					tempPDOL = "83" + pdolLength + pdolLengthToCompare;
				}
				if (buildConfigDebug) Log.d(TAG, "pdolAuxLength (decimal) --> " + lgAuxBff2);
				if (buildConfigDebug) Log.d(TAG, "pdolLength --> " + pdolLength);
				if (buildConfigDebug) Log.d(TAG, "tempPDOL --> " + tempPDOL);

				strCommand = "80a8" + "0000" + UtilsHelper.toHex(utilsHelper.calcCommandLength(tempPDOL)) + tempPDOL;
			} else {
				// An empty build result is sent as if there were no PDOL, and the stored PDOL is
				// cleared.
				idTechTransaction.setPdol("");
				strCommand = "80a80000028300";
			}


		}

		if (!exchangeAPDU(strCommand, 50))
			return bResp;
		else {

			String strSW = commandResponse;
			strAPDUStatus = strSW.substring(strSW.length() - 4);    //"-4" para obtener los ultimos 4

			if (strAPDUStatus.contains("9000")) {
				bResp = true;
			} else {
				// Several candidates left: the failure is passed back without an error so the
				// picker can be shown again.
				if (applicationsCounter > 1) {
					//Con varias aplicaciones no se asigna error

				} else {

					if (strAPDUStatus.contains("9481")) {
						setErrorCode(-20);
						setErrorDescription("Por favor deslice la tarjeta.");
					} else if (strAPDUStatus.contains("6985")) {
						//Condiciones de uso incorrectas
						setErrorCode(-20);
						setErrorDescription("Condiciones de uso incorrectas");
					} else {
						//  Si el mensaje es diferente...
						setErrorCode(-20);
						setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
					}

					if (buildConfigDebug) Log.e(TAG, "La respuesta del comando getChallenge es: " + strAPDUStatus.substring(strAPDUStatus.length() - 4));

					setFinaliceTran(true);
					setbGenCrypto(false);
					bResp = false;
				}
			}

		}

		return bResp;
	}


	/**
	 * Shared decline path: fixed decline description, the caller's code and flags, and the detail
	 * only in the log.
	 */
	private void setTranError(int errorCode, boolean finaliceTran, boolean bGenCrypto, String message) {
		setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada!");
		setErrorCode(errorCode);
		setFinaliceTran(finaliceTran);
		setbGenCrypto(bGenCrypto);
		Log.e(TAG, message);
	}
	/*
	 *
	 * Clase IDTechKernel donde se manejan las
	 * funcionalidades de este tipo de Kernel.
	 */


    /**
     * setTranErrorAbort.
     * Metodo que asigna el error cuando la transaccion queda abortada.
     * @param errorCode
     * @param isFinaliceTran
     * @param isbGenCrypto
     * @param errorDescription
     */
    private void setTranErrorAbort(int errorCode, boolean isFinaliceTran, boolean isbGenCrypto, String errorDescription) {
        // Same as setTranError but with the abort description.
        this.setErrorDescription("Transacci" + "ï¿½" + "n Abortada!");
        this.setErrorCode(errorCode);
        this.setFinaliceTran(isFinaliceTran);
        this.setbGenCrypto(isbGenCrypto);
        Log.e(TAG, errorDescription);
    }

    /**
     *
     * Procesa la respuesta del Get Processing Options: obtiene el AIP y el AFL
     * y arma los comandos para el Read Records.
     * @param cmdAsString respuesta del Get Processing Options con el status word.
     * @return true si la respuesta es valida y se armaron los comandos, false en caso contrario
     */
    private boolean getChallengeCommand(String cmdAsString) {

        // Parses the GPO reply: AIP and AFL are taken from a format 77 or 80 template, checked,
        // loaded into the AIP helper, and the AFL is turned into READ RECORD commands. Any failure
        // aborts and returns false.
        if (buildConfigDebug) {
            Log.d(TAG, "Respuesta Inicial: " + cmdAsString);
        }

        // valida que tenga algun mensaje de error.

        if (cmdAsString.contains("9000")) {
            // quita el status word (4 digitos) de la respuesta
            cmdAsString = cmdAsString.substring(0, cmdAsString.length() - 4);
            // The first byte is the template: 77 holds tagged AIP (82) and AFL (94), 80 holds AIP
            // then AFL with no tags.
            String tempBuffer = cmdAsString.substring(0, 2);

            Log.d(TAG, "Respuesta: " + cmdAsString);
            if (tempBuffer.equals("77") || tempBuffer.equals("80")) {

                // valida el format o el valor dentro del buffer
                if (!utilsHelper.isValidTAGLen(cmdAsString, tempBuffer)) {
                    setTranErrorAbort(24,
                            true, false, "La longitud del template: " + tempBuffer + " es incorrecta!");
                    return false;
                }

                // si entra en la condicion, este siguiente proceso es para obtener el AIP
                if (tempBuffer.equals("77")) {
                    // These lookups use the field commandResponse, which still carries the status
                    // word.
                    Log.d(TAG, "BUSCA EL AIP...");
                    // Busca el tag AIP (tag 82) dentro del comando y el valor
                    idTechTransaction.setApplicationInterchangeProfile(validTAGs(commandResponse, "82"));
                    // -- Extraccion del AFL
                    // busca el tag 94
                    cmdAsString = validTAGs(commandResponse, "94");
                } else if (tempBuffer.equals("80")) {
                    // Example for format 80: 800A19800801010010010300 gives AIP 1980 and AFL
                    // 0801010010010300. With the 81 long form the header 8081LL is two characters
                    // longer.
                    if (cmdAsString.substring(0, 4).equals("8081")) {
                        idTechTransaction.setApplicationInterchangeProfile(cmdAsString.substring(
                                cmdAsString.indexOf("80") + 6, cmdAsString.indexOf("80") + 10).toUpperCase());
                        Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                        // -- Extraccion del AFL
                        // le quita los primeros 10 digitos al comando (TAG 80 LEN 81XX AIP XXXX)
                        cmdAsString = cmdAsString.substring(10);
                    } else {
                        idTechTransaction.setApplicationInterchangeProfile(cmdAsString.substring(
                                cmdAsString.indexOf("80") + 4, cmdAsString.indexOf("80") + 8).toUpperCase());
                        Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                        // -- Extraccion del AFL
                        // le quita los primeros 8 digitos al comando (TAG 80 LEN XX AIP XXXX)
                        cmdAsString = cmdAsString.substring(8);
                    }
                }
                Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                Log.d(TAG, "Respuesta: " + cmdAsString);

                // Valida que el valor asignado antes sea un 2 bytes.
                if (idTechTransaction.getApplicationInterchangeProfile().length() != 4) {
                    // The AIP must be exactly two bytes, four hex characters.
                    setTranErrorAbort(26, true, false, "Longitud del AIP incorrecta...");
                    return false;
                }

                // An empty AFL leaves nothing to read.
                if (cmdAsString.equals("")) {
                    setTranErrorAbort(27, true, false, "Error en el App File Locator...");
                    return false;
                }

                // Setea el AIP en la clase AppInterProfHelper
                appIPH.setAppInterchangeProf(idTechTransaction.getApplicationInterchangeProfile());

                // Valida si el CVM no se encuentra en el AIP.
                if (!appIPH.isBit5()) {
                    // Without CVM support in the AIP the CVM result is set to 3F0000 straight
                    // away.
                    idTechTransaction.setCVMResults("3F0000");
                }

                // TVR B1b8 is set here on every successful parse.
                termCap.setTVRB1b8(true); // setea el TVR

            } else {
                /* si contiene error code el siguiente mensaje */
                setTranErrorAbort(24, true, false, "Error en el Get Processing Options - BAD Template: " + tempBuffer);
                return false;
            }
        } else {
            /* si contiene algun codigo de correcto diferente a 9000 entrar aqui */
            setErrorDescription("Transacci" + "ï¿½" + "n Abortada!");
            setErrorCode(-14);
            Log.e(TAG, "Respuesta erronea en el getChallengeCommand");
            return false;
        }

        // -- build command Array para el Read Records
        if (!buildArrCommands(cmdAsString)) {
            return false;
        }
        return true;
    }

    /**
     * cleanAttributes
     * Metodo para limpiar los datos.
     */
    private void cleanAttributes() {
        if (buildConfigDebug) {
            Log.d(TAG, "== cleanAttributes() ==");
        }

        // Resets every per-transaction field; asyncReadCard calls it first, so values from one
        // read never leak into the next. Replacing the transaction object also empties all card
        // data.
        cryptoTypeAsString = "80";
        setErrorCode(0);
        this.cryptoTypeCode = 0;
        this.bSelectApp = false;

        this.setIsSwipeCard(false);

        this.setFindCVMlist(false);

        this.idTechTransaction = new IDTechTransaction();
        this.setiCommands(0);
        // 100 slots with index 0 unused, so up to 99 READ RECORD commands.
        this.setsCommands(new String[100]);
        this.setbPerformFallback(false);

        // transaction variables
        this.commandResponse = "";
        this.cdol1AsString = "";
        this.cdol2AsString = "";
        this.setErrorDescription("");
        this.idTechTransaction.setTransactionStatusInformation("");

        this.dTermFloorLimit = 0;

        // Empty lists, so size checks work when the host sends no scripts.
        this.listIS71 = new ArrayList<IScript>();
        this.listIS72 = new ArrayList<IScript>();

        this.setsUppConsOffLimit("");

        this.setCDOL1(false);
        this.setCDOL2(false);

        this.setFinaliceTran(false);
    }

    /**
     * validComandResult
     * Metodo para obtener el codigo de respuesta.
     * @param enableSTI
     * @return
     */
    private boolean validComandResult(boolean enableSTI) {

        // Always drops the status word from commandResponse. On 9000 the template must be 70 to
        // 73, 77 or 80, and its header, as returned by validateLenResponse, is removed too;
        // bExtraLen records the long length form. The listed error status words abort with -20;
        // any other status returns true with only the status word gone. enableSTI is passed to
        // setFinaliceTran on failure.
        if (buildConfigDebug) {
            Log.d(TAG, "== validComandResult() ==");
        }

        int size = commandResponse.length();
        String swCode = commandResponse.substring((size - 4));
        commandResponse = commandResponse.substring(0, commandResponse.length() - 4);

        if (swCode.equals("9000")) {
            String format = commandResponse.substring(0, 2);
            if (buildConfigDebug) {
                Log.d(TAG, "format --> " + format);
            }
            if (!format.equals("70")
                    && !format.equals("71")
                    && !format.equals("72")
                    && !format.equals("73")
                    && !format.equals("77")
                    && !format.equals("80")) {
                setErrorCode(70);
                setErrorDescription("Transacci" + "ï¿½" + "n Abortada!" + "\n" +
                        "Formato de respuesta desconocido!");
                setFinaliceTran(enableSTI);
                setbGenCrypto(false);
                return false;
            }
            // An empty header result means the helper rejected the length.
            String buffTempResp = utilsHelper.validateLenResponse(commandResponse);
            if (buffTempResp.equals("")) {
                setErrorCode(utilsHelper.getErrorCode());
                setErrorDescription(utilsHelper.getErrorDescription());
                setFinaliceTran(enableSTI);
                setbGenCrypto(false);
                return false;
            } else {
                if (utilsHelper.getErrorCode() != 0) {
                    setErrorCode(utilsHelper.getErrorCode());
                    setErrorDescription(utilsHelper.getErrorDescription());
                    setFinaliceTran(enableSTI);
                    setbGenCrypto(false);
                    return false;
                } else {
                    // asigna si trae un extra length debido a que necesita de una longitud mayor
                    bExtraLen = utilsHelper.isbExtraLen();
                    // remueve un 70 xx
                    commandResponse = commandResponse.substring(buffTempResp.length());
                }
            }
        } else if (swCode.indexOf("6283") >= 0
                || swCode.indexOf("6300") >= 0
                || swCode.indexOf("6400") >= 0
                || swCode.indexOf("6500") >= 0
                || swCode.indexOf("6700") >= 0
                || swCode.indexOf("6983") >= 0
                || swCode.indexOf("6984") >= 0
                || swCode.indexOf("6985") >= 0
                || swCode.indexOf("9001") >= 0
                || swCode.indexOf("63C") >= 0
                || swCode.indexOf("6A81") >= 0
                || swCode.indexOf("6A82") >= 0
                || swCode.indexOf("6A83") >= 0
                || swCode.indexOf("6A86") >= 0
                || swCode.indexOf("6A88") >= 0
                || swCode.indexOf("6D00") >= 0
                || swCode.indexOf("6E00") >= 0) {
            // Any of these status words ends the transaction and forbids a cryptogram.
            setErrorCode(-20);
            setErrorDescription("Transacci" + "ï¿½" + "n Abortada!");
            setFinaliceTran(true);
            setbGenCrypto(false);
            return false;
        }
        return true;
    }

    /**
     * validCVM
     * Valida la lista CVM de la tarjeta y asigna el resultado del CVM.
     * @param amountAsString
     * @return
     */
    public boolean validCVM(String amountAsString) {
        // With CVM supported in the AIP, CVMListHelper checks the list against the application and
        // transaction currencies; failure declines with the helper's code, stores its CVM results
        // and sets TSI B1b7 and TVR B3b8. Without AIP support the result is 3F0000 and TVR B1b8 is
        // set. The amount was handed to the helper in initializeTransaction. Exceptions give error
        // 1.
        if (buildConfigDebug) {
            Log.d(TAG, "== validCVM() ==");
            // -- si el AIP contiene ese valor trajo un 1
            Log.d(TAG, "is cvm supported ? " + appIPH.isBit5());
            Log.d(TAG, "transactionCurrencyCode --> " + idTechTransaction.getTransactionCurrencyCode());
            Log.d(TAG, "ApplicationCurrencyCode --> " + idTechTransaction.getAppCurrCode());
        }
        try {
            if (appIPH.isBit5()) {
                if (!cvmListH.validCVMList(idTechTransaction.getCVMList(),
                        idTechTransaction.getAppCurrCode(),
                        idTechTransaction.getTransactionCurrencyCode())) {
                    if (buildConfigDebug) {
                        Log.e(TAG, "No se cumplio el CVM\nUltimo CVM: " + cvmListH.getsLastCVM());
                    }
                    setTranError(cvmListH.getiError(), true, false, cvmListH.getsError());
                    idTechTransaction.setCVMResults(cvmListH.getsCVMResults());
                    termCap.setTSIB1b7(true);
                    termCap.setTVRB3b8(true);
                    return false;
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Ultimo CVM: " + cvmListH.getsLastCVM());
                    }
                    idTechTransaction.setCVMResults(cvmListH.getsCVMResults());
                    // A passing CVM check asks for the online cryptogram (P1 80).
                    cryptoTypeCode = 0;
                    if (buildConfigDebug) {
                        Log.d(TAG, "haveBeenGeneneratedCrypto() ? " + haveBeenGeneneratedCrypto());
                    }
                    return true;
                }
            } else {
                idTechTransaction.setCVMResults("3F0000");
                termCap.setTVRB1b8(true);
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
            setErrorCode(1);
            setErrorDescription(ex.getMessage());
        }
        return false;
    }

    /**
     * Busca los primeros TAGS en la respuesta.
     * @return
     */
    private boolean findFirstTAGsInResponse() {
        // Runs the per-record extractors in a fixed order on what validComandResult left; the
        // first failing one stops the record. Each extractor fills only a field that is still
        // empty, so the first record carrying a tag wins. Track II and PAN receive the spaced byte
        // form, the others raw hex.
        if (buildConfigDebug) {
            Log.d(TAG, "== findFirstTAGsInResponse() ==");
        }
        String tempCommandResponse = utilsHelper.formatBiteString(commandResponse);
        if (buildConfigDebug) {
            Log.d(TAG, "tempCommandResponse --> " + tempCommandResponse);
        }
        // para la busqueda de track
        if (!processTrackII(tempCommandResponse)) {
            return false;
        }
        // busca el issuer public key certificate
        if (!processIssuerPubKerCert(commandResponse)) {
            return false;
        }
        // busca el Signed Static Application Data
        if (!processSignedStaticAppData(commandResponse)) {
            return false;
        }
        // busca el ICCPKC
        if (!processICCPKC(commandResponse)) {
            return false;
        }
        // busca el ICCPKE
        if (!processICCPKE(commandResponse)) {
            return false;
        }
        // busca el ICCPKR
        if (!processICCPKR(commandResponse)) {
            return false;
        }
        // busca el ISSUERKR
        if (!processIssuerPubKeyRem(commandResponse)) {
            return false;
        }
        // busca el DDOL  y lo asigna.
        if (!processDDOL(commandResponse)) {
            return false;
        }
        // Busca el ICCPIN encrypted public key certification
        if (!processICCPINEncPublicKeyCert(commandResponse)) {
            return false;
        }
        // va a buscar el CDOL
        if (!processCDOL(commandResponse)) {
            return false;
        }

        // remueve el CDOL del command para las siguientes busquedas de los TAGS
        if (isCDOL1()) {
            // The CDOL texts are deleted before PAN, expiry, TDOL and name are searched, so tag
            // references inside the CDOL lists are not read as data.
            this.commandResponse = commandResponse.replace(cdol1AsString, "");
        }
        if (isCDOL2()) {
            this.commandResponse = commandResponse.replace(cdol2AsString, "");
        }
        // Busca el PAN

        String panResponse = utilsHelper.formatBiteString(commandResponse);
        if (!processPAN(panResponse)) {
            return false;
        }

        // The expiry date is read from the raw text after the CDOL removal.
        if (!processExpirationDate(commandResponse)) {
            return false;
        }
        // va a buscar el TDOL en el EMV.
        if (!processTDOL(commandResponse)) {
            return false;
        }

        if (!processCardHolderName(commandResponse)) {
            return false;
        }

        return true;
    }

    /**
     * findTAGsInResponse
     * Busca en la respuesta los TAGs que aun no se han encontrado, incluida la lista CVM.
     * @return
     */
    private boolean findTAGsInResponse() {
        // busca el Issuer public key exponent
        if (idTechTransaction.getIssPubKeyExp().equals("")) {
            // Same rule for every tag in this method: only an empty field is searched, and each
            // successful lookup removes the tag from commandResponse.
            Log.d(TAG, "BUSCA EL ISSUER P KEY EXP...");
            idTechTransaction.setIssPubKeyExp(validTAGs(commandResponse, "9F32"));
        }

        if (idTechTransaction.getIccPEPKE().equals("")) {
            Log.d(TAG, "BUSCA EL ICC PIN ENC PUBLIC KEY EXP ...");
            idTechTransaction.setIccPEPKE(validTAGs(commandResponse, "9F2E"));
        }

        if (idTechTransaction.getIccPEPKR().equals("")) {
            Log.d(TAG, "BUSCA EL ICC PIN ENC PUBLIC KEY REM ...");
            idTechTransaction.setIccPEPKR(validTAGs(commandResponse, "9F2F"));
        }

        // busca el App Eff Date
        if (idTechTransaction.getAppEffDate().equals("")) {
            Log.d(TAG, "BUSCA EL APP EFF DATE...");
            idTechTransaction.setAppEffDate(validTAGs(commandResponse, "5F25"));
        }

        // busca Application Usage Control
        if (idTechTransaction.getAppUsgCtrl().equals("")) {
            Log.d(TAG, "LA RESPUESTA AHORITA ES: " + commandResponse);
            Log.d(TAG, "BUSCA EL APP USG CTRL...");
            idTechTransaction.setAppUsgCtrl(validTAGs(commandResponse, "9F07"));
        }

        // busca el PAn Seq Number
        if (idTechTransaction.getPanSequenceNumber().equals("")) {
            Log.d(TAG, "BUSCA EL PAN SEQ NUMB...");
            idTechTransaction.setPanSequenceNumber(validTAGs(commandResponse, "5F34"));
        }

        // busca el Service Code
        if (idTechTransaction.getServiceCode().equals("")) {
            Log.d(TAG, "BUSCA EL SERVICE CODE...");
            idTechTransaction.setServiceCode(validTAGs(commandResponse, "5F30"));
        }

        // issuer action C-Def
        if (idTechTransaction.getIssuerActCDef().equals("")) {
            Log.d(TAG, "BUSCA EL ISSUER ACTION C-DEF...");
            idTechTransaction.setIssuerActCDef(validTAGs(commandResponse, "9F0D"));
        }

        // issuer action C-Deny
        if (idTechTransaction.getIssuerActCDeny().equals("")) {
            Log.d(TAG, "BUSCA EL ISSUER ACTION CDENY...");
            idTechTransaction.setIssuerActCDeny(validTAGs(commandResponse, "9F0E"));
        }

        // issuer action C-Online
        if (idTechTransaction.getIssuerActCOnL().equals("")) {
            Log.d(TAG, "BUSCA EL ISSUER ACTION C-ONLINE...");
            idTechTransaction.setIssuerActCOnL(validTAGs(commandResponse, "9F0F"));
        }

        // lower consecutive offline limit
        if (idTechTransaction.getLowConsOffLimit().equals("")) {
            Log.d(TAG, "BUSCA EL LOWER CONS OFFLIM...");
            idTechTransaction.setLowConsOffLimit(validTAGs(commandResponse, "9F14"));
        }

        // upper consecutive offline limit
        if (getsUppConsOffLimit().equals("")) {
            Log.d(TAG, "BUSCA EL UPPER CONS OFFLIM...");
            setsUppConsOffLimit(validTAGs(commandResponse, "9F23"));
        }

        // cert auth public key index
        if (idTechTransaction.getCertAuthPKeyIdx().equals("")) {
            Log.d(TAG, "BUSCA EL CERT AUTH P KEY...");
            idTechTransaction.setCertAuthPKeyIdx(validTAGs(commandResponse, "8F"));
        }

        // APP Currency exponent
        if (idTechTransaction.getAppCurrExp().equals("")) {
            Log.d(TAG, "BUSCA EL APP CURRENCY EXP...");
            idTechTransaction.setAppCurrExp(validTAGs(commandResponse, "9F44"));
        }

        // APP Reference currency
        if (idTechTransaction.getAppRefCurr().equals("")) {
            Log.d(TAG, "BUSCA EL APP REF CURRENCY...");
            idTechTransaction.setAppRefCurr(validTAGs(commandResponse, "9F3B"));
        }

        // APP Reference currency Exponent
        if (idTechTransaction.getAppRefCurrExp().equals("")) {
            Log.d(TAG, "BUSCA EL APP REF CURRENCY EXP...");
            idTechTransaction.setAppRefCurrExp(validTAGs(commandResponse, "9F43"));
            Log.d(TAG, "MI APP REF CURRENCY EXP: " + idTechTransaction.getAppRefCurrExp());
        }

        // busca el AppVersionNum
        if ("".equals(idTechTransaction.getAppVersionNum())) {
            Log.d(TAG, "BUSCA LA APP VERSION NUM...");
            idTechTransaction.setAppVersionNum(validTAGs(commandResponse, "9F08"));
            Log.w(TAG, "Mi version number es: " + idTechTransaction.getAppVersionNum());
        }

        // busca el tag ISSUER COUNTRY CODE
        if (idTechTransaction.getIssuerCountryCd().equals("")) {
            Log.d(TAG, "BUSCA EL ISSUER COUNTRY C...");
            idTechTransaction.setIssuerCountryCd(validTAGs(commandResponse, "5F28"));
        }

        // Busca el track II Eq Discr Data
        if ("".equals(idTechTransaction.getTrackIIDisData())) {
            if (buildConfigDebug) {
                Log.d(TAG, "BUSCA EL TRACKII DISC DATA...");
            }
            idTechTransaction.setTrackIIDisData(validTAGs(commandResponse, "9F20"));
        }

        // Busca el Application Currency Code
        if (idTechTransaction.getAppCurrCode().equals("")) {
            Log.d(TAG, "BUSCA EL APP CURR CODE...");
            idTechTransaction.setAppCurrCode(validTAGs(commandResponse, "9F42"));
        }

        //Verifica si esta el CVM
        if (!isFindCVMlist()) {
            // Needs tag 8E, a length byte and at least 8 more bytes, the two 4-byte amounts,
            // before it counts as a list.
            Pattern p = Pattern.compile("8E[A-F0-9]{2}[A-F0-9]{16}");
            Matcher m = p.matcher(commandResponse);
            try {
                if (m.find()) {
                    Log.d(TAG, "Encontr" + "ï¿½" + " el CVM");
                    // The search runs from the match to the end, so validTAGs reads the list found
                    // at this position.
                    String CVMAsString = commandResponse.substring(m.start(), commandResponse.length());
                    if (!utilsHelper.isValidTAGLen(CVMAsString.replace(" ", ""), "8E")) {
                        setTranErrorAbort(-35, true, false, "Error en el formato del CVM");
                        return false;
                    } else {
                        idTechTransaction.setCVMList(validTAGs(CVMAsString, "8E"));
                        if (!idTechTransaction.getCVMList().equals("")) {
                            setFindCVMlist(true);
                        }
                    }
                } else {
                    String encontrado = utilsHelper.formatBiteString(commandResponse);
                    // A zero-length 8E is stored as the marker XX and flagged, so later records do
                    // not look again.
                    if (encontrado.contains("8E 00")) {
                        // solo se entra aqui para determinar un CVM vacio
                        idTechTransaction.setCVMList("XX");
                        setFindCVMlist(true);
                        Log.d(TAG, "Si lo encontr" + "ï¿½" + " vac" + "ï¿½" + "o");
                    }
                }
            } catch (Exception ex) {
                setErrorCode(-61);
                setErrorDescription(ex.getMessage());
                ex.printStackTrace();
                return false;
            }
        }
        return true;
    }
    /**
     * findDuplicates
     * Metodo para buscar duplicados en el comando.
     * @return
     */
    private boolean findDuplicates() {
        // Runs after findFirstTAGsInResponse has consumed this record's first copies, so it looks
        // for tags that appear again: expiry, a digit-only PAN and CDOL1, and 9F07 and 9F32
        // against values kept from earlier records. Returns true for a duplicate with -2 and
        // bFinaliceTran set; returning false clears them. sweepFiles calls it only while fewer
        // than 40 commands are queued.
        if (buildConfigDebug) {
            Log.d(TAG, "== findDuplicates() ==");
        }
        String buffResponseCommand = this.commandResponse;

        setErrorCode(-2);
        setErrorDescription("Datos duplicados.");
        setFinaliceTran(true);

        //verifica si ya habia un app usg crtl
        if (!"".equals(idTechTransaction.getAppUsgCtrl())) {
            if (!"".equals(validTAGs(buffResponseCommand, "9F07"))) {
                Log.e(TAG, "App Ussage Control duplicado");
                return true;
            }
        }

        //verifica si ya habia App Expiration Date
        if (!"".equals(idTechTransaction.getExpDate())) {
            if (!validTAGs(buffResponseCommand, "5F24").equals("")) {
                Log.e(TAG, "App Expiration Date duplicada");
                return true;
            }
        }

        //verifica si ya existia un IPKE
        if (!"".equals(idTechTransaction.getIssPubKeyExp())) {
            if (!validTAGs(buffResponseCommand, "9F32").equals("")) {
                Log.e(TAG, "IPKE duplicado");
                return true;
            }
        }

        //valida si encuentra el PAN
        if (!"".equals(idTechTransaction.getPan()) && buffResponseCommand.contains("5A")) {
            // A second PAN counts only when it is valid and digit-only after removing F padding.
            if (utilsHelper.validAppPAN(buffResponseCommand, "5A")) {
                if (utilsHelper.containsOnlyNumbers(utilsHelper.getTAGValue(buffResponseCommand, "5A").replace("F", ""))) {
                    Log.e(TAG, "PAN duplicado");
                    return true;
                }
            }
        }

        //valida si encuentra el CDOL1
        if (isCDOL1()) {
            if (!"".equals(validTAGs(commandResponse, "8C"))) {
                Log.e(TAG, "CDOL1 duplicado");
                return true;
            }
        }

        // Clears the pessimistic error; the return is false because the flag was just cleared.
        setErrorCode(0);
        setErrorDescription("");
        setFinaliceTran(false);
        return isFinaliceTran();
    }

    //Verifica el floor limit y el velocity checking, y actualiza el TVR
    private void validTerminalRiskManagement() {
        // When AIP byte 1 bit 4 is set: floor limit check and, when both consecutive offline
        // limits are known, velocity checking with GET DATA for the ATC (9F36) and last online ATC
        // (9F13), setting TVR byte 4 and TSI bits. Finally copies the TVR to the transaction; an
        // early return after a failed GET DATA skips that copy. Exceptions are only logged.
        if (buildConfigDebug) Log.d(TAG, "== validTerminalRiskManagement() ==");

        String sAip_CandidateList = idTechTransaction.getApplicationInterchangeProfile();

        // hexToBin lists bits b8 to b1 left to right, so index 4 is b4; for example 08 gives
        // 00001000 and index 4 is 1.
        String bitsAIPBY1b4 = UtilsHelper.hexToBin(sAip_CandidateList.substring(0, 2)).substring(4, 5); //b4
        if (buildConfigDebug)
            Log.d(TAG, "AIP Byte: " + idTechTransaction.getApplicationInterchangeProfile().substring(0, 2));

        if (bitsAIPBY1b4.equals("1")) {
            try {
                double dAmountTransac = Double.parseDouble(globalAuthorizationAmount);

                if (buildConfigDebug)
                    Log.d(TAG, "dTermFloorLimit --> " + dTermFloorLimit);
                if (buildConfigDebug)
                    Log.d(TAG, "dAmountTransac --> " + dAmountTransac);

                // An amount at or above the floor limit sets TVR B4b8; the decimal limit was kept
                // before the configured value became hex.
                if (dAmountTransac >= dTermFloorLimit) {
                    termCap.setTVRB4b8(true);
                }

                if (!"".equals(idTechTransaction.getLowConsOffLimit())) {
                    if (!"".equals(getsUppConsOffLimit())) {

                        if (buildConfigDebug)
                            Log.v(TAG, "Hace el velocity checking");

                        long lLastATC = 0L;
                        long lActualATC = 0L;
                        String sActualATC = "";
                        String sLastATC = "";

                        final long lUpperConsOfLimit = UtilsHelper.hex2decLong(getsUppConsOffLimit());
                        final long lLowerConsOfLimit = UtilsHelper.hex2decLong(idTechTransaction.getLowConsOffLimit());

                        if (buildConfigDebug) {
                            Log.d(TAG, "Lower Consecutive Offline Limit " + idTechTransaction.getLowConsOffLimit());
                            Log.d(TAG, "Upper Consecutive Offline Limit " + getsUppConsOffLimit());
                            Log.d(TAG, "Lower COL decimal " + lLowerConsOfLimit);
                            Log.d(TAG, "Upper COL decimal " + lUpperConsOfLimit);
                        }

                        // GET DATA for the ATC; a failure leaves the TVR uncopied.
                        if (!exchangeAPDU("80CA9F3600", 50)) {
                            return;
                        }

                        if (getErrorCode() != 0) {
                            return;
                        }

                        if (commandResponse.substring(commandResponse.length() - 4).equals("9000")) {
                            sActualATC = validTAGs(commandResponse, "9F36");//ATC
                            lActualATC = UtilsHelper.hex2decLong(sActualATC);
                            Log.w(TAG, "EL ATC es: " + sActualATC);
                        }


                        if (!exchangeAPDU("80CA9F1300", 50)) {
                            return;
                        }

                        if (getErrorCode() != 0) {
                            return;
                        }

                        String sLastCommandResponse = commandResponse;
                        if (sLastCommandResponse.substring(sLastCommandResponse.length() - 4).equals("9000")) {
                            sLastATC = validTAGs(sLastCommandResponse, "9F13");//Obtiene el ATC de la ultima transaccion.
                            lLastATC = UtilsHelper.hex2decLong(sLastATC);
                            Log.d(TAG, "EL Last ATC es: " + lLastATC);
                        }

                        // Example: ATC 0x15 (21) and last online ATC 0x10 (16) differ by 5; with
                        // lower limit 3 and upper 10 only B4b7 is set. An ATC not above the last
                        // one, or either value missing, sets both bits.
                        if (!sActualATC.equals("") && !sLastATC.equals("")) {
                            if (lActualATC > lLastATC) {
                                long lDiffATC = lActualATC - lLastATC;
                                if (lDiffATC > lLowerConsOfLimit) {
                                    termCap.setTVRB4b7(true);
                                }
                                if (lDiffATC > lUpperConsOfLimit) {
                                    termCap.setTVRB4b6(true);
                                }
                            } else {
                                termCap.setTVRB4b7(true);
                                termCap.setTVRB4b6(true);
                            }
                        } else {
                            Log.e(TAG, "No puedo recuperar alguno de los valores");
                            termCap.setTVRB4b7(true);
                            termCap.setTVRB4b6(true);
                        }

                        // A last online ATC of zero sets TVR B2b4.
                        if (!sLastATC.equals("") && lLastATC == 0) {
                            termCap.setTVRB2b4(true);
                        }

                    }
                }

                // TSI B1b4 is set whenever the AIP bit allowed the checks and no exception
                // occurred.
                termCap.setTSIB1b4(true);

            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }

        }

        idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());
    }

    //Verifica el TVR contra el IAC Deny y el TAC Deny
    private boolean validTerminalActAnalysis() {

        // Compares the TVR bit by bit with the issuer deny code (absent means zeros), then with
        // the terminal deny code; any bit set in both declines. It starts with bGenCrypto true and
        // cryptoTypeCode 1, so a decline still leads asyncReadCard to request P1 00; a clean pass
        // sets cryptoTypeCode 0. A length mismatch declines with -11 or -12.
        boolean retorno = true;

        String sIACDenyMDS = idTechTransaction.getIssuerActCDeny();

        String sBitsTACDeny;

        setbGenCrypto(true);
        cryptoTypeCode = 1;

        // An absent issuer code becomes five zero bytes, which never matches.
        if (sIACDenyMDS.equals("")) {
            idTechTransaction.setIssuerActCDeny("0000000000");
        }

        // Without a TVR nothing can be compared.
        if (idTechTransaction.getTerminalVerificationResult().equals("")) {
            setErrorCode(-11);
            setErrorDescription("TVR not present");
            Log.e(TAG, "No se encuentra el TVR");
            return false;
        }

        String sBitsIACDeny;
        String sBitsTVR;

        try {

            sBitsIACDeny = UtilsHelper.hexToBin(idTechTransaction.getIssuerActCDeny());
            sBitsTVR = UtilsHelper.hexToBin(idTechTransaction.getTerminalVerificationResult());

            if (sBitsIACDeny.length() != sBitsTVR.length()) {
                termCap.setTVRB3b8(true);
                setErrorCode(-11);
                setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                Log.e(TAG, "La longitud del TVR y el IACDeny no coinciden");
                return false;
            }

            //Compara bit a bit el IAC Deny con el TVR
            int k = 0;
            // Consumes both bit strings from the left; k counts bits, 0 being byte 1 bit 8.
            for (int j = sBitsIACDeny.length(); k < j; ) {
                if (sBitsIACDeny.substring(0, 1).equals("1") &&
                        sBitsTVR.substring(0, 1).equals("1")) {
                    termCap.setTVRB3b8(true);
                    setErrorCode(-11);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    retorno = false;
                    Log.e(TAG, "Se cumplen errores de validaci\u00ef\u00bf\u00bdn. bit: " + k);
                    // Z1 is stored as the authorization response code, converted to hex at the end
                    // of asyncReadCard.
                    idTechTransaction.setAuthRespCode("Z1");
                    return retorno;
                }
                sBitsIACDeny = sBitsIACDeny.substring(1);
                sBitsTVR = sBitsTVR.substring(1);
                k++;
            }
            if (buildConfigDebug) Log.d(TAG, "Inicia la validacion del TAC Deny");
            // An absent or all-zero terminal code leaves nothing more to check.
            if (idTechTransaction.getTerminalActCDeny().equals("") || idTechTransaction.getTerminalActCDeny().equals("0000000000")) {
                if (buildConfigDebug) Log.d(TAG, "No hay que validar en el TAC Deny");
                retorno = true;
                cryptoTypeCode = 0;
                return retorno;
            } else {

                // The terminal code must be exactly five bytes.
                if (idTechTransaction.getTerminalActCDeny().length() != 10) {
                    Log.e(TAG, "bitsTACDeny: " + sBitsIACDeny);
                    termCap.setTVRB3b8(true);
                    setErrorCode(-12);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    Log.e(TAG, "La longitud del TACDeny es incorrecta: " + idTechTransaction.getTerminalActCDeny().length());
                    retorno = false;
                    return retorno;
                }

                sBitsTACDeny = UtilsHelper.hexToBin(idTechTransaction.getTerminalActCDeny());
                sBitsTVR = UtilsHelper.hexToBin(idTechTransaction.getTerminalVerificationResult());

                if (sBitsTACDeny.length() != sBitsTVR.length()) {
                    Log.e(TAG, "bitsTACDeny: " + sBitsIACDeny);
                    Log.e(TAG, "bitsTVR: " + sBitsTVR);
                    termCap.setTVRB3b8(true);
                    setErrorCode(-12);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    Log.e(TAG, "La longitud del TVR y el TACDeny no coinciden");
                    retorno = false;
                    return retorno;
                }

                int l = 0;
                int m = 0;

                int lenbITACDeny = sBitsTACDeny.length();

                Log.d(TAG, "LONGITUD DEL: " + "bitsTACDeny " + lenbITACDeny);

                //Compara bit a bit el TAC Deny con el TVR
                for (int n = sBitsTACDeny.length(); l < n; ) {
                    Log.d(TAG, "Veces que pasa: " + ++m);
                    Log.d(TAG, "bitsIACDeny: " + sBitsTACDeny);
                    Log.d(TAG, "bitsTVR: " + sBitsTVR);
                    Log.d(TAG, "Compara TAC: " + sBitsTACDeny.substring(0, 1));
                    Log.d(TAG, "Compara del TVR: " + sBitsTVR.substring(0, 1));
                    if (sBitsTACDeny.substring(0, 1).equals("1") &&
                            sBitsTVR.substring(0, 1).equals("1")) {
                        termCap.setTVRB3b8(true);
                        setErrorCode(-13);
                        setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                        retorno = false;

                        Log.e(TAG, "3112 - Se cumplen errores de validaci\u00ef\u00bf\u00bdn TAC. bit: " + l);
                        return retorno;
                    }
                    sBitsTACDeny = sBitsTACDeny.substring(1);
                    sBitsTVR = sBitsTVR.substring(1);
                    Log.d(TAG, "La longitud ahora del bitsIACDeny es: " + sBitsTACDeny.length());
                    l++;
                }
            }
            cryptoTypeCode = 0;

        } catch (Exception e) {
            setErrorCode(-11);
            setErrorDescription(e.getMessage());
            retorno = false;
            return retorno;
        }

        return retorno;
    }

    /**
     * Checks the version number, usage control and dates, setting TVR byte 2 bits. TVR B2b5 is set
     * for the duration and cleared only when all pass. bGenCrypto is set true either way, so
     * asyncReadCard still goes on to a cryptogram after a failure.
     */
    private boolean validProcessingRestrictions() {
        if (buildConfigDebug) Log.d(TAG, "== validProcessingRestrictions() ==");
        if (buildConfigDebug)
            Log.d(TAG, "getsAppVersionNum() --> " + idTechTransaction.getAppVersionNum());
        if (buildConfigDebug)
            Log.d(TAG, "getsTermAppNumber() --> " + idTechTransaction.getTerminalAppNumber());
        boolean iExitCode = false;
        termCap.setTVRB2b5(true); //TVR

        bGenCrypto = true;
        try {
            //Validar el app version number
            if (!"".equals(idTechTransaction.getAppVersionNum())) {
                if (!"".equals(idTechTransaction.getTerminalAppNumber())) {
                    // A mismatch sets TVR B2b8; both values must be present for the check.
                    if (!idTechTransaction.getTerminalAppNumber().equals(idTechTransaction.getAppVersionNum())) {
                        termCap.setTVRB2b8(true);
                        iExitCode = true;
                        Log.e(TAG, "Version Number de la App no Corresponde");
                    }
                }
            }
            // All checks run even after one fails, so every relevant TVR bit gets set.
            if (!validUssageCtrl()) {
                iExitCode = true;
            }
            if (!validsAppEffExpDates()) {
                iExitCode = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            setErrorCode(-11);
            setErrorDescription(e.getMessage());
            return false;
        }
        if (iExitCode) {
            return false;
        } else {
            setErrorCode(0);
            setErrorDescription("");
            cryptoTypeCode = 0;
            termCap.setTVRB2b5(false);
            bGenCrypto = true;
            setFinaliceTran(false);
            return true;
        }
    }

    /**
     * Requires expiry date, PAN and both CDOLs, each CDOL longer than a bare tag and length, then
     * a valid yyMMdd expiry and, when present, a valid effective date. Each failure aborts, sets
     * cryptoTypeCode 1 and goes on checking, so the last failure's error code wins. Missing data
     * also sets TVR B1b6.
     */
    private boolean validMandatoryDataObj() {
        Log.w(TAG, "Exp. Date: " + idTechTransaction.getExpDate());
        String sPan = idTechTransaction.getPan();
        Log.w(TAG, "PAN: " + (sPan != null && sPan.length() > 4 ? "****" + sPan.substring(sPan.length() - 4) : "****"));
        Log.w(TAG, "CDOL1: " + cdol1AsString);
        Log.w(TAG, "CDOL2: " + cdol2AsString);

        boolean retorno = false;

        if (idTechTransaction.getExpDate().equals("") || idTechTransaction.getPan().equals("") || cdol1AsString.equals("") || cdol2AsString.equals("") ||
                cdol1AsString.length() <= 4 || cdol2AsString.length() <= 4) {
            setTranErrorAbort(-10, true, false, "Hacen falta campos mandatorios...");
            cryptoTypeCode = 1;
            termCap.setTVRB1b6(true);
        } else {
            Log.d(TAG, "No hacen falta campos mandatorios");
            retorno = true;
        }

//1 - Validar fecha de expiración de la App.
        if (!UtilsHelper.isDateValid(idTechTransaction.getExpDate(), "yyMMdd")) {
            setTranErrorAbort(-11, true, false, "La fecha de expiracion de la App es inv\u00ef\u00bf\u00bdlida: " + idTechTransaction.getExpDate());
            cryptoTypeCode = 1;
            retorno = false;
        }

//2 - Validar la fecha efectiva de la App.
        if (!idTechTransaction.getAppEffDate().equals("")) {
            if (!UtilsHelper.isDateValid(idTechTransaction.getAppEffDate(), "yyMMdd")) {
                setTranErrorAbort(-11, true, false, "La fecha efectiva de la App es inv\u00ef\u00bf\u00bdlida: " + idTechTransaction.getAppEffDate());
                cryptoTypeCode = 1;
                retorno = false;
            }
        }

        return retorno;
    }

    /**
     * Uses byte 1 of application usage control through AppUssageCtrlHelper: isByte1bit1 must hold
     * (logged as POS acceptance), domestic transactions need bit 6 or 4, international ones bit 5
     * or 3. Without both the usage control and issuer country nothing is checked. TSI B1b6 is
     * always set; TVR B2b5 stays set on failure.
     */
    private boolean validUssageCtrl() {
        if (buildConfigDebug) Log.d(TAG, "== validUssageCtrl() ==");
        if (buildConfigDebug)
            Log.d(TAG, "App ussage control --> " + idTechTransaction.getAppUsgCtrl());
        if (buildConfigDebug)
            Log.d(TAG, "Issuer Country Code --> " + idTechTransaction.getIssuerCountryCd());
        if (buildConfigDebug)
            Log.d(TAG, "Terminal Country Code " + idTechTransaction.getTerminalCountryCode());

        boolean iExitCode = false;
        termCap.setTVRB2b5(true); //TVR
        if (!"".equals(idTechTransaction.getAppUsgCtrl())) {
            if (!"".equals(idTechTransaction.getIssuerCountryCd())) {
                appUCH.setAppUssageCtrlByte1(idTechTransaction.getAppUsgCtrl());
                if (!appUCH.isByte1bit1()) {
                    iExitCode = true;
                    Log.e(TAG, "No acepta operaciones de tipo POS");
                }
                // Domestic means the terminal and issuer country codes are equal strings.
                if (idTechTransaction.getTerminalCountryCode().equals(idTechTransaction.getIssuerCountryCd())) {
                    if (!appUCH.isByte1bit6() && !appUCH.isByte1bit4()) {
                        iExitCode = true;
                        Log.e(TAG, "No acepta transacciones domesticas");
                    }
                }
                if (!idTechTransaction.getTerminalCountryCode().equals(idTechTransaction.getIssuerCountryCd())) {
                    if (!appUCH.isByte1bit5() && !appUCH.isByte1bit3()) {
                        iExitCode = true;
                        Log.e(TAG, "No acepta transacciones internacionales");
                    }
                }
            }
        }
        termCap.setTSIB1b6(true);

        if (!iExitCode) {
            termCap.setTVRB2b5(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dates are compared as yyMMdd integers, so a later date is the larger number. An effective
     * date must have 6 characters and, when its year is below 50, must not be after the
     * transaction date (TVR B2b6). The expiry must have 6 characters; a year of 50 or more counts
     * as expired, otherwise expiry minus transaction date below zero means expired (TVR B2b7).
     */
    private boolean validsAppEffExpDates() {
        if (buildConfigDebug) Log.d(TAG, "== validsAppEffExpDates() ==");
        if (buildConfigDebug)
            Log.d(TAG, "ExpirationDate --> " + idTechTransaction.getExpDate());
        if (buildConfigDebug) Log.d(TAG, "EfectiveDate --> " + idTechTransaction.getAppEffDate());
        if (buildConfigDebug)
            Log.d(TAG, "TransactionDate --> " + idTechTransaction.getTransactionDate());

        //Si las fechas no tienen el formato adecuado se envia un decline.

        boolean iExitCode = false;
        try {
            String sDateEffective = "";
            int iMonthCompareTo;

            if (!"".equals(idTechTransaction.getAppEffDate())) {
                sDateEffective = idTechTransaction.getAppEffDate();
                //validar longitud de la fecha.
                if (sDateEffective.length() != 6) {
                    // An effective date of the wrong length declines with -50.
                    setErrorCode(-50);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    Log.e(TAG, "Error en el formato de la AppEffDate: " + idTechTransaction.getAppEffDate());
                    iExitCode = true;
                } else {
                    //Validar el year...
                    if (!(Integer.parseInt(idTechTransaction.getAppEffDate().substring(0, 2)) < 50)) {

                    } else {
                        //validar el month...
                        if (!(Integer.parseInt(idTechTransaction.getAppEffDate().substring(0, 6)) > Integer.parseInt(idTechTransaction.getTransactionDate().substring(0, 6)))) {

                        } else {
                            termCap.setTVRB2b6(true);
                            iExitCode = true;
                            Log.e(TAG, "La aplicacion no esta vigente a\u00ef\u00bf\u00bdn");
                        }
                    }
                }
            }
            if (idTechTransaction.getExpDate().length() == 6) {
                if (Integer.parseInt(idTechTransaction.getExpDate().substring(0, 2)) >= 50) {
                    termCap.setTVRB2b7(true);
                    iExitCode = true;
                    Log.e(TAG, "La aplicacion esta vencida 1");
                } else {
                    // Example: expiry 261231 and transaction 260115 differ by 1116, which is not
                    // below zero, so the application is still valid.
                    iMonthCompareTo = Integer.parseInt(idTechTransaction.getExpDate().substring(0, 6)) - Integer.parseInt(idTechTransaction.getTransactionDate().substring(0, 6));
                    //Si la diferencia es menor a 0 significa que ya expiró la aplicacion.
                    if (iMonthCompareTo < 0) {
                        termCap.setTVRB2b7(true);
                        iExitCode = true;
                        Log.e(TAG, "La aplicacion esta vencida 2");
                    }
                }
            } else {
                iExitCode = true;
                setErrorCode(-50);
                setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                Log.e(TAG, "Error en el formato de la AppEffDate: " + idTechTransaction.getAppEffDate());
            }
        } catch (Exception e) {
            iExitCode = true;
            setErrorCode(-1);
            setErrorDescription(e.getMessage());
        }
        // Failure sets cryptoTypeCode 1 and success 0, overriding any earlier value.
        if (!iExitCode) {
            cryptoTypeCode = 0;
            return true;
        } else {
            cryptoTypeCode = 1;
            return false;
        }
    }

    /**
     * Sends each queued READ RECORD in order and parses the reply; the first failing step stops
     * the sweep with false. Per record: status and template are checked and stripped, data is
     * extracted, duplicates are checked while fewer than 40 commands are queued, then the
     * remaining tags are collected.
     */
    private boolean sweepFiles() {
        if (buildConfigDebug) Log.d(TAG, "== sweepFiles() ==");
        for (int iCommandIndex = 1; iCommandIndex <= getCommandCounter(); iCommandIndex++) {
            String sComando = getCommands()[iCommandIndex];
            if (buildConfigDebug) Log.d(TAG, "Sweeping of command --> " + sComando);
            if (!exchangeAPDU(sComando, 50)) {
                return false;
            }
            if (getErrorCode() != 0) {
                return false;
            }
            if (!validComandResult(true)) {
                return false;
            }
            if (!findFirstTAGsInResponse()) {
                return false;
            }
            if (buildConfigDebug) Log.d(TAG, "comandCounter --> " + getCommandCounter());
            // With 40 or more commands queued the duplicate check is skipped.
            if (getCommandCounter() < 40) {
                if (findDuplicates()) {
                    return false;
                }
            }
            if (!findTAGsInResponse()) {
                return false;
            }
            if (buildConfigDebug) Log.d(TAG, "Sweeping of command directory, finished");
            if (buildConfigDebug) Log.d(TAG, "commandResponse --> " + commandResponse);
        }
        return true;
    }

    /**
     * Same flow as genCryptoOne for the second cryptogram, using CDOL2 and storing the cryptogram
     * as crypto2 and the issuer application data in the iad field. The approval flag sets
     * cryptoTypeCode to 2 or 1 before validCryptoType. A failed validation declines with -51, a
     * non-9000 status with -50.
     */
    private boolean genCryptoTwo(boolean aBooleanApproved, String authNumber, String iad) throws InterruptedException {

        if (buildConfigDebug) Log.d(TAG, "== genCryptoTwo() ==");

        mapCDOL2 = getSmCDOL2();

        idTechTransaction.setAuthNumber(authNumber);

        if (aBooleanApproved) {
            cryptoTypeCode = 2;
        } else {
            cryptoTypeCode = 1;
        }
        String sComando;
        Log.w(TAG, "Codigo de Autorizaci\u00ef\u00bf\u00bdn: " + idTechTransaction.getAuthRespCode());
        idTechTransaction.setIad(iad);

        //Se arman los TAGS que van en el CDOL2
        String sCDOL2Dat = buildCrypto(mapCDOL2);
        // The length byte is the byte count of the CDOL2 data.
        String sLonCmd = UtilsHelper.toHex(utilsHelper.calcCommandLength(sCDOL2Dat));

        validCryptoType();

        sComando = "80ae" + cryptoTypeAsString + "00" + sLonCmd + sCDOL2Dat;

        Log.d(TAG, "El comando para el segundo crypto es: " + sComando);

        if (!exchangeAPDU(sComando, 50)) {
            return false;
        }
        if (getErrorCode() != 0) {
            return false;
        }

        Log.d(TAG, "La respuesta del comando : " + commandResponse);

        // Status word and template tag are read before validComandResult strips them.
        String sCmdComplemento = commandResponse.substring(commandResponse.length() - 4);

        String tagReaded = commandResponse.substring(0, 2);

        String sTag = "";
        if (!validComandResult(true)) {
            setErrorCode(-51);
            setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
            Log.e(TAG, "Error en la validaci\u00ef\u00bf\u00bdn del resultado");
            return false;
        }
        if (sCmdComplemento.equals("9000")) {
            if (tagReaded.equals("77")) {
                sTag = "9F27";
                idTechTransaction.setCryptoInfData(utilsHelper.getFinalValueCmd(sTag, commandResponse));

                sTag = "9F36";
                idTechTransaction.setCounter(utilsHelper.getFinalValueCmd(sTag, commandResponse));

                sTag = "9F26";
                idTechTransaction.setCrypto2(utilsHelper.getFinalValueCmd(sTag, commandResponse));

                sTag = "9F10";
                idTechTransaction.setIad(utilsHelper.getFinalValueCmd(sTag, commandResponse));

                if (!validCryptoResponseFormat(2, tagReaded))
                    return false;

                if (idTechTransaction.getCounter().length() != 4) {
                    setTranError(41, true, false, "La longitud del ATC es incorrecta");
                    return false;
                }

                if (idTechTransaction.getCrypto2().length() != 16) {
                    setTranError(41, true, false, "La longitud del App Cryptogram es incorrecta");
                    return false;
                }

                int cont = commandResponse.indexOf("9F2608");

                String sTempo = commandResponse.substring(cont + 22);

                Log.v(TAG, "Mi tempo residuo es: " + sTempo);

                // As in the first pass, 1 to 5 characters left after the cryptogram fail with
                // error 42.
                if (sTempo.length() > 0 && sTempo.length() < 6) {
                    setTranError(42, true, false, "La longitud del App Criptogram 2 es incorrecta");
                    return false;
                }

            } else {
                Log.v(TAG, "Mi respuesta a este momento vale: " + commandResponse);
                if (!validCryptoResponseFormat(2, tagReaded))
                    return false;

                // Format 80 fixed layout: CID 1 byte, ATC 2 bytes, cryptogram 8 bytes, rest issuer
                // application data.
                idTechTransaction.setCryptoInfData(commandResponse.substring(0, 2));
                idTechTransaction.setCounter(commandResponse.substring(2, 6));
                idTechTransaction.setCrypto2(commandResponse.substring(6, 22));
                idTechTransaction.setIad(commandResponse.substring(22));
            }

            return true;
        } else {
            setErrorCode(-50);
            setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
            setFinaliceTran(true);
            String sCmdLo = commandResponse.substring(commandResponse.length() - 4);
            Log.e(TAG, "El codigo de respuesta el AC es erroneo: " + sCmdLo);
            return false;
        }
    }

    
    /**
     * Checks a GENERATE AC reply after its header was stripped: format 80 needs at least 22
     * characters (1-byte CID, 2-byte ATC, 8-byte cryptogram), format 77 needs CID, ATC and this
     * pass's cryptogram already extracted. The message names the first missing item; any other
     * format passes.
     */
    private boolean validCryptoResponseFormat(int iCrypto, String sCrypto)
    {              
        String strErrMsg;
        String strTAGS;
   
        if (sCrypto.equals("80"))
        {
            if (commandResponse.length() < 22)
            {
                if (commandResponse.length() < 2)
                strErrMsg = "No esta presente el CID en la respuesta del Crypto " + iCrypto + " - " + sCrypto;
                else
                if (commandResponse.length() < 6)
                strErrMsg = "No esta presente el ATC en la respuesta del Crypto " + iCrypto + " - " + sCrypto;
                else
                strErrMsg = "Hace falta alg\u00ef\u00bf\u00bdn valor o No esta presente el AC en la respuesta del Crypto  " + iCrypto + " - " + sCrypto;

                setTranError(-70, true, false, strErrMsg);

                return false;
            }
        }
        else
        if (sCrypto.equals("77"))
        {
            if (idTechTransaction.getCryptoInfData().equals(""))
            strTAGS = "CID";
            else
            if (idTechTransaction.getCounter().equals(""))
            strTAGS = "ATC";
            else
            {
                if (iCrypto == 1)
                { 
                    if (idTechTransaction.getCrypto1().equals("")) 
                    strTAGS = "AC";
                    else
                    return true;
                }
                else
                {
                    if (idTechTransaction.getCrypto2().equals("")) 
                    strTAGS = "AC";
                    else
                    return true;
                }        
            }
                        
            strErrMsg = "No esta presente el " + strTAGS + " en la respuesta del Crypto " + iCrypto + " - " + sCrypto;

            setTranError(-70, true, false, strErrMsg);

            return false;        
        }
                
        return true;
    }
    
    /**
     * Finds tag in the spaced byte form of the given text and returns its value, or "" when
     * absent. A tag followed by 81 has the long length form folded back. A found value also
     * deletes the tag plus the text reported by getsReplace from the field commandResponse, even
     * when another string was passed, so repeated lookups move on through the reply.
     */
    private String validTAGs(String commandResponse, String tag)
    {               
        if (buildConfigDebug)
        {
            Log.d(TAG, "== validTAGs() ==");
            Log.d(TAG, "commandResponse --> " + commandResponse);
            Log.d(TAG, "lookingForTAG --> " + tag);
        }

        String myTAGTempo = "";
        String strFinalVal = "";               

        String formattedResponse = utilsHelper.formatBiteString(commandResponse);
        String formattedTag = utilsHelper.formatBiteString(tag);

        if (tag.equals("97"))
        {            
            System.out.println("Estoy buscando: " + formattedTag);
            System.out.println("Lo estoy buscando en: " + formattedResponse);
        }        

        if (formattedResponse.contains(formattedTag))
        {
        
            /* Caso de LENGTH que ocupa 2 bytes (prefijo 81) */
            if (formattedResponse.contains(formattedTag + "81 "))
            {
                // The 81 is folded into the tag text so getFinalValueCmd reads the next byte as
                // the length; the tag used for deletion gains 81 too.
                formattedResponse = formattedResponse.replace(formattedTag + "81 ", formattedTag);
                tag += "81";
            }
            myTAGTempo = formattedResponse.substring(formattedResponse.indexOf(formattedTag));                                
            strFinalVal=utilsHelper.getFinalValueCmd(formattedTag , myTAGTempo);
            Log.e(TAG, "Mi valor es: " + strFinalVal);               
            if (!strFinalVal.equals("")) 
            {
                // The parameter shadows the field, so this.commandResponse is the shared reply,
                // not the string searched.
                this.commandResponse = this.commandResponse.replace(tag + utilsHelper.getsReplace(), "");                
                Log.e(TAG, "Mi cadena es: " + myTAGTempo );
                Log.e(TAG, "Mi TAG: " + formattedTag );                    
            }
        }

        return strFinalVal;
    }

    /**
     * Extracts CDOL1 (8C) and CDOL2 (8D) from a record by trying four layouts: both with 8C first,
     * both with 8D first, 8C alone, 8D alone. The loop stops when both are found, when no 8C or 8D
     * header with a length byte remains, when a pass leaves the text unchanged, or after 100
     * passes. Found lists are then parsed into smCDOL1 and smCDOL2 by searchCDOL.
     */
    public void validCDOLNew(String commandResponse)
    {
        if (buildConfigDebug)
            Log.d(TAG, "== validCDOLNew() ==");

        final Pattern pattern = Pattern.compile("8[CD]{1}[A-F0-9]{2}");
        String sCadenaOrig = commandResponse.toUpperCase();
        String sCadenaTempo = "";
        int iExitCount = 0;

        while (pattern.matcher(sCadenaOrig).find() && (!isCDOL1() || !isCDOL2()))
        {
            iExitCount = iExitCount + 1;
            // No progress in the last pass: stop without parsing.
            if (sCadenaTempo.equals(sCadenaOrig))
            {
                if (buildConfigDebug)
                    Log.d(TAG, "tempCommandResponse == commandResponse ? .. true");

                return;
            }                

            // Once a list is found, every 8C or 8D is deleted from the local copy so later passes
            // look only for the other one.
            if (isCDOL1())
            { 
                sCadenaOrig = sCadenaOrig.replace("8C", "");
            }
            if (isCDOL2())
            sCadenaOrig = sCadenaOrig.replace("8D", "");            

            if (iExitCount >= 100)
            return;

            if (buildConfigDebug)
            {
                Log.d(TAG, "commandResponse --> " + sCadenaOrig);
                Log.d(TAG, "isCDOL1() ? " + isCDOL1());
                Log.d(TAG, "isCDOL2() ? " + isCDOL2());
            }
            
            // Cases 1 to 3 work on their own copy of the string and only set the CDOL texts and
            // flags; this loop's copy shrinks only through the deletions here and in case 4.
            if (!isCDOL1() && !isCDOL2())
            /* Case 1 */
                executeCDOLCase1(sCadenaOrig);
            
            if (!isCDOL1() && !isCDOL2())
            /* Case 2 */
                executeCDOLCase2(sCadenaOrig);            

            if (!isCDOL1())
            /* Case 3 */    
                executeCDOLCase3(sCadenaOrig);
            
            if (!isCDOL2())
            {
                /* Case 4 */                                        
                final Pattern patternCDOL = Pattern.compile("8D[A-F0-9]{2,600}");
                // Case 4: an incomplete list loses only its 4-character header from the copy, a
                // complete one is removed whole.
                Matcher matcherCDOL = patternCDOL.matcher(sCadenaOrig);                        
                if (matcherCDOL.find())
                {                    
                    Log.d(TAG, "CASO 4");
                    if (utilsHelper.formatBiteString(sCadenaOrig).indexOf("8D ") >= 0)
                    {
                        cdol2AsString = sCadenaOrig.substring(sCadenaOrig.indexOf(matcherCDOL.group()));
                        cdol2AsString = extractCDOL(cdol2AsString);
                        
                        if (cdol2AsString.equals(""))
                        {
                            sCadenaOrig = sCadenaOrig.replace(matcherCDOL.group().substring(0, 4), "");
                        }
                        else
                        {                                						
                            sCadenaOrig = sCadenaOrig.replace(cdol2AsString, "");
                        }                        
                    }                                                                
                }

                if (!cdol2AsString.equals("")) {
                    setCDOL2(true);
                }

            }
            sCadenaTempo = sCadenaOrig;
        }


        // Parsed maps come from the list values, not from the record.
        if (isCDOL1())
        {
            Log.d(TAG, "Cadena CDOL1: " + cdol1AsString);                    
            smCDOL1 = searchCDOL(cdol1AsString, getCdol1());       
            Log.d(TAG, "CDOL1: " + smCDOL1); 
        }
        if (isCDOL2())
        {
            Log.d(TAG, "Cadena CDOL2: " + cdol2AsString);              
            smCDOL2 = searchCDOL(cdol2AsString, getCdol2());                  
            Log.d(TAG, "CDOL2: " + smCDOL2); 
        }
        
    }

    /**
     * Returns the value of the TLV strTlv inside sCmd, reading a one-byte length or the 81 long
     * form. Example: 8C039F0206 with tag 8C gives length 03, 6 characters, value 9F0206. A parsing
     * error leaves both offsets at zero, so an empty string comes back.
     */
    private String getFinalString(String sCmd, String strTlv, int sizeOftlv)
    {               

        boolean boolFlag2Bytes = false;
        int iLength2 = 0;
        int iMyLength = 0;                
        String strValLength = "";

        try
        {                                    
            strValLength = sCmd.substring(sCmd.indexOf(strTlv) + strTlv.length(), sCmd.indexOf(strTlv) + strTlv.length() + sizeOftlv);
            if (strValLength.equals("81"))
            {                            
                strValLength = sCmd.substring(sCmd.indexOf(strTlv) + strTlv.length() + 2, sCmd.indexOf(strTlv) + strTlv.length() + sizeOftlv + 2);                            
                boolFlag2Bytes=true;
            }
            else
            {
                boolFlag2Bytes=false;
            }

            iMyLength=0;            
            Log.e(TAG, "sLength: " + strValLength);
            iMyLength = UtilsHelper.hex2dec(strValLength) * 2;
            iLength2 = sCmd.indexOf(strTlv) + strTlv.length() + sizeOftlv;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }

        if (boolFlag2Bytes==false)
        {
            return sCmd.substring(iLength2, iLength2+iMyLength);
        }
        else
        {
            return sCmd.substring(iLength2+2, iLength2+iMyLength+2);
        }
    }

    /**
     * Parses the value of cdolTag inside the extracted CDOL text into a position-ordered map for
     * buildCrypto. An absent tag gives an empty map; an error sets -1.
     */
    private SortedMap<Integer, String> searchCDOL(String cdolString, String cdolTag)
    {               
        SortedMap<Integer, String> sortedMapToReturn = new TreeMap<>();

        try                 
        {            
            if (cdolString.indexOf(cdolTag) >= 0)
            {                    
                final int sizeOfTlv = 2;                                                                                                 
                final String finalString = getFinalString(cdolString, cdolTag, sizeOfTlv);

                sortedMapToReturn = TAGsSearch(finalString);
            }                                                                                                                 
         }
         catch (Exception ex)
         {
            setErrorCode(-1);
            setErrorDescription("Error al realizar la b\u00ef\u00bf\u00bdsqueda del CDOL. " + getErrorDescription());   
            ex.printStackTrace();
         }

         return sortedMapToReturn;
         
    }

    /**
     * Turns a data object list, tag-length pairs without values, into a map keyed by each entry's
     * position in the list with value "length-tag", so buildCrypto walks it in list order. Tags
     * from KernelUtils.emvTagsArray are found first and masked with X in a copy so positions stay
     * put; what is left is split as unknown tags. An exception returns null and sets -1.
     */
    private SortedMap<Integer, String> TAGsSearch(String pdolSearched)
    {
        if (buildConfigDebug)
        {
            Log.d(TAG, "== TAGsSearch() ==");
            Log.d(TAG, "pdolSearched --> " + pdolSearched);
        }
    
        String cdolToFormat = utilsHelper.formatBiteString(pdolSearched);
        if (buildConfigDebug)
        Log.d(TAG, "Cadena Tempo Ini: " + cdolToFormat);                                                                                
    
        int iLength;            
        String tempDOL;                                       
        int sinTAGs = 1;
        String cdolMask;
        int tagLengthAsInt;                
                            
        SortedMap<Integer, String> mapGeneric = new TreeMap<>();                                                                                                    
                
        try
        {
            // A lone two-byte tag with its length (6 characters) that is not in the known list is
            // taken as one entry at position 0.
            if (pdolSearched.length() == 6)
            {                                
                sinTAGs = 0;
                for (int i = 0; i < KernelUtils.emvTagsArray.length; i++)
                {
                    if (KernelUtils.emvTagsArray[i].length() == 4)
                    {                                
                        final String myTag = KernelUtils.emvTagsArray[i];
                        if (myTag.equals(pdolSearched.substring(0, 4)))
                        {
                            sinTAGs = 1;
                            i = KernelUtils.emvTagsArray.length;
                        }
                    }                                                            
                }
            }

            if (sinTAGs == 0)
            {                 
                mapGeneric.put(0, pdolSearched.substring(4, 6) + "-" + pdolSearched.substring(0, 4));                                                
            }
            else
            {    
                if (buildConfigDebug)
                    Log.d(TAG, "tempDOL --> " + cdolToFormat);
                
                tempDOL = cdolToFormat;
                String sCadenaOrig = cdolToFormat;                

                for (String emvTag : KernelUtils.emvTagsArray) {
                    if ("".equals(tempDOL))
                        return mapGeneric;
    
                    String myTAG = utilsHelper.formatBiteString(emvTag);
                    // The mask covers the spaced tag plus three characters for the spaced length
                    // byte, so tag and length are masked together.
                    cdolMask = "XXXXXXXXXX".substring(0, myTAG.length() + 3);                    
    
                    iLength = tempDOL.indexOf(myTAG);                    
                    
                    while (iLength >= 0)
                    {                    
                        tagLengthAsInt = iLength + myTAG.length();
                        if (buildConfigDebug)
                            Log.d(TAG, "tagLength --> " + tagLengthAsInt);
                        
                        // The two characters after the tag are its length byte.
                        String tag = tempDOL.substring(tagLengthAsInt, tagLengthAsInt + 2) + "-" + emvTag;

                        if (buildConfigDebug)
                        {
                            Log.d(TAG, "originalValue --> " + sCadenaOrig);
                            Log.d(TAG, "cdolMask --> " + cdolMask);
                            Log.d(TAG, "tempDOL --> " + tempDOL);
                            Log.d(TAG, "iLength --> " + iLength);
                            Log.d(TAG, "tagLengthAsInt --> " + tagLengthAsInt);                   
                        }
                        // The key is the position in the masked copy, which keeps earlier matches
                        // in place, so map order follows list order. Example: if both tags are
                        // known, 9F02069F1A02 yields 06-9F02 then 02-9F1A.
                        mapGeneric.put(sCadenaOrig.indexOf(myTAG), tag);
                        /* Eliminar el TAG encontrado */
                        tempDOL = tempDOL.substring(0, tempDOL.indexOf(myTAG)) + tempDOL.substring(tempDOL.indexOf(myTAG) + cdolMask.length());
                        sCadenaOrig = sCadenaOrig.substring(0, sCadenaOrig.indexOf(myTAG)) + cdolMask + sCadenaOrig.substring(sCadenaOrig.indexOf(myTAG) + cdolMask.length());
                        
                        if (buildConfigDebug) {
                            Log.v(TAG, "mapGeneric --> " + mapGeneric);
                            Log.v(TAG, "tempDOL --> " + tempDOL);
                        }
                        iLength = tempDOL.indexOf(myTAG);

                    } /* while (iLength >= 0) */
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "originalValue --> " + sCadenaOrig);
                    Log.d(TAG, "mapGeneric --> " + mapGeneric);
                    Log.d(TAG, "tempDOL --> " + tempDOL);
                }
                String dataObjectLibrary = tempDOL.replace(" ", "");                            
                String wrongTags;                                
               
                // Leftover text: 4 characters are a one-byte tag and length, 6 a two-byte tag;
                // longer text is split as two-byte tags when its length is a multiple of 6, else
                // as one-byte tags.
                while (!"".equals(dataObjectLibrary))
                {
                    if (buildConfigDebug)
                        Log.d(TAG, "(wrongTags) dataObjectLibrary --> " + dataObjectLibrary);
                    
                    final int tagLength = 2;                                    
                    wrongTags = "";                                                                
                    if (dataObjectLibrary.length() == 4)
                    {
                        wrongTags = dataObjectLibrary.substring(0, tagLength);                                            
                    }
                    else
                        if (dataObjectLibrary.length() == 6)
                        {
                            wrongTags = dataObjectLibrary.substring(0, tagLength * 2);                                               
                        }
                        else
                            if (dataObjectLibrary.length() > 6)
                            {
                                if (dataObjectLibrary.length() % 6 == 0)
                                {
                                    wrongTags = dataObjectLibrary.substring(0, (tagLength * 2)); /* 4 */                                                       
                                }
                                else
                                {
                                    wrongTags = dataObjectLibrary.substring(0, tagLength);                                                   
                                }                        
                            }                    
                    
                    if (buildConfigDebug)
                        Log.d(TAG, "wrongTags --> " + wrongTags);
                    
                    final String wrongLength = dataObjectLibrary.substring(wrongTags.length(), wrongTags.length() + tagLength);                            
                    mapGeneric.put(sCadenaOrig.indexOf(utilsHelper.formatBiteString(wrongTags)), wrongLength + "-" + wrongTags);                           
                    dataObjectLibrary = dataObjectLibrary.substring(wrongTags.length() + tagLength); /* 2*/                                
                    if (buildConfigDebug)
                        Log.d(TAG, "dataObjectLibrary --> " + dataObjectLibrary);
                    
                    final String myTAGTempo = utilsHelper.formatBiteString(wrongTags + wrongLength);
                    if (buildConfigDebug)
                        Log.d(TAG, "originalValue --> " + sCadenaOrig);
                    
                    cdolMask = "XXXXXXXXXX".substring(0, myTAGTempo.length());
                    if (buildConfigDebug)
                    {
                        Log.d(TAG, " myTAGTempo  --> " + myTAGTempo);
                        Log.d(TAG, " sCadenaOrig  --> " + sCadenaOrig);
                        Log.d(TAG, " sCadenaOrig.indexOf(myTAGTempo) --> " + sCadenaOrig.indexOf(myTAGTempo));
                        Log.d(TAG, " cdolMask --> " + cdolMask);
                        Log.d(TAG, " cdolMask.length() --> " + cdolMask.length());
                    }
                             
                    if (sCadenaOrig.contains(myTAGTempo))
                    {
                        sCadenaOrig = sCadenaOrig.substring(0, sCadenaOrig.indexOf(myTAGTempo)) + cdolMask + sCadenaOrig.substring(sCadenaOrig.indexOf(myTAGTempo) + cdolMask.length());
                        Log.d(TAG, " sCadenaOrig  = " + sCadenaOrig);                                                                                                            
                    }                            
               }                        
    
                if (buildConfigDebug)
                {
                   Log.d(TAG, "final mapGeneric --> " + mapGeneric);
                   Log.d(TAG, "final tempDOL --> " + tempDOL);
                }
            }     
                    
        } catch (Exception ex) {
           Log.e(TAG, "" + ex.getMessage());
           setErrorCode(-1);
           setErrorDescription("Error en la busqueda de los TAGs EMV.");
           mapGeneric = null;
        }

        return mapGeneric;
    }

    /* Returns the CDOL TLV at the start of the string, or "" if it is incomplete */
    private String extractCDOL(String cadenaSearch)
    {
        // Returns "" for text of 4 characters or fewer, for a length pointing past the end, or on
        // a parsing error.
        if (buildConfigDebug)
            Log.d(TAG, "== extractCDOL() ==");

        if ("".equals(cadenaSearch))
            return "";

        if (cadenaSearch.length() > 4)
        {
            try
            {
                // Example: 8C039F0206 gives length 03 and returns those 10 characters; with 81 the
                // length byte sits at characters 4 to 6 and the header is 6 characters.
                String cdol = cadenaSearch.substring(2, 4);
                if (cdol.equals("81"))
                {
                    final int iLen = UtilsHelper.hex2dec(cadenaSearch.substring(4, 6)) * 2;
                    if (cadenaSearch.length() >= 6 + iLen)
                        return cadenaSearch.substring(0, 6 + iLen);
                    else
                        return "";
                }
                else
                {
                    final int iLen = UtilsHelper.hex2dec(cdol) * 2;
                    if (cadenaSearch.length() >= 4 + iLen)
                        return cadenaSearch.substring(0, 4 + iLen);
                    else
                        return "";
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, "" + ex.getMessage());
            }
        }

        return "";
    }                        

    /**
     * Splits the AFL into 4-byte entries (SFI byte, first record, last record, offline record
     * count) and queues one READ RECORD per record. Rejects a leftover shorter than 8 characters,
     * SFI 0 or 31, first record 00, first above last, and an offline count above the record count.
     * Example: entry 08010200 is SFI 1, records 1 and 2, both read with P2 0x0C.
     */
    private boolean buildArrCommands(String myAFL)
    {            
            String myAFLStep;
            int iRegs;            
            int sfi;
            String SFIValue;
            String sfiftwobin;
            String sec;
            String first;

            while (myAFL.length() != 0)
            {
                if (myAFL.length() < 8)
                {
                    setErrorCode(-13);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
                    Log.e(TAG, "Error en el AFL: solo quedan " + myAFL);
                    return false;
                }
                myAFLStep = myAFL.substring(0 , 8);
                myAFL = myAFL.substring(8, myAFL.length());
                SFIValue = myAFLStep.substring(0 , 2);
                Log.v(TAG, "MI SFI es: " + SFIValue);
                SFIValue = UtilsHelper.hexToBin(SFIValue);
                Log.v(TAG, "MI SFI BINARIO es: " + SFIValue);
                // The top five bits of the SFI byte hold the SFI: 08 gives 00001000, top bits
                // 00001, SFI 1.
                sfiftwobin = "000" + SFIValue.substring(0,5);
                Log.v(TAG, "MI SFI FORMATEADO es: " + sfiftwobin);                    
                sfi = UtilsHelper.getDecimalFromBinary(sfiftwobin);                    
                if (sfi == 0 || sfi == 31)
                {
                    setTranErrorAbort(-14, true, false, "Error con el SFI, longitud: " + sfi);
                    return false;
                }

                /* First record number 00 is not valid */
                if (myAFLStep.substring(2, 4).equals("00"))
                {
                    setTranErrorAbort(-15, true, false, "EL AFL comienza con 00 - " + myAFLStep);
                    return false;
                }
                if (UtilsHelper.hex2dec(myAFLStep.substring(2, 4)) > UtilsHelper.hex2dec(myAFLStep.substring(4, 6)))
                {                       
                    setTranErrorAbort(-16, true, false, "EL AFL comienza con un numero mayor al que finaliza - " + myAFLStep);
                    return false;
                }

                /* Looking for the numbers of records */
                iRegs = (UtilsHelper.hex2dec(myAFLStep.substring(4, 6)) - UtilsHelper.hex2dec(myAFLStep.substring(2, 4))) + 1;
                Log.v(TAG, "Mi iRegs vale: " + iRegs + " El otro " + UtilsHelper.hex2dec(myAFLStep.substring(6, 8)));
                // Example: records 1 to 2 with an offline count of 03 fail, since only 2 records
                // exist.
                if (iRegs < UtilsHelper.hex2dec(myAFLStep.substring(6, 8)))
                {                       
                    setTranErrorAbort(-16, true, false, "EL Numero de Participantes es Mayor - " + myAFLStep);
                    return false;
                }

                /* P2 of READ RECORD: SFI in the upper 5 bits, 100 in the lower 3 */
                sec = UtilsHelper.toHex(((UtilsHelper.hex2dec(myAFLStep.substring(0, 2)) >> 3) << 3) | 4);
                // P2 above keeps the SFI bits and sets 100, so 08 gives 0x0C.
                first = myAFLStep.substring(2, 4);

                /* Loop to fill up the records */
                for (int i = UtilsHelper.hex2dec(first); i <= UtilsHelper.hex2dec(myAFLStep.substring(4, 6)); i++)
                {                                                
                    final String myRegVal = UtilsHelper.toHex(i);  
                    /* Agregar los commandos a enviar */
                    setiCommands(getCommandCounter() + 1);
                    // The counter is raised first, so slot 0 stays empty and sweepFiles starts at
                    // 1.
                    getCommands()[getCommandCounter()]="00b2" + myRegVal + sec + "00";
                    Log.d(TAG,"00b2" + myRegVal + sec + "00");
                }
            }
            Log.d(TAG, "Los comandos que va a ejecutar son: " + getCommandCounter());
            return true;
     }


	/**
	 * Reviews the CDOL and gets each tag from the corresponding transaction and
	 * completes the format, length, type of format according to each TAG.
	 * @param mapCDOL - CDOLs found in the IC Card
	 * @return - The CDOL data string with its corresponding format and
	 *         complement.
	 */
	public String buildCrypto(SortedMap<Integer, String> mapCDOL) {
		// Concatenates one fixed-length field per list entry, in map order, to form the data of a
		// PDOL, CDOL or TDOL.
		String result = "";
		String cdolTAG = "";
		int cdolLength = 0;

		if (buildConfigDebug) {
			Log.d(TAG, "== buildCrypto() ==");
			Log.d(TAG, "mapCDOL.size() --> " + mapCDOL.size());
		}

		for (String cdolValue : mapCDOL.values()) {
			if (buildConfigDebug) {
				Log.d(TAG, "cdolValue --> " + cdolValue);
			}
			// Each entry is "LL-TAG": LL is the hex byte length and the tag starts after the dash.
			// Every field is sized by formatString to LL*2 hex characters, so 06-9F02 puts the
			// amount in 12 characters.
			cdolLength = UtilsHelper.hex2dec(cdolValue.substring(0, 2));
			cdolTAG = cdolValue.substring(3);
			if (cdolTAG.equals("9F02")) { // Amount
				result += utilsHelper.formatString(
						UtilsHelper.validaImportes(idTechTransaction.getAmount()), "0", cdolLength * 2, true, true);
			} else if (cdolTAG.equals("5A")) { // Application PAN
				result += utilsHelper.formatString(idTechTransaction.getPan(), "F", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("5F2D")) { // Language Preference
				result += utilsHelper.formatString(idTechTransaction.getLanguagePref(), "0", cdolLength * 2, false,
						false); }
			else if (cdolTAG.equals("8F")) { // Certification Authority Public Key Index
				result += utilsHelper.formatString(idTechTransaction.getCertAuthPKeyIdx(), "0", cdolLength * 2, false,
						true); }
			else if (cdolTAG.equals("9F32")) { // Issuer Public Key Exponent
				result += utilsHelper.formatString(idTechTransaction.getIssPubKeyExp(), "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("5F36")) { // Transaction Currency Exponent
				result += utilsHelper.formatString(idTechTransaction.getTransactionCurrencyExponent(), "0",
						cdolLength * 2, true, true);
			} else if (cdolTAG.equals("93")) { // Signed Static Application Data
				result += utilsHelper.formatString(idTechTransaction.getSignedStaticAppData(), "0", cdolLength * 2,
						false, false);
			} else if (cdolTAG.equals("97")) { // Transaction Certificate Data Object List
				result += utilsHelper.formatString(idTechTransaction.getTdol(), "0", cdolLength * 2,
						false, false);
			} else if (cdolTAG.equals("5F57")) { // Account Type
				// Account type is always zero filled.
				result += utilsHelper.formatString("0", "0", cdolLength * 2, true, false); }
			else if (cdolTAG.equals("98")) { // Transaction Certificate (TC) Hash Value
				if (buildConfigDebug) {
					Log.d(TAG, "TDOLProcessed --> " + idTechTransaction.getTdolProcessed());
				}
				// Tag 98 is the hash of the TDOL data built by setMapTDOL.
				result += utilsHelper.formatString(UtilsHelper.TCHashValue(idTechTransaction.getTdolProcessed()), "0",
						cdolLength * 2, false, false);
			} else if (cdolTAG.equals("9F44")) { // Application Currency Exponent
				result += utilsHelper.formatString(idTechTransaction.getAppCurrExp(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F3B")) { // Application Reference Currency
				result += utilsHelper.formatString(idTechTransaction.getAppRefCurr(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F43")) { // App Ref Curr Exp
				result += utilsHelper.formatString(idTechTransaction.getAppRefCurrExp(), "0", cdolLength * 2, true,
						true);
			} else if (cdolTAG.equals("9F10")) { // Issuer Application Data
				result += utilsHelper.formatString(idTechTransaction.getIssuerAppData(), "0", cdolLength * 2, false,
						true);
			} else if (cdolTAG.equals("9F08")) { // Application Version Number
				result += utilsHelper.formatString(idTechTransaction.getAppVersionNum(), "0", cdolLength * 2, false,
						true);
			} else if (cdolTAG.equals("9F09")) { // Terminal Application Version Number
				result += utilsHelper.formatString(idTechTransaction.getTerminalAppNumber(), "0", cdolLength * 2, false,
						true);
			} else if (cdolTAG.equals("5F28")) { // Issuer Country Code
				result += utilsHelper.formatString(idTechTransaction.getIssuerCountryCd(), "0", cdolLength * 2, true,
						true);
			} else if (cdolTAG.equals("5F20")) { // Cardholder Name
				result += utilsHelper.formatString(idTechTransaction.getCHNHexa(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("5F30")) { // Service Code
				result += utilsHelper.formatString(idTechTransaction.getServiceCode(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F20")) { // Track 2 Discretionary Data
				result += utilsHelper.formatString(idTechTransaction.getTrackIIDisData(), "F", cdolLength * 2, false,
						false);
			} else if (cdolTAG.equals("57")) { // Track Equivalent Data - Track II
				result += utilsHelper.formatString(idTechTransaction.getTrackII(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9C")) { // Transaction Type
				// Transaction type and entry mode are fixed values here, not read from the
				// transaction.
				result += utilsHelper.formatString("00", "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("5F25")) { // Application Effective Date
				result += utilsHelper.formatString(idTechTransaction.getAppEffDate(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F07")) { // Application Usage Control
				result += utilsHelper.formatString(idTechTransaction.getAppUsgCtrl(), "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("5F34")) { // Application PAN Sequence Number
				result += utilsHelper.formatString(idTechTransaction.getPanSequenceNumber(), "0", cdolLength * 2, true,
						true);
			} else if (cdolTAG.equals("9F0D")) { // Issuer Action Code - Default
				result += utilsHelper.formatString(idTechTransaction.getIssuerActCDef(), "0", cdolLength * 2, false,
						false);
			} else if (cdolTAG.equals("9F0E")) { // Issuer Action Code - Denial
				result += utilsHelper.formatString(idTechTransaction.getIssuerActCDeny(), "0", cdolLength * 2, false,
						false);
			} else if (cdolTAG.equals("9F0F")) { // Issuer Action Code - Online
				result += utilsHelper.formatString(idTechTransaction.getIssuerActCOnL(), "0", cdolLength * 2, false,
						false);
			} else if (cdolTAG.equals("9F35")) { // Terminal Type
				result += utilsHelper.formatString(idTechTransaction.getTerminalType(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F39")) { // Point of Service Entry Mode
				result += utilsHelper.formatString("05", "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("6F")) { // FCI Template
				result += utilsHelper.formatString("", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("A5")) { // FCI Proprietary Template
				result += utilsHelper.formatString("", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("70")) { // Record Template
				result += utilsHelper.formatString("", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("42")) { // Issuer Identification
				result += utilsHelper.formatString(idTechTransaction.getBIN(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("8E")) { // CVM List
				result += utilsHelper.formatString(idTechTransaction.getCVMList(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9F42")) { // Application Currency Code
				result += utilsHelper.formatString(idTechTransaction.getAppCurrCode(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F41")) { // Transaction Sequence Counter
				// The sequence counter is kept as decimal text and turned into hex here;
				// non-numeric text throws NumberFormatException.
				String transactionSeqCounter = utilsHelper.formatString(
						UtilsHelper.toHex(Long.parseLong(idTechTransaction.getTransactionSequenceCounter())), "0",
						cdolLength * 2, true, true);

				if (buildConfigDebug) {
					Log.d(TAG, "transactionSeqCounter --> " + transactionSeqCounter);
				}

				result += transactionSeqCounter;
			} else if (cdolTAG.equals("5F24")) { // Application Expiration Date
				result += utilsHelper.formatString(idTechTransaction.getExpDate(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F1A")) { // Terminal Country Code
				result += utilsHelper.formatString(idTechTransaction.getTerminalCountryCode(), "0", cdolLength * 2, true,
						true);
			} else if (cdolTAG.equals("5F2A")) { // Transaction Currency Code
				result += utilsHelper.formatString(idTechTransaction.getTransactionCurrencyCode(), "0", cdolLength * 2,
						true, true);
			} else if (cdolTAG.equals("95")) { // Terminal Verification Results
				if (buildConfigDebug) {
					Log.d(TAG, "TVR --> " + idTechTransaction.getTerminalVerificationResult());
				}

				result += utilsHelper.formatString(idTechTransaction.getTerminalVerificationResult(), "0",
						cdolLength * 2, false, false);
			} else if (cdolTAG.equals("9F1B")) { // Terminal Floor Limit
				result += utilsHelper.formatString(idTechTransaction.getTerminalFloorLimit(), "0", cdolLength * 2, true,
						false);
			} else if (cdolTAG.equals("9B")) { // Transaction Status Information
				if (buildConfigDebug) {
					Log.d(TAG, "TSI --> " + idTechTransaction.getTransactionStatusInformation());
				}

				result += utilsHelper.formatString(idTechTransaction.getTransactionStatusInformation(), "0",
						cdolLength * 2, false, true);
			} else if (cdolTAG.equals("9F34")) { // CVM Results
				result += utilsHelper.formatString(idTechTransaction.getCVMResults(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9F33")) { // Terminal Capabilities
				// Fixed terminal capability values, not read from the configuration.
				result += utilsHelper.formatString("602000", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("9F40")) { // Additional Terminal Capabilities
				result += utilsHelper.formatString("600000A000", "0", cdolLength * 2, false, true); }
			else if (cdolTAG.equals("9F06")) { // AID Final
				result += utilsHelper.formatString(idTechTransaction.getAID(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("91")) { // Issuer Authentication Data - IAD
				result += utilsHelper.formatString(idTechTransaction.getIad(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9F3C")) { // Transaction Reference Currency Code
				result += utilsHelper.formatString(idTechTransaction.getTransactionCurrencyCode(), "0", cdolLength * 2,
						true, true);
			} else if (cdolTAG.equals("9F36")) { // Application Transaction Counter
				result += utilsHelper.formatString(idTechTransaction.getCounter(), "0", cdolLength * 2, false, false); }
			else if (cdolTAG.equals("9F26")) { // Application Cryptogram
				// Only the first cryptogram is ever placed in a list.
				result += utilsHelper.formatString(idTechTransaction.getCrypto1(), "0", cdolLength * 2, true, false); }
			else if (cdolTAG.equals("9F04")) { // Other Amount Hexa
				result += utilsHelper.formatString(idTechTransaction.getAmountAddHexa(), "0", cdolLength * 2, false,
						true);
			} else if (cdolTAG.equals("81")) { // Authorized Amount Hexa
				result += utilsHelper.formatString(idTechTransaction.getAmountHexa(), "0", cdolLength * 2, true, true); }
			else if (cdolTAG.equals("9F1E")) { // Interface Device Serial Number
				result += utilsHelper.formatString(getsInterfaceDevSN(), "0", cdolLength * 2, false, false);
			} else if (cdolTAG.equals("9F03")) { // Amount, Other
				result += utilsHelper.formatString(
						UtilsHelper.validaImportes(idTechTransaction.getAmountAdd()), "0", cdolLength * 2,
						true, true);
			} else if (cdolTAG.equals("9A")) { // TransactionDate
				// The date is generated once if empty and stored, so later lists reuse the same
				// value.
				if ("".equals(idTechTransaction.getTransactionDate())) {
					idTechTransaction.setTransactionDate(
							utilsHelper.formatString(utilsHelper.getDate(), "0", cdolLength * 2, true, true));
					result += idTechTransaction.getTransactionDate();
				} else {
					result += utilsHelper.formatString(idTechTransaction.getTransactionDate(), "0", cdolLength * 2,
							true, true);
				}
			} else if (cdolTAG.equals("8A")) { // AUTHOR RESP CODE
				String formatted = utilsHelper.formatString(idTechTransaction.getAuthRespCode(), "0", cdolLength * 2, false, false);
				result += formatted;
				if (buildConfigDebug) {
					Log.d(TAG, "Auth Reponse Code --> " + idTechTransaction.getAuthRespCode());
					Log.d(TAG, "formatted --> " + formatted);
				}
			} else if (cdolTAG.equals("9F37")) { // UNPREDICTABLE NUMBER
				// The unpredictable number is generated once and stored, so CDOL1, CDOL2 and 9F4C
				// all use the same value.
				if (idTechTransaction.getUnpredictableNumber().equals("")) {
					idTechTransaction.setUnpredictableNumber(
							utilsHelper.formatString(utilsHelper.getRandom(), "0", cdolLength * 2, false, false));
					result += idTechTransaction.getUnpredictableNumber();
				} else {
					result += utilsHelper.formatString(idTechTransaction.getUnpredictableNumber(), "0", cdolLength * 2,
							false, false);
				}
			} else if (cdolTAG.equals("9F4C")) { // ICC DYNAMIC NUMBER
				// 9F4C reuses the stored unpredictable number; without one a fresh random value is
				// used and not stored.
				if (idTechTransaction.getUnpredictableNumber().equals("")) {
					result += utilsHelper.formatString(utilsHelper.getRandom(), "0", cdolLength * 2, false, false);
				} else {
					result += utilsHelper.formatString(idTechTransaction.getUnpredictableNumber(), "0", cdolLength * 2,
							false, false);
				}
			} else if (cdolTAG.equals("9F21")) { // Transaction Time
				// The time is generated once if empty and stored, like the date.
				if ("".equals(idTechTransaction.getTransactionTime())) {
					idTechTransaction.setTransactionTime(
							utilsHelper.formatString(utilsHelper.getTime(), "0", cdolLength * 2, true, true));
					result += idTechTransaction.getTransactionTime();
				} else {
					result += utilsHelper.formatString(idTechTransaction.getTransactionTime(), "0", cdolLength * 2,
							true, false);
				}
			} else {
				// Unknown tags get zero filler of the requested length, so the data length still
				// matches the list.
				result += utilsHelper.formatString("", "0", cdolLength * 2, true, false);
			}
		}

		if (buildConfigDebug) {
			Log.d(TAG, "errorDescription --> " + getErrorDescription());
			Log.d(TAG, "result --> " + result);
		}

		return result;
	}

	/**
	 * Gets the Track II (tag 57) if exists.
	 * @param commandResponse - response of the card command
	 * @return - result of the validation. True if there is not mistakes
	 */
	private boolean processTrackII(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processTrackII() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// Only the first Track II is kept; a helper error from validTrackII stops the record.
		if ("".equals(idTechTransaction.getTrackII()) && commandResponse.contains("57")) {
			if (utilsHelper.validTrackII(commandResponse)) {
				idTechTransaction.setTrackII(validTAGs(commandResponse, "57"));
				if (buildConfigDebug) {
					Log.d(TAG, "trackII --> " + idTechTransaction.getTrackII());
				}
			}
			if (utilsHelper.getErrorCode() != 0) {
				setErrorCode(utilsHelper.getErrorCode());
				setErrorDescription(utilsHelper.getErrorDescription());
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets the Issuer Public Key Certificate (tag 90) when extra length is enabled.
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processIssuerPubKerCert(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processIssuerPubKerCert() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
			Log.d(TAG, "cissuerPubKeyCert --> " + idTechTransaction.getIssPubKeyCert());
		}
		// Searched only when the record used the long length form flagged by validComandResult.
		if ("".equals(idTechTransaction.getIssPubKeyCert()) && bExtraLen) {
			if (buildConfigDebug) {
				Log.d(TAG, "Seek for ISSUER P KEY CERT..");
			}
			idTechTransaction.setIssPubKeyCert(validTAGs(commandResponse, "90"));
			if (buildConfigDebug) {
				Log.d(TAG, "cissuerPubKeyCert: " + idTechTransaction.getIssPubKeyCert());
			}
		}
		return true;
	}

	/**
	 * Gets the SignedStatic App Data if is available
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processSignedStaticAppData(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processSignedStaticAppData() ==");
			Log.d(TAG, "before SIGNED STATIC, commandResponse --> " + commandResponse);
		}
		// Searched only in replies over 200 hex characters (100 bytes).
		if ("".equals(idTechTransaction.getSignedStaticAppData()) && commandResponse.length() > 200) {
			idTechTransaction.setSignedStaticAppData(validTAGs(commandResponse, "93"));
			if (buildConfigDebug) {
				Log.d(TAG, "result --> " + idTechTransaction.getSignedStaticAppData());
			}
		}
		return true;
	}

	/**
	 * Gets the ICC Public Key Certificate (tag 9F46) when extra length is enabled.
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processICCPKC(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPKC() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// Like the issuer certificate, searched only when the long length form was flagged.
		if ("".equals(idTechTransaction.getIccPKC()) && bExtraLen) {
			idTechTransaction.setIccPKC(validTAGs(commandResponse, "9F46"));
		}
		return true;
	}

	/**
	 * Gets the ICC Public Key Exponent (tag 9F47).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processICCPKE(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPKE() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// First non-empty value wins; later records do not overwrite it.
		if ("".equals(idTechTransaction.getIccPKE())) {
			idTechTransaction.setIccPKE(validTAGs(commandResponse, "9F47"));
		}
		return true;
	}

	/**
	 * Gets the ICC Public Key Remainder (tag 9F48).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processICCPKR(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPKR() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		if ("".equals(idTechTransaction.getIccPKR())) {
			idTechTransaction.setIccPKR(validTAGs(commandResponse, "9F48"));
		}
		return true;
	}

	/**
	 * Gets the Issuer Public Key Remainder (tag 92).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processIssuerPubKeyRem(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processPubKeyRem() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
			Log.d(TAG, "issuerPubKeyRem --> " + idTechTransaction.getIssPubKeyRem());
		}
		// Same fill-once rule as the other extractors.
		if ("".equals(idTechTransaction.getIssPubKeyRem())) {
			idTechTransaction.setIssPubKeyRem(validTAGs(commandResponse, "92"));
			Log.d(TAG, "cissuerPubKeyRem: " + idTechTransaction.getIssPubKeyRem());
		}
		return true;
	}

	/**
	 * Gets the DDOL (tag 9F49).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processDDOL(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processDDOL() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// The DDOL is stored as found; it is not parsed here.
		if ("".equals(idTechTransaction.getDdol())) {
			idTechTransaction.setDdol(validTAGs(commandResponse, "9F49"));
		}
		return true;
	}

	/**
	 * Gets the ICC PIN Encipherment Public Key Certificate (tag 9F2D).
	 * @param commandResponse - response of the card command
	 * @return - always true
	 */
	private boolean processICCPINEncPublicKeyCert(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPINEncPublicKeyCert() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// Same fill-once rule as the other extractors.
		if ("".equals(idTechTransaction.getIccPEPKC())) {
			idTechTransaction.setIccPEPKC(validTAGs(commandResponse, "9F2D"));
		}
		return true;
	}

	/**
	 * Reads the CDOL-1 and CDOL-2 objects from the response while either of
	 * them is still missing.
	 * @param commandResponse - response of the card command
	 * @return - true if there's no mistakes on TAGs
	 */
	private boolean processCDOL(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processCDOL() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
			Log.d(TAG, "isCDOL1 ? " + isCDOL1());
			Log.d(TAG, "isCDOL2 ? " + isCDOL2());
			Log.d(TAG, "cdol1AsString <--" + cdol1AsString);
			Log.d(TAG, "cdol2AsString <--" + cdol2AsString);
		}
		// Skips the CDOL search once both lists are known; a parse error inside validCDOLNew stops
		// the record.
		if (!isCDOL1() || !isCDOL2()) {
			validCDOLNew(commandResponse);
			if (buildConfigDebug) {
				Log.d(TAG, "isCDOL1 ? " + isCDOL1());
				Log.d(TAG, "isCDOL2 ? " + isCDOL2());
			}
			if (getErrorCode() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Validates the Application PAN (tag 5A) and stores it, without the 'F'
	 * padding, when it contains only digits.
	 * @param commandResponse - response of the card command
	 * @return - true if there's no mistakes on TAGs
	 */
	private boolean processPAN(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processPAN() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// The PAN is kept only when the tag is valid and its value, without F padding, holds only
		// digits; for example 12345678F becomes 12345678.
		if ("".equals(idTechTransaction.getPan())) {
			if (commandResponse.contains("5A") && utilsHelper.validAppPAN(commandResponse, "5A")) {
				if (utilsHelper.containsOnlyNumbers(utilsHelper.getTAGValue(commandResponse, "5A").replace("F", ""))) {
					idTechTransaction.setPan(validTAGs(commandResponse, "5A").replace("F", ""));
					if (utilsHelper.getErrorCode() != 0) {
						setErrorCode(utilsHelper.getErrorCode());
						setErrorDescription(utilsHelper.getErrorDescription());
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Obtains the Expiration Date from the Tag 5F24 if exists.
	 * @param commandResponse - response of the card command
	 * @return true if this process finished without mistakes
	 */
	private boolean processExpirationDate(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processExpirationDate() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// Empty string when the record has no 5F24, so a later record can still supply it.
		if (idTechTransaction.getExpDate().equals("")) {
			idTechTransaction.setExpDate(validTAGs(commandResponse, "5F24"));
		}
		return true;
	}

    private boolean processTDOL(String commandResponse) {
        if(buildConfigDebug) {
            Log.d(TAG, "== processTDOL() ==");
            Log.d(TAG, "commandResponse <-- " + commandResponse);
        }
        // METODO CAPTURA TDOL
        if ("".equals(idTechTransaction.getTdol())) {
                String bites = utilsHelper.formatBiteString(commandResponse);
                // The spaced form makes 97 match only as a whole byte.
                if (bites.contains("97 ")) {
                    idTechTransaction.setTdol(validTAGs(commandResponse, "97"));
                    if(buildConfigDebug)
                        Log.d(TAG, "MI TDOL vale: " + idTechTransaction.getTdol());
                }
        }
        return true;
    }

    private boolean processCardHolderName(String commandResponse) {
        if(buildConfigDebug) {
            Log.d(TAG, "== processCardHolderName() ==");
            Log.d(TAG, "commandResponse <-- " + commandResponse);
        }
        // The name is stored both as hex and as text; a conversion error stops the record.
        if ("".equals(idTechTransaction.getCHNHexa())) {
            idTechTransaction.setCHNHexa(validTAGs(commandResponse, "5F20"));
            if (!"".equals(idTechTransaction.getCHNHexa())) {
                idTechTransaction.setCHN(utilsHelper.convertHexToString(idTechTransaction.getCHNHexa()));
                if (utilsHelper.getErrorCode() != 0) {
                    setErrorCode(utilsHelper.getErrorCode());
                    setErrorDescription(utilsHelper.getErrorDescription());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Pattern needs 8C, hex, 8D, hex. Each pass extracts CDOL1 at the match and, when it is
     * complete and holds no 8D, CDOL2 from the first 8D. If CDOL2 is incomplete, or CDOL1 is
     * incomplete or contains 8D, that 8C header is deleted and the pass repeats on the shorter
     * text; each pass removes at least 4 characters, so the loop ends.
     */
    private void executeCDOLCase1(String commandResponse) {
        if(buildConfigDebug) Log.d(TAG, "== executeCDOLCase1() ==");
        Pattern CDOLs;
        Matcher macherCDOLs;

        String CDOL_REGEX = "(8C)([A-F0-9]{2,600})(8D)([A-F0-9]{2,600})";
        CDOLs = Pattern.compile(CDOL_REGEX);
        macherCDOLs = CDOLs.matcher(commandResponse);

        boolean found = macherCDOLs.find();
        while (found) {
            if(buildConfigDebug) Log.d(TAG, "case 1");
            int inicio = commandResponse.indexOf(macherCDOLs.group());
            cdol1AsString = commandResponse.substring(inicio);
            cdol1AsString = extractCDOL(cdol1AsString);
            if(buildConfigDebug) Log.d(TAG, "cdol1AsString --> " + cdol1AsString);
            if (!"".equals(cdol1AsString)) {
                // A CDOL1 containing 8D is not used; only its header is removed and the search
                // repeats.
                if (!cdol1AsString.contains("8D")) {
                    if (commandResponse.contains("8D")) {
                        cdol2AsString = commandResponse.substring(commandResponse.indexOf("8D"));
                        cdol2AsString = extractCDOL(cdol2AsString);
                        if(buildConfigDebug) Log.d(TAG, "cdol2AsString --> " + cdol2AsString);
                        if ("".equals(cdol2AsString)) {
                            if (commandResponse.contains("8D")) {
                                commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
                                cdol1AsString = "";
                            }
                        } else {
                            // Both complete: both texts are deleted and the flags set below.
                            commandResponse = commandResponse.replace(cdol1AsString, "");
                            commandResponse = commandResponse.replace(cdol2AsString, "");
                        }
                    } else {
                        cdol1AsString = "";
                        cdol2AsString = "";
                    }
                } else {
                    commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
                    cdol1AsString = "";
                }
            } else {
                commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
            }
            if (!"".equals(cdol1AsString)) setCDOL1(true);
            if (!"".equals(cdol2AsString)) setCDOL2(true);
            // The matcher is rebuilt because the string was replaced.
            macherCDOLs = CDOLs.matcher(commandResponse);
            found = macherCDOLs.find();
        }
    }

    /**
     * Mirror of case 1 with 8D before 8C: CDOL2 is extracted at the match and CDOL1 from the first
     * 8C, with the same rules for incomplete or overlapping lists.
     */
    private void executeCDOLCase2(String commandResponse){
        if(buildConfigDebug) Log.d(TAG, "== executeCDOLCase2() ==");
        Pattern CDOLs;
        Matcher macherCDOLs;

        String CDOL_REGEX = "(8D)([A-F0-9]{2,600})(8C)([A-F0-9]{2,600})";
        CDOLs = Pattern.compile(CDOL_REGEX);
        macherCDOLs = CDOLs.matcher(commandResponse);

        boolean found = macherCDOLs.find();
        while (found) {
            int inicio = commandResponse.indexOf(macherCDOLs.group());
            cdol2AsString = commandResponse.substring(inicio);
            cdol2AsString = extractCDOL(cdol2AsString);
            if (!"".equals(cdol2AsString)) {
                if (!cdol2AsString.contains("8C")) {
                    if (commandResponse.contains("8C")) {
                        cdol1AsString = commandResponse.substring(commandResponse.indexOf("8C"));
                        cdol1AsString = extractCDOL(cdol1AsString);
                        if ("".equals(cdol1AsString)) {
                            if (commandResponse.contains("8C")) {
                                commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
                                cdol2AsString = "";
                            }
                        } else {
                            commandResponse = commandResponse.replace(cdol2AsString, "");
                            commandResponse = commandResponse.replace(cdol1AsString, "");
                        }
                    } else {
                        cdol1AsString = "";
                        cdol2AsString = "";
                    }
                } else {
                    commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
                    cdol2AsString = "";
                }
            } else {
                commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
            }
            if (!"".equals(cdol1AsString)) setCDOL1(true);
            if (!"".equals(cdol2AsString)) setCDOL2(true);
            macherCDOLs = CDOLs.matcher(commandResponse);
            found = macherCDOLs.find();
        }
    }

    /**
     * Case 3: only CDOL1 is looked for; an incomplete list loses its 4-character header from this
     * method's copy only.
     */
    private void executeCDOLCase3(String commandResponse){
        Pattern CDOLs;
        Matcher macherCDOLs;
        if(buildConfigDebug){
            Log.d(TAG, "== executeCDOLCase3() ==");
            Log.d(TAG, "cdol1AsString --> "+ cdol1AsString);
        }
        String CDOL_REGEX = "(8C)([A-F0-9]{2,600})";
        CDOLs = Pattern.compile(CDOL_REGEX);
        macherCDOLs = CDOLs.matcher(commandResponse);

        boolean found = macherCDOLs.find();
        if (found) {
            String bytes = utilsHelper.formatBiteString(commandResponse);
            // The spaced form ensures 8C starts on a byte boundary.
            if (bytes.contains("8C ")) {
                cdol1AsString = commandResponse.substring(commandResponse.indexOf(macherCDOLs.group()));
                if(buildConfigDebug) Log.d(TAG, "cdol1AsString --> "+ cdol1AsString);
                cdol1AsString = extractCDOL(cdol1AsString);
                if(buildConfigDebug) Log.d(TAG, "extractCDOL(cdol1AsString) --> " + cdol1AsString);
                if ("".equals(cdol1AsString)) {
                    commandResponse = commandResponse.replace(macherCDOLs.group().substring(0, 4), "");
                } else {
                    commandResponse = commandResponse.replace(cdol1AsString, "");
                }
            }
        }
        if (!"".equals(cdol1AsString)) setCDOL1(true);
    }

    /**
     * Creates fresh helpers, sets TSI and TVR to zero, increments the sequence counter, copies the
     * amounts (the CVM helper receives their sum), loads the configuration, then turns the floor
     * limit into hex after keeping its decimal value. It must follow cleanAttributes, which
     * supplies the new transaction object.
     */
    private void initializeTransaction() {
        appIPH = new AppInterProfHelper();
        appUCH = new AppUssageCtrlHelper();
        termCap = new TerminalCapabilities();
        cvmListH = new CVMListHelper(termCap);
        cryptoIDHelper = new CryptoInfoDataHelper();

        idTechTransaction.setTransactionSequenceCounter(String.valueOf(Integer.parseInt(idTechTransaction.getTransactionSequenceCounter()) + 1)); // Transaction Sequence Counter (9f41)
        idTechTransaction.setTransactionStatusInformation("0000"); // Transaction Status Information. Bytes 1 y 2 (9b)
        idTechTransaction.setTerminalVerificationResult("0000000000"); // Terminal Verification Results. Sin transaccion (95)

        idTechTransaction.setAmount(globalAuthorizationAmount);
        idTechTransaction.setAmountAdd(globalOtherAmount);

        // Example: 100 and 20 give "120.0" for the CVM helper.
        cvmListH.setsTransAmount(String.valueOf(Double.parseDouble(globalAuthorizationAmount) + Double.parseDouble(globalOtherAmount)));

        idTechTransaction.setAmountHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalAuthorizationAmount))));
        idTechTransaction.setAmountAddHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalOtherAmount))));

        retrieveConfigurationInitialValues();  // Se inicializan valores iniciales desde config

        // The decimal floor limit is captured before the field is replaced by its hex form.
        if (!"".equals(idTechTransaction.getTerminalFloorLimit())) { // Terminal Floor Limit
            dTermFloorLimit = Double.parseDouble(idTechTransaction.getTerminalFloorLimit());
            idTechTransaction.setTerminalFloorLimit(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(idTechTransaction.getTerminalFloorLimit()))));
        }
    }

    /**
     * An empty CVM list sets results 3F0000, clears TSI B1b8 and B1b7 and TVR B3b7, and sets TVR
     * B1b6 and B1b8. Always returns true.
     */
    private boolean validCVMList() {
        if(buildConfigDebug) Log.d(TAG, "== validCVMList() ==");
        if("".equals(idTechTransaction.getCVMList())) {
            idTechTransaction.setCVMResults("3F0000");
            termCap.setTSIB1b8(false);
            termCap.setTSIB1b7(false);
            termCap.setTVRB3b7(false);
            termCap.setTVRB1b6(true);
            termCap.setTVRB1b8(true);
            return true;
        }
        return true;
    }

    /**
     * Whole first pass, run synchronously on the calling thread: reset, power on with retries,
     * application selection, GPO, record reading, checks and first GENERATE AC. A failing step
     * returns at once unless bGenCrypto is still set, in which case the flow continues toward a
     * decline cryptogram. Exceptions become -1. The card is powered off in finally only when
     * bFinaliceTran is set.
     */
    private void asyncReadCard() {
        if (buildConfigDebug) {
            Log.d(TAG, "== asyncReadCard() ==");
        }
        cleanAttributes();
        initializeTransaction();
        if (buildConfigDebug) {
            Log.d(TAG, "globalAuthorizationAmount --> " + globalAuthorizationAmount);
            Log.d(TAG, "globalOtherAmount --> " + globalOtherAmount);
            Log.d(TAG, "sum --> " + (Double.parseDouble(globalAuthorizationAmount) + Double.parseDouble(globalOtherAmount)));
            Log.d(TAG, "AmountAddHexa --> " + idTechTransaction.getAmountAddHexa());
        }
        // Date and time are fixed before any list is built, so all cryptogram data agree.
        setTransactionDateValues();
        idTechTransaction.setTerminalType("21");
        try {
            if (!isReaderConnected()) {
                setErrorCode(-1);
                setErrorDescription("No se ha conectado el dispositivo lector");
                return;
            }
            try {
                if (!turnOnICC()) {
                    if (buildConfigDebug) {
                        Log.d(TAG, "retrying to turnOnICC");
                    }
                    IDTechHALReaderImpl.getCurrent().updateDialog("Inserte la Tarjeta por favor");
                    // One first attempt plus up to four retries, 2 seconds apart.
                    int i = 1;
                    boolean iccOn;
                    do {
                        Thread.sleep(2000); i++;
                        if(buildConfigDebug) Log.d(TAG,"try --> " + i);
                        iccOn = turnOnICC();
                    } while(!iccOn && i < 5);
                    if(!iccOn) {
                        return;
                    }
                }
                IDTechHALReaderImpl.getCurrent().updateDialog("Procesando Tarjeta de Chip\nNo retire " +
                        "la tarjeta por favor");
                // On success commandResponse holds the selected application's FCI.
                if (!findCardAID()) {
                    return;
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
                }
                // With several candidates, a failing GPO leads to the picker for the rest; it
                // stops when one succeeds or the picker fails.
                if (applicationsCounter > 1) {
                    boolean repCryptoCom = true;
                    while (applicationsCounter >= 1 && repCryptoCom) {
                        // validPDOL reads the FCI left by the last SELECT, so it runs before
                        // getChallenge replaces commandResponse.
                        if (!getChallenge(validPDOL(commandResponse))) {
                            if (applicationsCounter > 1) {
                                if (!showAIDPopUp()) {
                                    Log.e(TAG, "isResponseAIDCommand ? false --> " + getErrorDescription());
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            repCryptoCom = false;
                        }
                    }
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "commandResponse ( getChallenge() ) --> " + commandResponse);
                    }
                    if (!getChallenge(validPDOL(commandResponse))) {
                        return;
                    }
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "currentPDOL --> " + idTechTransaction.getPdol());
                }
                // commandResponse now holds the GPO reply.
                if (!getChallengeCommand(commandResponse)) {
                    setFinaliceTran(true);
                    setbGenCrypto(false);
                    return;
                }
                if (!sweepFiles() && !haveBeenGeneneratedCrypto()) {
                    return;
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "end sweepFiles. ErrorDescription --> " + getErrorDescription());
                }
                if (getErrorCode() == 0) {
                    cryptoTypeCode = 0;
                    if (!validMandatoryDataObj() && !haveBeenGeneneratedCrypto()) {
                        return;
                    }
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                }
                if (getErrorCode() == 0) {
                    // A failed restriction check only sets TVR B1b8 and TSI B1b8; the flow
                    // continues because that check always leaves bGenCrypto true.
                    if (!validProcessingRestrictions()) {
                        termCap.setTVRB1b8(true);
                        termCap.setTSIB1b8(true);
                    }
                    Log.w(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                    if (!haveBeenGeneneratedCrypto()) {
                        return;
                    }
                }
                if (!"".equals(idTechTransaction.getCVMList())) {
                    setFindCVMlist(true);
                    if (buildConfigDebug) {
                        Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                    }
                    // A CVM failure returns even though a decline has been set.
                    if (!validCVM(idTechTransaction.getCVMList())) {
                        if (buildConfigDebug) {
                            Log.d(TAG, "CVMResults --> " + idTechTransaction.getCVMResults());
                            Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                        }
                        return;
                    }
                    cryptoTypeCode = 0;
                    bGenCrypto = true;
                    if (buildConfigDebug) {
                        Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                    }
                }
                if (getErrorCode() == 0) {
                    //Obetenemos el TVR actualizado
                    idTechTransaction.setTerminalVerificationResult(termCap
                            .getTVRResult());
                    //Perform Terminal Action Analysis
                    Log.w(TAG, "5626 - Mi tipo de crypto sigue siendo: " + cryptoTypeCode);
                    // Action analysis starts from the current TVR.
                    if (!validTerminalActAnalysis() && !haveBeenGeneneratedCrypto()) {
                        return;
                    }
                    Log.w(TAG, "5633 - Mi tipo de crypto sigue siendo: " + cryptoTypeCode);
                    //modificación TSI.
                    termCap.setTSIB1b8(true);
                    if (buildConfigDebug) {
                        Log.e(TAG, "emvTransaction.getCVMList() --> " + idTechTransaction.getCVMList());
                        Log.e(TAG, "MI AIP Vale: " + idTechTransaction.getApplicationInterchangeProfile());
                    }
                    // Marks an empty CVM list in TVR and TSI before risk management.
                    if (!validCVMList()) {
                        return;
                    }
                    if (buildConfigDebug) {
                        Log.d(TAG, "emvTransaction.getCVMList() --> " +
                                idTechTransaction.getCVMList());
                    }
                    validTerminalRiskManagement();
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                    }
                    // An earlier error with the cryptogram still allowed: end the transaction,
                    // record the TVR and use Z1 as response code.
                    setFinaliceTran(true);
                    idTechTransaction.setTerminalVerificationResult(termCap
                            .getTVRResult());
                    idTechTransaction.setAuthRespCode("Z1");
                    if (buildConfigDebug) {
                        Log.d(TAG, "-- UNABLE TO GO ONLINE --");
                    }
                }
                //Seteamos el TSI
                idTechTransaction.setTransactionStatusInformation(termCap.getTSIResult());
                // Stored as hex text; retrieveCryptoTwo compares against 3030 for "00".
                idTechTransaction.setAuthRespCode(UtilsHelper
                        .stringToHex(idTechTransaction.getAuthRespCode()));
                if (buildConfigDebug) {
                    Log.d(TAG, "Error --> " + getErrorCode());
                    Log.d(TAG, "TSI --> " + termCap.getTSIResult());
                    Log.d(TAG, "TVR --> " +
                            idTechTransaction.getTerminalVerificationResult());
                    Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                }
                // TDOL data must exist before CDOL1 may request its hash.
                if (!"".equals(idTechTransaction.getTdol())) {
                    setMapTDOL();
                }
                if (haveBeenGeneneratedCrypto()) {
                    if (!genCryptoOne()) {
                        return;
                    }
                    if (buildConfigDebug) {
                        Log.d(TAG, "genCryptoOne().. ok");
                        Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
                    }
                    // The returned CID must agree with the requested type; otherwise the helper's
                    // error is copied and the transaction ends.
                    if (!cryptoIDHelper.validCID(idTechTransaction.getCryptoInfData(),
                            cryptoTypeAsString, true)) {
                        setErrorCode(cryptoIDHelper.getErrorCode());
                        setErrorDescription(cryptoIDHelper.getErrorDescription());
                        bFinaliceTran = true;
                        return;
                    }
                    if (buildConfigDebug) {
                        Log.d(TAG, "authRespCode --> " + idTechTransaction.getAuthRespCode());
                    }
                    if (bFinaliceTran) {
                        return;
                    }
                }
                // A complete first pass ends with the flag false, leaving the card powered for
                // retrieveCryptoTwo.
                setFinaliceTran(false);
            } catch (InterruptedException e) {
                Log.e(TAG, "" + e.getMessage());
                setErrorCode(-1);
                setErrorDescription(e.getMessage());
                e.printStackTrace();
            } finally {
                if (isFinaliceTran() && !turnOffICC()) {
                    Log.d(TAG, "turnOffICC().. ok");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            setErrorCode(-1);
            setErrorDescription(e.getMessage());
            e.printStackTrace();
        }
    }

    private void setTransactionDateValues() {
        if (buildConfigDebug) {
            Log.d(TAG, "== setTransactionDateValues() ==");
        }
        // readEMV's date is used when given, otherwise today's from utilsHelper.
        if ("".equals(globalDate)) {
            idTechTransaction.setTransactionDate(utilsHelper.getDate());
        } else {
            idTechTransaction.setTransactionDate(globalDate);
        }
        // Closing the day sends 235900, which the rollover below turns into 000000 of the next
        // day.
        if (isFinishDayHour) {
            idTechTransaction.setTransactionTime("235900");
        } else {
            idTechTransaction.setTransactionTime(utilsHelper.getTime());
        }
        // 23:59 se envía como 00:00 del día siguiente
        if (idTechTransaction.getTransactionTime().startsWith("2359")) {
            idTechTransaction.setTransactionTime("000000");
            idTechTransaction.setTransactionDate(
                    UtilsHelper.getNextDay(idTechTransaction.getTransactionDate()));
        }
        if (buildConfigDebug) {
            Log.d(TAG, "transactionDate --> " + idTechTransaction.getTransactionDate());
        }
        if (buildConfigDebug) {
            Log.d(TAG, "transactionTime --> " + idTechTransaction.getTransactionTime());
        }
    }

    private void retrieveConfigurationInitialValues() {
        if (buildConfigDebug) {
            Log.d(TAG, "== retrieveConfigurationInitialValues() ==");
        }
        // Loads the AID list, brands, action codes, country and currency codes, floor limit and
        // version number for configID; these replace any earlier terminal values on the new
        // transaction.
        ConfigHelper helper = new ConfigHelper(configID);
        arrAIDMultiple = helper.getArrAIDMultiple();
        arrAID = helper.getArrAID();
        arrBrand = helper.getArrBrand();
        idTechTransaction.setTerminalActCDef(helper.getsTermActCDef());
        idTechTransaction.setTerminalActCDeny(helper.getsTermActCDeny());
        idTechTransaction.setTerminalActCOnL(helper.getsTermActCOnL());
        idTechTransaction.setTerminalCountryCode(helper.getsTermCountryC());
        idTechTransaction.setTerminalFloorLimit(helper.getsTermFloorLimit());
        idTechTransaction.setTransactionCurrencyExponent(helper.getsTXNCurrExp());
        idTechTransaction.setTerminalAppNumber(helper.getsAppVernNum());
        idTechTransaction.setTransactionCurrencyCode(helper.getsTXNCurrCode());
    }

    private boolean sendExternalAuthenticate() {
        // Sends 00820000 with the IAD as data, Lc being its byte count: 20 hex characters give
        // length 10. Sets TSI B1b5; a non-9000 reply only sets TVR B5b7 and still returns true.
        // False comes only when the exchange fails.
        String command = "00820000" + UtilsHelper.toHex(idTechTransaction.getIad().length() / 2) +
                idTechTransaction.getIad();
        Log.v(TAG, "Mi comando hasta el momento es: " + command);
        if (exchangeAPDU(command, 50)) {
            String sw1sw2 = commandResponse.substring(commandResponse.length() - 4);
            termCap.setTSIB1b5(true);
            if (sw1sw2.contains("9000")) {
                termCap.setTVRB5b7(false); //No fallo el authenticate
                if (buildConfigDebug) {
                    Log.d(TAG, "Todo esta OK");
                }
            } else {
                Log.e(TAG, "Fallo el external authenticate, lo indica en el TVR");
                termCap.setTVRB5b7(true); //Fallo el authenticate
            }
            return true;
        } else {
            setTranError(-80, true, false, "Error al ejecutar el External Autenticate");
            return false;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    private void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    private int getCommandCounter() {
        return iCommands;
    }

    private void setiCommands(int iCommands) {
        this.iCommands = iCommands;
    }

    private String[] getCommands() {
        return sCommands;
    }

    private void setsCommands(String[] sCommands) {
        this.sCommands = sCommands;
    }

    private boolean isCDOL1() {
        return isCdol1;
    }

    private void setCDOL1(boolean cdol1) {
        isCdol1 = cdol1;
    }

    private boolean isCDOL2() {
        return isCdol2;
    }

    private void setCDOL2(boolean cdol2) {
        isCdol2 = cdol2;
    }

    public SortedMap<Integer, String> getSmCDOL1() {
        return smCDOL1;
    }

    public SortedMap<Integer, String> getSmCDOL2() {
        return smCDOL2;
    }

    public boolean isbSwipeCard() {
        return bSwipeCard;
    }

    private void setIsSwipeCard(boolean isSwipeCard) {
        this.bSwipeCard = isSwipeCard;
    }

    public String getsUppConsOffLimit() {
        return sUppConsOffLimit;
    }

    private void setsUppConsOffLimit(String sUppConsOffLimit) {
        this.sUppConsOffLimit = sUppConsOffLimit;
    }

    private boolean isFindCVMlist() {
        return FindCVMlist;
    }

    private void setFindCVMlist(boolean findCVMlist) {
        FindCVMlist = findCVMlist;
    }

    public boolean isFinaliceTran() {
        return bFinaliceTran;
    }

    private void setFinaliceTran(boolean finaliceTran) {
        this.bFinaliceTran = finaliceTran;
    }

    /**
     * Reports bGenCrypto, the flag the first pass uses to decide whether a cryptogram may be
     * requested.
     */
    public boolean haveBeenGeneneratedCrypto() {
        if (buildConfigDebug) {
            Log.d(TAG, "== haveBeenGeneneratedCrypto() ==");
            Log.d(TAG, "bGenCrypto --> " + bGenCrypto);
        }
        return bGenCrypto;
    }

    private void setbGenCrypto(boolean bGenCrypto) {
        this.bGenCrypto = bGenCrypto;
    }

    public boolean isbPerformFallback() {
        return bPerformFallback;
    }

    private void setbPerformFallback(boolean bPerformFallback) {
        this.bPerformFallback = bPerformFallback;
    }

    public String getsInterfaceDevSN() {
        return sInterfaceDevSN;
    }

    /**
     * False when there is no reader; otherwise the reader's own answer.
     */
    public boolean isReaderConnected() {
        boolean isConnected = false;
        if(myUniPayReader != null) {
            isConnected =  myUniPayReader.isReaderConnected();
        }
        if (buildConfigDebug) {
            Log.d(TAG, "isReaderConnected() ? " + isConnected);
        }
        return isConnected;
    }

    /**
     * Delegates to the reader, which reports through listener.
     */
    public void startAutoConfig(HALReaderCallback listener, int idTechDevice) {
        if (buildConfigDebug) {
            Log.d(TAG, "== startAutoConfig() ==");
        }
        myUniPayReader.startAutoConfig(listener, idTechDevice);
    }

    /**
     * Tags used as search keys: 9F38 for the PDOL, 8C for CDOL1, 8D for CDOL2.
     */
    private static String getPdol() {
        return "9F38";
    }

    public String getCdol1() {
        return "8C";
    }

    public String getCdol2() {
        return "8D";
    }
}
