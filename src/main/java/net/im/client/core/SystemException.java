/*
 * A ClientException that only wraps a cause and takes no message.
 */
package net.im.client.core;

import net.im.client.ClientException;

public final class SystemException extends ClientException {

    public SystemException(Throwable cause) {
        super(cause);
    }
}
