/*
 * Carries a report query (a required user plus an optional tracing number, transaction type and
 * report date) to and from a JSON object with two-letter keys. fromJSON insists only on the user,
 * and toJSON writes all four fields.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ReportRequest extends Message implements JSONAble {

	private String user;
	private final String USER = "us"; // Usuario

	private final String TRACING_NUMBER = "ns"; // Numero seguimiento
	private final String TRANSACTION_TYPE = "tt"; // Tipo de transacciones
	private final String REPORT_DATE = "dt"; // Fecha del reporte

	/**
	 * The optional fields start as empty strings, so toJSON and toString show blanks when fromJSON
	 * found no key.
	 */
	private String tracingNumber = "";
	private String transactionType = "";
	private String reportDate = "";

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getTracingNumber() {
		return tracingNumber;
	}

	public void setTracingNumber(String tracingNumber) {
		this.tracingNumber = tracingNumber;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

	@Override
	public String toJSON() {
		JSONObject jsonObj = new JSONObject();
		try {
			
			jsonObj.put(USER, getUser());
			jsonObj.put(TRACING_NUMBER, getTracingNumber());
			jsonObj.put(TRANSACTION_TYPE, getTransactionType());
			jsonObj.put(REPORT_DATE, getReportDate());
			
		} catch (JSONException e) {
			// A failure here surfaces as a RuntimeException with the same message, so no partial
			// JSON is returned.
			throw new RuntimeException(e.getMessage());
		}
		return jsonObj.toString();
	}

	/**
	 * Absent optional keys leave the current values untouched, so reusing one object for several
	 * messages can carry over an earlier tracing number, type or date.
	 */
	@Override
	public void fromJSON(String info) {

		/**
		 * user:User Name
		 * tracingNumber:Tracing Number
		 * reportDate: Date of the Report
		 */
		
		try {
			JSONObject jsonObj = new JSONObject(info);
			// Only the user is required, and a missing one throws at once instead of collecting
			// names.
			if (jsonObj.has(USER)) {

				setUser(jsonObj.getString(USER));
			} else {
				

				throw new RuntimeException("User is required field");
			}
			// Campos Opcionales
			if (jsonObj.has(TRACING_NUMBER)) {
				setTracingNumber(jsonObj.getString(TRACING_NUMBER));
			}

			if (jsonObj.has(TRANSACTION_TYPE)) {

				setTransactionType(jsonObj.getString(TRANSACTION_TYPE));
			}

			if (jsonObj.has(REPORT_DATE)) {

				setReportDate(jsonObj.getString(REPORT_DATE));
			}

		} catch (JSONException e) {

			throw new IllegalArgumentException(e.getMessage());
		} catch (RuntimeException e) {
			// On any runtime failure the user is cleared and the error becomes the cause of a new
			// RuntimeException. A JSONException instead becomes an IllegalArgumentException and
			// leaves the user as it was.
			this.user = null;

			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return "us:" + this.getUser()
				+"-tracing:" + this.getTracingNumber()
				+ "-date:" + this.getReportDate() + "-type:"
				+ this.getTransactionType();
	}

}
