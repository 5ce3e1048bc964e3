// Stand-in for Crashlytics Answers (see Answers).
package com.crashlytics.android.answers;

public class StartCheckoutEvent {
}
