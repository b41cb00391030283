/*
 * A ConcurrentHashMap that reports stored and removed values through an add and a remove signal,
 * and each dispatch carries a new list of values. Each dispatch runs after its map operation
 * completes, so handlers see the map as it is at that point. clone returns a plain HashMap copy
 * instead of another signaling map.
 */
package com.cynovia.sitibv.dpp.russianews.signal.collection;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class SignalingHashMap<K, V> extends ConcurrentHashMap<K, V>
{
    private static final long serialVersionUID = 6199928296346095212L;

    @Inject static SignalFactory _signalFactory;

    protected final SignalFactory.SignalImpl<List<V>> _addSignal = _signalFactory.createSignal();

    protected final SignalFactory.SignalImpl<List<V>> _removeSignal = _signalFactory.createSignal();

    @Override
    public void clear()
    {
        List<V> removes = new ArrayList<>(values());

        super.clear();

        if (!removes.isEmpty())
            _removeSignal.dispatch(removes);
    }

    @Override
    public V put(K key, V value)
    {
        // The new value is dispatched even when it replaces an existing one, and the replaced
        // value goes to no signal; ConcurrentHashMap throws NullPointerException on a null key or
        // value before any dispatch.
        V result = super.put(key, value);

        List<V> change = new ArrayList<>();
        change.add(value);
        _addSignal.dispatch(change);

        return result;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map)
    {
        // Calls super.put for each entry so no signal fires per entry; a single dispatch then
        // carries all of the argument's values.
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet())
            super.put(entry.getKey(), entry.getValue());

        if (!map.isEmpty())
            _addSignal.dispatch(new ArrayList<>(map.values()));
    }

    @Override
    public V remove(Object key)
    {
        V result = super.remove(key);

        if (result != null)
        {
            List<V> change = new ArrayList<>();
            change.add(result);
            _removeSignal.dispatch(change);
        }

        return result;
    }

    @Override
    public Map<K, V> clone()
    {
        return new HashMap<K, V>(this);
    }
}
