/*
 * Subscription contract for a typed broadcast: handlers join with add or addOnce and leave through
 * remove or removeAll.
 */
package com.cynovia.sitibv.dpp.russianews.signal;

public interface Signal<T>
{
    interface Handler<T>
    {
        void onDispatch(T data);
    }

    void add(Handler<T> handler);
    void addOnce(Handler<T> handler);
    void remove(Handler<T> handler);
    void removeAll();
}
