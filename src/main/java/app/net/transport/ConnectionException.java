/*
 * Subclass of ClientException that adds no members of its own.
 */
package app.net.transport;

import net.im.client.ClientException;

public final class ConnectionException extends ClientException {
}
