package net.im.client;

/**
 * Stage a login has reached (LoginStateEvent).
 */
public enum LoginState {
    SIGN_IN, REGISTER
}
