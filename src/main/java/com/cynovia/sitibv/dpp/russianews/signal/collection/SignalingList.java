/*
 * Marker type for lists that signal their changes; it adds nothing to Iterable.
 */
package com.cynovia.sitibv.dpp.russianews.signal.collection;

public interface SignalingList<E> extends Iterable<E>
{
}
