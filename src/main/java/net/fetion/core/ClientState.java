package net.fetion.core;

/**
 * State of the SIP-C client. OFFLINE before the first login and after a logout; CONNECTION_ERROR
 * when a live connection broke; DISCONNECTED when the server ended the session; LOGIN_ERROR when a
 * login failed.
 */
public enum ClientState {
    OFFLINE, LOGGING, ONLINE, CONNECTION_ERROR, LOGIN_ERROR, DISCONNECTED
}
