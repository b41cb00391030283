/*
 * Creates signals that call registered handlers with each dispatched value. Each SignalImpl keeps
 * its handlers as weak keys in a WeakHashMap, so a handler that nothing else references can
 * disappear without remove being called, and callers must hold their own reference to keep
 * receiving dispatches. Registration changes and the snapshot in dispatch all lock the same signal
 * instance.
 */
package com.cynovia.sitibv.dpp.russianews.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory
{
    public static class SignalImpl<T> implements Signal<T>
    {
        // value is true for handlers that are removed after their first dispatch
        private WeakHashMap<Handler<T>, Boolean> _listeners = new WeakHashMap<>();

        private SignalImpl()
        {
        }

        @Override
        public void add(Handler<T> handler)
        {
            synchronized (this)
            {
                _listeners.put(handler, false);
            }
        }

        @Override
        public void addOnce(Handler<T> handler)
        {
            synchronized (this)
            {
                // Replaces any earlier flag for the same handler, so add followed by addOnce turns
                // it into a one-shot handler; a handler never appears twice in the map.
                _listeners.put(handler, true);
            }
        }

        @Override
        public void remove(Handler<T> handler)
        {
            synchronized (this)
            {
                _listeners.remove(handler);
            }
        }

        @Override
        public void removeAll()
        {
            synchronized (this)
            {
                _listeners.clear();
            }
        }

        /**
         * Copies the handlers into a local list under the lock and calls them after releasing it,
         * so a handler may add, remove or dispatch again without a ConcurrentModificationException
         * on the map.
         */
        public void dispatch(T data)
        {
            List<Handler<T>> listenersClone = new ArrayList<>();

            synchronized (this)
            {
                Set<Map.Entry<Handler<T>, Boolean>> entrySet = _listeners.entrySet();
                Iterator<Map.Entry<Handler<T>, Boolean>> it = entrySet.iterator();

                while (it.hasNext())
                {
                    Map.Entry<Handler<T>, Boolean> entry = it.next();

                    listenersClone.add(entry.getKey());

                    // One-shot handlers leave the map through the iterator but stay in this
                    // snapshot, so they get this call and none after it unless added again.
                    if (entry.getValue())
                    {
                        it.remove();
                    }
                }
            }

            for (Handler<T> handler : listenersClone)
            {
                handler.onDispatch(data);
            }
        }
    }

    @Inject
    public SignalFactory()
    {
    }

    public <T> SignalImpl<T> createSignal()
    {
        return new SignalImpl<>();
    }
}
