package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import android.view.View;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.BindableOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.IOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MatchOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Keeps the overlays of one collection fragment that are currently loaded, by article and overlay
 * id, and runs their bindings. An event of a bindable overlay starts the actions of its matching
 * event bindings on the task scheduler, replacing any still running for the same overlay and
 * event. A property change of an overlay is remembered and handed to every match binding that
 * targets that overlay, also to ones registered later. All tasks stop when the fragment is
 * destroyed.
 */
public class OverlayBindingActionService {

    /**
     * Limit of action tasks running at once; more wait in the scheduler's queue.
     */
    private static final int MAX_SIMULTANEOUS_TASKS = 8;

    @Inject
    BindingsFactory _bindingsFactory;

    /**
     * One registered overlay with the handlers it is subscribed with; the signals hold their
     * handlers weakly, so this keeps them alive.
     */
    private final class Registration {
        final Article article;
        final Overlay overlay;
        final View view;
        Signal.Handler<IBindableOverlayView.Event> eventHandler;
        Signal.Handler<IBindableOverlayView.PropertyChange> propertyHandler;

        Registration(Article article, Overlay overlay, View view) {
            this.article = article;
            this.overlay = overlay;
            this.view = view;
        }
    }

    private final OverlayActionTaskScheduler _scheduler;
    /**
     * Article id, then overlay id.
     */
    private final Map<String, Map<String, Registration>> _registrations = new HashMap<>();
    /**
     * Last value of each published property: article id, then overlay id + "/" + property name.
     */
    private final Map<String, Map<String, String>> _properties = new HashMap<>();
    private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            _scheduler.cancelAll();
        }
    };
    private CollectionContext _context;

    public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment fragment) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _scheduler = _bindingsFactory.getOverlayActionTaskScheduler(executor, MAX_SIMULTANEOUS_TASKS);
        fragment.getDestroyedSignal().add(_fragmentDestroyedHandler);
    }

    /**
     * Takes the context that the action tasks run in; called once the context is built.
     */
    public void postConstruct(CollectionContext context) {
        _context = context;
    }

    /**
     * Registers the overlay's view so actions can find it by id. A bindable view is subscribed to,
     * its match bindings are applied with the property values known so far, and its children are
     * registered too. Registering again replaces the earlier registration.
     */
    public void registerOverlay(Article article, Overlay overlay, View view) {
        if (article == null || overlay == null || overlay.id == null || view == null) {
            return;
        }

        final Registration registration = new Registration(article, overlay, view);
        synchronized (this) {
            Map<String, Registration> overlays = _registrations.get(article.getId());
            if (overlays == null) {
                overlays = new HashMap<>();
                _registrations.put(article.getId(), overlays);
            }
            unsubscribe(overlays.put(overlay.id, registration));
        }

        if (view instanceof IBindableOverlayView) {
            IBindableOverlayView bindableView = (IBindableOverlayView) view;

            registration.eventHandler = new Signal.Handler<IBindableOverlayView.Event>() {
                @Override
                public void onDispatch(IBindableOverlayView.Event event) {
                    runEventBindings(registration, event.type);
                }
            };
            registration.propertyHandler = new Signal.Handler<IBindableOverlayView.PropertyChange>() {
                @Override
                public void onDispatch(IBindableOverlayView.PropertyChange change) {
                    onPropertyChange(registration, change);
                }
            };
            bindableView.getEventSignal().add(registration.eventHandler);
            bindableView.getPropertyChangeSignal().add(registration.propertyHandler);

            applyMatchBindings(registration, null, null);
            bindableView.registerChildrenForBinding(this);
        }
    }

    /**
     * Forgets the overlay, stops its running actions and unregisters its children.
     */
    public void unregisterOverlay(Article article, Overlay overlay) {
        if (article == null || overlay == null || overlay.id == null) {
            return;
        }

        Registration registration;
        synchronized (this) {
            Map<String, Registration> overlays = _registrations.get(article.getId());
            registration = overlays != null ? overlays.remove(overlay.id) : null;
        }

        if (registration != null) {
            unsubscribe(registration);
            _scheduler.cancelTasksById(taskId(registration));
            if (registration.view instanceof IBindableOverlayView) {
                ((IBindableOverlayView) registration.view).unregisterChildrenForBinding(this);
            }
        }
    }

    /**
     * @return the registered view of the overlay with this id in the article, or null
     */
    public synchronized View getOverlayById(Article article, String overlayId) {
        Map<String, Registration> overlays = _registrations.get(article.getId());
        Registration registration = overlays != null ? overlays.get(overlayId) : null;
        return registration != null ? registration.view : null;
    }

    /**
     * Overlay ids are unique only within an article, while the scheduler serves the whole fragment.
     */
    private static String taskId(Registration registration) {
        return registration.article.getId() + "/" + registration.overlay.id;
    }

    private void unsubscribe(Registration registration) {
        if (registration != null && registration.view instanceof IBindableOverlayView) {
            IBindableOverlayView bindableView = (IBindableOverlayView) registration.view;
            bindableView.getEventSignal().remove(registration.eventHandler);
            bindableView.getPropertyChangeSignal().remove(registration.propertyHandler);
        }
    }

    private void runEventBindings(Registration registration, OnEventOverlayBinding.Type type) {
        if (!(registration.overlay instanceof BindableOverlay) || _context == null) {
            return;
        }

        boolean isCancelled = false;
        for (IOverlayBinding binding : ((BindableOverlay) registration.overlay).bindings) {
            if (binding instanceof OnEventOverlayBinding && ((OnEventOverlayBinding) binding).type == type) {
                Runnable task = OverlayActionTasks.createTaskForAction(_context, ((OnEventOverlayBinding) binding).action,
                        (IBindableOverlayView) registration.view, registration.overlay.id, type);
                if (task != null) {
                    DpsLog.d(DpsLogCategory.OVERLAYS, "Bindings - %s on '%s'", type, registration.overlay.id);
                    if (!isCancelled) {
                        _scheduler.cancelTasksByIdAndEventType(taskId(registration), type);
                        isCancelled = true;
                    }
                    _scheduler.schedule(task, taskId(registration), type);
                }
            }
        }
    }

    private void onPropertyChange(Registration source, IBindableOverlayView.PropertyChange change) {
        String articleId = source.article.getId();
        ArrayList<Registration> targets;
        synchronized (this) {
            Map<String, String> properties = _properties.get(articleId);
            if (properties == null) {
                properties = new HashMap<>();
                _properties.put(articleId, properties);
            }
            properties.put(source.overlay.id + "/" + change.name, change.value);

            Map<String, Registration> overlays = _registrations.get(articleId);
            targets = overlays != null ? new ArrayList<>(overlays.values()) : new ArrayList<Registration>();
        }

        for (Registration registration : targets) {
            applyMatchBindings(registration, source.overlay.id, change.name);
        }
    }

    /**
     * Applies the view's match bindings whose property value is known. With a source, only the
     * bindings on that overlay's property are applied.
     */
    private void applyMatchBindings(Registration registration, String sourceId, String propertyName) {
        if (!(registration.overlay instanceof BindableOverlay) || !(registration.view instanceof IBindableOverlayView)) {
            return;
        }

        for (IOverlayBinding binding : ((BindableOverlay) registration.overlay).bindings) {
            if (binding instanceof MatchOverlayBinding) {
                MatchOverlayBinding match = (MatchOverlayBinding) binding;
                if (sourceId != null && !(sourceId.equals(match.target) && propertyName.equals(match.attributeToMatch))) {
                    continue;
                }

                String key = match.target + "/" + match.attributeToMatch;
                String value;
                boolean isKnown;
                synchronized (this) {
                    Map<String, String> properties = _properties.get(registration.article.getId());
                    isKnown = properties != null && properties.containsKey(key);
                    value = isKnown ? properties.get(key) : null;
                }
                if (isKnown) {
                    boolean isMatched = match.valueToMatch != null ? match.valueToMatch.equals(value) : value == null;
                    ((IBindableOverlayView) registration.view).handleMatch(match, isMatched);
                }
            }
        }
    }
}
