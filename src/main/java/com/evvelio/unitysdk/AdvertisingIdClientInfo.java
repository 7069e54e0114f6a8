/*
 * Fetches the device's advertising id and limit-ad-tracking flag by binding Play services'
 * advertising-ID service and making two raw binder transactions on the calling thread. The service
 * connection passes the binder to the caller through a one-slot queue. The caller waits up to 10
 * seconds for it, and the binding is released in a finally block whatever the outcome.
 */
package com.evvelio.unitysdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id and the limit-ad-tracking flag from Google Play services'
 * advertising-ID service over its binder. Blocks, so it must not run on the main thread.
 */
public class AdvertisingIdClientInfo {

	/**
	 * Interface token written first into each request parcel, so the service can check the call is
	 * meant for its interface.
	 */
	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static final class AdInfo {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	/**
	 * Binds the service, asks it for the id and the flag, and unbinds. Throws IOException when
	 * the service cannot be bound or does not connect.
	 */
	public static AdInfo getAdvertisingIdInfo(Context context) throws IOException, RemoteException, InterruptedException {
		// Capacity one: onServiceConnected uses offer, which drops a second binder rather than
		// blocking the main thread that delivers the callback.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (service != null) {
					binders.offer(service);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		// Limiting the intent to the Play services package makes it explicit, which recent Android
		// releases require for bindService.
		intent.setPackage("com.google.android.gms");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play services advertising-ID service could not be bound");
		}
		try {
			// The connection callback arrives on the main thread, so this wait can only succeed
			// from another thread; a null after 10 seconds becomes the IOException below.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("Google Play services advertising-ID service did not connect");
			}
			Parcel idData = Parcel.obtain();
			Parcel idReply = Parcel.obtain();
			Parcel flagData = Parcel.obtain();
			Parcel flagReply = Parcel.obtain();
			try {
				idData.writeInterfaceToken(DESCRIPTOR);
				binder.transact(1, idData, idReply, 0);
				// Each reply begins with an exception header; readException rethrows a failure the
				// service reported before the value is read.
				idReply.readException();
				flagData.writeInterfaceToken(DESCRIPTOR);
				flagData.writeInt(1);
				binder.transact(2, flagData, flagReply, 0);
				flagReply.readException();
				return new AdInfo(idReply.readString(), flagReply.readInt() != 0);
			} finally {
				idData.recycle();
				idReply.recycle();
				flagData.recycle();
				flagReply.recycle();
			}
		} finally {
			context.unbindService(connection);
		}
	}
}
