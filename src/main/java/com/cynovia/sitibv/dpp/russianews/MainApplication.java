/*
 * Builds the dependency graph at startup and exposes it, the application context, the current
 * activity and the project's publication reference through static accessors. onCreate stores the
 * context and instance before init(). init then creates the Dagger graph, injects statics, caches
 * the entity factory and settings, starts a background endpoint lookup, upgrades the viewer and
 * primes analytics. getPublication loads the publication reference from the database, or creates
 * and persists one, and caches it until setPublication replaces it.
 */
package com.cynovia.sitibv.dpp.russianews;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsAppEvents;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.persistence.UpgradeHelper;
import com.cynovia.sitibv.dpp.russianews.utils.Version;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.ObjectGraph;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton class, available statically. Singular repository of all manually bound injectables, loading and caching static instances of
 * known DI constructs.
 */
public class MainApplication extends Application implements IAdobeAuthClientCredentials {

    /**
     * The oldest version of the folio format that the viewer can understand.
     */
    public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);

    private static boolean _isFirstActivityLaunch = true;
    private static MainApplication _application;
    private static Context _context;

    /**
     * Holds whatever activity was last passed to setCurrentActivity; nothing in this class clears
     * it.
     */
    private static Activity _currentActivity;

    private static EntityFactory _entityFactory;
    private static SettingsService _settingsService;

    /**
     * Lazily filled cache behind getPublication and setPublication, which are both static
     * synchronized and so guard it with the class lock.
     */
    private static UnversionedReference<Publication> _publication;

    private ObjectGraph _graph;
    private static AtomicBoolean _hasRestrictedCollection = new AtomicBoolean(false);

    public void onCreate() {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "App launched");
        // These statics are set before init() because classes built from the graph, such as
        // AnalyticsAppEvents, call MainApplication.getApplication() from their constructors.
        _context = getApplicationContext();
        MainApplication._application = this;

        init();
        super.onCreate();
    }

    protected void init() {
        // Subclasses can override getModules to build the graph from other modules.
        _graph = ObjectGraph.create(getModules().toArray());

        _graph.injectStatics();

        // Cached in statics because the static getPublication and getClientSecret need them after
        // init() has run.
        _entityFactory = getApplicationGraph().get(EntityFactory.class);
        _settingsService = getApplicationGraph().get(SettingsService.class);

        // The endpoint lookup runs on the background executor so it does not hold up onCreate; an
        // IOException is caught and dropped, so startup carries on.
        getApplicationGraph().get(BackgroundExecutor.class).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    _settingsService.getDeliveryEndpoint();
                } catch (IOException e) {
                }
            }
        });

        getApplicationGraph().get(UpgradeHelper.class).upgradeViewer();

        // prime the analytics singleton to track the app instance
        getApplicationGraph().get(AnalyticsAppEvents.class).activityCreated(this);

        if (isPreflight()) {
            if (!_settingsService.isProduction()) {
                AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().setApplicationContext(
                        getApplicationContext());
                AdobeAuthIdentityManagementService.getSharedInstance().setEnvironment(
                        AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS);
            }
            AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());
        }
    }

    /**
     * A single ApplicationModule bound to this application; init turns the list into an array for
     * ObjectGraph.create.
     */
    protected List<Object> getModules() {
        return Arrays.asList((Object)new ApplicationModule(this));
    }

    public static Context getAppContext() {
        return MainApplication._context;
    }

    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", activity);

        MainApplication._currentActivity = activity;
    }

    /**
     * Requires init() to have set _settingsService. With project id "abc" the lookup id is
     * "urn:abc". A SQLException is logged and handled like a missing row. A new Publication is
     * then built from the project id and publication href, persisted in the background and wrapped
     * with getOrCreateUnversionedReference. Later calls return the cached reference.
     */
    public synchronized static UnversionedReference<Publication> getPublication() {
        if (_publication == null) {
            String entityId = "urn:" + _settingsService.getProjectId();

            // The query also holds the shared DATABASE_LOCK, so it does not interleave with other
            // code that locks on that object.
            synchronized (UnversionedReference.DATABASE_LOCK) {
                try {
                    _publication = UnversionedReference.getDao().queryForId(entityId);
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load unversioned Publication reference from database");
                }
            }

            if (_publication == null) {
                Publication publication = _entityFactory.createPublication(_settingsService.getProjectId(), _settingsService.getPublicationHref());

                publication.backgroundPersist();

                _publication = _entityFactory.getOrCreateUnversionedReference(publication.getEntityId(), publication);
            }
        }

        return _publication;
    }

    /**
     * The argument must be non-null because it is dereferenced first; it is flagged for auto
     * update and persisted before being cached, so getPublication returns it from then on.
     */
    public synchronized static void setPublication(UnversionedReference<Publication> publication) {
        publication.setTryAutoUpdate(true);
        publication.backgroundPersist();

        MainApplication._publication = publication;
    }

    /**
     * @return Instance of the application singleton
     */
    public static MainApplication getApplication() {
        return _application;
    }

    public static String getResourceString(int id) {
        return getAppContext().getResources().getString(id);
    }

    public ObjectGraph getApplicationGraph() {
        return _graph;
    }

    public static boolean getIsFirstActivityLaunch() {
        return _isFirstActivityLaunch;
    }

    public static void setIsFirstActivityLaunch(boolean value) {
        _isFirstActivityLaunch = value;
    }

    @Override
    public String getClientID() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        // The secret follows whether the settings report production, so init() must have set
        // _settingsService before this is called.
        return _settingsService.isProduction() ? "YOUR_PRODUCTION_CLIENT_SECRET" : "YOUR_STAGE_CLIENT_SECRET";
    }

    public static boolean isPreflight() {
        return "viewer".equals("preflight");
    }

    /**
     * Whether the current device is a tablet or not
     *
     * @return True if the device is a tablet
     */
    public static boolean isTablet() {
        // Comes from a boolean resource, so the answer follows the resource qualifiers matching
        // the device's configuration.
        return getAppContext().getResources().getBoolean(R.bool.is_tablet);
    }
}
