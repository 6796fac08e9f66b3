/*
 * Stand-in for Facebook's Graph API request method (com.facebook), a service that is not rebuilt.
 */
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET; Facebook's enum also has POST and DELETE.
     */
    GET
}
