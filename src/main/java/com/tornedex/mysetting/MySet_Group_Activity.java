package com.tornedex.mysetting;

import android.app.Activity;

public class MySet_Group_Activity extends Activity {
}
