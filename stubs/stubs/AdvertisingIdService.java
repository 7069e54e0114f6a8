package stubs;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-ID service, which needs a Google-signed Play
 * services package on the device: a binder answering transaction 1 with a random id it makes up,
 * and transaction 2 with the limit-ad-tracking flag that its caller sets.
 */
public class AdvertisingIdService extends Binder {

	public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public final String id = UUID.randomUUID().toString();
	public volatile boolean limitAdTracking;

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == 1) {
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			reply.writeString(id);
			return true;
		}
		if (code == 2) {
			data.enforceInterface(DESCRIPTOR);
			data.readInt();
			reply.writeNoException();
			reply.writeInt(limitAdTracking ? 1 : 0);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
