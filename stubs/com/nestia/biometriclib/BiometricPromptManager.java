// Stand-in for the biometric prompt library (com.nestia.biometriclib), not the real one: this
// device has no biometric hardware, so the prompt is never available, and authenticate()
// answers onError with BiometricPrompt's "no hardware" code, as the system would.
package com.nestia.biometriclib;

import android.app.Activity;

public class BiometricPromptManager {

    /** BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT. */
    private static final int ERROR_HW_NOT_PRESENT = 12;

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    private BiometricPromptManager() {
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager();
    }

    /** Whether a biometric prompt can be shown: never on this device. */
    public boolean isBiometricPromptEnable() {
        return false;
    }

    public void authenticate(OnBiometricIdentifyCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_HW_NOT_PRESENT, "此设备不支持生物识别");
        }
    }
}
