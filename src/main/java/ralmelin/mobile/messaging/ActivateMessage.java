/*
 * Activation message with password, IMEI and carrier id, serialised to JSON under "pass", "imei"
 * and "carr" and parsed back. Neither conversion throws. toJSON prints an error and returns
 * whatever it managed to put. fromJSON prints an error and leaves null, null and -1 in the fields,
 * so a failed parse shows only through those values.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONObject;

public class ActivateMessage extends Message implements JSONAble{

    private String password;
    private String imei;
    private int idCarrier;

    private final String PASSWORD = "pass";
    private final String IMEI = "imei";
    private final String ID_CARRIER = "carr";

    public ActivateMessage(){

    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getIdCarrier() {
        return idCarrier;
    }

    public void setIdCarrier(int idCarrier) {
        this.idCarrier = idCarrier;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        // Hyphen-joined with no trailing separator, e.g. "p-35-7"; null strings print as "null".
        result.append(this.getPassword()).append("-");
        result.append(this.getImei()).append("-");
        result.append(this.getIdCarrier());

        return result.toString();
    }
    
    public String toJSON(){
        
        JSONObject json = new JSONObject();
        try{
            json.put(PASSWORD, this.getPassword());
            json.put(IMEI, this.getImei());
            json.put(ID_CARRIER, this.getIdCarrier());

        }catch (Exception e) {            
            System.out.println("Error toJSON : " + e.getMessage());
        }
        return json.toString();
    }
    
    public void fromJSON(String json){
        
        try{            
            JSONObject jo = new JSONObject(json);
            // All three keys are required. Any missing or mistyped key jumps to the catch, which
            // overwrites values set by earlier lines.
            this.setPassword(jo.getString(PASSWORD));
            this.setImei(jo.getString(IMEI));
            this.setIdCarrier(jo.getInt(ID_CARRIER));            
        }catch (Exception e) {
        	System.out.println("Error fromJSON : " + e.getMessage());
            this.password = null;
            this.imei = null;
            this.idCarrier = -1;
        }
        
    }
}
