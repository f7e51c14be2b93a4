// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth): its auth page. Never opened here,
// as the stand-in PhoneNumberAuthHelper reports the carrier login unavailable.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.widget.CheckBox;

public class LoginAuthActivity extends Activity {
    private CheckBox mProtocolSelectCB;
}
