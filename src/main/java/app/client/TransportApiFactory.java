package app.client;

import android.content.Context;

import b.b.h0;

import pellerex.transportapi.ClientSettings;
import pellerex.transportapi.TransportApi;
import pellerex.transportapi.TransportApiImpl;

public final class TransportApiFactory {

    /**
     * No argument checks here; context and clientSettings go straight to TransportApiImpl.
     */
    @h0()
    public static TransportApi createTransportApi(@h0() Context context, @h0() ClientSettings clientSettings) {
        return new TransportApiImpl(context, clientSettings);
    }
}
