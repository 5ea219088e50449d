/*
 * Checked error for a failed billing service call; it holds only a message.
 */
package com.zalleto.system.fix.iab;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
