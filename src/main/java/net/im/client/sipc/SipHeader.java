/*
 * One name/value header of a SipcMessage; the value is mutable so setHeaderValue can replace it in
 * place.
 */
package net.im.client.sipc;

public final class SipHeader {

    public String name;

    public String value;

    public SipHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
