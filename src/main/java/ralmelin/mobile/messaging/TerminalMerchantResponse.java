/*
 * Holds five strings about a merchant and a client (card values, push tokens and the merchant's
 * user name) through plain getters and setters, with no JSON conversion and no checks on the
 * values stored.
 */
package ralmelin.mobile.messaging;

/**
 * Merchant and client data of a terminal
 */
public class TerminalMerchantResponse {

    private String cardMerchant;
    private String cardClient;
    /**
     * Push tokens come in pairs by role; each setter below stores its argument as given, null
     * included.
     */
    private String tokenPushMerchant;
    private String tokenPushClient;
    private String userNameMerchant;

    public String getCardMerchant() {
        return cardMerchant;
    }

    public void setCardMerchant(String cardMerchant) {
        this.cardMerchant = cardMerchant;
    }

    public String getCardClient() {
        return cardClient;
    }

    public void setCardClient(String cardClient) {
        this.cardClient = cardClient;
    }

    public String getTokenPushClient() {
        return tokenPushClient;
    }

    public void setTokenPushClient(String tokenPushClient) {
        this.tokenPushClient = tokenPushClient;
    }

    public String getTokenPushMerchant() {
        return tokenPushMerchant;
    }

    public void setTokenPushMerchant(String tokenPushMerchant) {
        this.tokenPushMerchant = tokenPushMerchant;
    }

    public String getUserNameMerchant() {
        return userNameMerchant;
    }

    public void setUserNameMerchant(String userNameMerchant) {
        this.userNameMerchant = userNameMerchant;
    }

}
