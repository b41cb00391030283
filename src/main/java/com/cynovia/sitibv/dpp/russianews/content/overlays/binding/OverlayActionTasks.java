/*
 * Turns declared overlay actions into Runnables and runs them. createTaskForAction maps each
 * action type to a task and recurses through groups, so a parallel or sequence group holds child
 * tasks built with forGroup set. Group tasks repeat their children by loop count and stop early
 * when a child throws CancellationException. A parallel group runs its children on the injected
 * BackgroundExecutor and waits on a latch, while a sequence runs them in order on the calling
 * thread. Simple actions go to a target view with a delegate that blocks only inside groups, and
 * link actions are dispatched on the UI thread.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.articlemodel.BaseOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OpenLinkAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayActionGroup;
import com.cynovia.sitibv.dpp.russianews.articlemodel.SleepOverlayAction;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.NavigationController;
import com.cynovia.sitibv.dpp.russianews.content.overlays.ButtonOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.IOverlayView;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OverlayActionTasks {
  /**
   * Creates an asynchronous task for an declared action
   */
  public static Runnable createTaskForAction(CollectionContext context, BaseOverlayAction action, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type event) {
    // Top-level tasks are built with forGroup false, so a simple action here gets a delegate that
    // does not wait for the target to finish.
    return internalCreateTaskForAction(context, action, sender, overlayId, event, false);
  }

  /**
   * Creates an asynchronous task for an declared action
   */
  private static Runnable internalCreateTaskForAction(CollectionContext context, BaseOverlayAction action, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type event, boolean forGroup) {
    Runnable task = null;

    if (action instanceof OverlayActionGroup) {
      OverlayActionGroup group = (OverlayActionGroup)action;
      
      // If it's a parallel action with a single member, the group behaviour is irrelevant -- leave it out
      // of the execution plan.
      if (group.type == OverlayActionGroup.Type.PARALLEL) {
        // A parallel group of one sleep action returns the bare SleepActionTask. forGroup is
        // passed through unchanged, so a lone simple action at top level stays non-blocking. An
        // empty list falls through to a ParallelActionTask, whose run then does nothing.
        if (group.actions != null && group.actions.size() == 1) {
          return internalCreateTaskForAction(context, group.actions.get(0), sender, overlayId, event, forGroup);
        }
        
        task = new ParallelActionTask(context, group, sender, overlayId, event);
      } else if (group.type == OverlayActionGroup.Type.SEQUENCE) {
        task = new SequenceActionTask(context, group, sender, overlayId, event);
      }
    } else if (action instanceof SleepOverlayAction) {
      SleepOverlayAction sleep = (SleepOverlayAction) action;

      // A loopCount of zero or less counts as one pass. So timeInMs 500 with loopCount 3 sleeps
      // 1500 ms, and with loopCount 0 sleeps 500 ms.
      int iterations = sleep.loopCount > 0 ? sleep.loopCount : 1;

      task = new SleepActionTask(sleep.timeInMs * iterations);
    } else if (action instanceof OpenLinkAction) {
      task = new OpenLinkActionTask((OpenLinkAction)action, sender, overlayId, context.getNavigationController());
    } else if (action instanceof OverlayAction) {
      task = new SimpleActionTask((OverlayAction)action, sender, event, context.getOverlayBindingActionService(), forGroup);
    }

    // Group types other than PARALLEL and SEQUENCE, and unmatched action classes, leave task null.
    // Group constructors skip such children.
    if (task == null)
      DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", action != null ? action.getClass().getName() : "null");

    return task;
  }

  /**
   * Adds the waiting side to the target's execution delegate: the target calls done or cancel, and
   * SimpleActionTask calls await and then isCanceled.
   */
  private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate {
    /** 
     * Causes the caller to block until done() is called.
     */
    public void await();

    /** 
     * Whether cancel() was called; the waiter then gets a CancellationException instead of
     * just being unblocked.
     */
    public boolean isCanceled();
  }

  
  /**
   * Runs all child tasks concurrently, one round per loop, and waits for the whole round before
   * starting the next.
   */
  public static class ParallelActionTask implements Runnable {
    @Inject BackgroundExecutor _backgroundExecutor;
    
    private final OverlayActionGroup _group;
    private final List<Runnable> _tasks = new ArrayList<Runnable>();

    ParallelActionTask(CollectionContext context, OverlayActionGroup group, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type event) {
      // Injection must happen before run uses _backgroundExecutor.
      MainApplication.getApplication().getApplicationGraph().inject(this);

      _group = group;

      for(BaseOverlayAction action: _group.actions) {
        Runnable task = internalCreateTaskForAction(context, action, sender, overlayId, event, true);

        if (task != null) _tasks.add(task);
      }
    }
    
    @Override
    public void run() {
      if (!_tasks.isEmpty()) {
        try {
          // A negative loopCount repeats rounds until a CancellationException ends them; 0 runs
          // nothing, and 2 runs two rounds. The exception is caught here, so the finish log still
          // runs and cancellation does not propagate to the caller.
          if (_group.loopCount < 0) {
            while (true) runActions();
          } else {
            for (int restOfLine = _group.loopCount; restOfLine > 0; --restOfLine) {
              runActions();
            }
          }
        } catch (CancellationException ex) { }
      }

      DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
    }

    /**
     * Hands every task to the executor and waits until all of them have finished.
     */
    private void runActions() throws CancellationException {
      // The latch counts one per task, and each wrapper counts down in finally, so await returns
      // even when a task throws. A cancel in any task is recorded and rethrown only after every
      // task of the round has ended. An interrupt while waiting is also turned into cancellation.
      final CountDownLatch finished = new CountDownLatch(_tasks.size());
      final AtomicBoolean canceled = new AtomicBoolean(false);
      for (Runnable task: _tasks) {
        _backgroundExecutor.execute(new Runnable() {
          public void run() {
            try {
              task.run();
            } catch (CancellationException ex) {
              canceled.set(true);
            } finally {
              finished.countDown();
            }
          }
        });
      }
      try {
        finished.await();
      } catch (InterruptedException ex) {
        throw new CancellationException();
      }
      if (canceled.get()) throw new CancellationException();
    }
  }

  /**
   * Used for top-level simple actions: await returns at once and cancellation is never reported,
   * so the caller does not wait for the target.
   */
  private static final class NonBlockingDelegate implements ActionTaskDelegate {
    public void done() {}
    public void await() {}
    public void cancel() {}
    public boolean isCanceled() { return false; }
  }

  /**
   * Used inside groups: await blocks until the target calls done or cancel from any thread.
   */
  private static final class BlockingDelegate implements ActionTaskDelegate {
    private volatile boolean _canceled = false;

    private final CountDownLatch _flag = new CountDownLatch(1);

    public void done() {
      _flag.countDown();
    }

    public void await() {
      // Interrupting the blocked thread surfaces as cancellation, so enclosing groups stop.
      try {
        _flag.await();
      } catch(InterruptedException ex) {
        throw new CancellationException();
      }
    }

    public void cancel() {
      // Setting the flag before counting down means a waiter released by cancel already sees
      // isCanceled as true.
      synchronized(this) {
        _canceled = true;
        _flag.countDown();
      }
    }
    
    public synchronized boolean isCanceled() {
      return _canceled;
    }
  }
  
  /**
   * Runs child tasks one after another on the calling thread. A CancellationException from any
   * child skips the remaining children and loops.
   */
  private static class SequenceActionTask implements Runnable {
    private final OverlayActionGroup _group;
    private final List<Runnable> _tasks = new ArrayList<Runnable>();

    SequenceActionTask(CollectionContext context, OverlayActionGroup group, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type event) {
      _group = group;

      for(BaseOverlayAction action: _group.actions) {
        Runnable task = internalCreateTaskForAction(context, action, sender, overlayId, event, true);

        if (task != null) _tasks.add(task);
      }
    }

    @Override
    public void run() {
      if (!_tasks.isEmpty()) {
        try {
          if (_group.loopCount < 0) {
            while (true) runActions();
          } else {
            for (int restOfLine = _group.loopCount; restOfLine > 0; --restOfLine) {
              runActions();
            }
          }
        } catch (CancellationException ex) { }
      }

      DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
    }

    private void runActions() throws CancellationException {
      for (Runnable task: _tasks) {
        task.run();
      }
    }
  }

  private static class SimpleActionTask implements Runnable {
    private final OverlayBindingActionService _bindingService;
    private final OverlayAction _action;
    private final IOverlayView _sender;
    private final boolean _forGroup;
    private final OnEventOverlayBinding.Type _event;

    SimpleActionTask(OverlayAction action, IOverlayView sender, OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService, boolean forGroup) {
      _bindingService = bindingService;
      _action = action;
      _sender = sender;
      _forGroup = forGroup;
      _event = event;
    }

    @Override
    public void run() {
      // If no target can be resolved, the action is dropped without a log.
      IOverlayActionTarget target = resolveTarget();

      if (target != null) invokeActionOnTarget(target);
    }

    private void invokeActionOnTarget(IOverlayActionTarget target) {
      // Inside a group, the blocking delegate holds this thread until the target reports done or
      // cancel. This keeps sequence order and lets a parallel round wait for the action. A cancel
      // becomes a CancellationException for the enclosing group.
      ActionTaskDelegate delegate = _forGroup ? new BlockingDelegate() : new NonBlockingDelegate();

      target.executeAction(_action, delegate, _event);

      delegate.await();

      if (delegate.isCanceled()) throw new CancellationException();
    }

    private IOverlayActionTarget resolveTarget() {
      IOverlayActionTarget target = null;

      // With an article and a target id, the action goes to the overlay with that id, and nothing
      // happens if that view is not an action target. Otherwise the sender itself is used when it
      // can take actions.
      if (_sender.getArticle() != null && _action.target != null) {
        View targetWidget = _bindingService.getOverlayById(_sender.getArticle(), _action.target);
        if (targetWidget instanceof IOverlayActionTarget) {
          target = (IOverlayActionTarget)targetWidget;
        }
      } else {
        if (_sender instanceof IOverlayActionTarget)
          target = (IOverlayActionTarget)_sender;
      }

      return target;
    }
  }

  private static class SleepActionTask implements Runnable {
    private int _timeInMs;

    SleepActionTask(int timeInMs) {
      _timeInMs = timeInMs;
    }

    @Override
    public void run() {
      try {
        // An interrupt ends the sleep as a cancellation, which stops any enclosing group loop.
        Thread.sleep(_timeInMs);
      } catch(InterruptedException ex) {
        throw new CancellationException();
      }
    }
  }

  /**
   * Opens a link from an overlay. The target uri is fixed at construction, and the action is
   * dispatched on the UI thread.
   */
  public static class OpenLinkActionTask implements Runnable {
    @Inject SharedResourceUtils _sharedResourceUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;

    private final Uri _uri;
    private final IOverlayView _sender;
    private final NavigationController _navController;
    private final boolean _openInApp;
    private final boolean _requestConfirmation;
    private final String _overlayId;

    OpenLinkActionTask(OpenLinkAction action, IOverlayView sender, String overlayId, NavigationController navController) {
      // Injection must run first because the constructor below uses _fileUtils and
      // _sharedResourceUtils.
      MainApplication.getApplication().getApplicationGraph().inject(this);
      
      // A uri without a scheme is a relative html resource path; convert it to a fully qualified path
      if ((action.uri != null) && (action.uri.getScheme() == null)) {
        File htmlResRoot = _fileUtils.appendPathToFile(sender.getArticle().getRoot().getParentFile(), "HTMLResources");
        
        String origHtmlResourcePath = action.uri.getPath().replaceFirst("HTMLResources", "file://" + htmlResRoot.getAbsolutePath());

        _uri = _sharedResourceUtils.convertArticleSharedResourceUri(sender.getArticle(), Uri.parse(origHtmlResourcePath));
      }
      else {
        _uri = action.uri;
      }

      _sender = sender;
      _navController = navController;
      _openInApp = action.openInApp;
      _requestConfirmation = action.requestConfirmation;
      _overlayId = overlayId;
    }

    @Override
    public void run() {
      // The work is posted through ThreadUtils to the UI thread, since it may show a dialog and
      // drives the navigation controller.
      _threadUtils.runOnUiThread(new Runnable() {
        public void run() {
          String scheme = _uri != null ? _uri.getScheme() : null;

          if (scheme == null) {
            // An incorrect hyperlink yields a uri without a scheme, which can't be activated.
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
          } else if (scheme.equalsIgnoreCase("navto")) {
            // Analytics is recorded only when the sender is a ButtonOverlayView.
            if (_sender instanceof ButtonOverlayView) ((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);

            _navController.handleNavToUri(_uri);
          } else if (scheme.equalsIgnoreCase("goto")) {
            if (_sender instanceof ButtonOverlayView) ((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);

            _navController.handleGoToUri(_uri);
          } else {
            // Only http uris are tracked here, and they are counted as device-browser clicks
            // whatever _openInApp says.
            if (UriUtils.isHttpUri(_uri) && _sender instanceof ButtonOverlayView) {
              ((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER);
            }

            // A confirmation dialog appears only for links leaving the app that ask for one. OK
            // opens the uri, and cancel has no listener, so the link is not opened.
            if (!_openInApp && _requestConfirmation) {
              Activity currentActivity = MainApplication.getCurrentActivity();

              if (currentActivity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setTitle(R.string.open_in_browser_title);
                builder.setMessage(R.string.open_in_browser_message);

                builder.setPositiveButton(R.string.ok_generic_text, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    openUri();
                  }
                });

                builder.setNegativeButton(R.string.cancel, null);

                AlertDialog dialog = builder.create();
                dialog.show();
              } else {
                // Without a current activity no dialog can be built, so the link is not opened.
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
              }
            } else {
              openUri();
            }
          }
        }
      });
    }

    private void openUri() {
      _navController.handleUri(_sender.getArticle(), _uri, _openInApp);
    }
  }
}
