/*
 * Lists a member's cards with type name, validity dates, remaining count and a status label, and
 * lets the user give up a usable card. getView fills each row and attaches a MyListener that holds
 * that row's position. A click opens a confirmation dialog, and confirming starts an HttpGetTask
 * with the stored operator ID and user name, the member's uid, the card number and a reflected
 * Card_QuitCard_Activity.amendCardStatus method. The context must be an Activity, because the
 * click handler casts it to get an inflater and a parent view.
 */
package com.tornedex.memberListviewAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tornedex.R;
import com.tornedex.constant.CardStatus;
import com.tornedex.ecard.Card_QuitCard_Activity;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpGetTask;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;

public class QuitCardMemberAdapter extends BaseAdapter {
	private List<MemberCardDetail> detailslist = null;
	private Context mContext;
	private UserBasicInfo memberBasicInfo = null;
	/**
	 * Looked up by reflection in getView and passed to HttpGetTask; it stays null if the lookup
	 * throws.
	 */
	private Method onQuitCard = null;
	/**
	 * id and username are reread from the private userinfo preferences on every getView and used
	 * by the confirm button. Either one is null when its key is absent.
	 */
	private String id = null;
	private String username = null;
	private SharedPreferences sp = null;
	private int type = -1;
	 private AlertDialog.Builder builder;
	 private Dialog dialog;
	 private final String flag = "QUITCARD";
 
	public QuitCardMemberAdapter(Context context,
			List<MemberCardDetail> memberCardInfo,
			UserBasicInfo memberBasicInfo) {
 
		this.detailslist = memberCardInfo;
		this.mContext = context;
		this.memberBasicInfo = memberBasicInfo;
 
	}

	public int getCount() {
		return detailslist.size() <= 0 ? 0 : detailslist.size();
	}

	public Object getItem(int position) {
		return detailslist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static final class ViewHolder {
		TextView MemberDetailsListName;
		TextView MemberDetailsListTimeS;
		TextView MemberDetailsListTimeN;
		TextView MemberDetailsListTimeE;
		TextView MemberDetailsListCardStatus;
		ImageView MemberDetailsListHead;
		Button btnQuitCard;
	}
	/**
	 * This is a field shared by all getView calls, but each call reassigns it before use, so
	 * during a bind it refers to the row being bound.
	 */
	ViewHolder viewHolder = null;
	public View getView(int position, View view, ViewGroup parent) {
		// A new listener is made for each bind so that a recycled row's button points at the
		// position it now shows. setOnClickListener at the end replaces the earlier listener.
		MyListener myListener=new MyListener(position);

		try {
			// getMethod finds only a public method that takes a single Object parameter. If the
			// lookup fails, onQuitCard keeps its previous value.
			onQuitCard = Card_QuitCard_Activity.class.getMethod("amendCardStatus",Object.class);
		} catch (Exception e) {
		}

		sp = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);

		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.member_quitcard_item, null);
			viewHolder.MemberDetailsListName = (TextView) view
					.findViewById(R.id.MemberDetailsListName);
			viewHolder.MemberDetailsListTimeS = (TextView) view
					.findViewById(R.id.MemberDetailsListTimeS);
			viewHolder.MemberDetailsListTimeN = (TextView) view
					.findViewById(R.id.MemberDetailsListTimeV);
			viewHolder.MemberDetailsListTimeE = (TextView) view
					.findViewById(R.id.MemberDetailsListTimeE);
			viewHolder.MemberDetailsListCardStatus = (TextView) view
					.findViewById(R.id.MemberDetailsListCardStatus);
			viewHolder.MemberDetailsListHead = (ImageView) view
					.findViewById(R.id.MemberDetailsListHead);
			viewHolder.btnQuitCard=(Button)view.findViewById(R.id.btnQuitCard);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		String status = null;
		// An exception while filling, such as an index past the list end, skips the remaining
		// fields, but the click listener is still set afterwards.
		if (detailslist != null) {
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String startTime = detailslist.get(position).getValidStartTime()==null?"":df.format(detailslist.get(position).getValidStartTime());
				String endTime = detailslist.get(position).getValidEndtTime()==null?"":df.format(detailslist.get(position).getValidEndtTime());
				viewHolder.MemberDetailsListName.setText(detailslist.get(position).getCardTypeName());
				viewHolder.MemberDetailsListTimeS.setText(startTime);
				viewHolder.MemberDetailsListTimeE.setText(endTime);
				
				// Status codes map to labels; codes 5, 7 and any others leave status null and the
				// label empty. Only a usable card shows the quit button.
				viewHolder.btnQuitCard.setVisibility(View.GONE);
				if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_NOTACTIVE) {
					status = "未激活";
				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_AVAILABLE) {
					status = "可用";
					viewHolder.btnQuitCard.setVisibility(View.VISIBLE);
				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_FROZEN) {
					status = "被冻结";
				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_EXPIRE) {
					status = "已过期";
				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_INVALID) {
					status = "会员卡作废";
				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_TRANSFERING) {
					status = "转让状态中";
				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_GIVINGING) {
					status = "赠送状态中";
				} else if (detailslist.get(position).getStatus() == CardStatus.CRAD_STATUS_LEAVE) {
					status = "请假";
				}
				viewHolder.MemberDetailsListCardStatus.setText(status);
				viewHolder.MemberDetailsListHead.setImageResource(R.drawable.particulars_card);
				// A count of 3 shows the prefix label followed by 3, while zero or a negative
				// count clears the text.
				if (detailslist.get(position).getCurrentTimes() > 0) {
					viewHolder.MemberDetailsListTimeN.setText("次数:"
							+ String.valueOf(detailslist.get(position).getCurrentTimes()));
				} else {
					viewHolder.MemberDetailsListTimeN.setText("");
				}
			} catch (Exception e) {
			}
		}
		viewHolder.btnQuitCard.setOnClickListener(myListener);
		return view;
	}
	
	private class MyListener implements View.OnClickListener{
		int mPosition;
		public MyListener(int inPosition){
			mPosition=inPosition;
		}

		@Override
		public void onClick(View v) {
			// Clicks for which isFastDoubleClick returns true are ignored, so no dialog opens for
			// them.
			if (!ButtonBanContinuous.isFastDoubleClick()) {
				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				// The dialog layout is inflated with the activity's dialog_choose_yn1 view as
				// parent, and its own Sure and Cancel buttons are used instead of builder buttons.
				final View layout = inflater.inflate(
						R.layout.dialog_choose_yn,
						(ViewGroup) ((Activity) mContext)
								.findViewById(R.id.dialog_choose_yn1));
				builder = new AlertDialog.Builder(
						mContext)
						.setTitle(R.string.dialog_hint).setMessage(R.string.quitCard_toast)
						.setView(layout);
				// builder and dialog are fields, so the confirm and cancel handlers dismiss
				// whichever dialog this adapter showed most recently.
				dialog = builder.show();
				dialog.setCanceledOnTouchOutside(true);

				Button ok = (Button) layout.findViewById(R.id.btnSure);
				Button no = (Button) layout.findViewById(R.id.btnCancel);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request uses mPosition captured at bind time, plus the id, username
						// and onQuitCard values current at click time. The dialog is dismissed
						// once execute returns.
						HttpGetTask quitCard=new HttpGetTask(flag, id, username, memberBasicInfo.getUid(), detailslist.get(mPosition).getCardNo(),onQuitCard,mContext);
						quitCard.execute();
						dialog.dismiss();
					}
				});
				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

			}
			
		}
	}

}
