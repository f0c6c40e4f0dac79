package net.im.client;

/**
 * Base of the client library's checked exceptions.
 */
public class ClientException extends Exception {

    public ClientException() {}

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
