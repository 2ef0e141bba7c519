package com.tornedex.mysetting;

import android.app.Activity;

public class MySet_Release_Activity extends Activity {
}
