/*
 * Turns an operation code and a raw JSON string into a populated ApprovableMessage. The switch
 * picks the concrete type, and a private helper creates it with its no-argument constructor and
 * calls fromJSON. The object is then returned as the base type. Exceptions from fromJSON are not
 * caught here and reach the caller, and an unknown code throws RuntimeException. Several codes
 * share a type: 15 and 26 give CancelationMessage, 20 and 23 give CheckOut, and 21, 40 and 45 give
 * AdjustCheckOut.
 */
package ralmelin.mobile.messaging;

public class ApprovableMessageFactory {

    /**
     * Example: code 29 with a JSON string holding am, fam, ns, rrc and us goes to
     * createAdjustTipMessage and returns a parsed AdjustTip.
     */
    public static ApprovableMessage buildApprovableMessage(int codeOperation, String rawMessage) {

        // Each code appears once, so case order does not change the result.
        switch (codeOperation) {
            case 5:
                return createPurchaseMessage(rawMessage);
            case 32:
                return createReversePurchaseMessage(rawMessage);
            case 44:
                return createReverseCheckinMessage(rawMessage);
            case 43:
                return createReverseCheckoutMessage(rawMessage);
            case 19:
                return createCheckInMessage(rawMessage);
            case 20:
                return createCheckOutMessage(rawMessage);
            case 23:
                return createCheckOutExpressMessage(rawMessage);
            case 14:
                return createReverseMessage(rawMessage);
            case 28:
                return createInitializationMessage(rawMessage);
            case 24:
                return createCheckInCancelationMessage(rawMessage);
            case 42:
                return createCheckOutCancelationMessage(rawMessage);
            // Codes 15 and 26 call the same helper, so both are parsed identically.
            case 15:
                return createCancelationMessage(rawMessage);
            case 26:
                return createCancelationMessage(rawMessage);
            case 27:
                return createReprintMessage(rawMessage);
            case 40:
            	return createAdjustCheckInMessage(rawMessage);
            case 21:
            	return createAdjustCheckOutMessage(rawMessage);
            case 45:
                return createAdjustPurchaseMessage(rawMessage);
            case 76:
                return createPurchaseQRMessage(rawMessage);
            case 29:
            	return createAdjustTipMessage(rawMessage);
            default:
                // Any unlisted code, such as 1, ends here with the code appended to the message.
                throw new RuntimeException("El mensaje no pertenece al ramo de hoteleria : " + codeOperation);
        }

    }

    /**
     * The helpers share one pattern: construct, fill through fromJSON, return. None of them
     * catches, so a failed parse returns no object.
     */
    private static ApprovableMessage createCheckInMessage(String rawMessage) {
        CheckIn result = new CheckIn();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createInitializationMessage(String rawMessage) {
        Initialization result = new Initialization();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createReverseMessage(String rawMessage) {
        ReverseMessage result = new ReverseMessage();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createAdjustTipMessage(String rawMessage) {
        AdjustTip result = new AdjustTip();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createReprintMessage(String rawMessage) {
        Reprint result = new Reprint();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createDevolutionMessage(String rawMessage) {
        Devolution result = new Devolution();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createCheckInCancelationMessage(String rawMessage) {
        CheckInCancelation result = new CheckInCancelation();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createCheckOutCancelationMessage(String rawMessage) {
        CheckOutCancelation result = new CheckOutCancelation();
        result.fromJSON(rawMessage);
        return result;

    }

    private static ApprovableMessage createCancelationMessage(String rawMessage) {
        CancelationMessage result = new CancelationMessage();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createPurchaseMessage(String rawMessage) {
        PurchaseMessage result = new PurchaseMessage();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createReversePurchaseMessage(String rawMessage) {
        ReversePurchase result = new ReversePurchase();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createReverseCheckinMessage(String rawMessage) {
        ReverseCheckin result = new ReverseCheckin();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createReverseCheckoutMessage(String rawMessage) {
        ReverseCheckout result = new ReverseCheckout();
        result.fromJSON(rawMessage);
        return result;
    }

    private static ApprovableMessage createCheckOutMessage(String rawMessage) {
        CheckOut result = new CheckOut();
        result.fromJSON(rawMessage);
        return result;
    }
    
    private static ApprovableMessage createAdjustCheckOutMessage(String rawMessage){
    	// Code 21 is the direct use of this type; codes 40 and 45 reuse it below.
    	AdjustCheckOut result = new AdjustCheckOut();
        result.fromJSON(rawMessage);
        return result;
    }
    
    private static ApprovableMessage createAdjustCheckInMessage(String rawMessage){
    	// Code 40 reuses AdjustCheckOut, so it requires the same fields, room number included.
    	AdjustCheckOut result = new AdjustCheckOut();
        result.fromJSON(rawMessage);
        return result;
    }
    
    private static ApprovableMessage createAdjustPurchaseMessage(String rawMessage){
    	// Code 45 also builds AdjustCheckOut. The log line prints the raw input next to toJSON of
    	// the parsed object, so the two can be compared.
    	AdjustCheckOut result = new AdjustCheckOut();
        result.fromJSON(rawMessage);
        System.out.println("Valores retornados para createAdjustPurchaseMessage: " + rawMessage + "mensaje: " + result.toJSON());
        return result;
    }

    private static ApprovableMessage createCheckOutExpressMessage(String rawMessage){
    	// Code 23 shares CheckOut and its parsing with code 20.
    	CheckOut result = new CheckOut();
    	result.fromJSON(rawMessage);
    	return result;
    }
    
    private static ApprovableMessage createPurchaseQRMessage(String rawMessage) {
    	// Logs like code 45, printing the input and the re-serialised result.
    	PurchaseQR result = new PurchaseQR();
        result.fromJSON(rawMessage);
        System.out.println("Valores retornados para createPurchaseQRMessage: " + rawMessage + "mensaje: " + result.toJSON());
        return result;
    }
    
}
