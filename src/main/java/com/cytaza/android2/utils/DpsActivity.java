/*
 * Base activity that logs each lifecycle callback with its class name and hex hash code, and keeps
 * MainApplication's current-activity reference on the resumed activity. onResume registers this
 * instance and clears the paused flag. onPause and onDestroy unregister it only if it is still the
 * registered one, so a newer activity that has already resumed stays in place. The injected
 * PurchasingService receives activity results and cancels purchases on destroy; both calls are
 * skipped while injection has left the field null.
 */
package com.cytaza.android2.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.purchasing.PurchasingService;

import javax.inject.Inject;

public abstract class DpsActivity extends AppCompatActivity {
	@Inject
	PurchasingService _purchasingService;

	/**
	 * Set true at the end of onPause and false in onResume; callers read it through isPaused.
	 */
	private boolean _isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onCreate()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStart()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		super.onStart();
	}

	@Override
	protected void onResume() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onResume()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		super.onResume();
		// Reset the paused flag and store this as the current activity.
		this._isPaused = false;
		MainApplication.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		// Clears the shared reference before the superclass call and marks the activity paused
		// only after that call returns.
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onPause(), isFinishing():%b", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()), this.isFinishing());
		this.clearReferences();
		super.onPause();
		this._isPaused = true;
	}

	@Override
	protected void onStop() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStop(), isChangingConfigurations():%b", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()), this.isChangingConfigurations());
		super.onStop();
	}

	@Override
	protected void onRestart() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onRestart()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onDestroy(), isFinishing():%b, isChangingConfigurations():%b", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()), this.isFinishing(),
				this.isChangingConfigurations());
		// Clearing again covers an activity destroyed while still registered; purchases are
		// cancelled only after the superclass teardown has run.
		this.clearReferences();
		super.onDestroy();

		if (this._purchasingService != null) {
			this._purchasingService.cancelPurchases();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onActivityResult(), isFinishing():%b, isChangingConfigurations():%b", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()), this.isFinishing(),
				this.isChangingConfigurations());
		super.onActivityResult(requestCode, resultCode, data);

		if (this._purchasingService != null) {
			this._purchasingService.handleActivityResult(requestCode, resultCode, data);
		}
	}

	// Clear the static reference to the current activity if it's this one.
	private void clearReferences() {
		Activity currActivity = MainApplication.getCurrentActivity();
		// Compared with equals, so the static reference is reset only when it still holds this
		// activity.
		if (this.equals(currActivity)) {
			MainApplication.setCurrentActivity(null);
		}
	}

	public boolean isPaused() {
		return this._isPaused;
	}
}
