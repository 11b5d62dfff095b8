/*
 * Stand-in for the calling SDK's HTTP client (com.sinch.httpclient, shipped inside the SDK, not
 * served by the registries here): the logger it writes its debug lines to.
 */
package com.sinch.httpclient;

public interface Logger {

    void d(String tag, String message);
}
