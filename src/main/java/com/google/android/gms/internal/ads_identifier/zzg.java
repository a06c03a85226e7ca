/*
 * Client proxy for the advertising ID service: each method gets a parcel holding the interface
 * token, sends it with a transaction code through the inherited helper, reads the reply, then
 * recycles the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg extends zza implements zze {

    public zzg(IBinder binder) {
        super(binder,
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean b(boolean value) throws RemoteException {
        Parcel data = R();
        zzc.a(data, value);
        // The helper recycles the request parcel itself, so only the reply is recycled here.
        Parcel result = a(2, data);
        boolean success = zzc.a(result);
        result.recycle();
        return success;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel result = a(1, R());
        // The string is read before the reply goes back to the pool.
        String id = result.readString();
        result.recycle();
        return id;
    }

    @Override
    public final boolean v() throws RemoteException {
        Parcel result = a(6, R());
        boolean success = zzc.a(result);
        result.recycle();
        return success;
    }
}
