/*
 * An ArrayList that reports additions and removals through its add and remove signals, and each
 * dispatch carries a new list of the affected elements. The signals come from a SignalFactory
 * placed in a static field by injection, which must happen before any instance is constructed.
 * Each override runs the ArrayList operation first and dispatches afterwards, so handlers already
 * see the changed list.
 */
package com.cynovia.sitibv.dpp.russianews.signal.collection;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E>
{
    private static final long serialVersionUID = 4281171889657403472L;

    @Inject static SignalFactory _signalFactory;

    protected final SignalFactory.SignalImpl<List<E>> _addSignal = _signalFactory.createSignal();

    protected final SignalFactory.SignalImpl<List<E>> _removeSignal = _signalFactory.createSignal();

    protected final SignalFactory.SignalImpl<List<E>> _reorderSignal = _signalFactory.createSignal();

    @Override
    public boolean add(E element)
    {
        boolean result = false;

        if (super.add(element))
        {
            List<E> change = new ArrayList<>();
            change.add(element);
            _addSignal.dispatch(change);

            result = true;
        }

        return result;
    }

    @Override
    public void add(int index, E element)
    {
        super.add(index, element);
        List<E> change = new ArrayList<>();
        change.add(element);
        _addSignal.dispatch(change);
    }

    @Override
    public boolean addAll(Collection<? extends E> elements)
    {
        boolean result = false;

        if (super.addAll(elements))
        {
            // Dispatches a copy of the argument only when addAll reports a change, so adding an
            // empty collection sends nothing.
            _addSignal.dispatch(new ArrayList<>(elements));
            result = true;
        }

        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> elements)
    {
        boolean result = false;

        if (super.addAll(index, elements))
        {
            _addSignal.dispatch(new ArrayList<>(elements));
            result = true;
        }

        return result;
    }

    @Override
    public void clear()
    {
        if (!isEmpty())
        {
            // Snapshot taken before clearing so handlers receive the removed elements; clearing an
            // empty list sends nothing.
            List<E> removes = (List<E>) clone();

            super.clear();

            _removeSignal.dispatch(removes);
        }
    }

    @Override
    public E remove(int index)
    {
        List<E> change = new ArrayList<>();
        // super.remove throws IndexOutOfBoundsException for a bad index before anything is
        // dispatched.
        E result = super.remove(index);

        if (result != null)
        {
            change.add(result);
            _removeSignal.dispatch(change);
        }

        return result;
    }

    @Override
    public boolean remove(Object object)
    {
        boolean result = false;

        if (super.remove(object))
        {
            List<E> change = new ArrayList<>();
            change.add((E) object);
            _removeSignal.dispatch(change);

            result = true;
        }

        return result;
    }

    @Override
    public boolean removeAll(Collection<?> elements)
    {
        boolean result = false;

        if (super.removeAll(elements))
        {
            // Reports the whole argument once at least one element was removed, for example
            // removeAll([a, x]) on [a, b] removes a but dispatches [a, x].
            _removeSignal.dispatch(new ArrayList<>((Collection<? extends E>) elements));
            result = true;
        }

        return result;
    }
}
