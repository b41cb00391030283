package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction;

/**
 * Interface which provides a way for
 * an {@link com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction}
 * to be executed on an overlay.
 */
public interface IOverlayActionTarget {
    
    /**
     * Passed to the target with each action so it can report when the action finished or was
     * abandoned.
     */
    public interface ExecutionDelegate {

        public void cancel();

        public void done();
    }

    /**
     * The targeted component should execute this action, and then call delegate.done() once the
     * action has been completed, or call delegate.cancel() if the action has been cancelled.
     */
    public void executeAction(OverlayAction action,
                              ExecutionDelegate delegate,
                              OnEventOverlayBinding.Type eventType);
}
