// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException: the checked error of every DbUtils call.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
