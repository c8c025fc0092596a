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
			// Both keys are required, since getString throws when one is missing. Any failure
			// clears both fields without rethrowing.
			setTargetNumber(jsonObj.getString(TARGET_NUMBERT));
			setIdSubsidiary(jsonObj.getString(ID_SUBSIDIARY));
						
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
			// String.valueOf turns a null subsidiary into the text "null" instead of leaving the
			// key out.
			jsonObj.put(ID_SUBSIDIARY, String.valueOf(getIdSubsidiary()));
		} catch (Exception e) {
			// Errors are only printed, and the object built so far is still returned.
			System.out.println("Error toJSON : " + e.getMessage());
		}

		return jsonObj.toString();
	}

}
