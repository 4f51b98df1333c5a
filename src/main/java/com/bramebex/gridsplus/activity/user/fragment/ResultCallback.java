/*
 * Receives a request code, a result code and a Bundle of result data.
 */
package com.bramebex.gridsplus.activity.user.fragment;

import android.os.Bundle;

public interface ResultCallback {
	void onResult(int requestCode, int resultCode, Bundle data);
}
