/*
 * Declares an empty marker interface with no members.
 */
package com.selvirel.monkey;

interface MediationMarker {
}
