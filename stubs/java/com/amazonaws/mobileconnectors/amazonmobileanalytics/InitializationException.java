/*
 * Stand-in for Amazon Mobile Analytics' InitializationException: a small replacement written from
 * this app's calls, because the AWS SDK is not served here.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends RuntimeException {
    public InitializationException(String message) {
        super(message);
    }
}
