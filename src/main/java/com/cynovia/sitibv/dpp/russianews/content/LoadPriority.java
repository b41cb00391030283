package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;

/**
 * This holds the priority arguments used by the ContentLoader to determine which content should be
 * created next based on the last result seen. It also implements {@link Comparable} and thus can be directly compared to
 * other instances.
 */
public class LoadPriority implements Comparable<LoadPriority> {

    /**
     * All fields are final, so a priority never changes after construction.
     */
    private final IContentLifecycle.LifecycleState _lifecycleState;
    private final ContentType _contentType;
    private final int _subPriority;

    public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int subPriority) {
        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    @Override
    public int compareTo(LoadPriority another) {
        //Handle nulls
        if (another == null) {
            // A non-null priority sorts before null.
            return -1;
        }

        //Tile backgrounds sort before everything else
        if (_contentType == ContentType.TILE_BACKGROUND) {

            // Tile backgrounds sort first whatever their lifecycle state or sub priority.
            if (another._contentType != ContentType.TILE_BACKGROUND) {
                return -1;
            }

            //Both are tile backgrounds: fall through to the remaining rules

        } else if (another._contentType == ContentType.TILE_BACKGROUND) {
            return 1;
        }

        //Higher lifecycle state sorts first
        if (_lifecycleState.ordinal() > another._lifecycleState.ordinal()) {
            return -1;
        }
        if (another._lifecycleState.ordinal() > _lifecycleState.ordinal()) {
            return 1;
        }

        //Sub priority is compared before content type
        int res = _subPriority - another._subPriority;

        if (res > 0) { //higher sub priority value sorts later
            return 1;
        } else if (res < 0) {
            return -1;
        }

        //Otherwise order by content type
        return another._contentType.ordinal() - _contentType.ordinal();
    }

    public ContentType getContentType() {
        return _contentType;
    }

    public IContentLifecycle.LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    public int getSubPriority() {
        return _subPriority;
    }

    @Override
    public String toString() {
        return "content type:" + _contentType + ", lifecycle state:" + _lifecycleState + ", sub priority:" + _subPriority;
    }

    public enum ContentType {
        /**
         * The order of these constants sets load priority in compareTo; reordering them changes
         * which content loads first.
         */
        OVERLAY_VIEWPORT, TILE_VIEWPORT, OVERLAY, TILE_FOREGROUND, OVERLAY_BACKGROUND, TILE_BACKGROUND
    }
}
