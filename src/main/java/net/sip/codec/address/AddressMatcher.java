package net.sip.codec.address;

import java.util.regex.Pattern;

/**
 * Tells what kind of address a user typed: a mobile number, a fetion number or an e-mail address.
 */
public final class AddressMatcher {

    private static final Pattern PHONE = Pattern.compile("(\\+86)?1\\d{10}|\\+?852\\d{8}");

    private static final Pattern FETION_ID = Pattern.compile("[1-9]\\d{5,9}");

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final String address;

    public AddressMatcher(String address) {
        this.address = address == null ? "" : address.trim();
    }

    public boolean isPhoneNumber() {
        return PHONE.matcher(address).matches();
    }

    public boolean isFetionId() {
        return FETION_ID.matcher(address).matches();
    }

    public boolean isEmail() {
        return EMAIL.matcher(address).matches();
    }
}
