/*
 * Verifies a scanned member-card QR code for a business operator and shows the member's details
 * and card details on one screen. init splits the scanned text on commas and picks a path by the
 * number of fields. Fourteen fields send a signed e-card verification. Four fields starting with
 * "{##" send a printed-card request signed with MD5. Three fields look up the member and card,
 * then let the operator confirm one use. Request parameters are stored in per-card
 * SharedPreferences and resent unchanged for up to 8 hours, and HttpGetTask reports back by
 * calling public methods of this activity found by reflection.
 */
package com.tornedex.ecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.constant.CardStatus;
import com.tornedex.constant.UserConsumeType;
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.GetBusinessCardDetailResponse;
import com.tornedex.entity.GetBusinessCardTypeInfoAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.entity.UserScanQRCodeRequest;
import com.tornedex.entity.VerifyCardByQRCodeAck;
import com.tornedex.entity.VerifyPrintCardAck;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.DayUtil;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MD5;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.UrlSmall;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class Verify_ECard_QR_Activity extends Activity {
	/**
	 * The fields from tradeNo to signed hold the 14 parts of an e-card QR code in the order init
	 * reads them; on the 3-field path, consumePoint, consumeValue and consumeTimes are reused for
	 * the card type's enable flags.
	 */
	private String tradeNo;
	/**
	 * -1 means no uid is known yet; both member-loading paths replace it with the server's uid
	 * whenever that uid is not -1.
	 */
	private int uid = -1;
	private int businessCode;
	private String cardTypeCode;
	private String cardNo;
	/**
	 * Stays -1 until it is read from an e-card code or chosen when the operator confirms on the
	 * 3-field path.
	 */
	private int consumeType = -1;
	int consumePoint = 0;
	double consumeValue = 0;
	int consumeTimes = 0;
	private String submitTime;
	private String courseName;
	private int teacherId;
	private String teacherName;
	private String signed;
	/**
	 * The JSON form of the UserScanQRCodeRequest built in init; it is sent and stored as the
	 * "content" parameter.
	 */
	private String content;

	private String url = null;
	/**
	 * id and username are read from the "userinfo" preferences in init and are passed to every
	 * HttpGetTask this activity starts.
	 */
	private String id = null;
	private String username = null;
	private String name = null;
	private String mobile = null;
	private String cardType = null;
	private String queryType = null;
	/**
	 * The page size of 32 and page 0 are passed to the member query, so only the first page of
	 * matches is ever requested.
	 */
	private int itemNum = 32;
	private int pageNum = 0;
	/**
	 * Holds the card's current count after a card detail loads; -1 means no card has been loaded.
	 */
	int times = -1;
	private String flag = "GETBUSINESS_CARDTYPE_INFO";
	/**
	 * The card's status code from the server; the card callbacks map it to a label, and codes that
	 * match no CardStatus constant leave the label null.
	 */
	private int verifyStatus = -1;
	private Intent intent = null;
	private String resultString = null;
	/**
	 * Passed as the first argument of the single-card HttpGetTask in getMemberDataCallback.
	 */
	private String Flag = "SINGLE_CARD";
	/**
	 * The valid end time of the card most recently shown.
	 */
	private Timestamp end = null;

	private BusinessQueryMemberInfoAck businessQueryResult = null;
	/**
	 * Refilled from each successful member query; only its first entry is shown.
	 */
	private List<BusinessQueryMemberInfo> SourceDateList = new ArrayList<BusinessQueryMemberInfo>();
	/**
	 * Must be set before getMobileListViewData runs, because that method hands this Method to
	 * HttpGetTask as the callback.
	 */
	private Method getAllMemberData = null;
	private BusinessCardTypeInfo typeInfo = null;

	private Dialog dialogprogress = null;
	private SharedPreferences sp = null;

	/**
	 * Per-card preferences named by strKey, holding the comma-joined "strParams" and the "date"
	 * they were built, in yyyyMMddHHmmss form.
	 */
	private SharedPreferences spRequestUrl = null;
	private String strKey;
	private AlertDialog.Builder builder;
	/**
	 * Holds whichever AlertDialog was shown last; the confirm dialog and the result dialogs share
	 * it, so getSureSuccessCallback dismisses the one currently stored.
	 */
	private AlertDialog dialog;

	private Button buttonPass;
	private ImageView memberDetailsHeadImage;
	private TextView textName;
	private TextView textSex;
	private TextView textMobile;
	private TextView memberDetailsListName;
	private TextView memberDetailsListTimeS;
	private TextView memberDetailsListTimeE;
	private TextView memberDetailsListTimeN;
	private TextView memberDetailsListCardStatus;
	/**
	 * Loads head pictures; the "CIRCLE" argument is passed through as the loader's mode.
	 */
	private ImageLoader imageLoader = new ImageLoader("CIRCLE");
	private UserBasicInfo memberBasicInfo;

	/**
	 * Both values come only from a printed-card response; enableTimes equal to 1 is one of the two
	 * conditions for showing the count on that path.
	 */
	private int enableTimes;
	private int enableValidPeroid;

	private Boolean interceptBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_card_qrcode);
		// All parsing and all requests start from init, so the screen fills in as the asynchronous
		// answers arrive.
		init();
	}

	/**
	 * Binds the views, reads the login data, then dispatches on the "resultString" extra; if the
	 * extra is absent, no request is made and the screen stays blank.
	 */
	private void init() {
		buttonPass = (Button) findViewById(R.id.buttonPass);
		// Kept hidden until singleCardResultCallback loads a card for a 3-field scan, so a visit
		// cannot be booked before the card type flags are known.
		buttonPass.setVisibility(View.INVISIBLE);

		textName = (TextView) findViewById(R.id.text_details_name);
		textSex = (TextView) findViewById(R.id.text_details_sex);
		textMobile = (TextView) findViewById(R.id.text_details_phonenum);
		memberDetailsListName = (TextView) findViewById(R.id.MemberDetailsListName);
		memberDetailsListTimeS = (TextView) findViewById(R.id.MemberDetailsListTimeS);
		memberDetailsListTimeE = (TextView) findViewById(R.id.MemberDetailsListTimeE);
		memberDetailsListTimeN = (TextView) findViewById(R.id.MemberDetailsListTimeV);
		memberDetailsListCardStatus = (TextView) findViewById(R.id.MemberDetailsListCardStatus);
		memberDetailsHeadImage = (ImageView) findViewById(R.id.member_basic_head);

		// The "userinfo" preferences supply ID, UserName and signKey for the requests; the member
		// and card callbacks also write "auto" here.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);

		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Verify_ECard_QR_Activity.this.finish();
			}
		});

		dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
		// The progress dialog cannot be dismissed by the user; the callbacks and error paths
		// cancel it.
		dialogprogress.setCancelable(false);

		intent = getIntent();
		resultString = intent.getStringExtra("resultString");

		if (resultString != null) {
			// 14 fields: e-card QR code; 4 fields starting with "{##": printed card QR code
			String str[] = resultString.split(",");
			if (str.length == 14) {
				try {
					tradeNo = str[0].substring(1, str[0].length());
					// A non-numeric field makes Integer.valueOf throw, and the catch at the end of
					// this branch ends the branch with no request and no message.
					uid = Integer.valueOf(str[1]);
					businessCode = Integer.valueOf(str[2]);
					cardTypeCode = str[3];
					cardNo = str[4];
					consumeType = Integer.valueOf(str[5]);
					consumePoint = Integer.valueOf(str[6]);
					consumeValue = Double.valueOf(str[7]);
					consumeTimes = Integer.valueOf(str[8]);
					submitTime = str[9];
					courseName = str[10];
					teacherId = Integer.valueOf(str[11]);
					teacherName = str[12];
					signed = str[13].substring(0, str[13].length() - 1);

					// signed is not copied into the request object; it is sent separately as
					// signInfo.
					UserScanQRCodeRequest codeRequest = new UserScanQRCodeRequest();
					codeRequest.setTradeNo(tradeNo);
					codeRequest.setUid(uid);
					codeRequest.setBusinessCode(businessCode);
					codeRequest.setCardTypeCode(cardTypeCode);
					codeRequest.setCardNo(cardNo);
					codeRequest.setConsumeType(consumeType);
					codeRequest.setConsumePoint(consumePoint);
					codeRequest.setConsumeValue(consumeValue);
					codeRequest.setConsumeTimes(consumeTimes);
					codeRequest.setSubmitTime(submitTime);
					codeRequest.setCourseName(courseName);
					codeRequest.setTeacherId(teacherId);
					codeRequest.setTeacherName(teacherName);
					content = JsonOperate.toJSon(codeRequest);

					// Joins the values without a separator, so businessCode 12, uid 345 and cardNo
					// "C9" give the preferences name "12345C9".
					strKey = String.valueOf(businessCode)
							+ String.valueOf(uid) + cardNo;
					spRequestUrl = getSharedPreferences(strKey,
							MODE_PRIVATE);
					Date date = new Date(System.currentTimeMillis());
					// The same pattern is used both to write and to parse the stored "date".
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");

					RequestParams params = new RequestParams();
					String strParams = spRequestUrl
							.getString("strParams", null);
					String datelastStr = spRequestUrl.getString("date", null);
					Date datelast = null;
					if (datelastStr != null) {
						// A stored date that cannot be parsed throws ParseException, which the
						// catch at the end of this branch absorbs.
						datelast = dateFormat.parse(datelastStr);
					}

					// No stored set, or no stored time: send this scan's values and record them
					// with the current time.
					if (strParams == null || datelast == null) {
						params.put("businessCode", businessCode);
						params.put("userName",
								sp.getString("UserName", null));
						params.put("uid", uid);
						params.put("version", "1.0");
						params.put("content", content);
						params.put("signInfo", signed);

						// Six values joined by commas; content may contain commas of its own, so
						// only the first four separators are at fixed positions.
						String strParams1 = String.valueOf(businessCode) + ","
								+ sp.getString("UserName", null) + "," + uid
								+ "," + "1.0" + "," + content + "," + signed;
						SharedPreferences.Editor editor = spRequestUrl.edit();
						editor.putString("strParams", strParams1);
						editor.putString("date", dateFormat.format(date));
						editor.commit();

					} else if (DayUtil.hoursBetween(datelast, date) < 8) {
						// content is JSON with commas of its own; signInfo follows its last comma
						String[] strS = strParams.split(",", 5);
						// For "12,op,345,1.0,{"a":1,"b":2},SIG" the 5-way split leaves strS[4] as
						// "{"a":1,"b":2},SIG", and the last comma splits it into that JSON and
						// "SIG".
						int last = strS[4].lastIndexOf(",");
						params.put("businessCode", strS[0]);
						params.put("userName", strS[1]);
						params.put("uid", strS[2]);
						params.put("version", strS[3]);
						params.put("content", strS[4].substring(0, last));
						params.put("signInfo", strS[4].substring(last + 1));
					} else {
						// The stored set is 8 or more hours old: clear the file and rebuild it
						// from this scan, as in the first branch.
						spRequestUrl.edit().clear().commit();

						params.put("businessCode", businessCode);
						params.put("userName",
								sp.getString("UserName", null));
						params.put("uid", uid);
						params.put("version", "1.0");
						params.put("content", content);
						params.put("signInfo", signed);

						String strParams1 = String.valueOf(businessCode) + ","
								+ sp.getString("UserName", null) + "," + uid
								+ "," + "1.0" + "," + content + "," + signed;
						SharedPreferences.Editor editor = spRequestUrl.edit();
						editor.putString("strParams", strParams1);
						editor.putString("date", dateFormat.format(date));
						editor.commit();
					}

					// The request runs asynchronously, so init returns before either handler runs.
					HttpUtil.get(
							"http://app.ecard-host.example/business/VerifyCardByQRCodeV2?",
							params, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									String str = new String(responseBody);
									VerifyCardByQRCodeAck message = JsonOperate
											.readValue(str,
													VerifyCardByQRCodeAck.class);

									if (message != null) {
										// Status 1 means the card was verified: clear the stored
										// set, then load the member by the mobile number in the
										// reply, the same way the 3-field path does.
										if (message.getStatus() == 1) {
											Landing_Activity
													.showToast(
															getApplicationContext(),
															message.getMessage(),
															Toast.LENGTH_SHORT);
											spRequestUrl.edit().clear().commit();
											try {
												// getMethod finds only public methods, so
												// getMemberDataCallback must stay public with one
												// Object parameter.
												getAllMemberData = Verify_ECard_QR_Activity.class
														.getMethod(
																"getMemberDataCallback",
																Object.class);

												getMobileListViewData(message
														.getUserInfo()
														.getMobile());
											} catch (NoSuchMethodException e) {
												e.printStackTrace();
											}
										}

										if (message.getStatus() == 0) {
											Landing_Activity
													.showToast(
															getApplicationContext(),
															message.getMessage(),
															Toast.LENGTH_SHORT);
										}

										// Status 2 shows a fixed rejection message and closes the
										// screen.
										if (message.getStatus() == 2) {
											Landing_Activity
													.showToast(
															Verify_ECard_QR_Activity.this
																	.getApplicationContext(),
															"非本店电子卡，刷卡失败", Toast.LENGTH_SHORT);

											Verify_ECard_QR_Activity.this
													.finish();
										}
									}
									// Any response that reaches onSuccess clears the stored set,
									// so the next scan of this card builds a fresh one; only
									// onFailure leaves it in place.
									spRequestUrl.edit().clear().commit();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// After a network failure the stored set remains, so a rescan
									// within 8 hours resends the same parameters.
									Landing_Activity
											.showToast(
													getApplicationContext(),
													R.string.request_failed_toast,
													Toast.LENGTH_SHORT);
								}
							});
				} catch (Exception e) {
				}
			} else if (str.length == 4) {
				// Printed-card layout: str[1] is the business code, str[2] the uid, and str[3] the
				// card number with one trailing character; when str[0] is not "{##", nothing
				// happens.
				if (str[0].equals("{##")) {
					final String cardNoP = str[3].substring(0,
							str[3].length() - 1);
					final Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					// The preferences name is business code, uid and card number joined without
					// separators, the same scheme as the e-card path.
					strKey = str[1] + str[2] + cardNoP;
					spRequestUrl = getSharedPreferences(strKey,
							MODE_PRIVATE);
					RequestParams params = new RequestParams();
					// The trade number joins the business code, the card number and the current
					// yyyyMMddHHmmss stamp, so each fresh request gets a new one.
					String tradeNo = str[1] + cardNoP
							+ dateFormat.format(date);
					String signKey = sp.getString("signKey", null);
					// signInfo is the MD5 of the trade number, then the uid, then the signKey
					// stored at login.
					String signInfo = MD5.GetMD5Code(tradeNo + str[2] + signKey);
					String strParams = spRequestUrl
							.getString("strParams", null);
					String datelastStr = spRequestUrl.getString("date", null);
					try {
						// Unlike the e-card path, only strParams is checked here; its stored date
						// is parsed in the next condition.
						if (strParams == null) {
							params.put("businessCode", str[1]);
							params.put("userName",
									sp.getString("UserName", null));
							params.put("tradeNo", tradeNo);
							params.put("uid", str[2]);
							params.put("cardNo", cardNoP);
							params.put("consumePoint", 0);
							params.put("consumeValue", 0);
							params.put("courseName", "");
							params.put("teacherName", "");
							params.put("signInfo", signInfo);

							// Ten values with empty course and teacher names, for example
							// "7,op,T,45,P01,0,0,,,S"; because signInfo comes last and is not
							// empty, split keeps all ten, including the two empty ones.
							String strParams1 = str[1] + ","
									+ sp.getString("UserName", null) + ","
									+ tradeNo + "," + str[2] + "," + cardNoP
									+ "," + 0 + "," + 0 + "," + "," + ","
									+ signInfo;
							SharedPreferences.Editor editor = spRequestUrl.edit();
							editor.putString("strParams", strParams1);
							editor.putString("date", dateFormat.format(date));
							editor.commit();

						} else if (DayUtil.hoursBetween(dateFormat.parse(datelastStr),
								date) < 8) {
							// The plain split relies on no stored value containing a comma;
							// strS[7] and strS[8] come back as empty strings.
							String[] strS = strParams.split(",");
							params.put("businessCode", strS[0]);
							params.put("userName", strS[1]);
							params.put("tradeNo", strS[2]);
							params.put("uid", strS[3]);
							params.put("cardNo", strS[4]);
							params.put("consumePoint", strS[5]);
							params.put("consumeValue", strS[6]);
							params.put("courseName", strS[7]);
							params.put("teacherName", strS[8]);
							params.put("signInfo", strS[9]);
						} else {
							spRequestUrl.edit().clear().commit();

							params.put("businessCode", str[1]);
							params.put("userName",
									sp.getString("UserName", null));
							params.put("tradeNo", tradeNo);
							params.put("uid", str[2]);
							params.put("cardNo", cardNoP);
							params.put("consumePoint", 0);
							params.put("consumeValue", 0);
							params.put("courseName", "");
							params.put("teacherName", "");
							params.put("signInfo", signInfo);

							String strParams1 = str[1] + ","
									+ sp.getString("UserName", null) + ","
									+ tradeNo + "," + str[2] + "," + cardNoP
									+ "," + 0 + "," + 0 + "," + "," + ","
									+ signInfo;
							SharedPreferences.Editor editor = spRequestUrl.edit();
							editor.putString("strParams", strParams1);
							editor.putString("date", dateFormat.format(date));
							editor.commit();
						}

						// This endpoint returns the member and card in its reply, so no second
						// lookup is started here.
						HttpUtil.get(
								"http://app.ecard-host.example/business/BusinessScanPrintQRCard?",
								params, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										String str = new String(responseBody);
										VerifyPrintCardAck printCard = JsonOperate
												.readValue(
														str,
														VerifyPrintCardAck.class);

										if (printCard != null) {
											// Status 1 fills the member and card sections straight
											// from the reply and clears the stored set.
											if (printCard.getStatus() == 1) {
												Landing_Activity.showToast(
														getApplicationContext(),
														printCard.getMessage(),
														Toast.LENGTH_SHORT);
												spRequestUrl.edit().clear()
														.commit();
												memberBasicInfo = printCard
														.getUserInfo();

												if (memberBasicInfo != null) {
													if (memberBasicInfo
															.getName() != null) {
														textName.setText(memberBasicInfo
																.getName());
													}
													if (memberBasicInfo
															.getSex() == 0) {
														textSex.setText("女");
													} else if (memberBasicInfo
															.getSex() == 1) {
														textSex.setText("男");
													}
													if (memberBasicInfo
															.getMobile() != null) {
														textMobile
																.setText(memberBasicInfo
																		.getMobile());
													}
													// The reply's uid replaces the current one only when
													// it is not -1.
													if (memberBasicInfo
															.getUid() != -1) {
														uid = memberBasicInfo
																.getUid();
													}
													if (memberBasicInfo
															.getHeadPicUrl() != null) {
														url = memberBasicInfo
																.getHeadPicUrl();

														imageLoader
																.DisplayImage(
																		UrlSmall.thumbnail(url),
																		memberDetailsHeadImage);
													}
												}

												MemberCardDetail cardDetails = printCard
														.getCardInfo();

												if (cardDetails != null) {
													String status = null;

													// Dates are shown in yyyy-MM-dd form.
													SimpleDateFormat df = new SimpleDateFormat(
															"yyyy-MM-dd");
													String startTime = df
															.format(cardDetails
																	.getValidStartTime());
													String endTime = df
															.format(cardDetails
																	.getValidEndtTime());
													end = cardDetails
															.getValidEndtTime();

													memberDetailsListName
															.setText(cardDetails
																	.getCardTypeName());
													memberDetailsListTimeS
															.setText(startTime);
													memberDetailsListTimeE
															.setText(endTime);

													enableTimes = printCard
															.getEnableTimes();
													enableValidPeroid = printCard
															.getEnableValidPeroid();

													times = cardDetails
															.getCurrentTimes();
													verifyStatus = cardDetails
															.getStatus();

													// Maps the card status code to its label; a code
													// that matches no constant leaves the status text
													// null.
													if (verifyStatus == CardStatus.CRAD_STATUS_NOTACTIVE) {
														status = "未激活";
													} else if (verifyStatus == CardStatus.CRAD_STATUS_AVAILABLE) {
														status = "可用";
													} else if (verifyStatus == CardStatus.CRAD_STATUS_FROZEN) {
														status = "被冻结";
													} else if (verifyStatus == CardStatus.CRAD_STATUS_EXPIRE) {
														status = "已过期";
													} else if (verifyStatus == CardStatus.CRAD_STATUS_INVALID) {
														status = "会员卡作废";
													} else if (verifyStatus == CardStatus.CRAD_STATUS_TRANSFERING) {
														status = "转让状态中";
													} else if (verifyStatus == CardStatus.CRAD_STATUS_GIVINGING) {
														status = "赠送状态中";
													} else if (verifyStatus == CardStatus.CRAD_STATUS_LEAVE) {
														status = "请假";
													}
													memberDetailsListCardStatus
															.setText(status);

													// On this path the count appears only when the card
													// type enables counts and the count is above zero.
													if (enableTimes == 1
															&& cardDetails
																	.getCurrentTimes() > 0) {
														memberDetailsListTimeN
																.setText("次数:"
																		+ String.valueOf(cardDetails
																				.getCurrentTimes()));
													}
												}
											}

											if (printCard.getStatus() == 0) {
												Landing_Activity.showToast(
														getApplicationContext(),
														printCard.getMessage(),
														Toast.LENGTH_SHORT);
											}
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										Landing_Activity
												.showToast(
														getApplicationContext(),
														R.string.request_failed_toast,
														Toast.LENGTH_SHORT);
									}
								});
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (str.length == 3) {
				// "uid,mobile,cardNo" from Verify_ECard_Activity: load the member and the card;
				// buttonPass (shown once the card is loaded) books one visit by VerifyCardByQRCode
				uid = Integer.valueOf(str[0]);
				cardNo = str[2];
				try {
					// Sets the callback before the lookup below uses it; the order matters because
					// getMobileListViewData reads this field.
					getAllMemberData = Verify_ECard_QR_Activity.class.getMethod("getMemberDataCallback", Object.class);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				// str[1] is the mobile number used for the member query.
				getMobileListViewData(str[1]);
				buttonPass.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Built each time the button is pressed, so every press shows a new
						// confirm dialog stored in the dialog field.
						View layout = getLayoutInflater().inflate(R.layout.dialog_choose_yn, null);
						// getSureSuccessCallback dismisses this dialog when the answer comes
						dialog = new AlertDialog.Builder(Verify_ECard_QR_Activity.this).setTitle(R.string.dialog_hint)
								.setMessage(R.string.verifyCard_toast).setView(layout).show();
						layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						layout.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// the card type's flags (set in singleCardResultCallback) give the kind
								consumeType = consumeValue == 1 ? UserConsumeType.CONSUME_TYPE_VALUE
										: consumeTimes == 1 ? UserConsumeType.CONSUME_TYPE_TIMES
										: consumePoint == 1 ? UserConsumeType.CONSUME_TYPE_POINT : UserConsumeType.CONSUME_TYPE_NOLIMIT;
								// The one stamp serves as the submit time and as part of the trade
								// number id + cardNo + stamp.
								String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
								try {
									// The progress dialog stays up until getSureSuccessCallback
									// cancels it.
									dialogprogress.show();
									new HttpGetTask(id, username, uid, cardTypeCode, cardNo, consumeType, consumePoint,
											consumeValue, consumeTimes, id + cardNo + now, now,
											Verify_ECard_QR_Activity.class.getMethod("getSureSuccessCallback", Object.class),
											Verify_ECard_QR_Activity.this).execute();
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			} else {
				// Any other field count is treated as an unreadable code: show a toast and close.
				Landing_Activity.showToast(this, "扫描二维码失败，请重试……", Toast.LENGTH_LONG);
				finish();
			}
		}
	}

	/**
	 * Queries members by mobile number only, with the name and card type filters empty, page 0 and
	 * 32 per page; the result goes to the Method stored in getAllMemberData, and an exception
	 * while starting the task only cancels the progress dialog.
	 */
	public void getMobileListViewData(String _mobile) {
		dialogprogress.show();

		try {
			pageNum = 0;
			queryType = "mobile";
			name = "";
			mobile = _mobile;
			cardType = "";

			HttpGetTask getAllMemberDataTask = new HttpGetTask(id, username,
					queryType, name, mobile, cardType, itemNum, pageNum,
					getAllMemberData, Verify_ECard_QR_Activity.this);
			getAllMemberDataTask.execute();
		} catch (Exception ex) {
			dialogprogress.cancel();
		}
	}

	public void getMemberDataCallback(Object object) {
		// Cleared first so a failed cast below does not leave the previous result behind.
		businessQueryResult = null;

		if (object != null) {
			try {
				businessQueryResult = (BusinessQueryMemberInfoAck) object;
				// Status 2 clears the stored "auto" flag and returns to Landing_Activity; the code
				// below still runs for this object.
				if (businessQueryResult.getStatus() == 2) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
					Landing_Activity.showToast(Verify_ECard_QR_Activity.this,
							businessQueryResult.getMessage(), Toast.LENGTH_SHORT);

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							Landing_Activity.class);
					startActivity(intent);
					Verify_ECard_QR_Activity.this.finish();
				}
				if (businessQueryResult.getStatus() == 1) {
					SourceDateList.clear();

					List<BusinessQueryMemberInfo> MemberInfo = businessQueryResult
							.getMemberInfoList();

					if (MemberInfo != null && MemberInfo.size() > 0) {
						for (BusinessQueryMemberInfo memberInfo : MemberInfo) {
							SourceDateList.add(memberInfo);
						}
						// Only the first matching member is shown, and its uid replaces the
						// current one unless it is -1.
						memberBasicInfo = SourceDateList.get(0).getUserInfo();

						if (memberBasicInfo.getName() != null) {
							textName.setText(memberBasicInfo.getName());
						}
						if (memberBasicInfo.getSex() == 0) {
							textSex.setText("女");
						} else if (memberBasicInfo.getSex() == 1) {
							textSex.setText("男");
						}
						if (memberBasicInfo.getMobile() != null) {
							textMobile.setText(memberBasicInfo.getMobile());
						}
						if (memberBasicInfo.getUid() != -1) {
							uid = memberBasicInfo.getUid();
						}
						if (memberBasicInfo.getHeadPicUrl() != null) {
							url = memberBasicInfo.getHeadPicUrl();
							imageLoader.DisplayImage(UrlSmall.thumbnail(url),
									memberDetailsHeadImage);
						}

						dialogprogress.cancel();
					} else {
						// No member matched: clear the card type and the member section, show the
						// failure dialog whose OK button closes the screen, and return before any
						// card request.
						cardTypeCode = null;
						memberDetailsHeadImage
								.setImageResource(R.drawable.photo3);
						textName.setText("");
						textSex.setText("");
						textMobile.setText("");
						memberDetailsListName.setText("");
						memberDetailsListTimeS.setText("");
						memberDetailsListTimeE.setText("");
						memberDetailsListTimeN.setText("");

						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(
								R.layout.dialog_result_sure,
								(ViewGroup) findViewById(R.id.dialog_result_sure1));
						builder = new AlertDialog.Builder(this)
								.setView(layout);
						dialog = builder.show();
						Button ok = (Button) layout.findViewById(R.id.btnSure);
						ImageView image = (ImageView) layout
								.findViewById(R.id.imageStyle);
						TextView dialogText = (TextView) layout
								.findViewById(R.id.dialogText);
						dialogText.setText(R.string.member_nilreturn_toast);
						image.setImageResource(R.drawable.found_popup_ic_fail);
						ok.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								finish();
							}
						});
						dialogprogress.cancel();
						return;
					}

				} else {
					Landing_Activity.showToast(this,
							R.string.request_failed_toast, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
			}

			try {
				Method singleCardcallback = Verify_ECard_QR_Activity.class
						.getMethod("singleCardResultCallback", Object.class);

				// Loads the single card for the current uid and cardNo; uid may just have been
				// updated from the member info.
				HttpGetTask singleCard = new HttpGetTask(Flag, id, username,
						uid, cardNo, this, singleCardcallback);
				singleCard.execute();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			// A null result means the query failed: close the screen and show a failure toast.
			Verify_ECard_QR_Activity.this.finish();
			Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_LONG);
		}
		dialogprogress.cancel();
	}

	/**
	 * Casts the task result and keeps its card type info in typeInfo; a null object makes the call
	 * to getTypeInfo throw.
	 */
	public void getBusinessCardTypeCallback(Object object) {
		GetBusinessCardTypeInfoAck businessCardType = (GetBusinessCardTypeInfoAck) object;
		typeInfo = businessCardType.getTypeInfo();
	}

	/**
	 * Dismisses the confirm dialog and the progress dialog first, because the result dialog
	 * replaces the shared dialog field below.
	 */
	public void getSureSuccessCallback(Object object) {
		dialog.dismiss();
		dialogprogress.cancel();

		if (object != null) {
			// These preferences are named by cardNo alone, not by the business, uid and card key
			// that init uses.
			spRequestUrl = getSharedPreferences(cardNo, MODE_PRIVATE);
			spRequestUrl.edit().clear().commit();

			VerifyCardByQRCodeAck message = (VerifyCardByQRCodeAck) object;

			// Status 2 is not 1, so after returning to Landing_Activity, the failure dialog below
			// is also built for this object.
			if (message.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Landing_Activity.showToast(this, message.getMessage(), Toast.LENGTH_SHORT);

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				this.finish();
			}

			// Status 1 shows a success dialog with the server message, and any other status shows
			// the same dialog with the failure icon; OK on either one closes the screen.
			if (message.getStatus() == 1) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));
				builder = new AlertDialog.Builder(this)
						.setView(layout);
				dialog = builder.show();
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView) layout
						.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView) layout
						.findViewById(R.id.dialogText);
				dialogText.setText(message.getMessage());
				image.setImageResource(R.drawable.found_popup_ic_succeed);
				ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
			} else {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_result_sure,
						(ViewGroup) findViewById(R.id.dialog_result_sure1));
				builder = new AlertDialog.Builder(this)
						.setView(layout);
				dialog = builder.show();
				Button ok = (Button) layout.findViewById(R.id.btnSure);
				ImageView image = (ImageView) layout
						.findViewById(R.id.imageStyle);
				TextView dialogText = (TextView) layout
						.findViewById(R.id.dialogText);
				dialogText.setText(message.getMessage());
				image.setImageResource(R.drawable.found_popup_ic_fail);
				ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
			}

			// Returning true consumes every key, the Back key included, so only the OK button
			// closes the result dialog.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
		} else {
			Landing_Activity.showToast(Verify_ECard_QR_Activity.this,
					R.string.request_failed_toast, Toast.LENGTH_SHORT);
			dialogprogress.cancel();
		}
	}

	/**
	 * Fills the card section and stores the card type code and the three enable flags that the
	 * confirm button reads; buttonPass becomes visible only when a card loads for a 3-field scan.
	 */
	public void singleCardResultCallback(Object object) {
		if (object == null) {
			Landing_Activity.showToast(Verify_ECard_QR_Activity.this,
					R.string.request_failed_toast, Toast.LENGTH_SHORT);
		} else {
			GetBusinessCardDetailResponse cardDetailsResponse = (GetBusinessCardDetailResponse) object;

			if (cardDetailsResponse.getStatus() == 2) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("auto", false);
				editor.commit();
				Landing_Activity.showToast(Verify_ECard_QR_Activity.this,
						cardDetailsResponse.getMessage(), Toast.LENGTH_SHORT);

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Landing_Activity.class);
				startActivity(intent);
				this.finish();
			}

			if (cardDetailsResponse.getStatus() == 1) {
				MemberCardDetail cardDetails = cardDetailsResponse
						.getCardInfo();

				// Status 1 without card info means the member has no usable e-card; the dialog's
				// OK button closes the screen.
				if (cardDetails == null) {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.dialog_result_sure,
							(ViewGroup) findViewById(R.id.dialog_result_sure1));
					builder = new AlertDialog.Builder(this)
							.setView(layout);
					dialog = builder.show();
					Button ok = (Button) layout.findViewById(R.id.btnSure);
					ImageView image = (ImageView) layout
							.findViewById(R.id.imageStyle);
					TextView dialogText = (TextView) layout
							.findViewById(R.id.dialogText);
					dialogText.setText(R.string.no_valid_eCard);
					image.setImageResource(R.drawable.found_popup_ic_fail);
					ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
				} else {
					String status = null;

					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String startTime = df.format(cardDetails
							.getValidStartTime());
					String endTime = df
							.format(cardDetails.getValidEndtTime());
					end = cardDetails.getValidEndtTime();

					memberDetailsListName.setText(cardDetails.getCardTypeName());
					memberDetailsListTimeS.setText(startTime);
					memberDetailsListTimeE.setText(endTime);

					cardTypeCode = cardDetails.getCardTypeCode();
					// The type's enable flags overwrite the consume fields, so the choice of
					// consume type on confirm and the HttpGetTask arguments both follow this card
					// type.
					consumePoint = cardDetailsResponse.getCardTypeInfo()
							.getEnablePoints();
					consumeValue = cardDetailsResponse.getCardTypeInfo()
							.getEnableCashValue();
					consumeTimes = cardDetailsResponse.getCardTypeInfo()
							.getEnableTimes();
					times = cardDetails.getCurrentTimes();
					verifyStatus = cardDetails.getStatus();

					if (verifyStatus == CardStatus.CRAD_STATUS_NOTACTIVE) {
						status = "未激活";
					} else if (verifyStatus == CardStatus.CRAD_STATUS_AVAILABLE) {
						status = "可用";
					} else if (verifyStatus == CardStatus.CRAD_STATUS_FROZEN) {
						status = "被冻结";
					} else if (verifyStatus == CardStatus.CRAD_STATUS_EXPIRE) {
						status = "已过期";
					} else if (verifyStatus == CardStatus.CRAD_STATUS_INVALID) {
						status = "会员卡作废";
					} else if (verifyStatus == CardStatus.CRAD_STATUS_TRANSFERING) {
						status = "转让状态中";
					} else if (verifyStatus == CardStatus.CRAD_STATUS_GIVINGING) {
						status = "赠送状态中";
					} else if (verifyStatus == CardStatus.CRAD_STATUS_LEAVE) {
						status = "请假";
					}

					memberDetailsListCardStatus.setText(status);
					// The scanned text is split again to tell whether this activity was opened on
					// the 3-field path.
					if (resultString.split(",").length == 3) {
						buttonPass.setVisibility(View.VISIBLE);
					}

					// Unlike the printed-card path, the count appears for any positive value
					// whatever the type's flags.
					if (cardDetails.getCurrentTimes() > 0) {
						memberDetailsListTimeN.setText("次数:"
								+ String.valueOf(cardDetails.getCurrentTimes()));
					}
				}
			}
		}
	}

	/**
	 * 将图片转换成圆形图片
	 *
	 * @param bitmap
	 *            原始图片
	 * @return 根据原始图片生成的圆角图片
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		// Integer division gives half the width; for a square 100x100 bitmap the radius 50 equals
		// half of each side, so the rounded rectangle is a full circle.
		float roundPx = bitmap.getWidth() / 2;

		paint.setAntiAlias(true);
		// Clears the new bitmap to transparent, so the pixels outside the shape stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source pixels only where the shape was drawn, so the picture takes the
		// shape's outline.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xFF424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = bitmap.getWidth() / 2;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// The corner radius is fixed at 50 pixels whatever the bitmap's size; the mask then works
		// as in getCircleBitmap.
		canvas.drawRoundRect(rectF, 50, 50, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Back finishes the activity, and the event is still passed on to the superclass afterward.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
