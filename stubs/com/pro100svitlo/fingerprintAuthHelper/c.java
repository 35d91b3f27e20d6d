// Stand-in for the fingerprint helper library's listener (not served by any registry), under the
// name its caller uses. The helper e reports to it.
package com.pro100svitlo.fingerprintAuthHelper;

public interface c {

    // A finished try: success, or the error code and the message to show for it
    void a(boolean success, int errCode, CharSequence message);

    // Listening started (true) or stopped (false); a locked-out sensor also gives its wait in ms
    void a(boolean listening, long duration);
}
