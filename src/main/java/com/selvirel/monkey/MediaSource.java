/*
 * Describes an ad source by its media type and by whether it is ready to start.
 */
package com.selvirel.monkey;

interface MediaSource {
    MediaType getMediaType();
    boolean isReadyToStart();
}
