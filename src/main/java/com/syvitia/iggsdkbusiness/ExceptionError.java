/*
 * Models an error outcome as a category (NONE, SYSTEM, REMOTE or BUSINESS) plus an optional
 * underlying exception, a free-text description and an arbitrary attached object. The per-category
 * static factories all funnel into the constructor. Only the errorWithDescription path, and the
 * overloads that forward to it, set the description and user data. Callers tell success from
 * failure with isNone or isOccurred, and getOriginal guarantees them a non-null exception to
 * inspect.
 */
package com.syvitia.iggsdkbusiness;

public class ExceptionError
{

    /**
     * NONE is the value that isNone reports as success; any other value makes isOccurred true.
     */
    public enum Type
    {
        NONE, SYSTEM, REMOTE, BUSINESS
    }

    protected Type      type;
    protected Exception original;

    /**
     * Public and mutable after construction; it stays null unless set through errorWithDescription
     * or an overload that forwards to it.
     */
    public String       addtionalDescription;
    public Object       userData;

    public static ExceptionError errorWithDescription(Type type, String addtionalDescription)
    {
        // Passes null for both the underlying exception and the user data.
        return errorWithDescription(type, null, addtionalDescription, null);
    }

    public static ExceptionError errorWithDescription(Type type, Exception originalException, String addtionalDescription, Object userData)
    {
        ExceptionError error = new ExceptionError(type, originalException);
        error.addtionalDescription = addtionalDescription;
        error.userData = userData;
        return error;
    }

    public static ExceptionError NoneError()
    {
        // Success marker: type NONE with no exception, so isNone() returns true.
        return new ExceptionError(Type.NONE, null);
    }

    public static ExceptionError systemError(Exception originalException)
    {
        return new ExceptionError(Type.SYSTEM, originalException);
    }

    public static ExceptionError systemError(Exception originalException, String addtionalDescription)
    {
        return errorWithDescription(Type.SYSTEM, originalException, addtionalDescription, null);
    }

    public static ExceptionError systemError(Exception originalException, String addtionalDescription, Object userData)
    {
        return errorWithDescription(Type.SYSTEM, originalException, addtionalDescription, userData);
    }

    public static ExceptionError remoteError(Exception originalException)
    {
        return new ExceptionError(Type.REMOTE, originalException);
    }

    public static ExceptionError remoteError(Exception originalException, String addtionalDescription)
    {
        return errorWithDescription(Type.REMOTE, originalException, addtionalDescription, null);
    }

    public static ExceptionError remoteError(Exception originalException, String addtionalDescription, Object userData)
    {
        return errorWithDescription(Type.REMOTE, originalException, addtionalDescription, userData);
    }

    public static ExceptionError businessError(Exception originalException)
    {
        return new ExceptionError(Type.BUSINESS, originalException);
    }

    public static ExceptionError businessError(Exception originalException, String addtionalDescription)
    {
        return errorWithDescription(Type.BUSINESS, originalException, addtionalDescription, null);
    }

    public static ExceptionError businessError(Exception originalException, String addtionalDescription, Object userData)
    {
        return errorWithDescription(Type.BUSINESS, originalException, addtionalDescription, userData);
    }

    /**
     * Leaves addtionalDescription and userData null; the factories that take them assign them
     * afterwards.
     */
    public ExceptionError(Type type, Exception originalException)
    {
        this.type = type;
        this.original = originalException;
    }

    public boolean isNone()
    {
        return type == Type.NONE;
    }

    public boolean isOccurred()
    {
        // Exact complement of isNone; a null type counts as occurred, because null != Type.NONE.
        return type != Type.NONE;
    }

    public Type getType()
    {
        return type;
    }

    public Exception getOriginal()
    {
        // A missing exception, as in NoneError results, is lazily replaced by an empty Exception
        // and stored, so repeated calls return the same instance and never null.
        if (original == null) {
            original = new Exception();
        }
        return original;
    }

}
