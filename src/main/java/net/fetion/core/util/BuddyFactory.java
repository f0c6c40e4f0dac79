package net.fetion.core.util;

import net.fetion.core.model.Contact;

/**
 * Contacts for uris that are not in the contact list.
 */
public final class BuddyFactory {

    private BuddyFactory() {}

    /**
     * @param uri sip:&lt;fetion number&gt;@domain or tel:&lt;mobile&gt;
     */
    public static Contact fromUri(String uri) {
        Contact c = new Contact();
        c.setUri(uri);
        try {
            if (uri.startsWith("sip:") && uri.indexOf('@') > 4) {
                c.setSid(Long.parseLong(uri.substring(4, uri.indexOf('@'))));
            } else if (uri.startsWith("tel:")) {
                c.setMobile(Long.parseLong(uri.substring(4)));
            }
        } catch (NumberFormatException e) {
            // not a number: the uri alone names the contact
        }
        return c;
    }
}
