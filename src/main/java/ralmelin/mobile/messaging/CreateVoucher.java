/*
 * Holds a terminal ID, an authorization ID, a user, a password and an email, and converts them to
 * and from JSON with short keys. Unlike the other messages shown, it implements JSONAble without
 * extending Message. fromJSON insists on the terminal and authorization IDs. It treats the other
 * three values as optional and leaves them unchanged when their keys are absent.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Maneja la información requerida para la creacion de un vourcher.
 */
public class CreateVoucher implements JSONAble
{

    private String email;
    private static final String E_MAIL = "em";
    private String terminalID;
    private static final String TERMINAL_ID = "tid";
    private String authorizationID;
    private static final String AUTHORIZATION_ID = "aid";
    private String user;
    private static final String USER = "us";
    private String password;
    private static final String PASSWORD = "ps";

    public CreateVoucher()
    {
    }

    /**
     * @return the email
     */
    public String getEmail()
    {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * @return the terminalID
     */
    public String getTerminalID()
    {
        return terminalID;
    }

    /**
     * @param terminalID the terminalID to set
     */
    public void setTerminalID(String terminalID)
    {
        this.terminalID = terminalID;
    }

    /**
     * @return the AuthorizationID
     */
    public String getAuthorizationID()
    {
        return authorizationID;
    }

    /**
     * @param authorizationID the AuthorizationID to set
     */
    public void setAuthorizationID(String authorizationID)
    {
        this.authorizationID = authorizationID;
    }

    /**
     * @return the user
     */
    public String getUser()
    {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    @Override
    public String toJSON()
    {
        JSONObject o = new JSONObject();
        try
        {
            // All five fields are written even when unset. A JSONException here becomes a
            // RuntimeException with a fixed message.
            o.put(AUTHORIZATION_ID, getAuthorizationID());
            o.put(TERMINAL_ID, getTerminalID());
            o.put(USER, getUser());
            o.put(PASSWORD, getPassword());
            o.put(E_MAIL, getEmail());
        }
        catch (JSONException e)
        {
            System.out.println(e.getMessage());
            throw new RuntimeException("Error al crear el mensaje de servidor");
        }
        return o.toString();
    }

    @Override
    public void fromJSON(String s)
    {
        try
        {
            JSONObject json = new JSONObject(s);
            // Both IDs must be present. If either key is missing, nothing is set and the exception
            // below is thrown.
            if (json.has(TERMINAL_ID) && json.has(AUTHORIZATION_ID))
            {
                setAuthorizationID(json.getString(AUTHORIZATION_ID));
                setTerminalID(json.getString(TERMINAL_ID));
                // Absent optional keys leave the existing user, password and email as they were,
                // so reusing one object across reads can carry values over.
                if (json.has(USER))
                {
                    this.setUser(json.getString(USER));
                }
                if (json.has(PASSWORD))
                {
                    this.setPassword(json.getString(PASSWORD));
                }
                if (json.has(E_MAIL))
                {
                    this.setEmail(json.getString(E_MAIL));
                }
            }
            else
            {
                throw new RuntimeException("Falta el idTerminal o idAuthorization");
            }

        }
        catch (org.json.me.JSONException e)
        {
            System.out.println(e.getMessage());
            throw new RuntimeException("Error de Formato en el mensaje");
        }
        catch (RuntimeException e)
        {
            throw new RuntimeException(e.getMessage());

        }
    }

    @Override
    public String toString()
    {
        // Only the two IDs appear, while the user, password and email are left out of the text.
        return getTerminalID() + "<--TerminalID : AuthorizationID-->" + getAuthorizationID();
    }
}
