/*
 * Lists the outcome codes passed with an ad failure, from success through timeout and shutdown.
 */
package com.selvirel.monkey;

public enum ResultCode {
    SUCCESS, INVALID_REQUEST, UNABLE_TO_FILL, MEDIATED_SDK_UNAVAILABLE, NETWORK_ERROR,
    INTERNAL_ERROR, MEDIATED_SDK_UNTYPE_ERROR, ALL_MEDIATED_TIMEOUT, SHUTDOWN;
}
