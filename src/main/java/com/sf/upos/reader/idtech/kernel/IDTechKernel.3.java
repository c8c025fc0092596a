package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;
import com.sf.upos.reader.idtech.IUniPayReader;
import com.sf.upos.reader.idtech.UniPayReaderAudio;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class IDTechKernel {

	private static boolean buildConfigDebug;
	private static final String TAG;

	private final Activity myActivity;
	private IUniPayReader myUniPayReader = null;
	private String globalAuthorizationAmount;
	private String globalOtherAmount;
	private String commandResponse;
	private int applicationsCounter = 0;
	private String statusText = null;
	private int cryptoTypeCode = 0;
	private String cryptoTypeAsString = "";
	private boolean bFinaliceTran = false;
	private SortedMap<Integer, String> mapPDOL;

	private IDTechTransaction idTechTransaction;
	private AppInterProfHelper appIPH;
	private TerminalCapabilities termCap;
	private CryptoInfoDataHelper cryptoIDHelper;
	private final UtilsHelper utilsHelper;

	private SortedMap<Integer, String> smPDOL;
	private SortedMap<Integer, String> smTDOL;
	private List<IScript> listIS71;
	private List<IScript> listIS72;


	/**
	 * Runs the issuer scripts of one template (71 or 72) and appends one result per script to the
	 * matching result field, which is cleared first. Each result is one status byte plus the
	 * 4-byte script id. Because strResultData is overwritten for every command, only the result of
	 * the last command handled in a script is appended.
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
				if (J >= 0 && J < 0X0F) {
					// The sequence number is the second character of toHex(J + 1). Assuming a
					// two-digit result, commands 1 to 15 get digits 1 to F (for example, J = 9
					// gives "0A", so "A"). Every later command is pinned to F.
					strSeqNo = UtilsHelper.toHex(J + 1).substring(1, 2);
				} else {
					strSeqNo = "F";
				}

				if (strScriptId.equals("")) {
					strScriptId = "00000000";
				}

				//SCRIPT RESULT '00'          - 1 byte
				//ISSUER SCRIPT IDENTIFIER    - 4 bytes
				strResultData = "00" + strScriptId;

				strApdu = lstIS.get(i).getApdus().get(J);
				Log.e(TAG, "Mi comando es: " + strApdu);
				Log.e(TAG, "Mi comando es: " + strApdu.substring(2, 10));

				// A command with this marker is never sent. The script is flagged in TSI and TVR
				// and its "00" result is appended at once. Clearing bSetResult keeps the
				// end-of-script append from adding it a second time.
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
					if (iIssScript == 71) {
						idTechTransaction.setIssScriptRes71(idTechTransaction.getIssScriptRes71() + strResultData);
					} else {
						idTechTransaction.setIssScriptRes72(idTechTransaction.getIssScriptRes72() + strResultData);
					}
					return;
				}

				// A transport failure or a nonzero error code leaves the method without appending
				// anything for the current script.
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
					strSW = strApduResp.substring(0, 2);

					// The limit counts hex characters, so 256 means 128 bytes. It applies to the
					// whole concatenated script as well as to the single command. Going over it
					// records "20", flags TVR and stops the following commands.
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
							strResultData = strResultData + strScriptId;

							//Para estos status se decide si se sigue ejecutando el script
							if (strApduResp.equals("6983") ||
									strApduResp.equals("6A81") || strApduResp.equals("6481") ||
									strApduResp.equals("6500") || strApduResp.equals("6D00") || strApduResp.equals("6E00") ||
									strApduResp.equals("6A82") || strApduResp.equals("6400")) {
								// For these statuses, a lone script with several commands stops
								// and any other case goes on. For every other failing status,
								// bIsExeScript keeps its earlier value.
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

			// This is skipped for marker commands, whose result was already appended.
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
	 * Order matters here. Template 71 scripts run before the second cryptogram is generated and
	 * template 72 scripts run after it. TSI and TVR are copied into the transaction after each
	 * stage, so the generate command and the later checks see the current bits.
	 */
	public boolean retrieveCryptoTwo(boolean bError, String sIssuerAuthenticationData, String sResponseCode, String sLocalIssuerScripts) {
		if (buildConfigDebug) Log.d(TAG, "== retrieveCryptoTwo() ==");

		boolean bIsApproved;

		try {
			// 1. get second cryptogram
			if ("".equals(idTechTransaction.getAuthRespCode())) {
				idTechTransaction.setAuthRespCode(sResponseCode);
			}
			// Obtain the response code
			bIsApproved = idTechTransaction.getAuthRespCode().equals("3030");
			if (buildConfigDebug) Log.d(TAG, "idTechTransaction.getAuthRespCode() ? " + idTechTransaction.getAuthRespCode());
			if (buildConfigDebug) Log.d(TAG, "isApproved ? " + bIsApproved);

			if (bIsApproved) {
				// cryptoTypeAsString is the value validCID later checks the returned cryptogram
				// information data against.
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
				// External authenticate runs only when data was supplied and bit 3 of the profile
				// is set.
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
				setErrorCode(-19);
				setErrorDescription("Transaccion Declinada!");
				Log.e(TAG, "Error al generar el segundo cryptograma");
				return false;
			} else {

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
			if (!turnOffICC()) {
				setErrorCode(-20);
				setErrorDescription("Error al intentar apagar el ICC.");
			}
		}

		return true;

	}

	/**
	 * Powers the card on. A failed serial read is only logged and does not stop power-on. The
	 * stored serial keeps digits only, so "A1-23" becomes "123".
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
	 * Same serial read as turnOnICC, but the serial is stored unfiltered and the error fields end
	 * up with whatever the reader reports.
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
	 * Empty amounts become "0" before conversion. A non-numeric value, or one beyond int range,
	 * throws NumberFormatException from parseInt. That exception leaves tryToSwipeCard before its
	 * error fields are reset.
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
	 * The current error is saved first, so a failed power-off keeps the caller's error instead of
	 * the reader's.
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


	public void setMapTDOL() {
		if (buildConfigDebug) Log.d(TAG, "== setMapTDOL() ==");
		if (buildConfigDebug) Log.d(TAG, "Tdol --> " + idTechTransaction.getTdol());

		// TdolProcessed is replaced only when the TDOL yields at least one tag; otherwise the
		// previous value stays.
		smTDOL = new TreeMap<Integer, String>();
		smTDOL = TAGsSearch(idTechTransaction.getTdol());
		if (buildConfigDebug) Log.d(TAG, "smTDOL --> " + smTDOL);
		if (smTDOL.size() > 0) {
			idTechTransaction.setTdolProcessed(buildCrypto(smTDOL));
		}
		if (buildConfigDebug) Log.d(TAG, "TdolProcessed --> " + idTechTransaction.getTdolProcessed());
	}

	/**
	 * Parses the PDOL from a response into smPDOL, which getChallenge later reads. smPDOL is reset
	 * to an empty map first, so a failure leaves it empty rather than stale.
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
				Log.e(TAG, e.getMessage());
			}

		}
		return bReturn;
	}

	/**
	 * Any exception is logged and an empty map is returned.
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
			Log.e(TAG, e.getMessage());
		}
		return sortedMap;
	}

	/**
	 * The error fields are cleared first. commandResponse is replaced only on success, so after a
	 * failure it still holds the previous response.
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
	 * Reads two hex characters per byte, so "80A8" gives {(byte) 0x80, (byte) 0xA8}. An odd length
	 * or a non-hex character gives null.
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

	private boolean getChallenge(boolean bHasPDOL) throws InterruptedException {
		if (buildConfigDebug) Log.d(TAG, "== getChallenge() ==");
		if (buildConfigDebug) Log.d(TAG, "bPDOL --> " + bHasPDOL);

		boolean bResp = false;
		String strCommand = "";
		String strAPDUStatus = "00";
		String pdolProcessed;

		//1. GET CHALLENGE
		if (!bHasPDOL) {
			strCommand = "80a80000028300";
		} else {
			if (buildConfigDebug) Log.d(TAG, "search for PDOL (Processing Data Object List)...");

			if (!"".equals(idTechTransaction.getPdol())) {
				if (buildConfigDebug) Log.d(TAG, "PDOL... " + idTechTransaction.getPdol());
			}

			//Obtenemos el mapa ordenado
			mapPDOL = smPDOL;
			pdolProcessed = buildCrypto(mapPDOL);

			if (!pdolProcessed.equals("")) {
				String pdolLength = UtilsHelper.toHex(utilsHelper.calcCommandLength(pdolProcessed));
				String pdolLengthToCompare = pdolProcessed.equals("") ? "00" : pdolProcessed;
				long lgAuxBff2 = UtilsHelper.hex2decLong(pdolLength);

				String tempPDOL;

				// For a length of 128 or more, an extra "81" is placed before the length field;
				// below that the length follows "83" directly.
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
				idTechTransaction.setPdol("");
				strCommand = "80a80000028300";
			}


		}

		if (!exchangeAPDU(strCommand, 50))
			return bResp;
		else {

			String strSW = commandResponse;
			// The status word is the last four hex characters of the response.
			strAPDUStatus = strSW.substring(strSW.length() - 4);    //"-4" para obtener los ultimos 4

			if (strAPDUStatus.contains("9000")) {
				bResp = true;
			} else {
				// With more than one application, a failing status sets no error and leaves the
				// transaction open.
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
	 * The description is always the generic declined text; message goes only to the log.
	 */
	private void setTranError(int errorCode, boolean finaliceTran, boolean bGenCrypto, String message) {
		setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada!");
		setErrorCode(errorCode);
		setFinaliceTran(finaliceTran);
		setbGenCrypto(bGenCrypto);
		Log.e(TAG, message);
	}


}
