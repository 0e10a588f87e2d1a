/*
 * Holds the outcome of an operation as an integer error code plus a value and an optional extra of
 * the same type. The fields are set only by the constructors, and the two-argument form leaves ext
 * null.
 */
package com.ralvalor.sboxClient.main;

public class Result<T> {
    private int errcode;

    private T value;

    private T ext;

    public Result(int errcode,T value)
    {
        this.errcode = errcode;
        this.value = value;
    }

    public Result(int errcode,T value,T ext)
    {
        this.errcode = errcode;
        this.value = value;
        this.ext = ext;
    }

    public int getErrcode() {
        return errcode;
    }

    public T getValue() {
        return value;
    }

    public T getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return "Result{" +
                "errcode=" + errcode +
                ", value=" + value +
                ", ext=" + ext +
                '}';
    }
}
