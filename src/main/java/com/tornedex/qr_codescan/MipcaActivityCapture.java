package com.tornedex.qr_codescan;

import android.app.Activity;

public class MipcaActivityCapture extends Activity {
}
