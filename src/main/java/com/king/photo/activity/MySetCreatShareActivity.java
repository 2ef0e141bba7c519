package com.king.photo.activity;

import android.app.Activity;

public class MySetCreatShareActivity extends Activity {
}
