package com.android.vending.billing;

import android.os.IBinder;

/** Stand-in for the store's in-app billing service interface: no store is bound in this build. */
public interface IInAppBillingService {

    abstract class Stub {
        /**
         * The binder is ignored: a null binder still gives an object here, where the generated
         * AIDL method returns null.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new IInAppBillingService() {
            };
        }
    }
}
