/*
 * Checked exception with no message or cause; failures are told apart only by the integer
 * errorType.
 */
package com.lenovo.ms.download.error;

public class TaskException extends Exception
{
    private static final long serialVersionUID = 1L;
    private final int errorType;

    public TaskException(int errorType)
    {
        this.errorType = errorType;
    }

    public int getErrorType()
    {
        return this.errorType;
    }
}
