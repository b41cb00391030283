/*
 * Pairs a dispatched payload with the object that sent it, both fixed at construction.
 */
package com.cynovia.sitibv.dpp.russianews.signal;

public class SignalMessage<T>
{
    private T _data;
    private Object _sender;

    public SignalMessage(T data, Object sender)
    {
        _data = data;
        _sender = sender;
    }

    public Object getSender()
    {
        return _sender;
    }
}
