package ralmelin.mobile.messaging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageFactoryTest {

    @Test
    public void loginRequestReadsBackFromItsJson() {
        MobileRequest request = new MobileRequest();
        request.fromJSON(MessageFactory.getLoginRequest("cajero1", "secreta"));
        assertEquals(MessageFactory.MSJ_TYPE_LOGIN_REQUEST, request.getMessageType());

        LoginRequest login = new LoginRequest();
        login.fromJSON(request.getMessage());
        assertEquals("cajero1", login.getUser());
        assertEquals("secreta", login.getPassword());
    }
}
