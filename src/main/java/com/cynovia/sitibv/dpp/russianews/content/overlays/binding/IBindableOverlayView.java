/*
 * Adds data binding to an overlay view. Views publish property changes and events through signals
 * whose payloads name the emitting view. They take match results through handleMatch. They also
 * register and unregister their children with an OverlayBindingActionService.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import com.cynovia.sitibv.dpp.russianews.articlemodel.MatchOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.content.overlays.IOverlayView;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;

public interface IBindableOverlayView extends IOverlayView {
    
    /**
     * Payload of the property-change signal, with the property's name and new value both held as
     * strings.
     */
    final class PropertyChange {
        public IBindableOverlayView view;
        public String name;
        public String value;
    }
    
    final class Event {
        public IBindableOverlayView view;
        public OnEventOverlayBinding.Type type;
    }
    
    Signal<PropertyChange> getPropertyChangeSignal();
    
    Signal<Event> getEventSignal();
    
    void handleMatch(MatchOverlayBinding matchOverlayBinding, boolean isMatched);
    
    void registerChildrenForBinding(OverlayBindingActionService bindingActionService);

    void unregisterChildrenForBinding(OverlayBindingActionService bindingActionService);
}
