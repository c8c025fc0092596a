/*
 * Holds a recurring-charge contract registration (client, card, amount, schedule and contract ids)
 * and converts it to and from a flat JSON object keyed by the short constants below. toJSON writes
 * every field. fromJSON reads them back through the setters, collects the names of missing
 * required keys and throws once at the end, while a few keys fall back to defaults. toString gives
 * a dash-joined line with the card number and verification code hidden.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 
 * Carga mensajes
 *
 */

public class RegisterMessageContract extends Message implements JSONAble{
	
	private String cardNumber; // Numero de tarjeta
	private String numberContract;  // Numero de contrato
	private String nameClient; // Nombre del cliente
	private  String lastNameClient; // Primer APellido del cliente
	/**
	 * The amount is kept as text exactly as received; neither method parses it or checks it as a
	 * number.
	 */
	private String amout;
	private String e_mail;
	/**
	 * toJSON sends this value, but toString prints *** in its place.
	 */
	private String card_Verify;
	private String firstPeriodCharge;// Mes de Inicio
	private String firstPeriodCharge_calculate; // Primer YYYYDD CALCULADO EN SERVER
	private String lasDateModify;// Ultima fecha de Modificacion
	private String typeOperation;// Tipo de Operacion del Contrato
	private int idContract;// Id del Contrato
	private String user;// Usuario que genero la venta
	private int idTerminal; // Id de la Terminal
	private String lastSecondNameClient; // Segundo Apellido del Cliente
	private int dayRecurringCharge; // Dia de cobro
	private int periodMonthRecurringCharge; // Periodo de Recurrencia
	
	
	/**
	 * Wire keys used by both toJSON and fromJSON, so renaming one changes the format in both
	 * directions. The user key here is usr, while ReportRequest and Reprint use us.
	 */
	private final String USER = "usr";// USUARIO
	private final String CARD_NUMBER = "cnb";// NUMERO DE LA TARJETA
	private final String NUMBER_CONTRACT = "nct";// NUMERO DE CONTRATO
	private final String NAME_CLIENT = "ncl";// NOMBRE DEL CLIENTE
	private final String LAST_NAME_CLIENT = "lnc";// APELLIDO DEL CLIENTE
	private final String LAST_SECOND_NAME_CLIENT = "lsnc"; // SEGUNDO APELLIDO DEL CLIENTE
	private final String AMOUNT = "amnt";// Monto o Cantidad
	private final String E_MAIL = "eml";// Correo Electronico
	private final String CARD_VERIFY = "cvr";// Codigo de la Tarjeta
	private final String FIRST_PERIOD_CHARGE = "fpc";// Mes de Inicio
	private final String FIRST_PERIOD_CHARGE_CALCULATE = "fpcc";// Primer YYYYDD CALCULADO EN SERVER
	private final String LAST_DATE_MODIFY = "ldm";// Fecha de Ultima, Modificacion
	private final String TYPE_OPERATION = "top"; // TIPO DE OPERACION
	private final String ID_CONTRACT = "idc"; // ID_CONTRACT
	private final String ID_TERMINAL = "idt"; // ID_TERMINAL
	private final String DAY = "day"; // Dia de cobro
	private final String PERIOD_MONTH = "pmn"; // Periodo de recurrencia en meses
	
	
	

	public RegisterMessageContract(){
		
	}
	
	
	/**
	 * Puts all seventeen fields; the ids, day and period go in as ints. Any exception is only
	 * printed, so the returned text holds just the keys put before the failure rather than
	 * signalling an error.
	 */
	@Override
	public String toJSON(){
		
		JSONObject jsonObj = new JSONObject();
		
		try {
			
			jsonObj.put(USER, getUser());
			jsonObj.put(CARD_NUMBER, getCardNumber());
			jsonObj.put(NUMBER_CONTRACT, getNumberContract());
			jsonObj.put(NAME_CLIENT, getNameClient());
			jsonObj.put(LAST_NAME_CLIENT, getLastNameClient());
			jsonObj.put(LAST_SECOND_NAME_CLIENT, getLastSecondNameClient());
			jsonObj.put(AMOUNT, getAmout());
			jsonObj.put(E_MAIL, getE_mail());
			jsonObj.put(CARD_VERIFY, getCard_Verify());
			jsonObj.put(FIRST_PERIOD_CHARGE, getFirstPeriodCharge());
			jsonObj.put(FIRST_PERIOD_CHARGE_CALCULATE, getFirstPeriodCharge_calculate());
			jsonObj.put(LAST_DATE_MODIFY, getLasDateModify());
			jsonObj.put(TYPE_OPERATION, getTypeOperation());
			jsonObj.put(ID_CONTRACT, getIdContract());
			jsonObj.put(ID_TERMINAL, getIdTerminal());
			jsonObj.put(DAY, getDayRecurringCharge());
			jsonObj.put(PERIOD_MONTH, getPeriodMonthRecurringCharge());
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		return jsonObj.toString();
	}
	
	
	/**
	 * Parses info and fills this object through the setters. Each absent required key appends its
	 * name to inputUser and parsing continues, so one call reports every gap. For example, input
	 * lacking eml and day ends in a RuntimeException reading E_MAIL(isEmpty=True)
	 * DAY(isEmpty=True) is(are) required field(s). Fields that were present are already set when
	 * it throws, and nothing is rolled back.
	 */
	@Override
	public void fromJSON(String info){
		try {
			JSONObject jsonObj = new JSONObject(info);
			
			String inputUser = "";
			
			if (jsonObj.has(USER)) {
				
				setUser(jsonObj.getString(USER));
				
			} else {
				inputUser += "USER(isEmpty=True) ";
			}
			
			if(jsonObj.has(CARD_NUMBER)){ // Validar
				
				String cardNumberWithout = jsonObj.getString(CARD_NUMBER);
				
				// The card number counts as present only when it is longer than 14 characters: a
				// 16-digit number is stored, while a 14-digit one is reported as
				// cardNumber(isEmpty=True).
				if(cardNumberWithout.length()>14){
					
					setCardNumber(cardNumberWithout);
				}else{
					inputUser += "cardNumber(isEmpty=True) ";
				}
				
			}else{
				// An absent key is reported as plain cardNumber, without the (isEmpty=True) suffix
				// that the short-value case uses.
				inputUser += "cardNumber ";
			}
			
			if(jsonObj.has(NUMBER_CONTRACT)){
				setNumberContract(jsonObj.getString(NUMBER_CONTRACT));
			}else{
				inputUser += "NUMBER_CONTRACT(isEmpty=True) ";
			}
			
			if (jsonObj.has(NAME_CLIENT)) {
				
				setNameClient(jsonObj.getString(NAME_CLIENT));
			} else {
				
				inputUser += "NAME_CLIENT(isEmpty=True) ";
			}
			
			if (jsonObj.has(LAST_NAME_CLIENT)) {
				
				setLastNameClient(jsonObj.getString(LAST_NAME_CLIENT));
				
			} else {
				
				inputUser += "LAST_NAME_CLIENT(isEmpty=True) ";
			}
			
			// The second surname is optional and becomes an empty string when absent.
			if(jsonObj.has(LAST_SECOND_NAME_CLIENT)){
				setLastSecondNameClient(jsonObj.getString(LAST_SECOND_NAME_CLIENT));
			}else{
				setLastSecondNameClient("");
			}
			
			if (jsonObj.has(AMOUNT)) {
				
				setAmout(jsonObj.getString(AMOUNT));
				
			} else {
				
				inputUser += "AMOUNT(isEmpty=True) ";
			}
			
			if (jsonObj.has(E_MAIL)) {
				
				setE_mail(jsonObj.getString(E_MAIL));
			} else {
				
				inputUser += "E_MAIL(isEmpty=True) ";
			}
			
			if (jsonObj.has(CARD_VERIFY)) {
				
				setCard_Verify(jsonObj.getString(CARD_VERIFY));
				
			} else {
				
				inputUser += "CARD_VERIFY(isEmpty=True) ";
			}
			
			if (jsonObj.has(FIRST_PERIOD_CHARGE)) {
				
				setFirstPeriodCharge(jsonObj.getString(FIRST_PERIOD_CHARGE));
				
			} else {
				
				inputUser += "FIRST_PERIOD_CHARGE(isEmpty=True) ";
			}
			// The server-calculated first period and the last modification date are also optional
			// and default to empty strings.
			if(jsonObj.has(FIRST_PERIOD_CHARGE_CALCULATE)){
				setFirstPeriodCharge_calculate(jsonObj.getString(FIRST_PERIOD_CHARGE_CALCULATE));
			}else{
				
				setFirstPeriodCharge_calculate("");
			}
			
			if(jsonObj.has(LAST_DATE_MODIFY)){
				setLasDateModify(jsonObj.getString(LAST_DATE_MODIFY));
			}else{
				
				setLasDateModify("");
			}
			
			if (jsonObj.has(TYPE_OPERATION)) {
				
				setTypeOperation(jsonObj.getString(TYPE_OPERATION));
				
			} else {
				
				inputUser += "TYPE_OPERATION(isEmpty=True) ";
			}
			
			// The ids are optional and default to 0. The value is read as a string and run through
			// Integer.parseInt, so a non-numeric id throws NumberFormatException, which the
			// RuntimeException catch below rethrows as a plain RuntimeException carrying only its
			// message.
			if(jsonObj.has(ID_CONTRACT)){
				setIdContract(Integer.parseInt(jsonObj.getString(ID_CONTRACT)));
			}else{
				setIdContract(0);
			}
			
			if(jsonObj.has(ID_TERMINAL)){
				setIdTerminal(Integer.parseInt(jsonObj.getString(ID_TERMINAL)));
			}else{
				setIdTerminal(0);
			}
			
			// Unlike the ids, the day and the period are required, and they go through the same
			// parseInt path.
			if (jsonObj.has(DAY)) {
				
				setDayRecurringCharge(Integer.parseInt(jsonObj.getString(DAY)));
				
			} else {
				
				inputUser += "DAY(isEmpty=True) ";
			}
			
			if (jsonObj.has(PERIOD_MONTH)) {
				
				setPeriodMonthRecurringCharge(Integer.parseInt(jsonObj.getString(PERIOD_MONTH)));
				
			} else {
				
				inputUser += "PERIOD_MONTH(isEmpty=True) ";
			} 
			
			// Throws once, after every key has been checked, with the collected names followed by
			// the required-field suffix.
			if (inputUser.length() > 0) {
				inputUser += "is(are) required field(s).";
				throw new RuntimeException(inputUser);
			}

		}catch (JSONException e) {
			// Malformed JSON ends here: the detail is printed and callers get an
			// IllegalArgumentException with a fixed message, which the sibling catch below does
			// not intercept.
			System.out.println("RegisterMessage.fromJson (error) : "
					+ e.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		} catch (RuntimeException e) {
			// Rethrows validation and parse failures as a new RuntimeException with the same
			// message; the original exception type is not kept.
			throw new RuntimeException(e.getMessage());
		}
	}

	
	/**
	 * Joins the values with dashes in the order user, masked card, contract, name, surname, email,
	 * masked code, amount, first period, calculated period, modify date, operation and ids, and
	 * ends with a trailing dash. The second surname, day and period are left out.
	 */
	@Override
	public String toString() {
		
		// Keeps the characters from index 14 onward behind eleven asterisks, so 1234567890123456
		// prints as ***********56. This needs a non-null card number of at least 14 characters,
		// otherwise it throws.
		String cardNumberTicket = "***********"+getCardNumber().substring(14);
		
		return getUser()+"-"+cardNumberTicket+"-"+getNumberContract()+"-"+getNameClient()+"-"+getLastNameClient()+"-"+
				getE_mail()+"-"+"***"+"-"+getAmout()+"-"+
				getFirstPeriodCharge()+"-"+getFirstPeriodCharge_calculate()+"-"+getLasDateModify()+"-"+
				getTypeOperation()+"-"+getIdContract()+"-"+getIdTerminal()+"-";
	}
	
	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getNumberContract() {
		return numberContract;
	}

	public void setNumberContract(String numberContract) {
		this.numberContract = numberContract;
	}

	public String getNameClient() {
		return nameClient;
	}

	public void setNameClient(String nameClient) {
		this.nameClient = nameClient;
	}

	public String getLastNameClient() {
		return lastNameClient;
	}

	public void setLastNameClient(String lastNameClient) {
		this.lastNameClient = lastNameClient;
	}

	public String getAmout() {
		return amout;
	}

	public void setAmout(String amout) {
		this.amout = amout;
	}

	public String getE_mail() {
		return e_mail;
	}

	public void setE_mail(String e_mail) {
		this.e_mail = e_mail;
	}

	public String getCard_Verify() {
		return card_Verify;
	}

	public void setCard_Verify(String card_Verify) {
		this.card_Verify = card_Verify;
	}

	public String getFirstPeriodCharge() {
		return firstPeriodCharge;
	}

	public void setFirstPeriodCharge(String firstPeriodCharge) {
		this.firstPeriodCharge = firstPeriodCharge;
	}

	public String getTypeOperation() {
		return typeOperation;
	}

	public void setTypeOperation(String typeOperation) {
		this.typeOperation = typeOperation;
	}

	public int getIdContract() {
		return idContract;
	}

	public void setIdContract(int idContract) {
		this.idContract = idContract;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getFirstPeriodCharge_calculate() {
		return firstPeriodCharge_calculate;
	}

	public void setFirstPeriodCharge_calculate(
			String firstPeriodCharge_calculate) {
		this.firstPeriodCharge_calculate = firstPeriodCharge_calculate;
	}


	public String getLasDateModify() {
		return lasDateModify;
	}


	public void setLasDateModify(String lasDateModify) {
		this.lasDateModify = lasDateModify;
	}


	public int getIdTerminal() {
		return idTerminal;
	}


	public void setIdTerminal(int idTerminal) {
		this.idTerminal = idTerminal;
	}
	
	public String getLastSecondNameClient() {
		return lastSecondNameClient;
	}


	public void setLastSecondNameClient(String lastSecondNameClient) {
		this.lastSecondNameClient = lastSecondNameClient;
	}


	public int getDayRecurringCharge() {
		return dayRecurringCharge;
	}


	public void setDayRecurringCharge(int dayRecurringCharge) {
		this.dayRecurringCharge = dayRecurringCharge;
	}


	public int getPeriodMonthRecurringCharge() {
		return periodMonthRecurringCharge;
	}


	public void setPeriodMonthRecurringCharge(int periodMonthRecurringCharge) {
		this.periodMonthRecurringCharge = periodMonthRecurringCharge;
	}
	
	
}
