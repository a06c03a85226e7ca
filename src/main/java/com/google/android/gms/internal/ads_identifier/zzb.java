/*
 * Declares a Binder stub whose transaction handler and asBinder both throw NoSuchMethodError, so
 * it cannot serve calls.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub class for binder objects.
 */
public class zzb extends Binder implements IInterface {
	public static zzd c;

	@Override
	public boolean onTransact(int transactionCode, Parcel in, Parcel out, int flags)
			throws RemoteException {
		// Every incoming transaction fails here, whatever its code, data or flags.
		throw new NoSuchMethodError();
	}

	@Override
	public IBinder asBinder() {
		throw new NoSuchMethodError();
	}
}
