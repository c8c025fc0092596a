package ralmelin.mobile.messaging;

import com.sf.util.StringTokenizer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Numbered set of SummaryAuthDetail entries, sent as one "|"-joined string under the key "ht".
 */
public class SummaryAuthDetailList extends Message implements JSONAble {

    private HashMap<String, SummaryAuthDetail> hm;

    private final String HASH_TABLE = "ht";
    private final String LIST_SEPARATOR = "|";

    public SummaryAuthDetailList() {

        hm = null;

        hm = new LinkedHashMap<String, SummaryAuthDetail>();
    }

    public HashMap<String, SummaryAuthDetail> getList() {
        return hm;
    }

    public void Add(SummaryAuthDetail oMP) {
        // Keys are "1", "2", ... from the current size. Once serialization empties the map,
        // numbering starts again at "1".
        hm.put(String.valueOf(hm.size() + 1), oMP);
    }

    /**
     * Build hashmap message like a JSON; serialized entries are removed from the map
     *
     * @return return String
     */
    public String getSerializedHashMap() {
        Map.Entry<String, SummaryAuthDetail> pairs;
        String strSerializedList = "";

        SummaryAuthDetail oMP = null;
        HashMap<String, SummaryAuthDetail> snapshot = new LinkedHashMap<String, SummaryAuthDetail>(hm);
        // Add order decides the order of the entries in the output.
        for (Iterator<Map.Entry<String, SummaryAuthDetail>> iterator
                = snapshot.entrySet().iterator(); iterator.hasNext();) {
            pairs = iterator.next();
            try {
                oMP = pairs.getValue();
            } catch (Exception err) {
                throw new RuntimeException("Couldn't be posible Cast SummaryAuthDetail");
            }

            if (oMP != null) {
                strSerializedList += (oMP.toJSON() + (iterator.hasNext() ? LIST_SEPARATOR : ""));
            }
        }
        // The map is emptied once all entries are written, so calling toJSON a second time
        // gives an empty "ht".
        hm.clear();

        return strSerializedList;

    }

    /*
     * Build string message like a JSON
     *
     * @return return String
     */
    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(HASH_TABLE, getSerializedHashMap());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Parse string to authDetailList object
     *
     * @param json String parameter that contain json to parse
     * @throws IllegalArgumentException
     */
    @Override
    public void fromJSON(String json) {
        try {

            // The map is replaced first, so old entries are gone even if parsing then fails.
            // Without "ht" the list stays empty.
            hm = new LinkedHashMap<String, SummaryAuthDetail>();

            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has(HASH_TABLE)) {
                unserializedHashMap(jsonObject);
            }        

        } catch (JSONException err) {
            throw new IllegalArgumentException(err.getMessage());
        } catch (Exception err) {
            // Element failures, including bad element JSON, come here and are rethrown with this
            // prefix. JSON errors in the outer object become IllegalArgumentException above.
            throw new RuntimeException("AuthDetailList.UnserializedException " + err.getMessage());
        }
    }

    /**
     * Add a list of SummaryAuthDetail serialized in a string
     *
     * @param jsonObject JsonObject with a SummaryAuthDetail list serialized
     * @throws JSONException
     */
    private void unserializedHashMap(JSONObject jsonObject) throws JSONException {
        String strAuthDetail = jsonObject.getString(HASH_TABLE);
        String strSerializedSummaryAuthDetail = "";
        StringTokenizer st = new StringTokenizer(strAuthDetail, LIST_SEPARATOR);

        while (st.hasMoreElements()) {
            strSerializedSummaryAuthDetail = st.nextToken();
            SummaryAuthDetail oPM = new SummaryAuthDetail();
            // A bad element stops the loop with an exception. Elements added before it stay in the
            // map.
            oPM.fromJSON(strSerializedSummaryAuthDetail);
            Add(oPM);
        }
    }

    public String toString() {
        return "elements : " + String.valueOf(hm.size());
    }

}
