/*
 * Creates the TransportApi for callers by handing the context and client settings unchanged to
 * TransportApiImpl, with no checks of its own.
 */
package app.client;

import android.content.Context;

import androidx.annotation.NonNull;

import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.TransportApi;
import pellerex.transportapi.TransportApiImpl;

public final class TransportApiFactory {

    @NonNull()
    public static TransportApi createTransportApi(@NonNull() Context context, @NonNull() ClientSettings clientSettings) {
        return new TransportApiImpl(context, clientSettings);
    }
}
