/*
 * Stand-in for the maker's ch.infogrips.service.geoshop.client.ClientException, which cannot be
 * had. Error codes: 1000 unknown user or password; a transport failure gives the HTTP status, or
 * 0 when no connection could be made. -1 never is an error code (Session reads it as connected).
 */
package ch.infogrips.service.geoshop.client;

public class ClientException extends Exception {

    private int errorCode;

    public ClientException(int errorCode) {
        this(errorCode, "error " + errorCode);
    }

    public ClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String toString() {
        return "ClientException " + errorCode + ": " + getMessage();
    }
}
