/*
 * Hosts the four main screens as tabs in one TabHost: card, member management, statistics and
 * settings. They are added in that order, so their indices are 0 to 3. The tab chosen first comes
 * from the "mysetting" extra. Indicator backgrounds are repainted by hand at start-up and on each
 * tab change, so only the current tab shows the pressed image. When the running activity receives
 * a new intent, its "result" extra is shown as a long toast.
 */
package com.tornedex.tab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.landing.Landing_Activity;

public class TabIndex_Activity extends TabActivity {

	private TabHost tabHost;
	private TabWidget tabWidget;
	private TabIndex_Activity th;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_content);
		intent=getIntent();
		receive=intent.getStringExtra("mysetting");
		// "QueryOP" selects index 3, the settings tab; any other or missing value leaves Flag at
		// 0, the card tab.
		if(receive!=null&&receive.equals("QueryOP"))Flag=3;
		  th = this;
          tabHost = (TabHost) findViewById(android.R.id.tabhost);
          // setup() must be called before any tab is added to a TabHost fetched by id.
          tabHost.setup();
         
          tabWidget = tabHost.getTabWidget();
          
          // 电子会员卡
          TabHost.TabSpec photospec = tabHost.newTabSpec("tab1");
          // 设置tab的指示视图
          photospec.setIndicator(LayoutInflater.from(this).inflate(R.layout.tabcontent_tab1, null)); 
          Intent photosIntent = new Intent(this, ECard_Activity.class);
          // Each tab's content is a whole activity started from an Intent, so each screen keeps
          // its own lifecycle and its own Back handling.
          photospec.setContent(photosIntent);
          // 会员管理
          TabHost.TabSpec songspec = tabHost.newTabSpec("tab2");
          songspec.setIndicator(LayoutInflater.from(this).inflate(R.layout.tabcontent_tab2, null));
          Intent songsIntent = new Intent(this, UserManage_Activity.class);
          songspec.setContent(songsIntent);
          // 统计
          TabHost.TabSpec videospec = tabHost.newTabSpec("tab3");
          videospec.setIndicator(LayoutInflater.from(this).inflate(R.layout.tabcontent_tab3, null)); 
          Intent videosIntent = new Intent(this, Statistics_Activity.class);
          videospec.setContent(videosIntent);
          // 我的设置
          TabHost.TabSpec placesspec = tabHost.newTabSpec("tab4");
          placesspec.setIndicator(LayoutInflater.from(this).inflate(R.layout.tabcontent_tab4, null));
          Intent placesIntent = new Intent(this, MySetting_Activity.class);
          placesspec.setContent(placesIntent);
          // Adding all TabSpec to TabHost
          tabHost.addTab(photospec);
          tabHost.addTab(songspec);
          tabHost.addTab(videospec);
          tabHost.addTab(placesspec);
          
          
          // This runs before setCurrentTab(Flag), so it colours the indicators for the tab that
          // Flag is about to select.
          for(int i=0;i<tabWidget.getChildCount();i++) 
          { 
	        View v=tabWidget.getChildAt(i);		
	       if(Flag==i){ 
	    	   v.setBackgroundDrawable(getResources().getDrawable(R.drawable.manage_tab_btn_pressed));
		    }
		     else{ 
			     v.setBackgroundDrawable(getResources().getDrawable(R.drawable.manage_tab_btn)); 
		  }
		  
        } 
          
           // The change listener is registered only after this call, so it does not run for the
           // initial selection. That is why the loop above colours the indicators first.
           tabHost.setCurrentTab(Flag);
           
           tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
               //动态设置tabwidget背景
              @Override
              public void onTabChanged(String tabId) {
                  // Repaints every indicator rather than only the old and new ones, so no earlier
                  // pressed background is left behind.
                  for(int i=0;i<tabWidget.getChildCount();i++) 
                    { 
	                   View v=tabWidget.getChildAt(i);		
    	                if(tabHost.getCurrentTab()==i){ 
	                       v.setBackgroundDrawable(getResources().getDrawable(R.drawable.manage_tab_btn_pressed));
		                }else{ 
				         //tabhost.getcurrenttab()获得选择后的tab
				           v.setBackgroundDrawable(getResources().getDrawable(R.drawable.manage_tab_btn)); 
		                } 
                    } 
		         
              }
			});

         //一开始调用这个View.java的setSelected(),但是另两个tab的setSelected()只要没更改过，
           //他们还是以前的状态，所以一开始各个tab背景颜色还是统一的
           tabHost.getCurrentTabView().setBackgroundDrawable(getResources().getDrawable(R.drawable.manage_tab_btn_pressed));
     }
     
     //Activity已在运行时再次被启动会调用此方法，intent为新传入的Intent
     @Override
     protected void onNewIntent(Intent intent) {
             // Runs when the activity is started again while already running; a missing "result"
             // extra shows nothing.
             String value = intent.getStringExtra("result");
             if(value!=null)
               Landing_Activity.showToast(getApplicationContext(), value, Toast.LENGTH_LONG);
     }
     private long exitTime=0;
   
     private Intent intent=null;
     private String receive=null;
     /**
      * Index of the tab selected at start-up. Field initializers run before onCreate, so it is 0
      * unless the "mysetting" extra changes it.
      */
     private int Flag=0;
}
