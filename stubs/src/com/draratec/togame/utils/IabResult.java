/*
 * Stand-in for Google Play in-app billing's operation result (see IabHelper), a billing service that
 * is not rebuilt. Response 0 is success.
 */
package com.draratec.togame.utils;

public class IabResult {

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Gives the bare number, where the real class names the response.
        return message + " (response: " + response + ")";
    }
}
