package com.vellenor.secretvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * What MainActivity asks the bound OpenVPNService. The service runs in the app's own process,
 * so the binder is always the local one.
 */
public interface VpnTunnel extends IInterface {
    boolean isRunning();

    long getStartTime();

    String getConnectedLocation();

    void setRunning(boolean running);

    abstract class Stub extends Binder implements VpnTunnel {
        private static final String DESCRIPTOR = "com.vellenor.secretvpn.core.VpnTunnel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnTunnel asInterface(IBinder binder) {
            return binder == null ? null : (VpnTunnel) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
