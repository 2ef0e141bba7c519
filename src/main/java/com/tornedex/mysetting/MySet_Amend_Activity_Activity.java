/*
 * Lets a business edit one of its existing activities. The form is filled from a
 * BusinessActivityInfo passed in the intent, and the user can change the text fields, pick start
 * and end dates and replace the cover picture from the camera or the gallery. On submit, the dates
 * and required fields are checked. Then either the update goes straight to the server with the old
 * picture URL, or, when a new cover was picked (the upyun flag), an UploadTask runs first and its
 * reflective callback onReceivedUrl sends the same update with the uploaded URL. Both paths share
 * the form fields, the timesStart and timesEnd values set during validation, and the progress
 * dialog, and the server's status decides between returning to login, returning a success result
 * or showing a failure dialog.
 */
package com.tornedex.mysetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tornedex.entity.BusinessActivityInfo;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.ButtonBanContinuous;
import com.tornedex.util.HttpUtil;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.JsonOperate;
import com.tornedex.util.MyDialogProgress;
import com.upyun.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;

public class MySet_Amend_Activity_Activity extends Activity implements OnClickListener{
	private EditText editActivityName; //名称
	private EditText editActivityAddr; //地址
	private EditText editActivityDetails;//介绍
	private EditText editActivityMaxPeople;//最大参加人数
	private ImageView imageActivityCover;//封面
	private TextView textStartDate;//开始时间
	private TextView textEndDate;//结束时间
	private Button btnSure;//确定
	private Button btnStartDate;//选择开始时间
	private Button btnEndDate;//选择结束日期
	private Button mButtonBack;
	private int crop = 300;
	
	private SharedPreferences sp= null;
	private AlertDialog dialog;
	private Dialog dialogprogress = null;
	/**
	 * Starts as the activity's current picture URL and is replaced by the local crop file path
	 * once a picture is picked; it is the source handed to UploadTask.
	 */
	private String imagepath = null;//上传的图片路径
	/**
	 * Null when the intent carries no "activityInfo" extra; then the form stays empty and only the
	 * back button is wired.
	 */
	private BusinessActivityInfo activityInfo = null;//该活动的原先信息
	
	 /**
	  * Name of the environment variable that getInternalSDcardPath reads when external storage is
	  * not mounted.
	  */
	 public final static String  KEY_INTERNAL_MEMORY= "EXTERNAL_STORAGE";

	private ImageLoader imageLoader = new ImageLoader("NORMAL");
    private static final int  PHOTO_REQUEST_CUT = 3;// 结果   
    /**
     * The camera writes its full photo here; the cropper later writes its 312x312 result into
     * sdcardTempFile, which is the file every picked cover ends up in.
     */
    private File tempFile ;//拍照返回的临时文件
    private File sdcardTempFile;//图库返回的临时文件
    
  	private Timestamp timestampS;//活动开始
  	private Timestamp timestampE;//活动结束
  	//转换成Timestamp的时间
  	private Timestamp timesStart ;//活动开始时间
  	private Timestamp timesEnd ;//活动结束时间
	private AlertDialog dialogReturn;
	private AlertDialog.Builder builder;
	/**
	 * Becomes true only when a picked cover decodes to a bitmap; true routes submit through
	 * UploadTask, false submits with the existing picture URL.
	 */
	private boolean upyun = false;
	
	
	/**
	
	*  创建页面
	
	*/
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting_amend_activity_activity);
		// The same preferences supply "ID" and "UserName" for every update request, and their
		// "auto" flag is cleared on status 2.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);//APP的私有信息
		mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MySet_Amend_Activity_Activity.this.finish();
			}
		});
		
	
		editActivityName = (EditText) findViewById(R.id.edit_activity_name);
		editActivityAddr = (EditText) findViewById(R.id.edit_activity_addr);
		editActivityDetails = (EditText) findViewById(R.id.edit_activity_details);
		editActivityMaxPeople = (EditText) findViewById(R.id.edit_max_people);
		
		imageActivityCover = (ImageView) findViewById(R.id.image_activity_cover);
		textStartDate = (TextView) findViewById(R.id.text_startDate);
		textEndDate = (TextView) findViewById(R.id.text_endDate);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnStartDate = (Button) findViewById(R.id.btn_startDate);
		btnEndDate = (Button) findViewById(R.id.btn_endDate);
		Intent intent = getIntent();
		activityInfo = (BusinessActivityInfo) intent.getSerializableExtra("activityInfo");
		if(activityInfo!= null)
		{
			// Listeners for the cover, date and submit buttons are registered only here, so
			// without activity data none of those controls respond.
			paddingdate();
			// Both temp file names come from the clock when the screen is created, stamped to the
			// second; the gallery file gets an "orl" prefix so the two never share a name.
			tempFile = new File(getSDPath()+"/",getPhotoFileName());
			sdcardTempFile = new File(getSDPath()+"/","orl"+getPhotoFileName());
			dialogprogress = new MyDialogProgress(this, R.style.MyDialog);
			// Not cancelable, so the user cannot dismiss the progress dialog while an upload or
			// request is running.
			dialogprogress.setCancelable(false);	
			imageActivityCover.setOnClickListener(this);
			btnEndDate.setOnClickListener(this);
			btnStartDate.setOnClickListener(this);
			btnSure.setOnClickListener(this);
		}
	}
	
	/**
	 * Copies the original activity into the form. Dates are shown as yyyy-MM-dd, the same pattern
	 * onClick parses, and a null start or end time leaves that text empty. imagepath is seeded
	 * with the existing URL so the cover check passes without picking a new picture.
	 */
	private void paddingdate()
	{
		editActivityName.setText(activityInfo.getActivityName());
		editActivityAddr.setText(activityInfo.getActivityAddress());
		editActivityDetails.setText(activityInfo.getActivityContent());
		editActivityMaxPeople.setText(String.valueOf(activityInfo.getJoinUserNumLimit()));
		
		String dateS ;
		String dateE; 
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		if(activityInfo.getStartTime()!=null)
		{
			dateS = df.format(activityInfo.getStartTime());
			textStartDate.setText(dateS);
		}
		if(activityInfo.getEndTime()!=null)
		{
			dateE = df.format(activityInfo.getEndTime());
			textEndDate.setText(dateE);			
		}	
		
		imageLoader.DisplayImage(activityInfo.getActivityPicUrl(), imageActivityCover);
		imagepath = activityInfo.getActivityPicUrl();
	}

	@Override
	public void onClick(View v) {
		// When the helper reports a fast repeat click, the whole handler does nothing, so one
		// quick double tap cannot start two submissions.
		if(!ButtonBanContinuous.isFastDoubleClick())//双击屏蔽
		{
			if(v == btnSure)
			{
				//判断日期的合法性，开始时间必须在结束时间前
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// Parses with the same pattern that the pickers and paddingdate write. An
					// empty date text makes parse throw; the exception is only logged, so control
					// falls through to the empty-field checks, which show the time toast.
					Date dateNow = sdf.parse(textStartDate.getText().toString());
					Date dateEnd = sdf.parse(textEndDate.getText().toString());
					// after is strict, so a one-day activity whose start and end are equal passes.
					if(dateNow.after(dateEnd))//开始时间在结束时间之后,提示！
					{
						Landing_Activity.showToast(getApplicationContext(), R.string.EndTime_beforeToday_toast, Toast.LENGTH_SHORT);	
						return;
					}
					// Both values are midnight of the chosen day in the device time zone.
					timesStart = new Timestamp(dateNow.getTime());
					timesEnd = new Timestamp(dateEnd.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// All required fields are filled and a new cover was picked, so the picture is
				// uploaded first. The max-people field is not required here.
				if(!editActivityName.getText().toString().equals("")
						&&!editActivityAddr.getText().toString().equals("")
						&&!textStartDate.getText().toString().equals("")
						&&!textEndDate.getText().toString().equals("")
						&&imagepath!=null
						&&!editActivityDetails.getText().toString().equals("")&&upyun){
					dialogprogress.show();
					try {					
						// getMethod finds only public methods, which is why onReceivedUrl is
						// public; the task gets this Method and the activity so it can hand back
						// the uploaded URL.
						Method urlCallback = MySet_Amend_Activity_Activity.class.getMethod("onReceivedUrl",String.class);
						UploadTask uploadTask = new UploadTask(this, imagepath,urlCallback);
						uploadTask.execute();
					} catch (Exception e) {
						// If the method lookup or starting the task fails, the progress dialog is
						// closed so the screen can be used again.
						dialogprogress.cancel();
						}	
				}
				else//否则显示toast
				{
					// The else-if chain reports only the first missing item, in this order: name,
					// start, end, address, details, cover. If every field is present, the only
					// reason left for reaching this branch is that upyun is false.
					if(editActivityName.getText().toString().equals(""))
					{
						Landing_Activity.showToast(this,R.string.activity_name_null, Toast.LENGTH_SHORT);	
					}
					else if(textStartDate.getText().toString().equals(""))
					{
						Landing_Activity.showToast(this, R.string.activity_time_null, Toast.LENGTH_SHORT);	
					}
					else if(textEndDate.getText().toString().equals(""))
					{
						Landing_Activity.showToast(this, R.string.activity_time_null, Toast.LENGTH_SHORT);	
					}
					else if(editActivityAddr.getText().toString().equals(""))
					{
						Landing_Activity.showToast(this, R.string.activity_addr_null, Toast.LENGTH_SHORT);	
					}
					else if(editActivityDetails.getText().toString().equals(""))
					{
						Landing_Activity.showToast(this, R.string.activity_details_null, Toast.LENGTH_SHORT);	
					}
					else if(imagepath==null)
					{
						Landing_Activity.showToast(this, R.string.activity_cover_null, Toast.LENGTH_SHORT);	
					}
					else if(!upyun)
					{
						//如果图片没有修改，直接上传
						RequestParams params = new RequestParams();
						// The stored ID is a string and is converted with Integer.valueOf, which
						// throws if it is absent or not numeric.
						params.put("businessCode", Integer.valueOf(sp.getString("ID",null)));	
						params.put("userName", sp.getString("UserName", null));	
						params.put("activityId", activityInfo.getActivityId());
						params.put("activityName",editActivityName.getText().toString());	
						params.put("activityAddress",editActivityAddr.getText().toString());	
						params.put("activityContent",editActivityDetails.getText().toString());	
						// Sends the unchanged URL from the original record, not imagepath.
						params.put("activityPicUrl",activityInfo.getActivityPicUrl());	
						// An empty field sends 0 and "30" sends 30; text that is not a number
						// makes Integer.valueOf throw before any request starts.
						params.put("joinUserNumLimit",editActivityMaxPeople.getText().toString().equals("") ? 0 : Integer.valueOf(editActivityMaxPeople.getText().toString()));
						params.put("startTime",timesStart);	
						params.put("endTime",timesEnd);	
						dialogprogress.show();
						// Parameters are appended to the URL of a GET request, and the handler
						// below runs when the response arrives.
						HttpUtil.get("http://app.service.example/business/BusinessUpdateActivity?", params, new AsyncHttpResponseHandler() 
						{
				  
						    @Override
						    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
						    {
						    	String str = new String(responseBody);
						    	// A null result means the body did not map to a ResponseMessage
						    	// and is treated like a failed request.
						    	ResponseMessage message = JsonOperate.readValue(str, ResponseMessage.class);
						    	dialogprogress.cancel();
						    	if(message == null)
						    	{
						    		Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);	
						    	}
						    	else{
						    		// Status 2 turns off the saved "auto" flag, shows the server
						    		// message, opens Landing_Activity and closes this screen.
						    		if(message.getStatus()==2){
										SharedPreferences.Editor editor = sp.edit();
										editor.putBoolean("auto", false);
										editor.commit();
										Landing_Activity.showToast(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT);
										Intent intent  = new Intent();
										intent.setClass(getApplicationContext(), Landing_Activity.class);
										startActivity(intent);
										finish();
									}
									else if(message.getStatus()==1)//修改成功
									{
										LayoutInflater inflater = getLayoutInflater();
										// The dialog_result_sure layout is shared by the success
										// and failure dialogs; only the icon, the text and the
										// button action differ.
										View layout =inflater.inflate(R.layout.dialog_result_sure,(ViewGroup)findViewById(R.id.dialog_result_sure1));
										builder = new AlertDialog.Builder(MySet_Amend_Activity_Activity.this).setView(layout);	
										dialogReturn = builder.show();//显示
										
										Button ok = (Button) layout.findViewById(R.id.btnSure);
										ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
										TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
										dialogText.setText(message.getMessage());
										image.setImageResource(R.drawable.found_popup_ic_succeed);
										ok.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dialogReturn.dismiss();
												Intent sendIntent = new Intent(MySet_Amend_Activity_Activity.this, MysSet_ActivityINfo_Activity.class);
												Bundle bundle = new Bundle();
												bundle.putBoolean("amend",true);
												sendIntent.putExtras(bundle);
												// The caller receives RESULT_OK with "amend" set to
												// true; for a result intent only the extras matter,
												// not the class it names.
												setResult(RESULT_OK,sendIntent);		
												MySet_Amend_Activity_Activity.this.finish();					
												MySet_Amend_Activity_Activity.this.finish();
											}
										});
									}
									else
									{
										LayoutInflater inflater = getLayoutInflater();
										View layout =inflater.inflate(R.layout.dialog_result_sure,(ViewGroup)findViewById(R.id.dialog_result_sure1));
										builder = new AlertDialog.Builder(MySet_Amend_Activity_Activity.this).setView(layout);	
										dialogReturn = builder.show();//显示
										
										Button ok = (Button) layout.findViewById(R.id.btnSure);
										ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
										TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
										dialogText.setText(message.getMessage());
										image.setImageResource(R.drawable.found_popup_ic_fail);
										ok.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dialogReturn.dismiss();
											}
										});
									}
									// Returning true consumes every key, back included, so the
									// result dialog can only be closed with its button.
									dialogReturn.setOnKeyListener(new DialogInterface.OnKeyListener() {

										@Override
										public boolean onKey(DialogInterface dialog, int keyCode,
												KeyEvent event) {
											return true;
										}
									});
						    	}
						    }
						 
						    @Override
						    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
						    {
						    	// On a network or HTTP error, progress closes and a generic toast
						    	// appears; the form keeps its values so the user can submit again.
						    	dialogprogress.cancel();
								Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);			
						    } 
						
						  });			
					}	
				}
			}
			if(v == btnStartDate)//开始时间的选择
			{
				// Each picker opens on today's date, not on the date currently shown in the field.
				Calendar calendar = Calendar.getInstance();
				OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						// DatePicker months are zero-based. After adding one, month and day are
						// zero-padded to match yyyy-MM-dd, so month index 8 and day 5 become "09"
						// and "05".
						month = month +1;
						String dateDue = "";
						String monthStr = month<10 ? "0"+String.valueOf(month):String.valueOf(month);
						String dayStr = dayOfMonth<10 ? "0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
						dateDue =String.valueOf(year)+"-"+monthStr+"-"+dayStr;
						textStartDate.setText(dateDue);
					}
				};
				Dialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
			if(v == btnEndDate)//结束时间的选择
			{
				Calendar calendar = Calendar.getInstance();
				OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						month = month +1;
						String dateDue = "";
						String monthStr = month<10 ? "0"+String.valueOf(month):String.valueOf(month);
						String dayStr = dayOfMonth<10 ? "0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
						dateDue =String.valueOf(year)+"-"+monthStr+"-"+dayStr;
						textEndDate.setText(dateDue);
					}
				};
				Dialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
			if(v == imageActivityCover)
			{
				// The chooser is built once and reused; later taps show it only when it is not
				// already visible.
				if(dialog==null)
				{
					dialog = new AlertDialog.Builder(this).setItems(new String[]{"拍照","选择本地图片"}, new DialogInterface.OnClickListener() {		
						public void onClick(DialogInterface dialog, int which) {
							//根据下标，点击哪个进行不同的操作
							if(which == 0)
							{
								// The camera writes its photo to tempFile and returns as request
								// 101.
								Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
								startActivityForResult(cameraintent, 101);	
							}
							else
							{
								// The gallery pick asks for a 1:1, 312x312 crop written to
								// sdcardTempFile and returns as request 100.
								Intent intent = new Intent(Intent.ACTION_PICK);       
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(sdcardTempFile)); 
								intent.putExtra("crop", "true");
								intent.putExtra("aspectX", 1);
								intent.putExtra("aspectY", 1);
								intent.putExtra("outputX", 312);
								intent.putExtra("outputY", 312);
								startActivityForResult(intent, 100);	
							}
						}
					}).create();						
				}
				if(!dialog.isShowing())
				{
					dialog.show();
				}
			}
		}
	}
	
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			// A cancelled picker, camera or cropper leaves the cover, imagepath and upyun
			// unchanged.
			if (resultCode == RESULT_CANCELED)  
				return;
			if(requestCode==100)//选择图库
			{
				// Request 100 ends both the gallery path and the camera path, since startPhotoZoom
				// also uses 100. upyun turns true only when the file decodes, while imagepath
				// points at the file either way.
				Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
				if(bmp!=null)
				{
					imageActivityCover.setImageBitmap(bmp);
					upyun =true;
				}
				imagepath = sdcardTempFile.getAbsolutePath(); 
			}
			else if(requestCode==101)//选择相机
			{
				// The camera photo is not used directly; it goes through the cropper, which writes
				// to sdcardTempFile.
				startPhotoZoom(Uri.fromFile(tempFile));
			}
			else if(requestCode==102)//裁剪之后的图片
			{
				if (data != null) {//选择图片的路径
					// Points imagepath at the crop file and shows it through sentPicToNext; upyun
					// is not changed on this path.
					imagepath = sdcardTempFile.getAbsolutePath();
			        sentPicToNext(data);
			    }		
			}
		}
		
		 /**  
		  * 裁剪图片方法实现  
		  */  
		 private void startPhotoZoom(Uri uri) {  
		     // Uses the crop intent action with the same 1:1, 312x312 settings as the gallery
		     // pick, so both sources yield the same file and size.
		     Intent intent = new Intent("com.android.camera.action.CROP");  
			 intent.setDataAndType(uri, "image/*");
		     // 设置裁剪  
		     intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(sdcardTempFile)); 
		     intent.putExtra("crop", "true");  
		     // aspectX aspectY 是宽高的比例  
		     intent.putExtra("aspectX", 1);  
		     intent.putExtra("aspectY", 1);  
		     // outputX outputY 是裁剪图片宽高  
		     intent.putExtra("outputX", 312);  
		     intent.putExtra("outputY", 312);
		     startActivityForResult(intent, 100);  
		 } 

		 /**  
		  * 显示裁剪之后的图片  
		  */  
		 private void sentPicToNext(Intent picdata) {  
		     // The preview comes from the crop file when it decodes. The "data" bitmap is
		     // compressed to JPEG at quality 100 into a byte array that is only printed, so it
		     // plays no part in the upload.
		     Bundle bundle = picdata.getExtras();
		     try{
			    Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
			    if(bundle != null){ 
			         Bitmap photo = bundle.getParcelable("data");  
			         if(bmp!=null)
			         {
			        	 imageActivityCover.setImageBitmap(bmp);
			         }
			         ByteArrayOutputStream baos = null;
			         try {
			        	 baos = new ByteArrayOutputStream();
			        	 photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				         byte[] photodata = baos.toByteArray();
				         System.out.println(photodata.toString());
				     } catch (Exception e) {
				    	 e.getStackTrace();
				     }finally{
				            if(baos != null){
				                 try {
				                	 baos.close();
				                 } catch (Exception ex) {
				                     ex.printStackTrace();
				                  }
				            }
				     }
			    }
			    				
			}catch(Exception err)
			{
				System.out.println(err.getMessage());
			}
		}

		 /**
		     * 用当前时间给取得的图片命名
		     */
		    private String getPhotoFileName() {
		        Date date = new Date(System.currentTimeMillis());
		        // The quoted IMG is literal text, so names are IMG_ followed by date and time
		        // digits and .jpg; two calls within the same second return the same name.
		        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		        return dateFormat.format(date) + ".jpg";
		    }
			/**
			 * Returns the external storage root when it is mounted, otherwise the EXTERNAL_STORAGE
			 * environment value; onCreate joins the result with "/" to build both temp file paths.
			 */
			public String getSDPath(){ 
		        File sdDir = null; 
		        boolean sdCardExist = Environment.getExternalStorageState()   
		                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		        if(sdCardExist)   {                               
		            sdDir = Environment.getExternalStorageDirectory();//获取根目录 
		            return sdDir.toString(); 
		        } 
		        return getInternalSDcardPath();
		    }
			
			//图片上传完成后的回调，提交修改后的活动信息
			public void onReceivedUrl(String activityPicUrl){
				// Receives the uploaded picture's URL; an empty string sends no request.
				if(activityPicUrl.length()>0){


					RequestParams params = new RequestParams();
					params.put("businessCode",Integer.valueOf(sp.getString("ID",null)));
					params.put("userName", sp.getString("UserName", null));
					params.put("activityId", activityInfo.getActivityId());
					params.put("activityName",editActivityName.getText().toString());	
					params.put("activityAddress",editActivityAddr.getText().toString());	
					params.put("activityContent",editActivityDetails.getText().toString());		
					// The uploaded URL replaces the original one; every other parameter matches
					// the direct submit, including timesStart and timesEnd from the validation
					// run.
					params.put("activityPicUrl",activityPicUrl);	
					params.put("joinUserNumLimit",editActivityMaxPeople.getText().toString().equals("") ? 0 : Integer.valueOf(editActivityMaxPeople.getText().toString()));
					params.put("startTime",timesStart);	
					params.put("endTime",timesEnd);	
					// Progress may already be showing from the submit click; calling show again
					// leaves it open.
					dialogprogress.show();
					HttpUtil.get("http://app.service.example/business/BusinessUpdateActivity?", params, new AsyncHttpResponseHandler() 
					{
			  
					    @Override
					    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
					    {
					    	String str = new String(responseBody);
					    	// Response handling is the same as the direct submit: null means
					    	// failure, 2 returns to login, 1 shows success and returns RESULT_OK,
					    	// and any other status shows the message with the failure icon.
					    	ResponseMessage message = JsonOperate.readValue(str, ResponseMessage.class);
					    	dialogprogress.cancel();
					    	if(message == null)
					    	{
					    		Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);	
					    	}
					    	else{
					    		if(message.getStatus()==2){
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean("auto", false);
									editor.commit();
									Landing_Activity.showToast(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT);
									Intent intent  = new Intent();
									intent.setClass(getApplicationContext(), Landing_Activity.class);
									startActivity(intent);
									finish();
								}
								else if(message.getStatus()==1)//修改成功
								{
									LayoutInflater inflater = getLayoutInflater();
									View layout =inflater.inflate(R.layout.dialog_result_sure,(ViewGroup)findViewById(R.id.dialog_result_sure1));
									builder = new AlertDialog.Builder(MySet_Amend_Activity_Activity.this).setView(layout);	
									dialogReturn = builder.show();//显示
									
									Button ok = (Button) layout.findViewById(R.id.btnSure);
									ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
									TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
									dialogText.setText(message.getMessage());
									image.setImageResource(R.drawable.found_popup_ic_succeed);
									ok.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialogReturn.dismiss();
											Intent sendIntent = new Intent(MySet_Amend_Activity_Activity.this, MysSet_ActivityINfo_Activity.class);
											Bundle bundle = new Bundle();
											bundle.putBoolean("amend",true);
											sendIntent.putExtras(bundle);
											setResult(RESULT_OK,sendIntent);		
											MySet_Amend_Activity_Activity.this.finish();					
											MySet_Amend_Activity_Activity.this.finish();
										}
									});
								}
								else
								{
									LayoutInflater inflater = getLayoutInflater();
									View layout =inflater.inflate(R.layout.dialog_result_sure,(ViewGroup)findViewById(R.id.dialog_result_sure1));
									builder = new AlertDialog.Builder(MySet_Amend_Activity_Activity.this).setView(layout);	
									dialogReturn = builder.show();//显示
									
									Button ok = (Button) layout.findViewById(R.id.btnSure);
									ImageView image = (ImageView) layout.findViewById(R.id.imageStyle);
									TextView dialogText = (TextView) layout.findViewById(R.id.dialogText);
									dialogText.setText(message.getMessage());
									image.setImageResource(R.drawable.found_popup_ic_fail);
									ok.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialogReturn.dismiss();
										}
									});
								}
								dialogReturn.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog, int keyCode,
											KeyEvent event) {
										return true;
									}
								});
					    	}
					    }
					 
					    @Override
					    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
					    {
					    	dialogprogress.cancel();
						    	Landing_Activity.showToast(getApplicationContext(), R.string.request_failed_toast, Toast.LENGTH_SHORT);
					    } 
					
					  });			
				}			    
			}
			@Override // “触摸屏”Touch事件
		    public boolean dispatchTouchEvent(MotionEvent ev) {
		        // Checked only on the down event, so each gesture is tested once; the event is
		        // always passed on, so the touched view still receives it.
		        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		            View v = getCurrentFocus();
		            if (isShouldHideInput(v, ev)) {
		                hideSoftInput(v.getWindowToken());
		            }
		        }
		        return super.dispatchTouchEvent(ev);
		    }
			    
			/**
			 * True only when the focused view is an EditText and the touch falls outside its
			 * window bounds. The comparisons are strict: for a field at left 100 with width 200, x
			 * must be above 100 and below 300 to keep the keyboard, so a touch exactly on an edge
			 * hides it.
			 */
			private boolean isShouldHideInput(View v, MotionEvent event) {
			    	   if (v != null && (v instanceof EditText)) {
			               int[] location = { 0, 0 };
			               v.getLocationInWindow(location);
			               int left = location[0], top = location[1], bottom = top
			                       + v.getHeight(), right = left + v.getWidth();
			               if (event.getX() > left && event.getX() < right
			                       && event.getY() > top && event.getY() < bottom) {
			                    //点击在输入框内，不隐藏
			                    return false;
			               } else {
			                    return true;
			               }
			           }
			           return false;
			    }
			    // 隐藏软键盘
			private void hideSoftInput(IBinder token) {
			    	// A null token, as for a view that is not attached to a window, skips the
			    	// call.
			    	if (token != null) {
			    		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    		im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
			       }
			}
			//从环境变量获取存储路径
			public static String getInternalSDcardPath(){
				// Returns null when the variable is not set; getSDPath then returns that null, and
				// concatenation turns it into temp paths that begin with "null/".
				Map<String, String> map = System.getenv();
				String path = null;
				if(map.containsKey(KEY_INTERNAL_MEMORY)){
					path = map.get(KEY_INTERNAL_MEMORY);
				}
				return path;
			}
}
