/*
 * Shows one group's details from the serializable "groupInfo" extra: its name, id, owner name,
 * member count against capacity and a thumbnail picture. Without the extra, only the layout and
 * the back button appear.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.entity.BusinessGroupInfo;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.UrlSmall;

public class MySetGroupDetailActivity extends Activity {
	private TextView textGroupName;
	private TextView textGroupId;
	private TextView textGrouperName;
	private TextView textGroupCount;
	private ImageView imageGroupIcon;
	private ImageLoader imageLoader = new ImageLoader();
	
	private BusinessGroupInfo groupInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_activity);
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MySetGroupDetailActivity.this.finish();
					}
				});
		groupInfo = (BusinessGroupInfo) getIntent().getSerializableExtra("groupInfo");
		
		textGroupName = (TextView) findViewById(R.id.text_group_name);
		textGroupId = (TextView) findViewById(R.id.text_group_id);
		textGrouperName = (TextView) findViewById(R.id.text_grouper_name);
		textGroupCount = (TextView) findViewById(R.id.text_group_count);
		imageGroupIcon = (ImageView) findViewById(R.id.image_group_icon);
		if(groupInfo != null){
			textGroupName.setText(groupInfo.getName());
			textGroupId.setText(groupInfo.getGroupId());
			textGrouperName.setText(groupInfo.getOwnerInfo().getName());
			// Shown as current/maximum, so 12 members out of 50 reads "12/50".
			textGroupCount.setText(groupInfo.getUserNum()+"/"+groupInfo.getMaxUserNum());
			// UrlSmall converts the picture URL to a thumbnail URL before ImageLoader displays it
			// in the icon view.
			imageLoader.DisplayImage(UrlSmall.thumbnail(groupInfo.getPicUrl()), imageGroupIcon);
		}
	}
	
}
