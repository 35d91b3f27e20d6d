// Stand-in for the fingerprint helper library (not served by any registry), under the names its
// caller uses. It works on the platform's FingerprintManager: hardware and enrolment come from it,
// listening goes through authenticate, and a match or a failed try is passed to the listener c.
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;

public class e {

    // Error code of a finger that was read but did not match
    public static final int NOT_RECOGNIZED = 208;

    private final FingerprintManager manager;
    private final c listener;
    private final long tryTimeout;
    private final String keyName;
    private final boolean logEnabled;
    private CancellationSignal cancellationSignal;

    private e(a_2 builder) {
        manager = (FingerprintManager) builder.context.getSystemService(Context.FINGERPRINT_SERVICE);
        listener = builder.listener;
        tryTimeout = builder.tryTimeout;
        keyName = builder.keyName;
        logEnabled = builder.logEnabled;
    }

    // Hardware present
    public boolean d() {
        return manager != null && manager.isHardwareDetected();
    }

    // At least one finger enrolled
    public boolean c() {
        return manager != null && manager.hasEnrolledFingerprints();
    }

    // Starts listening
    public void f() {
        if (!d() || !c() || cancellationSignal != null) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                cancellationSignal = null;
                listener.a(true, 0, null);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.a(false, NOT_RECOGNIZED, "Fingerprint not recognized");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                cancellationSignal = null;
                listener.a(false, errorCode, errString);
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    listener.a(false, tryTimeout);
                }
            }
        }, null);
        log("listening");
        listener.a(true, 0L);
    }

    // Stops listening
    public void g() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            log("stopped");
        }
    }

    // Releases the sensor when the screen goes
    public void h() {
        g();
    }

    // Listening is started again from the screen's onResume, so there is no state to keep
    public void a(Bundle outState) {
    }

    public void b(Bundle savedState) {
    }

    private void log(String message) {
        if (logEnabled) {
            Log.d(keyName, message);
        }
    }

    public static class a_2 {

        private final Context context;
        private final c listener;
        private long tryTimeout;
        private String keyName = "FingerprintAuthHelper";
        private boolean logEnabled;

        public a_2(Context context, c listener) {
            this.context = context;
            this.listener = listener;
        }

        // How long a locked-out sensor is said to wait, in ms
        public a_2 a(long tryTimeout) {
            this.tryTimeout = tryTimeout;
            return this;
        }

        // The tag the helper logs under
        public a_2 a(String keyName) {
            this.keyName = keyName;
            return this;
        }

        public a_2 a(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public e e() {
            return new e(this);
        }
    }
}
