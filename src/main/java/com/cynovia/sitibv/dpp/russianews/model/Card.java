package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

/**
 * One card of a browse page: a collection element shown through its card template. The content
 * element and the template are read from the element each time, so they follow its current
 * version. The location is the card's top-left cell, set when the card is added to a CardMatrix.
 */
public class Card {

    private final CollectionElement _collectionElement;
    private CardMatrix.MatrixIndex _location = null;

    public Card(CollectionElement collectionElement) {
        _collectionElement = collectionElement;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public ContentElement<?> getContentElement() {
        return _collectionElement.getContentElement();
    }

    public CardTemplate getTemplate() {
        return _collectionElement.getCardTemplate();
    }

    /**
     * Null until the card is placed in a matrix.
     */
    public CardMatrix.MatrixIndex getLocation() {
        return _location;
    }

    void setLocation(CardMatrix.MatrixIndex location) {
        _location = location;
    }
}
