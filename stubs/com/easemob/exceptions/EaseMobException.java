// Stands in for the Easemob chat SDK (com.easemob.exceptions.EaseMobException).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public static final int USER_ALREADY_EXISTS = 1;
    public static final int INVALID_USER_NAME = 2;
    public static final int NOT_LOGGED_IN = 3;

    private final int errorCode;

    public EaseMobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
