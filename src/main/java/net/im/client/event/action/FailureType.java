package net.im.client.event.action;

/**
 * Why a request failed. SIPC_FAIL: the server refused it (a chat message is then sent as SMS);
 * BUDDY_BLOCKED: the recipient has to be permitted first.
 */
public enum FailureType {
    SIPC_FAIL, USER_NOT_FOUND, BUDDY_NOT_FOUND, REQEUST_FAIL, VERIFY_CANCELED, BUDDY_BLOCKED, INVALID_SEND_DATE
}
