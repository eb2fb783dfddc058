package com.welletro.justbirds.net;

public class NetException extends Exception {

    /**
     * Mark as a server error (returned to us from the server) or a communication error.
     * True (by default) if it's from the server
     */
    public boolean isServerException;

    public NetException() {
        isServerException = true;
    }

    /**
     * Wraps a cause. isServerException stays false, marking a communication error.
     */
    public NetException(Throwable throwable) {
        super(throwable);
    }
}
