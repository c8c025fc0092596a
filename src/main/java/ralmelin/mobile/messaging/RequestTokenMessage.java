package ralmelin.mobile.messaging;

import org.json.me.JSONObject;

public class RequestTokenMessage extends Message implements JSONAble {

	private String targetNumber;
	private String idSubsidiary;
	
	private final String TARGET_NUMBERT = "a"; 
	private final String ID_SUBSIDIARY = "b"; 
	
	public String getTargetNumber() {
		return targetNumber;
	}


	public void setTargetNumber(String targetNumber) {
		this.targetNumber = targetNumber;
	}


	public String getIdSubsidiary() {
		return idSubsidiary;
	}


	public void setIdSubsidiary(String idSubsidiary) {
		this.idSubsidiary = idSubsidiary;
	}

	@Override
	public String toString() {
		return new StringBuffer().append(getTargetNumber())
			.append("-")
			.append(getIdSubsidiary()).toString();
	}


	@Override
	public void fromJSON(String info) {

		try {
			JSONObject jsonObj = new JSONObject(info);
			// The target number is required, since getString throws when it is missing; a missing
			// subsidiary is read as null. Any failure clears both fields without rethrowing.
			setTargetNumber(jsonObj.getString(TARGET_NUMBERT));
			setIdSubsidiary(jsonObj.has(ID_SUBSIDIARY) ? jsonObj.getString(ID_SUBSIDIARY) : null);
						
		} catch (Exception e) {
			System.out.println("Error fromJSON : " + e.getMessage());
			targetNumber = null;
			idSubsidiary = null;
		}
	}

	@Override
	public String toJSON() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(TARGET_NUMBERT, getTargetNumber());
			// A null subsidiary leaves the key out.
			jsonObj.put(ID_SUBSIDIARY, getIdSubsidiary());
		} catch (Exception e) {
			// Errors are only printed, and the object built so far is still returned.
			System.out.println("Error toJSON : " + e.getMessage());
		}

		return jsonObj.toString();
	}

}
