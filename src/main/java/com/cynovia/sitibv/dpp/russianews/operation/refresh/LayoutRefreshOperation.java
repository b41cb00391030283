/*
 * Refreshes a layout, and before the new layout descriptor is applied, makes sure each card
 * template it lists is stored and, if it is only a shell, refreshed. Shell templates are refreshed
 * in parallel on the BackgroundExecutor while the calling thread waits on a CountDownLatch. Any
 * failure a worker sees is stored in _exception and rethrown once all have finished, which aborts
 * the layout refresh.
 */
package com.cynovia.sitibv.dpp.russianews.operation.refresh;

import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LayoutDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.OperationException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class LayoutRefreshOperation extends EntityRefreshOperation {

	@Inject EntityFactory _entityFactory;
	@Inject BackgroundExecutor _executor;
	/**
	 * Written by the worker runnables and read after the latch opens; if several fail, whichever
	 * one wrote last is thrown.
	 */
	private Exception _exception;

	private final Layout _layout;

	public LayoutRefreshOperation(Layout layout) {
		super(layout);
		_layout = layout;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc)
			throws Throwable {
		final LayoutDescriptor desc = (LayoutDescriptor) newDesc;
		LinkDescriptor link = desc.links.get("cardTemplates");
		if (link != null) {
			List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");
			// The latch holds one count per template. With three templates of which one is a
			// shell, two are counted down right here and the third by its runnable, so await
			// returns once that refresh ends. An empty list opens the latch at once.
			CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());
			for (CardTemplateDescriptor cardTemplateDescriptor : cardTemplateDescriptors) {
				CardTemplate template = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
				template.persist();
				if (template.isShell()) {
					_executor.execute(refreshCardTemplate(template, latch));
				} else {
					latch.countDown();
				}
			}
			latch.await();
			if (_exception != null) {
				throw _exception;
			}
		}
	}

	private Runnable refreshCardTemplate(final CardTemplate template, final CountDownLatch latch) {
		return new Runnable() {
			@Override
			public void run() {
				// Failures are recorded here and the latch is always released
				try {
					EntityRefreshOperation op = template.refresh();
					op.waitForCompletion();
					// Any end state other than COMPLETED counts as a failure.
					if (!op.getState().equals(OperationState.COMPLETED)) {
						_exception = new Exception("Failed to refresh CardTemplate");
					}
				} catch (InterruptedException e) {
					_exception = new Exception("CardTemplate update was interrupted", e);
				} catch (OperationException e) {
					_exception = new Exception("CardTemplate update didn't start correctly", e);
				} finally {
					latch.countDown();
				}
			}
		};
	}

	@Override
	public String getThreadDescription() {
		return _layout.toString();
	}
}
