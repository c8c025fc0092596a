/*
 * Wraps a single integer promotion number and maps it to and from JSON under the "prm" key.
 * fromJSON requires that key and stores its int value. On a missing key it sets the number to -1
 * before rethrowing. Equality compares only that number.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class FacultyMSINumberPromotions extends Message implements JSONAble
{

    private int FacultyMSI_NumberPromotion;
    private final String NUMBER_PROMOTION = "prm";

    public FacultyMSINumberPromotions()
    {
    }

    /**
     * @return the FacultyMSI_NumberPromotion
     */
    public int getFacultyMSI_NumberPromotion()
    {
        return FacultyMSI_NumberPromotion;
    }

    /**
     * @param NumberPromotion the FacultyMSI_NumberPromotion to set
     */
    public void setFacultyMSI_NumberPromotion(int NumberPromotion)
    {
        // Prints a trace line on every call, including each successful fromJSON read.
        System.out.println("== setFacultyMSI_NumberPromotion() ==");
        this.FacultyMSI_NumberPromotion = NumberPromotion;
    }

    @Override
    public String toJSON()
    {
        JSONObject o = new JSONObject();
        try
        {
            o.put(NUMBER_PROMOTION, this.getFacultyMSI_NumberPromotion());
        }
        catch (Exception e)
        {
            System.out.println("MenuPOS.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return o.toString();
    }

    @Override
    public void fromJSON(String s)
    {
        try
        {
            JSONObject json = new JSONObject(s);
            String postData = "";

            if (json.has(NUMBER_PROMOTION))
            {
                // getInt reads the value as an int. If the key is absent, the name is recorded and
                // the check below throws.
                this.setFacultyMSI_NumberPromotion(json.getInt(NUMBER_PROMOTION));
            }
            else
            {
                postData += "numberPromotion ";
            }

            if (postData.length() > 0)
            {
                postData += "is(are) required field(s).";
                throw new RuntimeException(postData);
            }
        }
        catch (org.json.me.JSONException e)
        {
            // Bad JSON, or a value that is not an int, gives an IllegalArgumentException with a
            // fixed text and leaves the previous number in place.
            System.out.println("FacultyNumberPromotion.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }
        catch (RuntimeException e)
        {
            // -1 marks a failed read, and the message is rethrown unchanged, such as
            // "numberPromotion is(are) required field(s)."
            this.FacultyMSI_NumberPromotion = -1;
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public String toString()
    {
        return "" + this.getFacultyMSI_NumberPromotion();
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean eq = false;
        // null fails instanceof and so compares unequal, while two instances both holding 3 are
        // equal.
        eq = obj instanceof FacultyMSINumberPromotions;
        if (eq)
        {

            FacultyMSINumberPromotions tmp = (FacultyMSINumberPromotions) obj;
            eq = this.getFacultyMSI_NumberPromotion() == tmp.getFacultyMSI_NumberPromotion();

        }
        return eq;
    }
}
