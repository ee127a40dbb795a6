// Stand-in for the account SDK's InvalidPhoneOrTicketException (the sign-in service's answer of that kind).
package com.xiaomi.accountsdk.account.exception;

public class InvalidPhoneOrTicketException extends Exception {
    public InvalidPhoneOrTicketException(String message) {
        super(message);
    }
}
