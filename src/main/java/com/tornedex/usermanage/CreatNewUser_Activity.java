/*
 * Lets a logged-in operator register a member card for a phone number, either for a member the
 * server already knows or for a new person. Typing a valid mobile number starts a lookup. Its
 * callback either fills and locks the form from the server's record or clears and unlocks it, and
 * then refills the card-type spinner. Picking a card type for a known member triggers a check for
 * an existing card of that type. The create button validates the form, then either sends the
 * creation request directly when a head picture URL is already known, or first uploads the chosen
 * photo and sends the request from the upload callback. Network callbacks are found by name
 * through reflection and share the fields uid, UserImageUrl, imagepath and cardTypeMap.
 */
package com.tornedex.usermanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tornedex.R;
import com.tornedex.constant.BusinessCardType;
import com.tornedex.ecard.Verify_ECard_QR_Activity;
import com.tornedex.entity.BusinessGetMemberCompleteInfoAck;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.GetUserBusinessCardInfoOfTypeAck;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.SimpleBusinessCardTypeInfo;
import com.tornedex.entity.UserBasicInfo;
import com.tornedex.landing.Landing_Activity;
import com.tornedex.util.HttpGetTask;
import com.tornedex.util.ImageLoader;
import com.tornedex.util.MyDialogProgress;
import com.tornedex.util.UrlSmall;
import com.upyun.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for the head picture and the create button only; the back button
 * gets its own anonymous listener in init.
 */
public class CreatNewUser_Activity extends Activity implements View.OnClickListener{
	/**
	 * Name of the environment variable that getInternalSDcardPath reads when external storage is
	 * not mounted.
	 */
	public static final String KEY_INTERNAL_MEMORY="EXTERNAL_STORAGE";
	/**
	 * Spinner labels. Each label's index equals the sex code the server uses: 0 for 女 and 1 for 男.
	 * onInquireMobileCallback relies on this when it selects the spinner position by getSex().
	 */
	private static final String[] Sex = {"女", "男"};
	private ImageView imageUser;
	private Button buttonCreat;
	private EditText editPhoneNum,editUserName,editUserId,editUserAddr,editUserSex,editCardType,editUserBrithM,editUserBrithD,editRemark;
	private Spinner spinnerSex,spinnerCard;
	private ArrayAdapter<String> adapterSex,adapterCardType;
	/**
	 * tempFile receives the full camera shot. sdcardTempFile receives the cropped image, which is
	 * the file that gets decoded, shown and uploaded.
	 */
	private File tempFile,sdcardTempFile;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private AlertDialog dialogback,dialogresive;
	/**
	 * id and username come from the "userinfo" preferences and go with every request. imagepath is
	 * set once a picture has been picked and marks a photo waiting for upload. UserImageUrl holds
	 * a head picture URL already on the server, taken either from the lookup or from a finished
	 * upload.
	 */
	private String id,username,imagepath=null,UserImageUrl=null;
	private InputMethodManager manager;
	/**
	 * Backing list for the card spinner; index 0 is the "请选择:" placeholder added in init and is
	 * kept when the list is refilled.
	 */
	private List<String> listCardType = new ArrayList<String>(); 
	/**
	 * uid of the member found by the phone lookup, or -1 when the number belongs to no known
	 * member. Being static, it is shared by every instance of this activity in the process. A
	 * value of 0 or more enables the card check in the card spinner and keeps onClick off the
	 * upload path.
	 */
	private static int uid=-1;
	/**
	 * Sex code sent to the server: 1 for 男 and 0 for 女. It is set from editUserSex just before
	 * each creation request and starts at -1.
	 */
	private int userSex=-1;
	/**
	 * Maps card type display names to type codes. Only names present here count as a real
	 * selection, both for validation and for the card check.
	 */
	private Map<String, String> cardTypeMap = new HashMap<String, String>(); 
	private static final int PHOTO_REQUEST_CUT = 3;
	private int crop=300;
	private UserBasicInfo userInfo;
	private SharedPreferences sp = null;
	/**
	 * Matches digit-only strings, including the empty one, so the create button tests the birthday
	 * fields for emptiness separately before relying on this pattern.
	 */
	Pattern p = Pattern.compile("[0-9]*");
	private ImageLoader imageLoader=new ImageLoader();
	/**
	 * Non-cancelable progress dialog. It is shown while a lookup, upload or creation request runs
	 * and is cancelled by the matching callback.
	 */
	private Dialog dialogprogress=null;
	private TextView textProgress=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creationuser_activity);	
		// init must run first because it binds spinnerSex, which SetSpinner fills.
		init();
		SetSpinner();
	}

	/**
	 * Binds views and wires listeners. The head picture, sex spinner and card spinner start
	 * disabled and stay that way until a phone lookup decides whether the member is new or known.
	 */
	private void init(){
		editPhoneNum=(EditText)findViewById(R.id.editCrNum);
		editUserName=(EditText)findViewById(R.id.editCrName);
		editUserId=(EditText)findViewById(R.id.editCrId);
		editUserAddr=(EditText)findViewById(R.id.editCrAddr);
		editUserBrithM=(EditText)findViewById(R.id.editCrBtdM);
		editUserBrithD=(EditText)findViewById(R.id.editCrBtdD);
		editUserSex=(EditText)findViewById(R.id.editCrSex);
		editCardType=(EditText)findViewById(R.id.editCrCard);
		editRemark=(EditText)findViewById(R.id.edit_remark);
		spinnerSex=(Spinner)findViewById(R.id.spinnerSex);
		spinnerCard=(Spinner)findViewById(R.id.spinnerCrCard);
		imageUser=(ImageView)findViewById(R.id.imageCrNewUser);
		buttonCreat=(Button)findViewById(R.id.buttonCreat);
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		// The toolbar back button asks for confirmation with the same dialog as the hardware back
		// key in onKeyDown; only its OK button finishes the activity.
		mButtonBack.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.dialog_choose_yn,(ViewGroup)findViewById(R.id.dialog_choose_yn1));
						builder = new AlertDialog.Builder(CreatNewUser_Activity.this).setTitle(R.string.dialog_hint).setMessage(R.string.navi_leftBarItem_toast).setView(layout);
			        	dialogback=builder.show();
			        	dialogback.setCanceledOnTouchOutside(true);
						Button ok=(Button) layout.findViewById(R.id.btnSure);
						Button no=(Button) layout.findViewById(R.id.btnCancel);
						ok.setOnClickListener(new View.OnClickListener() {
					        	@Override
					            public void onClick(View v) {
					        		dialogback.dismiss();	
					                 finish();	        	
					            	}
						});
						no.setOnClickListener(new View.OnClickListener() {
					        	@Override
					            public void onClick(View v) {
					        		dialogback.dismiss();
					              }
						});
					}
				});
		imageUser.setEnabled(false);
		spinnerSex.setEnabled(false);
		spinnerCard.setEnabled(false);
		dialogprogress = new MyDialogProgress(CreatNewUser_Activity.this, R.style.MyDialog);
		dialogprogress.setCancelable(false);
		listCardType.add("请选择:");
		
		// Both files sit in the storage root from getSDPath and are named from the current time
		// when the screen is created, so each visit writes fresh files; the cropped copy gets an
		// "orl" prefix.
		tempFile = new File(getSDPath()+"/", getPhotoFileName());
		sdcardTempFile = new File(getSDPath()+"/", "orl"+getPhotoFileName());
		
		imageUser.setOnClickListener(this);
		buttonCreat.setOnClickListener(this);
		manager = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));

		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = sp.getString("ID", null);
		username = sp.getString("UserName", null);
		System.out.println("id=====" + id);
		System.out.println("name=====" + username);
		
		spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// Mirrors the chosen label into editUserSex, which validation and the sex-code
				// mapping read instead of the spinner.
				editUserSex.setText(spinnerSex.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			
		});
		spinnerCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
          	public void onItemSelected(AdapterView<?> parent, View view, 
                          int position, long rowId) { 
          		// Mirrors the label into editCardType, which validation and the cardTypeMap lookup
          		// read.
          		editCardType.setText(spinnerCard.getSelectedItem().toString());
          		// Only a known member (uid 0 or more) is checked for an existing card, and only
          		// when the label maps to a type code. Because of this, the placeholder at index 0
          		// sends no request.
          		if(uid>=0){
           	 try {
     			// getMethod resolves the callback by name and parameter type at run time. Renaming
     			// inspetionCardTypeCallback or making it non-public throws NoSuchMethodException
     			// here, and the check is then skipped with only a stack trace.
     			Method inspectCardTypecallback = CreatNewUser_Activity.class.getMethod("inspetionCardTypeCallback", Object.class);
 		  		if(cardTypeMap.get(editCardType.getText().toString()) != null){
 		  		HttpGetTask inspection = new HttpGetTask(id,username,uid,cardTypeMap.get(editCardType.getText().toString()), CreatNewUser_Activity.this,inspectCardTypecallback);
 		  		inspection.execute();
 		  		}
         		} catch (NoSuchMethodException e) {
            		e.printStackTrace();
 	        	}	
             }
         } 
          	public void onNothingSelected(AdapterView<?> parent) { 
          	} 
         });
		editPhoneNum.addTextChangedListener(new TextWatcher() { 
		    @Override
		    public void afterTextChanged(Editable s) { 
		    
		    	// Runs after every edit. Text that passes isMobileNO shows the progress dialog and
		    	// sends a lookup, which onInquireMobileCallback answers. Text of exactly 11
		    	// characters that fails the check gets an error toast, so shorter partial input
		    	// stays quiet.
		    	if(QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())){ 
		    		try { 
		    			dialogprogress.show();
		               Method inquirecallback =
  		    		CreatNewUser_Activity.class.getMethod("onInquireMobileCallback", Object.class); 
  		    		 HttpGetTask creatGetTask = new HttpGetTask("INQUIRE_MOBILE", id,username, 
  		    		editPhoneNum.getText().toString(),inquirecallback,CreatNewUser_Activity.this); 
              		creatGetTask.execute(); 
               	} catch (Exception e) { 

 		    		} 
		    	} else if(editPhoneNum.getText().toString().length()==11){ 
		    			Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.phoneNum_nilOrError_toast, Toast.LENGTH_SHORT); 
		    	} 
		    } 
		 
		    @Override
		    public void beforeTextChanged(CharSequence s, 
		    	int start, int count, int after) {  
		    } 
		    @Override
		    public void onTextChanged(CharSequence s, 
		        int start, int before, int count) { 
		    } 
		}); 
		editPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks only when the field loses focus, so an invalid number is reported as the
				// operator moves on.
				if(!editPhoneNum.hasFocus()){
					if(!QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())){
						Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.phoneNum_nilOrError_toast, Toast.LENGTH_SHORT);
					}
				}
				
			}
		});
		editUserId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// An empty ID number is allowed; only non-empty text is checked with isIdcard.
				if(!editUserId.hasFocus()){
					if(editUserId.getText().toString().length()>0){
						if(!QueryAllMember_Activity.isIdcard(editUserId.getText().toString())){
							Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.idCardNum_error_toast, Toast.LENGTH_SHORT);
						}
					}
				}
			}
	});
	}	
	private void SetSpinner(){	
		// The adapter keeps the order of Sex, so position 0 is 女 and position 1 is 男.
		adapterSex = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,Sex);
		spinnerSex.setAdapter(adapterSex);
		spinnerSex.setSelection(0,true);
		
	}
	
	public void onClick(View v) {
			// The chooser dialog is built on the first tap and reused afterwards.
			if(v==imageUser){
				if (dialog == null) {		
					dialog =new AlertDialog.Builder(this)
	                        .setItems(new String[]{"拍照", "选择本地图片"}, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
                                    // Option 0 shoots into tempFile and returns as request 101 so
                                    // the shot can be cropped. Option 1 picks from the gallery
                                    // with cropping requested in the same intent, writing to
                                    // sdcardTempFile and returning as 100, just like the crop in
                                    // startPhotoZoom.
                                    if (which == 0) {
                                	Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                	cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                	startActivityForResult(cameraintent, 101);
                                    } else {
                                	Intent intent = new Intent(Intent.ACTION_PICK);
                                	 intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                	 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                                	 intent.putExtra("crop", "true");
                  			    	 // aspectX aspectY 是宽高的比例
                                     intent.putExtra("aspectX", 1);
                                     intent.putExtra("aspectY", 1);
                                     // outputX outputY 是裁剪图片宽高
                                     intent.putExtra("outputX", 312);
                                     intent.putExtra("outputY", 312);
                                	 startActivityForResult(intent, 100);	
                                            }
	                            }
	                        }).create();
	            }
				if(!dialog.isShowing()){
	            	dialog.show();	
	            }
	    } 
			else if(v==buttonCreat){
				String patString = editPhoneNum.getText().toString();
				Matcher isNum = p.matcher(patString); 
				Matcher birthdayM = p.matcher(editUserBrithM.getText().toString());
				Matcher birthdayD = p.matcher(editUserBrithD.getText().toString());
				// Any failed check enters this branch, which reports the first problem in this
				// order: phone, sex, name, card type, birthday, head picture. Short-circuit
				// evaluation means parseInt runs only after the empty and digit-only checks pass,
				// so text such as "ab" never reaches it. Example: month "13" passes the digit
				// check, parses to 13, exceeds 12 and gives the birthday toast.
				if(!QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())||
					editUserSex.getText().toString().equals("")||
					editUserName.getText().toString().equals("")||
					editUserBrithM.getText().toString().equals("")||
					editUserBrithD.getText().toString().equals("")||
					!birthdayM.matches()||!birthdayD.matches()||
					uid>=0||
					imagepath==null||
					editCardType.getText().toString().equals("请选择:")||
					cardTypeMap.get(editCardType.getText().toString())==null||
					Integer.parseInt(editUserBrithM.getText().toString())>12||
					Integer.parseInt(editUserBrithD.getText().toString())>31||
					Integer.parseInt(editUserBrithM.getText().toString())<1||
					Integer.parseInt(editUserBrithD.getText().toString())<1){
					if(!QueryAllMember_Activity.isMobileNO(editPhoneNum.getText().toString())){
						Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.phoneNum_nilOrError_toast, Toast.LENGTH_SHORT);
					}
					else if(editUserSex.getText().toString().equals("")){
						Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.sex_nil_toast, Toast.LENGTH_SHORT);		
					}
					else if(editUserName.getText().toString().equals("")){
						Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.name_nil_toast, Toast.LENGTH_SHORT);
						}
					else if(editCardType.getText().toString().equals("请选择:")||
							cardTypeMap.get(editCardType.getText().toString())==null){
						Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.cardType_nil_toast, Toast.LENGTH_SHORT);
					}
							else if(editUserBrithM.getText().toString().equals("")||
						editUserBrithD.getText().toString().equals("")||
						!birthdayM.matches()||!birthdayD.matches()||
						Integer.parseInt(editUserBrithM.getText().toString())>12||
						Integer.parseInt(editUserBrithD.getText().toString())>31||
						Integer.parseInt(editUserBrithM.getText().toString())<1||
						Integer.parseInt(editUserBrithD.getText().toString())<1){
								Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.birthDay_nilOrError_toast, Toast.LENGTH_SHORT);
								}
					else if(UserImageUrl==null){
											Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.headPic_nil_toast, Toast.LENGTH_SHORT);
											}
					else if(!UserImageUrl.equals("")){
						// existing member: head picture already known, create directly
						dialogprogress.show();
						try{
					    	// Maps the label back to the server code, e.g. 男 gives 1. Any other
					    	// label leaves userSex at its previous value.
					    	if(editUserSex.getText().toString().equals("男")){
					    		userSex=1;
					    	}
					    	else if(editUserSex.getText().toString().equals("女")){
					    		userSex=0;
					    	}
						    // The callback is looked up by name. The request carries the operator
						    // credentials, the type code from cardTypeMap, phone, picture URL,
						    // name, sex code, birthday month and day as text, address, ID number
						    // and remark, in that order.
						    Method sureCreatCallback = CreatNewUser_Activity.class.getMethod("onSureCreatUserReceive", Object.class); 	
							HttpGetTask creatUserSure = new HttpGetTask(id,username,cardTypeMap.get(editCardType.getText().toString()), editPhoneNum.getText().toString(), 
							    		UserImageUrl,editUserName.getText().toString(), userSex,editUserBrithM.getText().toString(),editUserBrithD.getText().toString(),
							    		editUserAddr.getText().toString(),editUserId.getText().toString(),editRemark.getText().toString(), sureCreatCallback, CreatNewUser_Activity.this);
							creatUserSure.execute();
					    }catch(Exception e){ 
							System.out.println(e.getMessage());
						}
					}
					}
				else {
					// Reached only when every check passes, which needs uid below 0 and imagepath
					// set, i.e. a new member with a picked photo. UploadTask uploads first and
					// calls onReceivedUrl, looked up with a String parameter. If the lookup or
					// task setup throws, the progress dialog is cancelled here.
					dialogprogress.show();
					try{
						Method urlcallback = CreatNewUser_Activity.class.getMethod("onReceivedUrl", String.class);
				    	UploadTask uploadTask = new UploadTask(CreatNewUser_Activity.this,imagepath,urlcallback);
				    	uploadTask.execute();
					}catch(Exception e){
						dialogprogress.cancel();
					}
				}
				
		}
}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Cancelled results are ignored, so imagepath keeps whatever it held before.
	        if(resultCode != RESULT_CANCELED){
	            switch (requestCode) { 
	            case 100: 
			             // Request 100 is the result of a crop or a cropping gallery pick. The
			             // cropped file is decoded, shown with rounded corners and recorded as the
			             // photo to upload. imagepath is set even when decoding gives null.
			             final Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
	                	
          		if(bmp!=null){
          			Bitmap roundBitmap = Verify_ECard_QR_Activity.getRoundedCornerBitmap(bmp);
          			imageUser.setImageBitmap(roundBitmap);
          			}
			    	imagepath = sdcardTempFile.getAbsolutePath();
			    	
	                break; 
	            case 101: 
		        	 // Request 101 means the camera wrote tempFile; the file goes to the cropper,
		        	 // whose result comes back as 100.
		        	 startPhotoZoom(Uri.fromFile(tempFile));
					break;
	            case 102: 
	            	// Request 102 records sdcardTempFile as the photo only when result data came
	            	// back, then hands that data to sentPicToNext.
	            	if(data!= null)
	            	{
	            		imagepath = sdcardTempFile.getAbsolutePath();
	            	}
	            	sentPicToNext(data);
					break;
	            }
	        }
	    }

	 /** 
     *  裁剪头像图片 
     */ 
    private void startPhotoZoom(Uri uri) { 
        // Uses the camera app's crop action with a 1:1 aspect and a 312 by 312 output written to
        // sdcardTempFile. The result returns through onActivityResult as request 100.
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(uri, "image/*"); 
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        intent.putExtra("crop", "true"); 
        // aspectX aspectY 是宽高的比例 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        // outputX outputY 是裁剪图片宽高 
        intent.putExtra("outputX", 312); 
        intent.putExtra("outputY", 312); 
        startActivityForResult(intent, 100); 
    } 
    
    @SuppressWarnings("null")
	private void sentPicToNext(Intent picdata){ 
			if(picdata!=null){
				Bundle bundle = picdata.getExtras();
				try {
					Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
				    if (bundle != null) { 
				        Bitmap photo = bundle.getParcelable("data"); 
		                if(bmp!=null){
		                	Bitmap roundBitmap = Verify_ECard_QR_Activity.getRoundedCornerBitmap(bmp);
		    			imageUser.setImageBitmap(roundBitmap); 
		    			}
				        ByteArrayOutputStream baos = null; 
				        try {
							baos = new ByteArrayOutputStream();
							photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					        byte[] photodata = baos.toByteArray(); 
					        System.out.println(photodata.toString());
						} catch (Exception e) {
							e.getStackTrace();
						}finally {
							try {
								if(baos != null) {
									baos.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				    } 
				} catch (Exception e) {
					 System.out.println(e.getMessage());
				}
			}
    } 
    
    
    
   /**
   * 使用当前系统时间作为上传图片的名称
    */ 
   private String getPhotoFileName() { 
       // The quoted IMG is literal text, so names read IMG_ followed by the date, an underscore
       // and the time to the second, plus .jpg. Two calls within the same second give the same
       // name.
       Date date = new Date(System.currentTimeMillis()); 
       SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss"); 
       return dateFormat.format(date) + ".jpg"; 
   }

	/**
	 * Callback from UploadTask, found by reflection with a String parameter, so it must stay
	 * public with that signature. A non-empty URL becomes UserImageUrl and the creation request
	 * goes out with the same fields as the direct path in onClick; the progress dialog then stays
	 * up until onSureCreatUserReceive. An empty string counts as a failed upload and cancels the
	 * dialog.
	 */
	public void onReceivedUrl(String strUrl){	

		if(strUrl.length() > 0){

			UserImageUrl=strUrl;
			try{
		    	if(editUserSex.getText().toString().equals("男")){
		    		userSex=1;
		    	}
		    	else if(editUserSex.getText().toString().equals("女")){
		    		userSex=0;
		    	}
			    Method sureCreatCallback = CreatNewUser_Activity.class.getMethod("onSureCreatUserReceive", Object.class); 	
				HttpGetTask creatUserSure = new HttpGetTask(id,username,cardTypeMap.get(editCardType.getText().toString()), editPhoneNum.getText().toString(), 
				    		UserImageUrl,editUserName.getText().toString(), userSex,editUserBrithM.getText().toString(),editUserBrithD.getText().toString(),
				    		editUserAddr.getText().toString(),editUserId.getText().toString(),editRemark.getText().toString(), sureCreatCallback, CreatNewUser_Activity.this);
				creatUserSure.execute();
		    }catch(Exception e){ 
		    	
				System.out.println(e.getMessage());
							}
					}
		else{
			 Landing_Activity.showToast(CreatNewUser_Activity.this,"上传头像失败", Toast.LENGTH_LONG);
			 dialogprogress.cancel();
		}
	}
				

	/**
	 * Handles the phone lookup. null means the request itself failed. Status 1 either fills and
	 * locks the form for a known member or resets it for a new one, then reloads card types.
	 * Status 0 only shows the server's message. Any exception, including a failed cast, is
	 * swallowed.
	 */
	public void onInquireMobileCallback(Object object) {
		dialogprogress.cancel();
		if(object == null){
  		     Landing_Activity.showToast(this, R.string.request_failed_toast, Toast.LENGTH_LONG);
  		    }
  		   else{
  		    	try{
	  		    	BusinessGetMemberCompleteInfoAck userInfoAck = (BusinessGetMemberCompleteInfoAck)object;
	  		    	BusinessQueryMemberInfo memberInfo= userInfoAck.getMemberInfo();
	  				// Status 2 clears the stored "auto" flag, shows the server's message, opens
	  				// Landing_Activity and finishes this screen; the same handling appears in the
	  				// other two callbacks.
	  				if(userInfoAck.getStatus()==2){
	  					SharedPreferences.Editor editor = sp.edit();
	  					editor.putBoolean("auto", false);
	  					editor.commit();
		  				Landing_Activity.showToast(CreatNewUser_Activity.this, userInfoAck.getMessage(), Toast.LENGTH_SHORT);
						Intent intent = new Intent();
			            intent.setClass(getApplicationContext(), Landing_Activity.class);
			            startActivity(intent);
			            finish();
	  				}
	  			
		    		if (memberInfo!=null) 
		    			userInfo=memberInfo.getUserInfo();
		    		else 
		    			userInfo=null;
	  		      if(userInfoAck.getStatus()==1){
	  		    	  // Known member: copies each non-empty field into the form. Sex is chosen by
	  		    	  // code (0 selects 女 at index 0, 1 selects 男 at index 1), and birthday parts
	  		    	  // are copied only when they are not -1.
	  		    	  if(userInfo!=null){	  				
			  				 if(!userInfo.getName().equals("")){
				  					editUserName.setText(userInfo.getName());
				  					}
			  				 if(!userInfo.getIdentityNumber().equals("")){
				  					editUserId.setText(userInfo.getIdentityNumber());
			  				 }
			  				 if(!userInfo.getAddress().equals("")){
				  					editUserAddr.setText(userInfo.getAddress());
		  				}
			  				 if(userInfo.getSex()==0){
				  					spinnerSex.setSelection(0,true);
			  				}
			  				 if(userInfo.getSex()==1){
				  					spinnerSex.setSelection(1,true);			  				
			  				}
			  				 if(userInfo.getBithMonth()!=-1){
				  					editUserBrithM.setText(Integer.toString(userInfo.getBithMonth()));
			  				}
			  				 if(userInfo.getBithDay()!=-1){
				  					editUserBrithD.setText(Integer.toString(userInfo.getBithDay()));
		  				}
	  		    		// uid changes only when the server supplies one; a -1 from the server
	  		    		// leaves the previous value.
	  		    		if(userInfo.getUid()!=-1){
	  		    			 uid=userInfo.getUid();
	  		    		}
	  		    		if(memberInfo.getRemark()!=null){
	  		    			editRemark.setText(memberInfo.getRemark());
	  		    		}
			  			// A server picture is shown as a thumbnail. A member without one gets a
			  			// fixed default URL, so UserImageUrl is non-empty and onClick takes the
			  			// direct creation path instead of asking for a photo.
			  			if(!userInfo.getHeadPicUrl().equals("")){
			  				UserImageUrl= userInfo.getHeadPicUrl();
			  				if(UserImageUrl!=null){
		  		        		imageLoader.DisplayImage(UrlSmall.thumbnail(userInfo.getHeadPicUrl()),imageUser);
		  		        		}
		  					}
			  			else {
			  				UserImageUrl="http://sportpaiuser_default_imagehead";
			  			}
			  			// Locks the server-sourced fields so the member record cannot be edited
			  			// here and enables only the card spinner; the remark field stays editable.
			  			editUserName.setFocusable(false);
			  			editUserId.setFocusable(false);
			  			editUserAddr.setFocusable(false);
			  			editUserBrithM.setFocusable(false);
			  			editUserBrithD.setFocusable(false);
			  			
			            editUserName.setEnabled(false);
			  			editUserId.setEnabled(false);
			  			editUserAddr.setEnabled(false);
			  			editUserBrithM.setEnabled(false);
			  			editUserBrithD.setEnabled(false);
			  			
			  			spinnerSex.setEnabled(false);
			  			spinnerCard.setEnabled(true);
			  			imageUser.setEnabled(false);
	  				 }
				  			
				  		else {
				  			// Unknown number: clears the form, resets uid to -1 so creation goes
				  			// through the upload path, and enables every input including the photo
				  			// picker.
				  			Landing_Activity.showToast(CreatNewUser_Activity.this,R.string.member_nil_toast, Toast.LENGTH_SHORT);
				  			editUserName.setText("");
				  			editUserId.setText("");
				  			editUserAddr.setText("");
				  			spinnerSex.setSelection(0,true);
				  			editUserBrithM.setText("");
				  			editUserBrithD.setText("");
				  			editRemark.setText("");
				  			imageUser.setImageResource(R.drawable.photo);
				  			uid=-1;
				  			editUserName.setFocusableInTouchMode(true);
				  			editUserId.setFocusableInTouchMode(true);
				  			editUserAddr.setFocusableInTouchMode(true);
				  			editUserBrithM.setFocusableInTouchMode(true);
				  			editUserBrithD.setFocusableInTouchMode(true);
				  			editRemark.setFocusableInTouchMode(true);
				  			
				  			editUserName.setEnabled(true);
				  			editUserId.setEnabled(true);
				  			editUserAddr.setEnabled(true);
				  			editUserBrithM.setEnabled(true);
				  			editUserBrithD.setEnabled(true);
				  			editRemark.setEnabled(true);
				  			spinnerSex.setEnabled(true);
				  			spinnerCard.setEnabled(true);
				  			imageUser.setEnabled(true);
				  		
				  		}
			  				
	  			// Runs after every status-1 lookup. Types replace those after the "请选择:"
	  			// placeholder at index 0. cardTypeMap is keyed by display name, so two types
	  			// sharing a name keep the last code.
	  			try{
	  				List<SimpleBusinessCardTypeInfo>cardTypeList =
	  		    		BusinessCardType.businessCardTypeInfo.getTypeInfo();
	  		    		 if(cardTypeList!=null){
	  		    		 listCardType.subList(1, listCardType.size()).clear();
	  		    		 for(SimpleBusinessCardTypeInfo type : cardTypeList ){
	  		    			String typeCode= type.getCardTypeCode();
	  		    			String typeName= type.getCardTypeName();
	  		    			listCardType.add(typeName);
	  	        		cardTypeMap.put(typeName,typeCode); 
	  	        		
	  	        		} 
				    		// A new adapter is set on each lookup and index 0 is selected, so
				    		// editCardType falls back to the placeholder and a type must be picked
				    		// again after every lookup.
				    		adapterCardType = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,listCardType);
		  					spinnerCard.setAdapter(adapterCardType); 
		  					spinnerCard.setSelection(0,true);
		  					editCardType.setText(spinnerCard.getSelectedItem().toString() );
	  				}
  				}catch(Exception e){ 
	  	    	
	  				try {
		    			System.out.println(e.getMessage());
		    		} catch (Exception e2) {
		    		}
					}
		    	}
	  		     // Status 0 shows the server's message without changing the form.
	  		     if(userInfoAck.getStatus()==0){
	  				Landing_Activity.showToast(CreatNewUser_Activity.this, userInfoAck.getMessage(), Toast.LENGTH_SHORT);
	  			}
		    }catch(Exception e){
	  			
		    }
		   }
	}
	

	
		/**
		 * Callback for the card check started by the card spinner; null means the request failed.
		 * Whenever the ack carries a card list, even an empty one, a dialog shows the
		 * member_haveCard_toast message and asks whether to keep the chosen type.
		 */
		public void inspetionCardTypeCallback(Object object) {
			if(object == null){
				Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
		    }
			else{
				GetUserBusinessCardInfoOfTypeAck businessCardInfoOfTypeAck = (GetUserBusinessCardInfoOfTypeAck)object;
	  			if(businessCardInfoOfTypeAck.getStatus()==2){
	  				SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("auto", false);
					editor.commit();
	  				Landing_Activity.showToast(CreatNewUser_Activity.this, businessCardInfoOfTypeAck.getMessage(), Toast.LENGTH_SHORT);
					Intent intent = new Intent();
		            intent.setClass(getApplicationContext(), Landing_Activity.class);
		            startActivity(intent);
		            finish();
	  			}
	  			List<MemberCardDetail> cardDetails= businessCardInfoOfTypeAck.getCardInfo();
	  			if(cardDetails!=null){
	  				LayoutInflater inflater = getLayoutInflater();
	  			    View layout = inflater.inflate(R.layout.dialog_choose_yn,(ViewGroup)findViewById(R.id.dialog_choose_yn1));
	  			    builder = new AlertDialog.Builder(CreatNewUser_Activity.this).setTitle(R.string.dialog_hint).setMessage(R.string.member_haveCard_toast).setView(layout);
	  			    final AlertDialog dialog= builder.show();
	  				Button ok=(Button) layout.findViewById(R.id.btnSure);
	  		  	    Button no=(Button) layout.findViewById(R.id.btnCancel);
	  		  	    // OK keeps the chosen type. Cancel puts the spinner back on the placeholder,
	  		  	    // so create refuses until another type is picked.
	  		  	    ok.setOnClickListener(new View.OnClickListener() {
	  		        	@Override
	  		            public void onClick(View v) {
                            dialog.dismiss();	
	  		                
	  		            }	
	  		    	});
	  		  	   no.setOnClickListener(new View.OnClickListener() {
	  		       	@Override
	  		           public void onClick(View v) {
		  		              spinnerCard.setSelection( 0,true);
		  		              editCardType.setText(spinnerCard.getSelectedItem().toString() );
	                          dialog.dismiss();	
	  		           }
	  		    	});
	               
	  		       // Consuming every key, back included, forces a choice through the two buttons.
	  		       dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		                    @Override
		                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		                        return true;
		                    }
		                });
	  			}
			}
		}

	

	  /**
	   * Handles the creation result after cancelling the progress dialog; null shows a
	   * request-failed toast. Status 1 shows a success dialog whose OK finishes the screen. Any
	   * other status, 2 included, shows a failure dialog whose OK only dismisses it, leaving the
	   * form as it is for another try.
	   */
	  public void onSureCreatUserReceive(Object object) {
		dialogprogress.cancel();
  		   if(object != null){
  			   ResponseMessage message=(ResponseMessage)object;
  		      if(message!=null){
	  				if(message.getStatus()==2){
	  					SharedPreferences.Editor editor = sp.edit();
  						editor.putBoolean("auto", false);
  						editor.commit();
	  					Landing_Activity.showToast(CreatNewUser_Activity.this, message.getMessage(), Toast.LENGTH_SHORT);
	  					Intent intent = new Intent();
	  					intent.setClass(getApplicationContext(), Landing_Activity.class);
	  					startActivity(intent);
	  					finish();
	  				}
	  				if(message.getStatus()==1){
	  					LayoutInflater inflater = getLayoutInflater();
	 			    	View layout = inflater.inflate(R.layout.dialog_result_sure,(ViewGroup)findViewById(R.id.dialog_result_sure1));
	 			    	builder = new AlertDialog.Builder(CreatNewUser_Activity.this).setView(layout);
	 			    	dialogresive= builder.show();
	 			    	Button ok=(Button) layout.findViewById(R.id.btnSure);
	 			    	ImageView image=(ImageView)layout.findViewById(R.id.imageStyle);
	 			    	TextView dialogText=(TextView)layout.findViewById(R.id.dialogText);
	 			    	dialogText.setText(message.getMessage());
	 			    	image.setImageResource(R.drawable.found_popup_ic_succeed);
	 			    	ok.setOnClickListener(new View.OnClickListener() {
	 			    		@Override
	 			    		public void onClick(View v) {
	 			    			dialogresive.dismiss();	
	 			    			finish();
                                }	
	 			    	});
	 			    	}
		  				else {
		  					LayoutInflater inflater = getLayoutInflater();
		  			    	View layout = inflater.inflate(R.layout.dialog_result_sure,(ViewGroup)findViewById(R.id.dialog_result_sure1));
		  			    	builder = new AlertDialog.Builder(CreatNewUser_Activity.this).setView(layout);
		  			    	dialogresive= builder.show();
		  			    	Button ok=(Button) layout.findViewById(R.id.btnSure);
		  			    	ImageView image=(ImageView)layout.findViewById(R.id.imageStyle);
		  			    	TextView dialogText=(TextView)layout.findViewById(R.id.dialogText);
		  			    	dialogText.setText(message.getMessage());
		  			    	image.setImageResource(R.drawable.found_popup_ic_fail);
		  			    	ok.setOnClickListener(new View.OnClickListener() {
		  			    		@Override
		  			    		public void onClick(View v) {
		  			    			dialogresive.dismiss();	
                                }	
		  			    	});
		  			    	}
		  			    	 // Applies to whichever result dialog was just built. Consuming all
		  			    	 // keys means only its button can close it.
		  			    	 dialogresive.setOnKeyListener(new DialogInterface.OnKeyListener() {
		  	                    @Override
		  	                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		  	                        return true;
		  	                    }
		  	                });
		  			}
  				
  			}
  		   else{
  			   Landing_Activity.showToast(CreatNewUser_Activity.this, R.string.request_failed_toast, Toast.LENGTH_SHORT);
  			   }

	}
	/**
	 * Hides the keyboard when a press starts outside the focused text field. The event is still
	 * passed to super, so the tap itself is delivered normally.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
//    隐藏键盘的方法
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
               

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
 

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in the window. Example: a field at left 100, top 200, sized 300 by 50 spans x 100
     * to 400 and y 200 to 250; a press at (250, 220) keeps the keyboard, while (450, 220) hides
     * it. The comparisons are strict, so a press exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {

                    return false;
            } else {
                return true;
            }
        }
       
        return false;
    }


    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
     
 /**
  * Returns the external storage root when it is mounted. Otherwise it returns the EXTERNAL_STORAGE
  * environment variable through getInternalSDcardPath, which gives null when that variable is not
  * set.
  */
 public String getSDPath(){
  File sdDir = null;
  boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
  if(sdCardExist){
   sdDir = Environment.getExternalStorageDirectory();//获取根目录
   return sdDir.toString();
  }else{
	  	return getInternalSDcardPath();
  }
   
 }
//获取内置SD卡路径
	public static String getInternalSDcardPath() {
		String path = null;
		Map<String, String> map = System.getenv();
		if (map.containsKey(KEY_INTERNAL_MEMORY)) {
		path = map.get(KEY_INTERNAL_MEMORY);
		}
		return path;
	}
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean keyRet = true;
	    	switch (keyCode) {
	    	// The back key shows the same leave confirmation as the toolbar button and returns
	    	// false; every other key goes to the superclass.
	    	case KeyEvent.KEYCODE_BACK:			// 捕捉返回键
	    		LayoutInflater inflater = getLayoutInflater();
				 View layout = inflater.inflate(R.layout.dialog_choose_yn,(ViewGroup)findViewById(R.id.dialog_choose_yn1));
				 builder = new AlertDialog.Builder(CreatNewUser_Activity.this).setTitle(R.string.dialog_hint).setMessage(R.string.navi_leftBarItem_toast).setView(layout);
				 dialogback=builder.show();
				 dialogback.setCanceledOnTouchOutside(true);
				 Button ok=(Button) layout.findViewById(R.id.btnSure);
				 Button no=(Button) layout.findViewById(R.id.btnCancel);
                 ok.setOnClickListener(new View.OnClickListener() {
			        	@Override
			            public void onClick(View v) {
			        		dialogback.dismiss();	
			                 finish();	        	
			            	}
                 });
         		   no.setOnClickListener(new View.OnClickListener() {
			        	@Override
			            public void onClick(View v) {
			        		dialogback.dismiss();
			              }
         		   });
	    		keyRet = false;
	    		break;
	    	default:
	    		keyRet = super.onKeyDown(keyCode, event);
	    		break;
	    	}
	    	return keyRet;
	    }


	  /**
	   * Downloads a bitmap from the first URL argument on a background thread and, on the main
	   * thread, shows it in imageUser when decoding succeeds. I/O failures are printed and give
	   * null, which leaves the current picture in place.
	   */
	  public class onPhoneObtainImage extends AsyncTask<String, Void, Bitmap> { 
	        @Override
	        protected Bitmap doInBackground(String... url) { 
	            Bitmap bitmap = null; 
	            URL myImageUrl = null; 
	
	            try { 
	                myImageUrl = new URL(url[0]); 
	            } catch (MalformedURLException e) { 
	                e.printStackTrace(); 
	            } 
	
	            try { 
	                HttpURLConnection conn = (HttpURLConnection) myImageUrl.openConnection(); 
	                // A timeout of 0 means the connection attempt waits without limit.
	                conn.setConnectTimeout(0); 
	                conn.setDoInput(true); 
	                conn.connect(); 
	                InputStream is = conn.getInputStream(); 
	                bitmap = BitmapFactory.decodeStream(is); 
	                is.close(); 
	            } catch (IOException e) { 
	                e.printStackTrace(); 
	            } 
	
	            return bitmap; 
	        }
	        @Override
	        protected void onPostExecute(Bitmap bitmap) { 
	        	
	            // 更新ImageView 
	            if (bitmap != null) { 
	                imageUser.setImageBitmap(bitmap);
	            }
	           super.onPostExecute(bitmap);
	        } 
	  } 
}
