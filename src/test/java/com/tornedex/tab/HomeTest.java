/*
 * Opens the tabbed home screen and checks that each button on each of the four tabs starts the
 * expected screen. Each tab's activity is fetched from the LocalActivityManager by its tag, tab1
 * to tab4, after setCurrentTab has switched to that tab.
 */
package com.tornedex.tab;

import static com.tornedex.TestBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.example.tornedex.R;
import com.tornedex.constant.BusinessCardType;
import com.tornedex.ecard.ECard_DueSerch_Activity;
import com.tornedex.ecard.ECard_Switch_Activity;
import com.tornedex.mysetting.AddressListActivity;
import com.tornedex.mysetting.Amend_Psd_Activity;
import com.tornedex.mysetting.CourseAddrActivity;
import com.tornedex.mysetting.MySetGroupListActivity;
import com.tornedex.mysetting.MySet_Activity_Activity;
import com.tornedex.mysetting.MySet_Share_Activity;
import com.tornedex.mysetting.QueryManager_Activity;
import com.tornedex.qr_codescan.MipcaActivityCapture;
import com.tornedex.statistics.Statistics_AllNumber_Activity;
import com.tornedex.usermanage.CreatNewUser_Activity;
import com.tornedex.usermanage.Member_Brithday_Activity;
import com.tornedex.usermanage.QueryAllMember_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * shadowOf(tab) is asked, so the tab's own activity must start the screen; each call pops
	 * exactly one intent.
	 */
	private static void opens(Activity tab, int id, Class<?> screen) {
		click(tab, id);
		assertEquals(screen.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachTabOpensAndItsButtonsStartTheirScreens() {
		login();
		// Clears the cached card types, so the wait below shows the home screen loading them
		// again.
		BusinessCardType.businessCardTypeInfo = null;
		TabIndex_Activity home = Robolectric.buildActivity(TabIndex_Activity.class).setup().get();
		TabHost tabs = home.findViewById(android.R.id.tabhost);
		Activity card = home.getLocalActivityManager().getActivity("tab1");
		waitFor(() -> BusinessCardType.businessCardTypeInfo != null);
		// Once loaded, the name lookup maps the year-card name to Y01.
		assertEquals("Y01", BusinessCardType.getCardTypeCodeOnName("年卡"));
		opens(card, R.id.image_verify_QR, MipcaActivityCapture.class);

		tabs.setCurrentTab(1);
		Activity members = home.getLocalActivityManager().getActivity("tab2");
		opens(members, R.id.linear_serch_member, QueryAllMember_Activity.class);
		opens(members, R.id.imageCruser1, CreatNewUser_Activity.class);
		opens(members, R.id.image_switch_member, ECard_Switch_Activity.class);

		tabs.setCurrentTab(2);
		Activity statistics = home.getLocalActivityManager().getActivity("tab3");
		// The statistics tab needs both dates filled before btn_sure starts the totals screen.
		type(statistics, R.id.editdateS, "2025-12-01");
		type(statistics, R.id.editdateE, "2025-12-31");
		opens(statistics, R.id.btn_sure, Statistics_AllNumber_Activity.class);

		tabs.setCurrentTab(3);
		Activity settings = home.getLocalActivityManager().getActivity("tab4");
		// Each settings button must start exactly one screen; a button starting two would leave an
		// extra intent and break every later check in this run.
		opens(settings, R.id.imageVerifyCard, Amend_Psd_Activity.class);
		opens(settings, R.id.imageMyShare, MySet_Share_Activity.class);
		opens(settings, R.id.imageMyGroup, MySetGroupListActivity.class);
		opens(settings, R.id.imageQueryCard, ECard_DueSerch_Activity.class);
		opens(settings, R.id.image_linkMan, AddressListActivity.class);
		opens(settings, R.id.imageBsduser1, Member_Brithday_Activity.class);
		opens(settings, R.id.imageMyActivity, MySet_Activity_Activity.class);
		opens(settings, R.id.image_course, CourseAddrActivity.class);
		opens(settings, R.id.imageConvertCard, QueryManager_Activity.class);
	}
}
