package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for Binder proxies.
 */
public class zza implements IInterface {
    public final IBinder c;

    public final String d;

    public zza(IBinder c,
               String d) {
        this.c = c;
        this.d = d;
    }

    /**
     * Obtains parcel with interface token filled in. Such parcel is ready to be sent to
     * {@link #a} call.
     */
    public final Parcel R() {
        // The interface token goes first so the receiving side can check which interface the call
        // is for.
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(d);
        return p;
    }

    public final Parcel a(int transactionCode, Parcel in)
            throws RemoteException {
        Parcel out = Parcel.obtain();
        try {
            // Flags 0 make this a blocking call that waits for the reply.
            c.transact(transactionCode, in, out, 0);
            // This rethrows any exception the remote side wrote into the reply.
            out.readException();
            return out;
        } catch (RuntimeException e) {
            out.recycle();
            throw e;
        } finally {
            in.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return c;
    }
}
