// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth.ui): hook for a custom auth-page layout.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
