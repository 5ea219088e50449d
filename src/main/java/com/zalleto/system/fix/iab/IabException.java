package com.zalleto.system.fix.iab;

/** A billing call that failed: a response other than OK, or a RemoteException. */
public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
