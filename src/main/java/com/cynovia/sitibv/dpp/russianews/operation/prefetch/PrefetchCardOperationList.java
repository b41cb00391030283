/*
 * Builds a three-stage prefetch sequence for one card's content: refresh the card's collection if
 * it is a shell, refresh its offers when it is a shell or opens straight to content, then make
 * sure the child element first visible on the card is ready. Each stage is an OperationListItem
 * whose needsToPerformOperation check decides whether its submitOperation runs. The stages pass
 * results through instance fields: stage 1 sets the shell flag and element name that stage 2 and
 * the log lines read, and stage 3's check picks the child element that its own submit then uses.
 * Because of this shared state, each check has to run before its submit, and stage 1's check has
 * to run before stage 2's.
 */
package com.cynovia.sitibv.dpp.russianews.operation.prefetch;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Card;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

import java.io.FileNotFoundException;

/**
 * Defines a sequence of operations to prefetch content for a card.
 */
public class PrefetchCardOperationList extends OperationList {

	/**
	 * The card whose content element is inspected and refreshed on every stage.
	 */
	private final Card _card;
	private final OperationFactory _operationFactory;

	/**
	 * Written by stage 1's check and read by stage 2; stays false when the card's element is not a
	 * Collection.
	 */
	private boolean _isShellCollection = false;
	/**
	 * Chosen by stage 3's check and dereferenced without a null test by stage 3's submit, so that
	 * submit is only valid after the check returned true.
	 */
	private CollectionElement _visibleChildCollectionElement = null;

	/**
	 * Filled in by stage 1's check and used only as a label in every stage's log messages.
	 */
	private String _cardElementName = null;
	/**
	 * Taken once at construction so that every log line for this list carries the same number,
	 * which ties together the messages of one card's prefetch.
	 */
	private final int _hashCode;

	/**
	 * Create a prefetch operation list for the given card object.
	 * @param card The card object to create the operation list for.
	 * @param operationFactory The operation factory.
	 */
	public PrefetchCardOperationList(Card card, OperationFactory operationFactory)
	{
		_card = card;
		_operationFactory = operationFactory;
		_hashCode = hashCode();
	}

	@Override
	protected OperationListItem[] getItems() {
		// Refresh the contents of the card's collection when it is a shell collection.
		OperationListItem refreshShellCollection = new OperationListItem() {

			@Override
			public boolean needsToPerformOperation() {
				boolean needsToPerformOperation = false; // We don't need to refresh the collection.
				ContentElement element = _card.getContentElement();
				_cardElementName = element.getName();

				// Only Collections can be shell-refreshed here; for any other element the result
				// stays false and the shell flag keeps its default.
				if (element instanceof Collection) {
					_isShellCollection = element.isShell();
					needsToPerformOperation = _isShellCollection;

					// We're only going to refresh shell collections.
					if (!_isShellCollection)
					{
						DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Element is not a shell. Not refreshing.", _hashCode, _cardElementName);
					}
				} else {
					DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Element is not a Collection. Element is a %s. Not refreshing.", _hashCode, _cardElementName, element.getClass().getSimpleName());
				}

				return needsToPerformOperation;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
				DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Refreshing shell Collection \"%s\"", _hashCode, _cardElementName, _cardElementName);
				return _card.getContentElement().refresh();
			}

		};

		// We only refresh collection offers on shell collections or collections that open directly to content.
		OperationListItem refreshCollectionOffers = new OperationListItem() {

			@Override
			public boolean needsToPerformOperation()
			{
				// Starts as true, so a shell collection from stage 1 always gets its offers
				// refreshed without the open-to check below.
				boolean needsToPerformOperation = true; // We need to refresh offers on the collection.

				if (!_isShellCollection)
				{
					ContentElement element = _card.getContentElement();
					boolean isOpenToArticle = false;
					if (element instanceof Collection)
					{
						Collection collection = (Collection)element;
						// A non-shell collection qualifies only when it opens directly to content;
						// for example, a non-shell collection that opens to a browse view, or a
						// card holding an Article, skips this stage.
						if (collection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW)
						{
							isOpenToArticle = true;
						}
					}

					if (!isOpenToArticle)
					{
						// We don't need to refresh offers on this collection since it doesn't open to content.
						DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 2: Not refreshing offers. We only refresh offers on shell Collections or Collections that open to content.", _hashCode, _cardElementName);
						needsToPerformOperation = false;
					}
				}

				return needsToPerformOperation;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
				ContentElement<?> element = _card.getContentElement();
				DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 2: Refreshing shell Collection offers \"%s\"", _hashCode, _cardElementName, element.getName());
				return element.refreshOffers();
			}

		};

		OperationListItem prefetchVisibleChildElement = new OperationListItem() {

			@Override
			public boolean needsToPerformOperation()
			{
				boolean needsToDownloadCurrentCollectionElement = true;

				// Pick the collection element that is initially visible for this card.
				ContentElement cardContentElement = _card.getContentElement();

				if (cardContentElement instanceof Collection)
				{
					Collection collection = (Collection)cardContentElement;
					// A collection that opens to content shows its first child right away, so the
					// first viewable element of the leading chunk is taken; a missing or empty
					// chunk leaves no visible element and the stage does nothing.
					if (collection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW)
					{
						ISignalingPagedChunk pagedChunk = collection.getLeadingChunk();
						_visibleChildCollectionElement = ((pagedChunk == null) || pagedChunk.isEmpty()) ? null : pagedChunk.getViewableElement(0);
					}
					else
					{
						// Otherwise the card's own collection element is treated as the visible
						// one.
						_visibleChildCollectionElement = _card.getCollectionElement();
					}
				}
				else
				{
					_visibleChildCollectionElement = _card.getCollectionElement();
				}

				if (_visibleChildCollectionElement != null)
				{
					ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();

					if (visibleChildContentElement instanceof Article)
					{
						Article visibleChildArticle = (Article)visibleChildContentElement;
						// An article is ready only when it is not a shell, its manifest XML is
						// downloaded and its manifest is parsed; failing any one of these falls
						// through to the final return with the flag still true.
						if (	!visibleChildArticle.isShell()
							&&	visibleChildArticle.isDownloaded(Article.DownloadPart.MANIFEST_XML)
							&&	(visibleChildArticle.getManifest() != null) )
						{
							for (ArticleSharedResource articleSharedResource : visibleChildArticle.getArticleSharedResources())
							{
								SharedResource sharedResource = articleSharedResource.getSharedResource();
								// A single shared resource that lacks its manifest JSON or its
								// JSON download makes the stage needed, returning at once without
								// logging.
								if ((sharedResource.getManifestJson() == null) || !sharedResource.isDownloaded(SharedResource.DownloadPart.JSON))
								{
									return true;
								}
							}

							// The article is not a shell, has its manifest XML downloaded and parsed, and all shared resource manifests are available.
							DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Article is updated and the manifest(s) are downloaded and parsed. Doing nothing. \"%s\"", _hashCode, _cardElementName, visibleChildArticle.getName());
							needsToDownloadCurrentCollectionElement = false;
						}
					}
					else if (!visibleChildContentElement.isShell())
					{
						DpsLog.v(DpsLogCategory.PREFETCH,
								"%d(%s) Stage 3: Not downloading anything for initial visible %s \"%s\". We only process Articles or shell Collections in this stage.",
								_hashCode, _cardElementName, visibleChildContentElement.getClass().getSimpleName(), visibleChildContentElement.getName());
						needsToDownloadCurrentCollectionElement = false;
					}
				}
				else
				{
					DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: We do not have a visible collection element. Doing nothing.", _hashCode, _cardElementName);
					needsToDownloadCurrentCollectionElement = false;
				}

				return needsToDownloadCurrentCollectionElement;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
				Operation operation;
				ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();
				if (visibleChildContentElement instanceof Article)
				{
					Article visibleChildArticle = (Article)_visibleChildCollectionElement.getContentElement();
					DpsLog.v(DpsLogCategory.PREFETCH,
							"%d(%s) Stage 3: Updating, downloading manifest(s), and/or parsing manifest(s) for article \"%s\"",
							_hashCode, _cardElementName, visibleChildArticle.getName());
					// Go through the normal article update and download operation.
					operation = _operationFactory.createArticleUpdateAndDownloadOperationList(_visibleChildCollectionElement.getCollection(), _visibleChildCollectionElement, visibleChildArticle, true);
				}
				else
				{
					// The first element is a shell, so refresh it.
					DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Refreshing first item in the Collection. It is a shell \"%s\".", _hashCode, _cardElementName, visibleChildContentElement.getName());
					operation = visibleChildContentElement.refresh();
				}

				operation.resume();
				return operation;
			}

		};

		// Stage order matters: stage 2 reads the shell flag that stage 1's check sets. Example: a
		// non-shell collection opening to content whose first article has its manifest but one
		// shared resource lacking JSON skips stage 1, runs stage 2 and runs stage 3.
		return new OperationListItem[] {
			refreshShellCollection,
			refreshCollectionOffers,
			prefetchVisibleChildElement
		};
	}
}
