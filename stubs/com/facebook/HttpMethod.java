// Stand-in for the Facebook SDK 3 Graph requests, which can't be had here.
package com.facebook;

/**
 * Lacks DELETE, which the SDK's enum has.
 */
public enum HttpMethod {
    GET, POST
}
