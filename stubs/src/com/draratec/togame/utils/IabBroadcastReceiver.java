/*
 * Stand-in for Google Play in-app billing's purchases-updated broadcast (see IabHelper), a billing
 * service that is not rebuilt. The SDK only implements the listener; the stand-in never broadcasts.
 */
package com.draratec.togame.utils;

/**
 * Not a BroadcastReceiver here, unlike the billing sample's class.
 */
public class IabBroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}
