package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * zzg implements this by sending each method as a binder transaction.
 */
public interface zze extends IInterface {

    /**
     * zzg sends this as transaction code 2.
     */
    boolean b(boolean enabled) throws RemoteException;

    /**
     * Retrieves the advertising identifier.
     *
     * @return Advertising identifier
     * @throws RemoteException Remote interface exception
     */
    String getId() throws RemoteException;

    /**
     * zzg sends this as transaction code 6.
     */
    boolean v() throws RemoteException;
}
