/*
 * Singleton front end that turns app calls into AnalyticsEvent objects and hands them to one
 * lazily created AnalyticsEventHandler, so the library runs on that handler's thread. The track
 * methods merge their metric maps with combineMetrics and build an event of the matching type.
 * They then go through sendMessageToLibrary, which adds network and orientation data and posts the
 * event. Privacy is resolved here from stored preferences, settings and the opt-in dialog, kept in
 * _optInStatus and forwarded as a SET_PRIVACY event. APP_LAUNCH must be sent first, because the
 * handler drops action, state and media events until then.
 */
package com.cytaza.android2.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.articlemodel.parser.OverlayType;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.AlertUtils;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsTracker {

	/**
	 * Destination labels for trackURLClick; toString returns the label, so IN_APP_VIEWER prints as
	 * InAppViewer.
	 */
	public enum UrlDestination {
		IN_APP_VIEWER ("InAppViewer"),
		IN_DEVICE_BROWSER ("InDeviceBrowser"),
		IN_WEB_VIEWER ("InWebViewer");

		private String _destination;

		UrlDestination(String destination) {
			_destination = destination;
		}
		@Override
		public String toString() {
			return _destination;
		}
	}

	@Inject AlertUtils _alertUtils;
	@Inject PreferencesService _preferencesService;
	@Inject SettingsService _settingsService;
	@Inject NetworkUtils _networkUtils;
	@Inject DeviceUtils _deviceUtils;

	/**
	 * Built on the first prompt and reused; later prompts only show it again when it is not
	 * already showing.
	 */
	private AlertDialog _alertDialog;
	private AnalyticsEventHandler _analyticsHandler;
	/**
	 * Result of the last setPrivacyStatus call; false until that runs.
	 */
	private boolean _optInStatus = false;
	private boolean _isHandlerInitialized = false;

	/**
	 * Lock object used only by sendMessageToLibrary.
	 */
	private final Object _handlerLock = new Object();

	@Inject
	public AnalyticsTracker() {
    }

	public boolean isOptInDialogRequired() {
		Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");
		// The dialog is needed only when the setting is on, the app is not a preview and no answer
		// is stored yet. A missing setting counts as off.
		return (confStatus != null && confStatus && !_settingsService.isPreview() && _preferencesService.getBoolean(R.string.OPT_IN_STATUS) == null);
	}

	/**
	 * null means no explicit choice. With no stored answer it defaults to opted in, or to opted
	 * out in preview; with a stored answer that answer holds. An explicit choice is stored. In
	 * every case a SET_PRIVACY event is sent.
	 */
	public void setPrivacyStatus(Boolean userHasOptedIn) {
	    if (userHasOptedIn == null) {
	        // Nothing is written to preferences on this branch, so the stored answer can still be
	        // absent later and the dialog can still be required.
	        if (_preferencesService.getBoolean(R.string.OPT_IN_STATUS) == null) {
	            if (_settingsService.isPreview())
	                _optInStatus = false;
	            else
	                _optInStatus = true;
	        }
	        else
	            _optInStatus = _preferencesService.getBoolean(R.string.OPT_IN_STATUS);
	    }
	    else {
	        _preferencesService.setBoolean(R.string.OPT_IN_STATUS, userHasOptedIn);
	        _optInStatus = userHasOptedIn;
	    }

	    // Add event and send
		AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
		// The event carries only the flag; the handler turns it into opt-in or opt-out on its own
		// thread.
		event.configValue = _optInStatus;
		sendMessageToLibrary(event);
    }

	public boolean isOptedIn() {
		return _optInStatus;
	}

    public void showEnableUsageTrackerPrompt(Activity activity) {
		if (_alertDialog == null) {
	        AlertDialog.Builder alert = _alertUtils.createAlertBuilder();
		    alert.setTitle(activity.getResources().getString(R.string.opt_in_title));
		    alert.setMessage(activity.getResources().getString(R.string.opt_in_message));
		    alert.setPositiveButton(R.string.opt_in_yes_option, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Storing the answer makes isOptInDialogRequired return false from then on.
                	_preferencesService.setBoolean(R.string.OPT_IN_STATUS, true);
                	setPrivacyStatus(true);
                }
          });
		    alert.setNegativeButton(R.string.opt_in_no_opt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	_preferencesService.setBoolean(R.string.OPT_IN_STATUS, false);
                	setPrivacyStatus(false);
                }
            });
		    // Not cancelable, so the dialog closes only through one of its two buttons.
		    alert.setCancelable(false);
		    _alertDialog = alert.show();
		} else if (!_alertDialog.isShowing()) {
			_alertDialog.show();
		}
	}

	// If Analytics does not supply a tracking Id, then it will be replaced by the Marketing Cloud Id.
	public String getTrackingIdentifier() {
		String trackingIdentifier = Analytics.getTrackingIdentifier();
		if (trackingIdentifier == null) {
			trackingIdentifier = Visitor.getMarketingCloudId();
			DpsLog.e(DpsLogCategory.ANALYTICS, "No tracking identifier");
		}
		return trackingIdentifier;
	}

	public String getDeviceId() {
		 String device_id;
		 // Preflight uses the platform ANDROID_ID directly. Otherwise the tracking id or Marketing
		 // Cloud id is used, falling back to ANDROID_ID only when both are null.
		 if (MainApplication.isPreflight()) {
	          device_id = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	      } else {
	    	  device_id = getTrackingIdentifier();
	    	  if (device_id == null) {
	    		  device_id = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	    	  }
	      }
		 return device_id;
	}

	public void trackAction(String name, Map<String, Object>...metrics) {
		Map<String, Object> eventData = combineMetrics(metrics);
		AnalyticsEvent analyticsEvent = new AnalyticsEvent(AnalyticsEvent.EventType.ACTION, name, eventData);
		sendMessageToLibrary(analyticsEvent);
	}

	public void trackState(String name, String pageName, Map<String, Object>...metrics) {
		Map<String, Object> eventData = combineMetrics(metrics);
		// The name goes under both dps.state and dps.event, replacing any value a metric map held
		// for those keys. pageName travels separately as the state's page name.
		eventData.put("dps.state", name);
		eventData.put("dps.event", name);
		AnalyticsEvent analyticsEvent = new AnalyticsEvent(AnalyticsEvent.EventType.STATE, name, eventData, pageName);
		sendMessageToLibrary(analyticsEvent);
	}


	public void trackMedia(String eventName, Map<String, Object>...metrics) {
		Map<String, Object> eventData = combineMetrics(metrics);
		AnalyticsEvent analyticsEvent = new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, eventName, eventData);
		sendMessageToLibrary(analyticsEvent);
	}

	public void trackApplicationLaunched(Context context) {
		AnalyticsEvent analyticsEvent = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
		// This context is what the handler passes to Config.setContext in initAnalytics.
		analyticsEvent.context = context;
		sendMessageToLibrary(analyticsEvent);
	}

	/*
	 * Needs to be called each and every time the onResume() of each activity is invoked.
	 */
    public void onActivityResume(Activity activity) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
        analyticsEvent.activity = activity;
        sendMessageToLibrary(analyticsEvent);
    }

	/*
	 * Needs to be called each and every time the onPause() of each activity is invoked.
	 */
    public void onActivityPause() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);
        sendMessageToLibrary(analyticsEvent);
    }

	public void trackURLClick(String url, UrlDestination destination, Map<String, Object>...extraInfo) {
		Map<String, Object> contextData = combineMetrics(extraInfo);

		// If no extraInfo was given, then add the Overlay Type as application.
		if (extraInfo == null || extraInfo.length == 0) {
			contextData = new ConcurrentHashMap<String, Object>();
			contextData.put("dps.rich.type", OverlayType.APPLICATION);
		}

		contextData.put("dps.rich.url", url);
		// The destination is stored as the enum value itself, not its string.
		contextData.put("dps.rich.destination", destination);

		// Goes through trackAction, so this map is merged again into a fresh map before sending.
		trackAction("URLClick", contextData);
	}

	// Only instantiate one handler for the AnalyticsTracker singleton
	private void sendMessageToLibrary(AnalyticsEvent event) {
		// The check and the creation happen under the lock, so concurrent first sends create a
		// single AnalyticsEventHandler thread.
		synchronized (_handlerLock) {
			if (_isHandlerInitialized == false) {
				_analyticsHandler = new AnalyticsEventHandler();
				_isHandlerInitialized = true;
			}
		}
		// Network and orientation are read on the caller's thread when the event is sent, not when
		// the handler processes it.
		event.addNetwork(_networkUtils.isOnline());
		event.addOrientation(_deviceUtils.getCurrentOrientation());

		if (event.getEventData() != null) {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s, data:%s", event.getEventType(), event.getEventName(), event.getEventData().toString());
		} else {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s with No Data", event.getEventType(), event.getEventName());
		}
		// what = 1 is the only value AnalyticsEventHandler accepts; dispatchMessage queues a copy
		// of this Message.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = event;
		_analyticsHandler.dispatchMessage(msg);
	}

	/**
	 * Returns null only when the array itself is null; otherwise a new map where later maps
	 * override earlier ones on equal keys, e.g. {a=1} then {a=2} gives {a=2}. ConcurrentHashMap
	 * rejects null keys and values, so an input entry holding null throws NullPointerException.
	 */
	static public Map<String, Object> combineMetrics(Map<String, Object>...maps) {
		Map<String, Object> combinedMap = null;
        if (maps != null) {
              combinedMap = new ConcurrentHashMap<String, Object>();
              for (Map<String, Object> map : maps) {
            	  combinedMap.putAll(map);
              }
        }
        return combinedMap;
	}
}
