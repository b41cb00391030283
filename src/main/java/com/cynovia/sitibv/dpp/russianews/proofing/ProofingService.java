/*
 * An Android foreground service that, on request, advertises the device on the local network over
 * DNS-SD and answers proofing clients on a TCP socket. onStartCommand routes four intent actions.
 * Enable opens a server socket on a free port, runs an MDnsSocketListenerRunnable for it on the
 * background executor, and registers that port with NsdManager. Disable unregisters, closes the
 * socket and stops the service. The two progress actions toggle an indeterminate bar on the
 * ongoing notification built in onCreate. _registrationListener and _serverSocket together mark
 * whether advertising is active.
 */
package com.cynovia.sitibv.dpp.russianews.proofing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdManager.RegistrationListener;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;

public class ProofingService extends Service {

    private static final Set<Object> _enableProofingCallers = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Read from the application context when the class loads, so the application context must
     * already be set up by then.
     */
    final static String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
    final static String CANONICAL_CLASS_NAME = ProofingService.class.getCanonicalName();

    private final String _deviceName;

    /**
     * Static, so it is filled by ProofingService$$StaticInjection rather than by the constructor.
     * It must be set before onCreate or onStartCommand run.
     */
    @Inject
    static ProofingUtils _proofingUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    BackgroundExecutor _executor;

    private NotificationCompat.Builder _notificationBuilder = null;

    private RegistrationListener _registrationListener = null;

    private ServerSocket _serverSocket = null;

    public ProofingService() {
        // Injection has to come first: the next line reads _deviceUtils, which is null until
        // inject runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _deviceName = _deviceUtils.getDeviceReadableName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents handled in onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DpsLog.i(DpsLogCategory.PROOFING, "Proofing service %d created.", hashCode());

        // Create notification, for presentation in device notification tray, and to enable service as a foreground service
        _notificationBuilder = _proofingUtils.createNotificationBuilder(this);
        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setContentTitle(getResources().getString(R.string.proofing_enable_actionbar_text));
        _notificationBuilder.setContentText(getResources().getString(R.string.proofing_enable_alert_msg));
        _notificationBuilder.setSmallIcon(R.drawable.invisible_icon);
        _notificationBuilder.setVisibility(android.app.Notification.VISIBILITY_PUBLIC);

        // Notification will send user to ProofingActivity when clicked
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(PACKAGE_NAME, ProofingActivity.class.getCanonicalName());
        _notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0));

        // The progress actions later post with this same id, so their notify calls replace this
        // notification instead of adding a second one.
        startForeground(40083, _notificationBuilder.build());
    }

    private void startMDnsService() {
        // A non-null listener means advertising is already running. A repeated enable only logs
        // and keeps the existing socket and registration.
        if (_registrationListener != null) {
            DpsLog.w(DpsLogCategory.PROOFING, "Tried starting mDNS service before stopping previous service.");
        } else {
            try {
                // Port 0 lets the system pick any free port. The chosen number is read back and
                // then advertised.
                final ServerSocket serverSocket = new ServerSocket(0);
                _serverSocket = serverSocket;
                final int port = serverSocket.getLocalPort();

                // Start listening on socket for mDNS connections
                final Runnable socketRunnable = _proofingUtils.createMDnsSocketListenerRunnable(serverSocket, _deviceName);
                // The listener is started before registration, so the socket is already accepting
                // when clients find the advertised port.
                _executor.execute(socketRunnable);

                // Start broadcasting the mDNS service and socket port
                _registrationListener = startMDnsService(port);
            } catch (final IOException e) {
                DpsLog.e(DpsLogCategory.PROOFING, e, "Failed to start mDNS service");
            }
        }
    }

    private RegistrationListener startMDnsService(int port) {
        // Setup broadcast of service name/type and socket port
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName("DPS Preflight");
        serviceInfo.setServiceType("_http._tcp.");
        serviceInfo.setPort(port);

        // Start broadcasting
        final RegistrationListener registrationListener = new RegistrationListener() {

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                DpsLog.e(DpsLogCategory.PROOFING, "Registration Failed: %d", errorCode);
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                DpsLog.e(DpsLogCategory.PROOFING, "Un-Registration Failed: %d", errorCode);
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                DpsLog.i(DpsLogCategory.PROOFING, "Registration Succeeded!");
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                DpsLog.i(DpsLogCategory.PROOFING, "Un-Registration Succeeded!");
            }

        };
        // Registration is asynchronous; its outcome arrives only through the callbacks above, and
        // they just log it.
        _proofingUtils.getNsdManager(this).registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);

        // The returned listener is the handle that unregisterService needs in stopMDnsService.
        return registrationListener;
    }

    private void stopMDnsService() {
        if (_registrationListener == null) {
            DpsLog.w(DpsLogCategory.PROOFING, "Stopping mDNS service when a service was not started.");
        } else {
            NsdManager nsdManager = _proofingUtils.getNsdManager(this);
            nsdManager.unregisterService(_registrationListener);
            // Cleared so that a later enable action passes the guard in startMDnsService.
            _registrationListener = null;
            try {
                // Closing the server socket makes the listener's blocked accept throw, and its
                // outer loop then ends on the closed check.
                _serverSocket.close();
            } catch (final IOException e) {
                DpsLog.e(DpsLogCategory.PROOFING, e, "Failed to close mDNS socket");
            }
            _serverSocket = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        DpsLog.d(DpsLogCategory.PROOFING, "Proofing service %d received action %s", this.hashCode(), action);

        if ("dps.action.ENABLE_PROOFING".equals(action)) {
            startMDnsService();
        } else if ("dps.action.DISABLE_PROOFING".equals(action)) {
            stopMDnsService();
            stopSelf();
        } else if ("dps.action.ENABLE_PROOFING_PROGRESS".equals(action)) {
            // With indeterminate set to true, the max and progress values of 0 are ignored and an
            // animated bar is shown.
            _notificationBuilder.setProgress(0, 0, true);
            NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
            notificationManager.notify(40083, _notificationBuilder.build());
        } else if ("dps.action.DISABLE_PROOFING_PROGRESS".equals(action)) {
            // Remove the notification progress indicator
            _notificationBuilder.setProgress(0, 0, false);
            NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
            notificationManager.notify(40083, _notificationBuilder.build());
        } else {
            DpsLog.e(DpsLogCategory.PROOFING, "Unhandled intent action: %s", action);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

}
