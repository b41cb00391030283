/*
 * Base holder for one content model and its article, giving subclasses a shared read-write lock
 * and a SignalFactory. The constructor rejects a null model and injects the SignalFactory last.
 * Because of that order, subclass field initializers, which run after this constructor, can
 * already use the factory.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.model;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class AbstractContentViewModel<T>
{
	@Inject
	SignalFactory			_signalFactory;

	protected final ReentrantReadWriteLock	_lock = new ReentrantReadWriteLock();

	protected final Lock			_writeLock;
	protected final Lock			_readLock;

	public final T				model;
	public final Article			article;

	/**
	 * Lets setters choose whether a change is announced through a signal.
	 */
	public enum DispatchChange
	{
		YES,
		NO
	};

	public AbstractContentViewModel(T model, Article article)
	{
		this._writeLock = this._lock.writeLock();
		this._readLock = this._lock.readLock();

		if(model == null)
			throw new IllegalArgumentException("Overlay must not be null");

		this.model = model;
		this.article = article;

		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
}
