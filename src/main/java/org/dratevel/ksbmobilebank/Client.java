package org.dratevel.ksbmobilebank;

/**
 * The logged-in client: holds the session id issued at login.
 */
public class Client {

    private final String sessionId;

    public Client(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
