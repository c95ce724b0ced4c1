package com.cytaza.android2.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class will provide the basic ability to query network connectivity state
 * as well as a means to monitor the connectivity state. This class handles a
 * monitorNetworkState counter, whereby if a request is to monitor network
 * state, then 1 will be added to the monitorNetworkState counter, and if a
 * stopMonitoringNetworkState is invoked, then 1 will be subtracted from the
 * monitorNetworkState count. While the count is above zero, the cached
 * connectivity state is used and changes are dispatched as signals; otherwise
 * the state is queried directly.
 */

@Singleton
public class NetworkUtils
{

	/**
	 * The cached state is only read while _monitorCount > 0; outside that window isOnline queries
	 * the system directly.
	 */
	private boolean _isConnected = false;
	private NetworkInfo _networkInfo = null;
	private int _monitorCount = 0;
	private Context _context;
	private ConnectivityManager _connectivityManager;

	@Inject
	public NetworkUtils( final SignalFactory signalFactory, Application app) {

		_context = app;

		// Resume starts monitoring and pause stops it, so the receiver stays registered only while
		// some activity is resumed.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{

			@Override
			public void onActivityStopped(Activity activity)
			{

			}

			@Override
			public void onActivityStarted(Activity activity)
			{

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState)
			{

			}

			@Override
			public void onActivityResumed(Activity activity)
			{
				monitorNetworkState();
			}

			@Override
			public void onActivityPaused(Activity activity)
			{
				stopMonitoringNetworkState();
			}

			@Override
			public void onActivityDestroyed(Activity activity)
			{

			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{

			}
		});

		// Initialize the signal
		_networkChangedSignal = signalFactory.createSignal();
	}

	/**
	 * This method will ensure the network state monitoring is set-up
	 */
	public synchronized void monitorNetworkState()
	{
		// The first monitor registers the receiver and refreshes the cache at once, so isOnline is
		// correct before any broadcast arrives.
		if ( _monitorCount == 0 )
		{
			// Register a BroadCastReceiver for monitoring network state changes
			_context.registerReceiver( _connectivityReceiver, new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION ) );

			updateNetworkInfo();
		}
		_monitorCount++;
	}

	/**
	 * This method will unregister from the network state BroadCastReceiver
	 */
	public synchronized void stopMonitoringNetworkState()
	{
		// Unregisters only on the step from one to zero; calls at zero are ignored so the count
		// never goes negative.
		if ( _monitorCount == 1 )
		{
			_context.unregisterReceiver( _connectivityReceiver );
		}
		if ( _monitorCount > 0 )
			_monitorCount--;
	}

	/**
	 * Refreshes the cached network info from the currently active network.
	 */
	public void updateNetworkInfo()
	{
		// Not synchronized itself; the overload it calls takes the lock.
		ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(
				Context.CONNECTIVITY_SERVICE );
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		updateNetworkInfo( activeNetwork );
	}

	/**
	 * This method will return the connectivity state of the device.
	 * 
	 * @return boolean indicating if the device is online ( true ) or offline (
	 *         false )
	 */
	public synchronized boolean isOnline()
	{
		// While monitoring, the receiver keeps _isConnected current, so the cached value is
		// returned.
		if ( _monitorCount > 0 )
		{
			return _isConnected;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(
				Context.CONNECTIVITY_SERVICE );

		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// No active network counts as offline.
		return ( activeNetwork != null && activeNetwork.isConnected() );
	}

	/**
	 * This method should return a valid Signal onto which interested parties
	 * can subscribe.
	 * 
	 * @return a non-null signal providing notification when the network
	 *         connectivity state changes.
	 */
	public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal()
	{
		return _networkChangedSignal;
	}

	synchronized void updateNetworkInfo( final NetworkInfo networkInfo )
	{
		// Fetched on first use; only the metered flag in the log needs it.
		if ( _connectivityManager == null )
		{
			_connectivityManager = (ConnectivityManager) _context.getSystemService( Context.CONNECTIVITY_SERVICE );
		}

		boolean changed = false;
		// Kept before any overwrite so the event carries both the old and the new info.
		final NetworkInfo prev = _networkInfo;

		// A different network replaces the cache; a null new info means disconnected.
		if ( !areNetworkInfosEqual( _networkInfo, networkInfo ) )
		{
			changed = true;
			_networkInfo = networkInfo;
			_isConnected = ( _networkInfo != null ? _networkInfo.isConnected() : false );
		}
		else if ( _networkInfo != null && _networkInfo.isConnected() != _isConnected )
		{
			// Same network, but its connected flag disagrees with the cache, which still counts as
			// a change.
			changed = true;
			_isConnected = _networkInfo.isConnected();
		}

		// dispatch?
		if ( changed )
		{
			// log it
			if ( _networkInfo != null )
			{
				DpsLog.d(
						DpsLogCategory.UTILS,
						"Network: %s",
						MoreObjects
								.toStringHelper( _networkInfo )
								.add( "type", _networkInfo.getTypeName() )
								.add( "subtype", _networkInfo.getSubtypeName() )
								.add( "extra", _networkInfo.getExtraInfo() )
								.add( "state", _networkInfo.getState() )
								.add( "detailedState", _networkInfo.getDetailedState() )
								.add( "isAvailable", _networkInfo.isAvailable() )
								.add( "isFailover", _networkInfo.isFailover() )
								.add( "isRoaming", _networkInfo.isRoaming() )
								.add( "reason", _networkInfo.getReason() )
								.add( "isMetered", ConnectivityManagerCompat.isActiveNetworkMetered( _connectivityManager ) )
								.toString()
						);
			}
			else
			{
				DpsLog.d( DpsLogCategory.UTILS, "Network: none" );
			}

			// Sent only when something changed; prev and _networkInfo may each be null.
			PropertyChange<NetworkUtils> evt = new PropertyChange<NetworkUtils>( this, null, prev, _networkInfo, this );
			_networkChangedSignal.dispatch( evt );
		}
	}

	/* default */boolean areNetworkInfosEqual( final NetworkInfo info1, final NetworkInfo info2 )
	{
		boolean isEqual = true;
		// The same reference, including both null, is equal.
		if ( info1 == info2 )
		{
			// no worries
		}
		else
		{
			if ( info1 == null || info2 == null )
			{
				isEqual = false;
			}
			else
			{
				// Compared field by field, so two separately fetched objects describing the same
				// network count as equal.
				if ( !Objects.equal( info1.getType(), info2.getType() )
						|| !Objects.equal( info1.getSubtype(), info2.getSubtype() )
						|| !Objects.equal( info1.getState(), info2.getState() )
						|| !Objects.equal( info1.getDetailedState(), info2.getDetailedState() )
						|| !Objects.equal( info1.isAvailable(), info2.isAvailable() )
						|| !Objects.equal( info1.isFailover(), info2.isFailover() )
						|| !Objects.equal( info1.isRoaming(), info2.isRoaming() )
						|| !Objects.equal( info1.getExtraInfo(), info2.getExtraInfo() )
						|| !Objects.equal( info1.getReason(), info2.getReason() ) )
				{
					isEqual = false;
				}
			}
		}
		return isEqual;
	}

	/*
	 * Signal Declarations
	 */
	private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;

	/*
	 * Broadcast Receivers
	 */
	private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			// Reads the active network again instead of the intent extras; updateNetworkInfo takes
			// the lock.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE );

			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

			updateNetworkInfo( activeNetwork );
		}
	};


}
