/*
 * Holds the client's current contacts keyed by uri, in insertion order, along with the groups and
 * a version record. Every list method is synchronized on the store, and readers get copies. This
 * lets callers iterate while another thread replaces everything with setAll or edits single
 * entries.
 */
package net.fetion.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fetion.core.model.Contact;
import net.fetion.core.model.Group;
import net.fetion.core.model.VersionInfo;

/**
 * The contact list and groups as last received, by uri, and the versions the client holds (the
 * server re-sends the list only when its contact version differs).
 */
public class ContactStore {

    /**
     * The same object is returned every time, without locking, so callers update it in place.
     */
    private final VersionInfo versionInfo = new VersionInfo();

    private final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();

    private final List<Group> groups = new ArrayList<Group>();

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public synchronized Contact findContact(String uri) {
        return uri == null ? null : contacts.get(uri);
    }

    /**
     * Linear scan by user id; when several contacts match, the first in insertion order wins.
     */
    public synchronized Contact findContact(int userId) {
        for (Contact c : contacts.values()) {
            if (c.getUserId() == userId) {
                return c;
            }
        }
        return null;
    }

    public synchronized Collection<Contact> getContacts() {
        return new ArrayList<Contact>(contacts.values());
    }

    public synchronized Collection<Group> getGroups() {
        return new ArrayList<Group>(groups);
    }

    /**
     * Replaces list and groups; a contact already known keeps its presence.
     */
    public synchronized void setAll(List<Group> newGroups, List<Contact> newContacts) {
        // The old map is copied before clearing, so each new contact can take the presence of the
        // old entry with the same uri.
        Map<String, Contact> old = new LinkedHashMap<String, Contact>(contacts);
        contacts.clear();
        for (Contact c : newContacts) {
            Contact known = old.get(c.getUri());
            if (known != null) {
                c.setPresence(known.getPresence());
            }
            // A duplicate uri in newContacts overwrites the earlier entry but keeps that entry's
            // place in the order.
            contacts.put(c.getUri(), c);
        }
        groups.clear();
        groups.addAll(newGroups);
    }

    public synchronized void add(Contact contact) {
        contacts.put(contact.getUri(), contact);
    }

    public synchronized void remove(String uri) {
        contacts.remove(uri);
    }

    public synchronized void addGroup(Group group) {
        groups.add(group);
    }

    public synchronized Group findGroup(int id) {
        for (Group g : groups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    public synchronized void removeGroup(int id) {
        // An unknown id makes findGroup return null, and removing null leaves the list unchanged
        // unless it holds a null.
        groups.remove(findGroup(id));
    }

    public synchronized void clear() {
        contacts.clear();
        groups.clear();
    }
}
