/*
 * Carries a registration request as string properties and converts it to and from compact JSON
 * text whose keys are the short codes in the constant fields. toJSON writes every property under
 * its code. fromJSON reads a JSON string back, checks four entries and sets the rest to empty
 * strings when absent. toString builds a dash-separated log line with the password masked. The
 * accessors are plain field reads and writes with no checks, so the required-entry rules live only
 * in fromJSON.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class RegisterMessage extends Message implements JSONAble {

    /**
     * Every property is a String stored as given. A newly constructed object has all properties
     * null until they are set, while fromJSON sets an absent optional entry to an empty string
     * instead of leaving it null.
     */
    private String internalNatureKey;
    private String user;
    private String password;
    private String name ;
    private String email ;
    private String affiliationID;
    private String domainMail;
    private String firstName;
    private String lastName;
    private String numberTelephone;
    private String nameMerchant;
    private String countBank;
    private String countClabeBank;
    private String addressHome;
    /**
     * Sent under inkr and optional in fromJSON, unlike internalNatureKey, which is sent under ink
     * and must be non-empty.
     */
    private String internalNaturalKeyReturn;
    private String idTypeIdentification;
    private String nameIdentificationA;
    private String photoIdentificationA;
    private String nameIdentificationB;
    private String photoIdentificationB;
    private String idTypeAddress;
    private String nameAddressA;
    private String photoAddressA;
    private String nameAddressB;
    private String photoAddressB;
    private String idTypeMerchant;
    private String idTypeDevice;
    private String idtokenPromotor;


    /**
     * Short wire keys, one per property. toJSON and fromJSON both read these same fields, so
     * changing a value here changes the format in both directions at once. Each value must stay
     * distinct, or one put would overwrite another and one has() check would read another
     * property's entry.
     */
    private final String INTERNAL_NATURE_KEY = "ink";
    private final String USER = "us";
    private final String PASSWORD = "ps";
    private final String NAME = "nm";
    private final String E_MAIL = "em";
    private final String AFFILIATION_ID = "aff";
    private final String DOMAIN_MAIL = "dmm";
    private final String FIRST_NAME = "fsn";
    private final String LAST_NAME = "lsn";
    private final String NUMBER_TELEPHONE = "nmt";
    private final String NAME_MERCHANT = "nmc";
    private final String COUNT_BANK = "ck";
    private final String COUNT_CLABE_BANK = "cbk";
    private final String ADDRESS_HOME = "adh";
    private final String INTERNAL_NATURAL_KEY_RETURN = "inkr";
    private final String ID_TYPE_IDENTIFICATION = "iti";
    private final String NAME_IDENTIFICATION_A = "nia";
    private final String PHOTO_IDENTIFICATION_A = "pia";
    private final String NAME_IDENTIFICATION_B = "nib";
    private final String PHOTO_IDENTIFICATION_B = "pib";
    private final String ID_TYPE_ADDRESS = "ita";
    private final String NAME_ADDRESS_A = "naa";
    private final String PHOTO_ADDRESS_A = "paa";
    private final String NAME_ADDRESS_B = "nab";
    private final String PHOTO_ADDRESS_B = "pab";
    private final String ID_TYPE_MERCHANT = "itm";
    private final String ID_TYPE_DEVICE = "itd";
    private final String ID_TOKEN_PROMOTOR = "itp";


    /**
     * Leaves every property null; callers fill it through the setters or through fromJSON.
     */
    public RegisterMessage() {}

    /**
     * affiliationID is a required key in fromJSON, yet it is the one property left out of
     * toString.
     */
    public String getAffiliationID() {
        return affiliationID;
    }

    public void setAffiliationID(String affiliationID) {
        this.affiliationID = affiliationID;
    }

    public String getInternalNatureKey() {
        return internalNatureKey;
    }

    public void setInternalNatureKey(String internalNatureKey) {
        this.internalNatureKey = internalNatureKey;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Builds a fresh JSONObject from the getters on every call, so the output reflects current
     * state. With org.json.me, putting a null value removes the key instead of storing it, so
     * properties never set are absent from the text. Properties that fromJSON defaulted to empty
     * strings appear as "". The password is written under ps like any other property.
     */
    public String toJSON() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(INTERNAL_NATURE_KEY,getInternalNatureKey());
            jObj.put(USER,getUser());
            jObj.put(PASSWORD,getPassword());
            jObj.put(NAME,getName());
            jObj.put(E_MAIL,getEmail());
            jObj.put(AFFILIATION_ID, getAffiliationID());
            jObj.put(DOMAIN_MAIL, getDomainMail());
            jObj.put(FIRST_NAME, getFirstName());
            jObj.put(LAST_NAME, getLastName());
            jObj.put(NUMBER_TELEPHONE, getNumberTelephone());
            jObj.put(NAME_MERCHANT, getNameMerchant());
            jObj.put(COUNT_BANK, getCountBank());
            jObj.put(COUNT_CLABE_BANK, getCountClabeBank());
            jObj.put(ADDRESS_HOME, getAddressHome());
            jObj.put(INTERNAL_NATURAL_KEY_RETURN, getInternalNaturalKeyReturn());
            jObj.put(ID_TYPE_IDENTIFICATION, getIdTypeIdentification());
            jObj.put(PHOTO_IDENTIFICATION_A, getPhotoIdentificationA());
            jObj.put(NAME_IDENTIFICATION_A, getNameIdentificationA());
            jObj.put(PHOTO_IDENTIFICATION_B, getPhotoIdentificationB());
            jObj.put(NAME_IDENTIFICATION_B, getNameIdentificationB());
            jObj.put(ID_TYPE_ADDRESS, getIdTypeAddress());
            jObj.put(PHOTO_ADDRESS_A, getPhotoAddressA());
            jObj.put(NAME_ADDRESS_A, getNameAddressA());
            jObj.put(PHOTO_ADDRESS_B, getPhotoAddressB());
            jObj.put(NAME_ADDRESS_B, getNameAddressB());
            jObj.put(ID_TYPE_MERCHANT, getIdTypeMerchant());
            jObj.put(ID_TYPE_DEVICE, getIdTypeDevice());
            jObj.put(ID_TOKEN_PROMOTOR, getIdtokenPromotor());

        } catch (Exception e) {
            // A failure in the puts is only printed. The method still returns the text of whatever
            // was added before the failure rather than throwing.
            System.out.println(e.getMessage());
        }
        return jObj.toString();
    }

    /**
     * Parses str and copies its entries into this object. ink and us must be present and
     * non-empty; aff and ps need only be present. Each failed check appends a label to
     * requiredFields and parsing carries on, so one call reports every missing entry together and
     * still fills the optional properties before throwing.
     */
    public void fromJSON(String str) {
        String requiredFields;
        try {
            JSONObject jObj = new JSONObject(str);
            requiredFields = "";
            // An empty ink value is reported with the (iSEmpty = true) suffix and not stored, so a
            // previously held key stays until the catch below clears it.
            if (jObj.has(INTERNAL_NATURE_KEY)) {
                String internNatureKeyT = jObj.getString(INTERNAL_NATURE_KEY);
                if (internNatureKeyT.length() > 0) {
                    setInternalNatureKey(internNatureKeyT);
                } else {
                    requiredFields += "INatureKey(iSEmpty = true) ";
                }
            } else requiredFields += "INatureKey ";
            // Only presence is checked, so "aff":"" is accepted and stored as an empty string.
            if (jObj.has(AFFILIATION_ID) ) {
                setAffiliationID(jObj.getString(AFFILIATION_ID));
            } else requiredFields += "affiliation ";
            if (jObj.has(USER)) {
                String userT = jObj.getString(USER);
                // Same rule as ink: an empty user is reported rather than stored.
                if (userT.length() > 0) {
                    setUser(userT);
                } else requiredFields += "User(iSEmpty = true) ";
            } else requiredFields += "User ";
            // As with aff, an empty password passes; only a missing ps key is reported.
            if (jObj.has(PASSWORD)) {
                setPassword(jObj.getString(PASSWORD));
            } else requiredFields += "password ";

            // From here on every entry is optional. An absent key sets the property to "" rather
            // than keeping an earlier value, so reusing one object for several messages does not
            // carry old optional data forward.
            if (jObj.has(E_MAIL)) {
                setEmail(jObj.getString(E_MAIL));
            } else {
                setEmail("");
            }
            if (jObj.has(DOMAIN_MAIL)) {
                setDomainMail(jObj.getString(DOMAIN_MAIL));
            } else {
                setDomainMail("");
            }
            if (jObj.has(NAME)) {
                setName(jObj.getString(NAME));
            } else{
                setName("");
            }
            if (jObj.has(FIRST_NAME)) {
                setFirstName(jObj.getString(FIRST_NAME));
            } else {
                setFirstName("");
            }
            if (jObj.has(LAST_NAME)) {
                setLastName(jObj.getString(LAST_NAME));
            } else {
                setLastName("");
            }
            if (jObj.has(NUMBER_TELEPHONE)) {
                setNumberTelephone(jObj.getString(NUMBER_TELEPHONE));
            } else {
                setNumberTelephone("");
            }
            if (jObj.has(NAME_MERCHANT)) {
                setNameMerchant(jObj.getString(NAME_MERCHANT));
            } else {
                setNameMerchant("");
            }
            if (jObj.has(COUNT_BANK)) {
                setCountBank(jObj.getString(COUNT_BANK));
            } else {
                setCountBank("");
            }
            if (jObj.has(COUNT_CLABE_BANK)) {
                setCountClabeBank(jObj.getString(COUNT_CLABE_BANK));
            } else {
                setCountClabeBank("");
            }
            if (jObj.has(ADDRESS_HOME)) {
                setAddressHome(jObj.getString(ADDRESS_HOME));
            } else {
                setAddressHome("");
            }
            if (jObj.has(INTERNAL_NATURAL_KEY_RETURN)) {
                setInternalNaturalKeyReturn(jObj.getString(INTERNAL_NATURAL_KEY_RETURN));
            } else {
                setInternalNaturalKeyReturn("");
            }
            if (jObj.has(ID_TYPE_IDENTIFICATION)) {
                setIdTypeIdentification(jObj.getString(ID_TYPE_IDENTIFICATION));
            } else {
                setIdTypeIdentification("");
            }
            // Photo and name entries of each pair are read under separate keys and defaulted
            // separately, so a message may carry one side of a pair without the other.
            if (jObj.has(PHOTO_IDENTIFICATION_A)) {
                setPhotoIdentificationA(jObj.getString(PHOTO_IDENTIFICATION_A));
            } else {
                setPhotoIdentificationA("");
            }
            if (jObj.has(PHOTO_IDENTIFICATION_B)) {
                setPhotoIdentificationB(jObj.getString(PHOTO_IDENTIFICATION_B));
            } else {
                setPhotoIdentificationB("");
            }
            if (jObj.has(NAME_IDENTIFICATION_A)) {
                setNameIdentificationA(jObj.getString(NAME_IDENTIFICATION_A));
            } else {
                setNameIdentificationA("");
            }
            if (jObj.has(NAME_IDENTIFICATION_B)) {
                setNameIdentificationB(jObj.getString(NAME_IDENTIFICATION_B));
            } else {
                setNameIdentificationB("");
            }
            if (jObj.has(ID_TYPE_ADDRESS)) {
                setIdTypeAddress(jObj.getString(ID_TYPE_ADDRESS));
            } else {
                setIdTypeAddress("");
            }
            if (jObj.has(PHOTO_ADDRESS_A)) {
                setPhotoAddressA(jObj.getString(PHOTO_ADDRESS_A));
            } else {
                setPhotoAddressA("");
            }
            if (jObj.has(PHOTO_ADDRESS_B)) {
                setPhotoAddressB(jObj.getString(PHOTO_ADDRESS_B));
            } else {
                setPhotoAddressB("");
            }
            if (jObj.has(NAME_ADDRESS_A)) {
                setNameAddressA(jObj.getString(NAME_ADDRESS_A));
            } else {
                setNameAddressA("");
            }
            if (jObj.has(NAME_ADDRESS_B)) {
                setNameAddressB(jObj.getString(NAME_ADDRESS_B));
            } else {
                setNameAddressB("");
            }
            if (jObj.has(ID_TYPE_MERCHANT)) {
                setIdTypeMerchant(jObj.getString(ID_TYPE_MERCHANT));
            } else {
                setIdTypeMerchant("");
            }
            if (jObj.has(ID_TYPE_DEVICE)) {
                setIdTypeDevice(jObj.getString(ID_TYPE_DEVICE));
            } else {
                setIdTypeDevice("");
            }
            if (jObj.has(ID_TOKEN_PROMOTOR)) {
                setIdtokenPromotor(jObj.getString(ID_TOKEN_PROMOTOR));
            } else {
                setIdtokenPromotor("");
            }

            // Example: input {"us":"","ps":"x"} leaves requiredFields as "INatureKey affiliation
            // User(iSEmpty = true) ". The throw then carries "INatureKey affiliation User(iSEmpty
            // = true) is(are) required field(s).". The labels follow the check order ink, aff, us,
            // ps.
            if (requiredFields.length() > 0) {
                requiredFields += "is(are) required field(s).";
                throw new RuntimeException(requiredFields);
            }

        } catch (org.json.me.JSONException e) {
            // Text that the JSONObject constructor cannot parse ends here. The parser message is
            // only printed and is replaced by an IllegalArgumentException with a fixed Spanish
            // text, so callers see no detail of the failure.
            System.out.println("RegisterMessage.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException  e){
            // Catches the required-entry exception above and any other runtime error in the block.
            // Only user and internalNatureKey are cleared. The other properties assigned earlier
            // in this call, password and affiliationID among them, keep their new values. The
            // rethrown exception keeps only the message, not the original type or stack trace.
            user = null;
            internalNatureKey = null;
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * Joins the properties with '-' in a fixed order and ends with a trailing dash; unset
     * properties print as "null". The password slot is the literal asterisks whatever the password
     * holds. Values may themselves contain '-', so the result can't reliably be split back into
     * properties.
     */
    public String toString() {
        return  getInternalNatureKey() + "-" +
                getUser() + "-" +
                "***********-" +
                getName() + "-" +
                getEmail() + "-" +
                getDomainMail() + "-" +
                getFirstName() + "-" +
                getLastName() + "-" +
                getNumberTelephone() + "-" +
                getNameMerchant() + "-" +
                getCountBank() + "-" +
                getCountClabeBank() + "-" +
                getAddressHome() + "-" +
                getInternalNaturalKeyReturn() + "-" +
                getIdTypeIdentification() + "-" +
                getPhotoIdentificationA() + "-" +
                getPhotoIdentificationB() + "-" +
                getNameIdentificationA() + "-" +
                getNameIdentificationB() + "-" +
                getIdTypeAddress() + "-" +
                getPhotoAddressA() + "-" +
                getPhotoAddressB() + "-" +
                getNameAddressA() + "-" +
                getNameAddressB() + "-" +
                getIdTypeMerchant() + "-" +
                getIdTypeDevice() + "-" +
                getIdtokenPromotor() + "-";
    }

    /**
     * Like the accessors above, the setters below store their argument without checks. A null set
     * here makes toJSON omit the key, while an empty string is still written.
     */
    public String getDomainMail() {
        return domainMail;
    }

    public void setDomainMail(String domainMail) {
        this.domainMail = domainMail;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNumberTelephone() {
        return numberTelephone;
    }

    public void setNumberTelephone(String numberTelephone) {
        this.numberTelephone = numberTelephone;
    }

    public String getNameMerchant() {
        return nameMerchant;
    }

    public void setNameMerchant(String nameMerchant) {
        this.nameMerchant = nameMerchant;
    }

    public String getCountBank() {
        return countBank;
    }

    public void setCountBank(String countBank) {
        this.countBank = countBank;
    }

    /**
     * Stored and sent as text, so leading zeros or long digit strings in this value pass through
     * unchanged in both directions.
     */
    public String getCountClabeBank() {
        return countClabeBank;
    }

    public void setCountClabeBank(String countClabeBank) {
        this.countClabeBank = countClabeBank;
    }

    public String getAddressHome() {
        return addressHome;
    }

    public void setAddressHome(String addressHome) {
        this.addressHome = addressHome;
    }

    public String getInternalNaturalKeyReturn() {
        return internalNaturalKeyReturn;
    }

    public void setInternalNaturalKeyReturn(String internalNaturalKeyReturn) {
        this.internalNaturalKeyReturn = internalNaturalKeyReturn;
    }

    public String getIdTypeIdentification() {
        return idTypeIdentification;
    }

    public void setIdTypeIdentification(String idTypeIdentification) {
        this.idTypeIdentification = idTypeIdentification;
    }

    /**
     * The photo properties pair with the name properties further down under the keys pia/pib,
     * nia/nib, paa/pab and naa/nab. toJSON writes each photo before its name, and fromJSON reads
     * both photos of a pair before both names.
     */
    public String getPhotoIdentificationA() {
        return photoIdentificationA;
    }

    public void setPhotoIdentificationA(String photoIdentificationA) {
        this.photoIdentificationA = photoIdentificationA;
    }

    public String getPhotoIdentificationB() {
        return photoIdentificationB;
    }

    public void setPhotoIdentificationB(String photoIdentificationB) {
        this.photoIdentificationB = photoIdentificationB;
    }

    public String getIdTypeAddress() {
        return idTypeAddress;
    }

    public void setIdTypeAddress(String idTypeAddress) {
        this.idTypeAddress = idTypeAddress;
    }

    public String getPhotoAddressA() {
        return photoAddressA;
    }

    public void setPhotoAddressA(String photoAddressA) {
        this.photoAddressA = photoAddressA;
    }

    public String getPhotoAddressB() {
        return photoAddressB;
    }

    public void setPhotoAddressB(String photoAddressB) {
        this.photoAddressB = photoAddressB;
    }

    public String getIdTypeMerchant() {
        return idTypeMerchant;
    }

    public void setIdTypeMerchant(String idTypeMerchant) {
        this.idTypeMerchant = idTypeMerchant;
    }

    public String getIdTypeDevice() {
        return idTypeDevice;
    }

    public void setIdTypeDevice(String idTypeDevice) {
        this.idTypeDevice = idTypeDevice;
    }

    /**
     * Sent under itp; it is the last property written by toJSON, read by fromJSON and joined by
     * toString.
     */
    public String getIdtokenPromotor() {
        return idtokenPromotor;
    }

    public void setIdtokenPromotor(String idtokenPromotor) {
        this.idtokenPromotor = idtokenPromotor;
    }

    /**
     * These name accessors are declared after the rest but take part in the same toJSON, fromJSON
     * and toString passes as the photo properties.
     */
    public String getNameIdentificationA() {
        return nameIdentificationA;
    }

    public void setNameIdentificationA(String nameIdentificationA) {
        this.nameIdentificationA = nameIdentificationA;
    }

    public String getNameIdentificationB() {
        return nameIdentificationB;
    }

    public void setNameIdentificationB(String nameIdentificationB) {
        this.nameIdentificationB = nameIdentificationB;
    }

    public String getNameAddressA() {
        return nameAddressA;
    }

    public void setNameAddressA(String nameAddressA) {
        this.nameAddressA = nameAddressA;
    }

    public String getNameAddressB() {
        return nameAddressB;
    }

    public void setNameAddressB(String nameAddressB) {
        this.nameAddressB = nameAddressB;
    }
}
