/*
 * Keeps process-wide handles to the running application. onCreate stores a weak reference to the
 * application and its context in static fields, so code without a Context of its own, such as the
 * preference model, can reach them.
 */
package com.alronor.temperandroid.partrontemperlib;

import android.content.Context;

import com.orm.SugarApp;

import java.lang.ref.WeakReference;

public class TemperatureApplication extends SugarApp {
	protected static WeakReference<TemperatureApplication> currentApplicationRef;
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	public static TemperatureApplication getCurrentApplication() {
		return currentApplicationRef != null?(TemperatureApplication)currentApplicationRef.get():null;
	}

	public static TemperatureApplication getCurrentApplication(Context c) {
		setCurrentApplication(c);
		return (TemperatureApplication)c.getApplicationContext();
	}

	/**
	 * Casts the given context's application context, so it throws ClassCastException unless that
	 * application is a TemperatureApplication.
	 */
	public static void setCurrentApplication(Context c) {
		currentApplicationRef = new WeakReference<TemperatureApplication>((TemperatureApplication)c.getApplicationContext());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setCurrentApplication(this);
		appContext = getApplicationContext();
	}
}
