/*
 * Builds one HTTP GET request per task against a fixed base address and turns the JSON reply into
 * a typed response object for the caller. Each constructor trims and URL-encodes its text
 * arguments, joins them into strUrl and sets Operator to a key. The constructor picked by argument
 * types and order decides the endpoint, and in some of them a flag string chooses among endpoints.
 * When the task runs, doInBackground sends strUrl with 30-second connect and read timeouts and
 * uses Operator to pick the class the body is parsed into. onPostExecute then hands that object to
 * the reflective callback; the card-verification constructor also caches its URL per card in
 * SharedPreferences.
 */
package com.tornedex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tornedex.entity.BusinessGetMemberCompleteInfoAck;
import com.tornedex.entity.BusinessLoginResponse;
import com.tornedex.entity.BusinessQueryMemberInfoAck;
import com.tornedex.entity.GetBusinessBranchInfoAck;
import com.tornedex.entity.GetBusinessCardDetailResponse;
import com.tornedex.entity.GetBusinessCardTypeInfo;
import com.tornedex.entity.GetBusinessCardTypeInfoAck;
import com.tornedex.entity.GetBusinessStaffInfoAck;
import com.tornedex.entity.GetTradeInfoAck;
import com.tornedex.entity.GetUserBusinessCardInfoOfTypeAck;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.entity.StatisticCardInfo;
import com.tornedex.entity.StatisticUserConsumeInfo;
import com.tornedex.entity.VerifyCardByQRCodeAck;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask with no input or progress values; its Object result is whichever response class
 * doInBackground parsed, or null, and one instance carries exactly one prepared request.
 */
public class HttpGetTask  extends AsyncTask<Void, Void, Object>{
	
	/**
	 * Base address that every endpoint path is appended to; the verify constructor also uses it to
	 * build the prefix it compares with the cached URL.
	 */
	public final String httpUrl					= "http://app.clubpass.example";
	
	/**
	 * Full request address assembled by a constructor and passed through HttpUtil.url before the
	 * HttpGet is created. The constructor taking only a callback and a context leaves it null, and
	 * so does a flag constructor given a flag it does not recognise.
	 */
	private String strUrl  						= null;
	private String strUrlUTF8  					= null;
	
	/**
	 * Parsed response. It is cleared at the start of each background run and stays null when the
	 * status is not 200, when Operator has no branch, or when an exception is thrown before
	 * parsing finishes.
	 */
	private Object object 						= null;
	
	/**
	 * Invoked in onPostExecute with mContext as its target and the parsed object as its single
	 * argument. It must therefore take one parameter that accepts the response class or null and,
	 * unless static, belong to the class of mContext.
	 */
	private Method callback						= null;
    private Context mContext 					= null;

	/**
	 * Per-card preferences store. Only the card-verification constructor assigns it, opening a
	 * file named after the encoded card number.
	 */
	public SharedPreferences spRequestUrl 		= null;
    /**请求类型，决定返回数据的解析类*/
    private  String Operator					= null;
    /**
     * 连接超时设定 
     */
    private static final int connectionTimeout = 30*1000;
    /** 
     * 读取数据超时设定 
     */
    private static final int readTimeout = 30*1000;
    
    /**
     * Sets neither strUrl nor Operator, so a task built this way has no address to request.
     */
    public HttpGetTask() {
    }
    
    /**
	 * 商家登录
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param Password 密码
	 * @param callback 事件监听者
	 */
	public HttpGetTask(String BusinessCode,String UserName,String Password,Method callback,Context mContext) {
		
		// trim is called on every string argument, here and in the other constructors, so each of
		// those arguments must be non-null or construction throws.
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		Password=Password.trim();
		// 请求参数 转化UTF-8
		try {
			// BRACH and LOGOUT are command words, not business codes. For them the UserName
			// argument carries the business code and Password carries the user name, as the URLs
			// built below show.
			if(BusinessCode.equals("BRACH")){
				URLEncoder.encode(BusinessCode,"UTF-8");
				UserName = URLEncoder.encode(UserName, "UTF-8");
			Password = URLEncoder.encode(Password,"UTF-8"); 
			}else if(BusinessCode.equals("LOGOUT")){
				URLEncoder.encode(BusinessCode,"UTF-8");
				UserName = URLEncoder.encode(UserName, "UTF-8");
				Password = URLEncoder.encode(Password,"UTF-8"); 
			}else {
				BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
				UserName = URLEncoder.encode(UserName, "UTF-8");
				Password = URLEncoder.encode(Password,"UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		this.callback=callback;
		this.mContext = mContext;
		// The same comparison is repeated here to choose the endpoint. It still matches because
		// the two command-word branches above never reassign BusinessCode.
		if(BusinessCode.equals("BRACH")){
			strUrl=httpUrl+"/BusinessBack/GetBusinessBranchInfo?BusinessCode="+UserName+"&UserName="+Password;
			Operator="business_get_brach";
		}else if(BusinessCode.equals("LOGOUT")){
			strUrl=httpUrl+"/business/BusinessLogout?BusinessCode="+UserName+"&UserName="+Password;
			Operator="business_logout_op";
		}else {
			// Ordinary login sends all three encoded values. For example, a user name "a b&c"
			// arrives as a+b%26c, so it cannot split the query string.
			strUrl=httpUrl+"/business/login?BusinessCode="+BusinessCode+"&UserName="+UserName+"&Password="+Password;
			Operator="business_login";
		}
	}
	
	/**
	 * 获取服务器版本
	 * @param callback 事件监听者
	 */
	public HttpGetTask(Method callback,Context mContext) {
		// Only the callback and context are stored; no address or Operator is set.
		this.callback=callback;
		this.mContext = mContext;
	}
	
	/**
	 * 获取商家的卡类别列表
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param callback 事件监听者
	 */
	public HttpGetTask(String BusinessCode,String UserName,Method callback,Context mContext) {
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();

		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.mContext = mContext;
		this.callback=callback;
		// Unlike the /business and /BusinessBack endpoints, this path sits directly under the base
		// address.
		strUrl=httpUrl+"/GetSimpleBusinessCardType?BusinessCode="+BusinessCode+"&UserName="+UserName;
		Operator="business_get_card_type";
	}
	
	/*
	 * 获取将要过期办卡会员列表，或操作员列表
	 */
	public HttpGetTask(String flag,String BusinessCode,String UserName,int ItemNum,int PageNo,Method callback,Context mContext) {
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();

		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback=callback;
		this.mContext = mContext;

		// The two flag checks are independent ifs. A flag that matches neither leaves strUrl and
		// Operator null.
		if(flag.equals("DUECARD_SEARCH")){
			strUrl=httpUrl +"/business/GetBusinessSoonExpiringCard?BusinessCode="+BusinessCode+
			"&UserName="+UserName+"&ItemNum="+ItemNum+"&PageNo="+PageNo;
			
			// Soon-expiring cards share the birthday list's key, so the reply is parsed into
			// BusinessQueryMemberInfoAck.
			Operator="business_query_allmember_brith_info";
		}
		if(flag.equals("QUERY_OP")){
			strUrl=httpUrl +"/BusinessBack/GetBusinessStaffInfo?BusinessCode="+BusinessCode+
			"&UserName="+UserName+"&ItemNum="+ItemNum+"&PageNo="+PageNo;
			
			// Staff pages are parsed into GetBusinessStaffInfoAck.
			Operator="business_query_opinfo";
		}
	}
	/**
	 *  查询会员某类型卡的信息
	 *@param BusinessCode 商家码
	 *@param UserName 用户名
	 *@param uid  用户id
	 * @param CardTypeCode 卡类型码
	 * @param callback
	 */
	public HttpGetTask(String BusinessCode,String UserName,int uid,
			String CardTypeCode,Context mContext,Method callback){
		
		// Argument order matters: this overload ends with Context and then Method, and the
		// compiler picks constructors only by parameter types and order.
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		CardTypeCode = CardTypeCode.trim();
		
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			CardTypeCode = URLEncoder.encode(CardTypeCode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.mContext = mContext;
		this.callback = callback;
		// uid is appended as decimal text; the three text values go trimmed and encoded.
		strUrl = httpUrl+"/GetUserBusinessCardInfoOfType?BusinessCode="+BusinessCode+"&UserName="+
		UserName+"&uid="+uid+"&CardTypeCode="+CardTypeCode;

		Operator="business_query_user_card_info";
		
	}

	
	/**
	 * 商家创建新会员
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param CardTypeCode 卡类型码
	 * @param mobile 用户手机号
	 * @param HeadPicURL 用户头像图片地址
	 * @param name 用户姓名
	 * @param sex 性别
	 * @param month 出生月份
	 * @param day 出生天
	 * @param address 家庭地址
	 * @param IdentityNumber 身份证号
	 * @param remark 备注
	 * @param callback
	 * @param mContext
	 */
	public HttpGetTask(String BusinessCode,String UserName,
			String CardTypeCode,String mobile,String HeadPicURL, String name,
			int sex,String month,String day,String address,
			String IdentityNumber,String remark,Method callback,Context mContext){
		
		// Preparation is not uniform here. HeadPicURL is trimmed but not encoded, remark is
		// encoded but not trimmed, and mobile is used exactly as passed, so those three must
		// already be valid in a query string.
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		CardTypeCode = CardTypeCode.trim();
		HeadPicURL = HeadPicURL.trim();
		name=name.trim();
		month = month.trim();
		day = day.trim();
		address = address.trim();
		IdentityNumber = IdentityNumber.trim();
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			CardTypeCode = URLEncoder.encode(CardTypeCode,"UTF-8");
			name = URLEncoder.encode(name, "UTF-8");
			
			month = URLEncoder.encode(month,"UTF-8");
			day = URLEncoder.encode(day,"UTF-8");
			address = URLEncoder.encode(address, "UTF-8");
			IdentityNumber = URLEncoder.encode(IdentityNumber, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.mContext = mContext;
		this.callback = callback;
		// sex is appended as its integer, and month and day as the encoded text given.
		strUrl = httpUrl+"/business/BusinessCreateMemberV2?BusinessCode="+BusinessCode+"&UserName="+UserName+"&CardTypeCode="+CardTypeCode+
				"&mobile="+mobile+"&HeadPicURL="+HeadPicURL+"&name="+name+"&sex="+sex+"&month="+month+"&day="+day+"&IdentityNumber="+IdentityNumber+
		 "&address="+address+"&remark="+remark;

		Operator="business_create_member";
		
	}
	
	/**
	 * 核销卡内金额 次数的接口 
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param uid
	 * @param CardTypeCode 卡类型码
	 * @param CardNo
	 * @param ConsumeType 消费类型
	 * @param ConsumePoint 消费点码
	 * @param ConsumeValue 消费金额
	 * @param ConsumeTimes 消费次数
	 * @param TradeNo 交易号
	 * @param callback
	 * @param mContext
	 */
	public HttpGetTask(String BusinessCode,String UserName,int uid,String CardTypeCode,String CardNo,
			int ConsumeType,int ConsumePoint,double ConsumeValue,int ConsumeTimes,String TradeNo,String date,
			Method callback,Context mContext){
		
		// CardNo is encoded before it names the preferences file, so each card's cache is keyed by
		// the encoded form.
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		CardTypeCode = CardTypeCode.trim();
		CardNo = CardNo.trim();
		TradeNo = TradeNo.trim();
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			CardTypeCode = URLEncoder.encode(CardTypeCode, "UTF-8");
			CardNo=URLEncoder.encode(CardNo,"UTF-8");

			TradeNo = URLEncoder.encode(TradeNo, "UTF-8");
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback = callback;
		this.mContext = mContext;
		Date dateNow;
		// 按卡号缓存请求地址，8小时内同一请求（除交易号外参数相同）重复使用上次保存的地址
		spRequestUrl = mContext.getSharedPreferences(CardNo, Context.MODE_PRIVATE);
		// The prefix holds every parameter except TradeNo, so a match means the same business,
		// user, uid, card, consume type, point, value and times as the stored request.
		// ConsumeValue is a double, so 20 is written as 20.0 and must format the same way to
		// match.
		if (spRequestUrl.getString("requestUrl", "").startsWith(httpUrl+"/VerifyCardByQRCode?BusinessCode="+BusinessCode+"&UserName="+UserName+"&uid="+uid+"&CardTypeCode="+
				CardTypeCode+"&CardNo="+CardNo+"&ConsumeType="+ConsumeType+
				"&ConsumePoint="+ConsumePoint+"&ConsumeValue="+ConsumeValue+"&ConsumeTimes="+ConsumeTimes+"&TradeNo=")) {
			// The stored date is the caller's date argument saved with the URL, while the
			// comparison uses the device clock now. It must be in yyyyMMddHHmmss form for the
			// parse below to succeed.
			String datelastStr = spRequestUrl.getString("date", null);
			dateNow = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				Date datelast = dateFormat.parse(datelastStr);
				
				// If DayUtil.hoursBetween reports more than 8, for example 9, a fresh URL with the
				// new TradeNo replaces the entry. A result of 8 or less, for example 7, sends the
				// saved URL again.
				if(DayUtil.hoursBetween(datelast, dateNow)>8){
					// Clearing first drops every key in this card's file before the new pair is
					// written.
					spRequestUrl.edit().clear().commit();
					strUrl = httpUrl+"/VerifyCardByQRCode?BusinessCode="+BusinessCode+"&UserName="+UserName+"&uid="+uid+"&CardTypeCode="+
					CardTypeCode+"&CardNo="+CardNo+"&ConsumeType="+ConsumeType+
					"&ConsumePoint="+ConsumePoint+"&ConsumeValue="+ConsumeValue+"&ConsumeTimes="+ConsumeTimes+"&TradeNo="+TradeNo; 
					SharedPreferences.Editor edit = spRequestUrl.edit();
					edit.putString("requestUrl", strUrl);
					edit.putString("date", date);
					edit.commit();
					
				}else{
					// Reuse keeps the earlier TradeNo, and the date is not rewritten, so the
					// window is measured from the first save, not from the latest reuse.
					strUrl = spRequestUrl.getString("requestUrl", null);
				}
			} catch (ParseException e) {
				// If the stored date cannot be parsed, strUrl is left null.
				e.printStackTrace();
			}
			
		}else {
			
			// No matching entry: the URL is built with this TradeNo and recorded with the caller's
			// date, overwriting any URL saved on this card for different parameters.
			strUrl = httpUrl+"/VerifyCardByQRCode?BusinessCode="+BusinessCode+"&UserName="+UserName+"&uid="+uid+"&CardTypeCode="+
					CardTypeCode+"&CardNo="+CardNo+"&ConsumeType="+ConsumeType+
					"&ConsumePoint="+ConsumePoint+"&ConsumeValue="+ConsumeValue+"&ConsumeTimes="+ConsumeTimes+"&TradeNo="+TradeNo; 
			SharedPreferences.Editor edit = spRequestUrl.edit();
			edit.putString("requestUrl", strUrl);
			edit.putString("date", date);
			edit.commit();
		}
		// The key is set on all three paths, including the one where strUrl stayed null.
		Operator="business_verify_card_by_qrcode";
	}
	
	
	/**
	 * 获取某个时间内各个卡类别的消费流水
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param uid 用户id
	 * @param timeNow 当前时间
	 * @param timeEnd 结束时间
	 * @param callback
	 * @param mContext
	 */
	public HttpGetTask(String BusinessCode,String UserName,int uid,String timeNow,String timeEnd,
			int ItemNum,int PageNo,Method callback,Context mContext){
		
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		timeNow = timeNow.trim();
		timeEnd = timeEnd.trim();
		
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			timeNow = URLEncoder.encode(timeNow,"UTF-8");
			timeEnd = URLEncoder.encode(timeEnd,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		this.callback = callback;
		this.mContext = mContext;
		// timeNow and timeEnd are sent as Start and End, and ItemNum and PageNo page the trade
		// list.
		strUrl=httpUrl + "/business/GetTradeInfoOfPeriod?BusinessCode="+BusinessCode+"&UserName="+UserName+
				"&uid="+uid+"&Start="+timeNow+"&End="+timeEnd+"&ItemNum="+ItemNum+"&PageNo="+PageNo;
		// Parsed into GetTradeInfoAck.
		Operator="business_expense_calendar_card";
	}
	
	/**
	 * 升级会员卡的接口 
	 * @param BusinessCode 商家码
	 * @param uid 
	 * @param oldCardTypeCode 旧卡类型
	 * @param CardTypeCode  新卡类型
	 * @param Supplement 补充金额
	 * @param ValidStartTime 开始时间
	 * @param ValidEndTime 结束时间
	 * @param callback
	 * @param mContext
	 */
	public HttpGetTask(String BusinessCode,String UserName,int uid,String CardNo,
			String oldCardTypeCode,String CardTypeCode,Float Supplement,
			String ValidStartTime,String ValidEndTime,int Times,
			Method callback,Context mContext){
		
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		CardNo=CardNo.trim();
		oldCardTypeCode = oldCardTypeCode.trim();
		CardTypeCode = CardTypeCode.trim();
		ValidStartTime=ValidStartTime.trim();
		ValidEndTime = ValidEndTime.trim();
		
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			CardNo = URLEncoder.encode(CardNo,"UTF-8");
			oldCardTypeCode = URLEncoder.encode(oldCardTypeCode, "UTF-8");
			CardTypeCode = URLEncoder.encode(CardTypeCode, "UTF-8");
			ValidStartTime = URLEncoder.encode(ValidStartTime,"UTF-8");
			ValidEndTime = URLEncoder.encode(ValidEndTime,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback = callback;
		this.mContext = mContext;
		// Supplement is a Float object, so a value of 50 is appended as 50.0 and a null as the
		// text null. oldCardTypeCode and CardTypeCode become OldCardTypeCode and NewCardTypeCode.
		strUrl=httpUrl + "/business/BusinessUpgradeUserCard?BusinessCode="+BusinessCode+"&UserName="+UserName+"&uid="+uid+
				"&CardNo="+CardNo+"&OldCardTypeCode="+oldCardTypeCode+"&NewCardTypeCode="+CardTypeCode+"&Supplement="+Supplement+
				"&ValidStartTime="+ValidStartTime+"&ValidEndTime="+ValidEndTime+"&Times="+Times;
		Operator="business_upcard_card";
	}
	/**
	 * 展期会员卡的接口 
	 * @param BusinessCode 商家码
	 * @param expirdate 有效期截止时间
	 * @param callback
	 * @param mContext
	 */
	public HttpGetTask(String BusinessCode,String UserName,int Id,String cardno,
			String expirdate,Method callback,Context mContext){
		
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		cardno = cardno.trim();
		expirdate = expirdate.trim();
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			cardno = URLEncoder.encode(cardno,"UTF-8");
			expirdate = URLEncoder.encode(expirdate, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback = callback;
		this.mContext = mContext;
		// Id is sent as uid, and the new expiry date as ValidEndTime.
		strUrl=httpUrl+"/business/PostponeBusinessCardValidTime?BusinessCode="+BusinessCode+"&UserName="+UserName+"&uid="+Id+
				"&CardNo="+cardno+"&ValidEndTime="+expirdate;

		Operator="business_postpone_card";
	}
	/**
	 * 冻结会员卡的接口
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param uid 用户id
	 * @param CardNo 卡号
	 * @param type 操作类型
	 * @param mContext
	 * @param callback
	 */
	public HttpGetTask(String BusinessCode,String UserName,int uid,String CardNo,int type,
			Context mContext,Method callback){
		
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		CardNo = CardNo.trim();
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			CardNo = URLEncoder.encode(CardNo,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback = callback;
		this.mContext = mContext;
		// type is appended as passed, with no range check here.
		strUrl=httpUrl+"/business/FrozenCardServlet?BusinessCode="+BusinessCode+"&UserName="+UserName+"&uid="+uid+
				"&CardNo="+CardNo+"&type="+type;

		Operator="business_freeze_card";
	}
	/**
	 * 查询商家的单张会员卡的详细信息
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param uid 用户id
	 * @param CardNo 卡号
	 * @param mContext
	 * @param callback
	 */
	public HttpGetTask(String flag,String BusinessCode,String UserName,int uid,
			String CardNo,Context mContext,Method callback){
			
			// flag is not read; it only gives this overload its own signature.
			BusinessCode=BusinessCode.trim();
			UserName=UserName.trim();
			CardNo = CardNo.trim();
			
			try {
				BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
				UserName = URLEncoder.encode(UserName,"UTF-8");
				CardNo = URLEncoder.encode(CardNo,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			this.callback = callback;
			this.mContext = mContext;
			
			strUrl = httpUrl+"/business/GetBusinessCardDetail?BusinessCode="+BusinessCode+"&UserName="+
			UserName+"&uid="+uid+"&CardNo="+CardNo;

			Operator="business_single_card_info";
			
		}
	/**
	 * 会员请假
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param uid 用户id
	 * @param cardNo 卡号
	 * @param cardTypeCode 卡类型码
	 * @param callback
	 * @param mContext
	 */
	public HttpGetTask(String flag,String BusinessCode,String UserName,int uid,String cardNo,
			String cardTypeCode,Method callback,Context mContext){
		
		// cardTypeCode is encoded but not trimmed, and flag is not read.
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		cardNo=cardNo.trim();

		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			cardNo = URLEncoder.encode(cardNo, "UTF-8");
			cardTypeCode = URLEncoder.encode(cardTypeCode, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback = callback;
		this.mContext = mContext;
		// This endpoint uses lower-case parameter names, and reason is always sent empty.
		strUrl = httpUrl+"/business/BusinessMemberAskForLeave?businessCode="+BusinessCode+"&userName="+UserName+"&uid="+uid+
				"&cardNo="+cardNo+"&cardTypeCode="+cardTypeCode+"&reason=";

		// Reuses the postpone key, so the reply is parsed into ResponseMessage like the other
		// status-only replies.
		Operator="business_postpone_card";
		
	}
	/**
	 * 修改会员信息
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param mobile 用户手机号
	 * @param HeadPicURL 用户头像图片地址
	 * @param name 用户姓名
	 * @param sex 性别
	 * @param uid 用户id
	 * @param month 出生月份
	 * @param day 出生天
	 * @param address 家庭地址
	 * @param IdentityNumber 身份证号
	 * @param remark 备注
	 * @param callback
	 * @param mContext
	 */
	public HttpGetTask(String BusinessCode, String UserName, String mobile, String HeadPicURL, String name, int sex,
            int uid, String month, String day, String address, String IdentityNumber, String remark,
            Method callback, Context mContext){
		
		// Unlike creation there is no CardTypeCode, and the member is addressed by uid. mobile and
		// HeadPicURL are inserted without encoding, and remark without trimming.
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		HeadPicURL = HeadPicURL.trim();
		name = name.trim();
		month = month.trim();
		day = day.trim();
		address = address.trim();
		IdentityNumber = IdentityNumber.trim();

		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			name = URLEncoder.encode(name, "UTF-8");
			
			month = URLEncoder.encode(month,"UTF-8");
			day = URLEncoder.encode(day,"UTF-8");
			address = URLEncoder.encode(address, "UTF-8");
			IdentityNumber = URLEncoder.encode(IdentityNumber, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback = callback;
		this.mContext = mContext;
		strUrl = httpUrl+"/business/BusinessUpdateMemberInfoV2?BusinessCode="+BusinessCode+"&UserName="+UserName+"&uid="+uid+"&mobile="+mobile+
				"&HeadPicURL="+HeadPicURL+"&name="+name+"&sex="+sex+"&month="+month+"&day="+day+"&IdentityNumber="+IdentityNumber+"&address="+address+"&remark="+remark;
		// Parsed into ResponseMessage through its own branch in doInBackground.
		Operator="business_amend_member";
		
	}
	/**
	 * 会员卡回收接口 
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param Id 用户id
	 * @param CardNo 卡号
	 * @param callback
	 */
	public HttpGetTask(String flag,String BusinessCode,String UserName,int Id,String CardNo,
			Method callback,Context mContext){
		
			// flag is not read; it only gives this overload its own signature.
			BusinessCode=BusinessCode.trim();
			UserName=UserName.trim();
			CardNo = CardNo.trim();
			
			try {
				BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
				UserName = URLEncoder.encode(UserName,"UTF-8");
				CardNo = URLEncoder.encode(CardNo,"UTF-8");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			this.callback = callback;
			this.mContext = mContext;
			
			strUrl= httpUrl+"/business/BusinessReturnCard?BusinessCode="+BusinessCode+"&UserName="+
			UserName+"&uid="+Id+"&CardNo="+CardNo;
			// The reply to returning a card is parsed into ResponseMessage.
			Operator="business_quit_card";
		}

	/**添加操作员
	 * 
	 * @param BusinessCode 商家码
	 * @param UserName 操作人
	 * @param Operator 添加的操作员账号
	 * @param Password 密码
	 * @param type 操作员类型
	 * @param sex 性别
	 * @param mobile 手机号
	 * @param name 姓名
	 * @param mContext
	 * @param callback
	 */
	public HttpGetTask(String BusinessCode,String UserName,String Operator,
			String Password, int type, int sex, String BranchCode,
			String mobile,String name,Method callback,Context mContext){
		BusinessCode = BusinessCode.trim();
		UserName = UserName.trim();
		// This Operator is the parameter that holds the new staff account, and it shadows the
		// field of the same name.
		Operator = Operator.trim();
		Password = Password.trim();
		BranchCode = BranchCode.trim();
		name = name.trim();
		
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			Operator = URLEncoder.encode(Operator,"UTF-8");
			Password = URLEncoder.encode(Password,"UTF-8");
			BranchCode = URLEncoder.encode(BranchCode,"UTF-8");
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback=callback;
		this.mContext =mContext;//将Context存起来
		strUrl=httpUrl+"/BusinessBack/BusinessAddStaff?BusinessCode="+BusinessCode+"&UserName="+UserName
				+"&Operator="+Operator+"&Password="+Password+"&type="+type+"&sex="+sex+"&BranchCode="+BranchCode
				+"&mobile="+mobile+"&name="+name;
		// The this. prefix is required: a bare Operator would assign the parameter and leave the
		// field null.
		this.Operator = "business_add_op";
	}
	
	
	/**
	 * 获取商家生日会员列表
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param ItemNum 每页条目数
	 * @param PageNo 页数
	 * @param callback 事件监听者
	 */
	public HttpGetTask(String BusinessCode,String UserName,int ItemNum,int PageNo,Method callback,Context mContext) {
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();

		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback=callback;
		this.mContext = mContext;
		// ItemNum (page size) and PageNo (page number) are appended as decimal text.
		strUrl=httpUrl +"/business/QueryBusinessBirthdayUserInfo?BusinessCode="+BusinessCode+
				"&UserName="+UserName+"&ItemNum="+ItemNum+"&PageNo="+PageNo;
		// Shares its key with the soon-expiring query, so both parse into
		// BusinessQueryMemberInfoAck.
		Operator="business_query_allmember_brith_info";
		
	}
	
	/**获取会员列表
	 * 
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param QueryType 
	 * @param Name 姓名
	 * @param Mobile 手机号
	 * @param CardTypeCode 卡类型编码
	 * @param ItemNum 条目数
	 * @param PageNo 页码数
	 * @param callback
	 */
	
	public HttpGetTask(String BusinessCode,String UserName,String QueryType,String Name,String Mobile,String CardTypeCode,
			int ItemNum,int PageNo,Method callback,Context mContext){
		// Name, QueryType and CardTypeCode are trimmed and encoded, but Mobile goes into the URL
		// as passed.
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		QueryType = QueryType.trim();
		CardTypeCode = CardTypeCode.trim();
		Name=Name.trim();
		CardTypeCode=CardTypeCode.trim();
		
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			CardTypeCode=URLEncoder.encode(CardTypeCode,"UTF-8");
			Name = URLEncoder.encode(Name, "UTF-8");
			QueryType = URLEncoder.encode(QueryType,"UTF-8");
			CardTypeCode = URLEncoder.encode(CardTypeCode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.callback=callback;
		this.mContext = mContext;
		strUrl=httpUrl +"/business/QueryMemberInfo?BusinessCode="+BusinessCode+
				"&UserName="+UserName+"&QueryType="+QueryType+"&Name="+Name+"&Mobile="+Mobile+
				"&CardTypeCode="+CardTypeCode+"&ItemNum="+ItemNum+"&PageNo="+PageNo;
		// Parsed into BusinessQueryMemberInfoAck, the same class as the birthday list.
		Operator="business_query_allmember_info";
		
	}
	
	/**
	 * 查询商家的某个会员卡的统计信息
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param CardTypeCode 卡类型码
	 * @param TimeNow 当前时间
	 * @param TimeEnd 结束时间
	 * @param callback
	 * @param mContext
	 */
	
	public HttpGetTask(String flag,String BusinessCode,String UserName,String CardTypeCode,String TimeNow,String TimeEnd,
			Method callback,Context mContext){
		// flag is not read; TimeNow and TimeEnd become StartTime and EndTime in the URL.
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		TimeNow = TimeNow.trim();
		TimeEnd = TimeEnd.trim();
		CardTypeCode = CardTypeCode.trim();
		
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			TimeNow = URLEncoder.encode(TimeNow,"UTF-8");
			TimeEnd = URLEncoder.encode(TimeEnd,"UTF-8");
			CardTypeCode = URLEncoder.encode(CardTypeCode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		this.callback = callback;
		this.mContext = mContext;
		strUrl=httpUrl+"/business/GetBusinessCardTypeStatisticInfo?BusinessCode="+BusinessCode+"&UserName="+UserName+"&CardTypeCode="+
		CardTypeCode+"&StartTime="+TimeNow+"&EndTime="+TimeEnd;

		// Parsed into StatisticUserConsumeInfo.
		Operator = "business_statistics_details";
	}
	/**
	 * 查询商家多张会员卡的统计信息，或修改操作员密码
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param TimeNow 当前时间
	 * @param TimeEnd 结束时间
	 * @param callback
	 * @param mContext
	 */
	
	public HttpGetTask(String flag,String BusinessCode,String UserName,String TimeNow,String TimeEnd,
			Method callback,Context mContext){
		
		
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		TimeNow = TimeNow.trim();
		TimeEnd = TimeEnd.trim();
		
		
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			TimeNow = URLEncoder.encode(TimeNow,"UTF-8");
			TimeEnd = URLEncoder.encode(TimeEnd,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		this.callback = callback;
		this.mContext = mContext;
		// STATISTICS and CHANGE_PASSWORD are checked independently. Any other flag leaves strUrl
		// and Operator null.
		if(flag.equals("STATISTICS")){
			strUrl=httpUrl+"/business/GetBusinessCardStatisticInfo?BusinessCode="+BusinessCode+"&UserName="+UserName+
			"&StartTime="+TimeNow+"&EndTime="+TimeEnd;

			Operator = "business_statistics_card";
		}
		// 修改密码时 TimeNow 为旧密码，TimeEnd 为新密码
		if(flag.equals("CHANGE_PASSWORD")){
			strUrl=httpUrl+"/BusinessBack/BusinessStaffChangePassword?BusinessCode="+BusinessCode+"&UserName="+UserName+
			"&OldPassword="+TimeNow+"&NewPassword="+TimeEnd;

			// The password change reply is parsed into ResponseMessage.
			Operator = "business_change_password";
		}
	}
	
	/**
	 * 按 flag 查询会员信息、卡类型信息，或删除、重置操作员
	 * @param flag 请求类型
	 * @param BusinessCode 商家码
	 * @param UserName 用户名
	 * @param str 手机号、卡类型码或操作员
	 * @param callback
	 * @param mContext
	 */
	
	
	public HttpGetTask(String flag,String BusinessCode,String UserName,String str,
			Method callback,Context mContext){
		BusinessCode=BusinessCode.trim();
		UserName=UserName.trim();
		str = str.trim();
		
		
		try {
			BusinessCode = URLEncoder.encode(BusinessCode,"UTF-8");
			UserName = URLEncoder.encode(UserName,"UTF-8");
			str = URLEncoder.encode(str,"UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		this.callback = callback;
		this.mContext = mContext;
		// Four independent checks on distinct values, so at most one applies. An unknown flag
		// leaves strUrl and Operator null.
		if(flag.equals("INQUIRE_MOBILE")){
			strUrl=httpUrl+"/business/BusinessGetMemberCompleteInfo?BusinessCode="+BusinessCode+"&UserName="+UserName+
			"&mobile="+str;
			
			Operator="business_query_mobile_info";
		}
		if(flag.equals("GETBUSINESS_CARDTYPE_INFO")){
			strUrl=httpUrl +"/business/GetBusinessCardTypeInfo?BusinessCode="+BusinessCode+
			"&UserName="+UserName+"&CardTypeCode="+str;
			
			// Parsed into GetBusinessCardTypeInfoAck, not the GetBusinessCardTypeInfo used by the
			// card-type list constructor.
			Operator="business_verify_business_card_type";
		}
		if(flag.equals("DELETE_OP")){
			strUrl=httpUrl +"/BusinessBack/BusinessDelStaff?BusinessCode="+BusinessCode+
			"&UserName="+UserName+"&Operator="+str;
			
			Operator="business_delete_op";
		}
		if(flag.equals("RESET_OP")){
			strUrl=httpUrl +"/business/BusinessResetStaffPass?BusinessCode="+BusinessCode+
			"&UserName="+UserName+"&Operator="+str;
			
			// Reset shares the delete key, so its reply is also parsed into ResponseMessage.
			Operator="business_delete_op";
		}

		}

	/**
	 * Runs on AsyncTask's worker thread. It sends strUrl, and only on status 200 reads the body as
	 * a string and parses it into the class Operator selects. Every path returns this.object, so
	 * non-200 replies, unmatched keys and exceptions all yield null.
	 */
	protected Object doInBackground(Void... params) {
		// A task cancelled before starting skips the request and returns object unchanged.
		if (!isCancelled()) {
			HttpClient httpClient  = null;
			HttpResponse httpResponse = null;
			HttpGet httpGet  = null;
			String resultStr = "";
			this.object=null;
			 
			try { 
				// A new client is created for each execution, so the timeout settings below apply
				// only to this request.
				httpClient = new DefaultHttpClient();
				httpGet = new HttpGet(HttpUtil.url(strUrl));
				// 设置连接超时和 Socket 超时 
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 
						connectionTimeout);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, readTimeout);
				// execute blocks until a response arrives or the 30000 ms (30*1000) connect or
				// read limit ends it with an exception, which is caught below.
				httpResponse = httpClient.execute(httpGet);
				// 若状态码为 200 ok 
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is read only for 200. Any other status leaves object null, and the
					// callback still receives null.
					resultStr = EntityUtils.toString(httpResponse.getEntity());

		/**
		 * 商家登录返回参数
		 */
					if (Operator.equals("business_login")) {
						object = JsonOperate.readValue(resultStr, BusinessLoginResponse.class);
						
					}
		/**
		 * 根据手机号查询会员的完整信息
		 */				
					else if (Operator.equals("business_query_mobile_info")) {
						object = JsonOperate.readValue(resultStr, BusinessGetMemberCompleteInfoAck.class);
						
					}
		/**
		 * 获取商家卡类别
		 */
					else if (Operator.equals("business_get_card_type")) {
						object = JsonOperate.readValue(resultStr, GetBusinessCardTypeInfo.class);
						
					}
					
		/**
		 * 创建新会员
		 */			
					else if (Operator.equals("business_create_member")) {
						object = JsonOperate.readValue(resultStr, ResponseMessage.class);
						
					}
		
		/**
		 * 查询用户某类型卡的信息
		 */		
					else if (Operator.equals("business_query_user_card_info")) {
						object = JsonOperate.readValue(resultStr, GetUserBusinessCardInfoOfTypeAck.class);
						
					}
					/**
					 * 核销会员卡
					 */			
					else if (Operator.equals("business_verify_card_by_qrcode")) {
						object = JsonOperate.readValue(resultStr, VerifyCardByQRCodeAck.class);
						
					}

		/**
		 * 查询业务卡卡号信息
		 */			
					else if (Operator.equals("business_single_card_info")) {
						object = JsonOperate.readValue(resultStr, GetBusinessCardDetailResponse.class);
					}
					else if (Operator.equals("business_postpone_card")||
							Operator.equals("business_upcard_card")||
							Operator.equals("business_freeze_card")||
							Operator.equals("business_quit_card")||
							Operator.equals("business_change_password")||
							Operator.equals("business_delete_op")||
							Operator.equals("business_add_op")||
							Operator.equals("business_logout_op")
							) {
						// Every operation that only reports success or failure parses into
						// ResponseMessage here. Creation and member edits reach the same class
						// through their own branches.
						object = JsonOperate.readValue(resultStr, ResponseMessage.class);
					}
					
		/**
		 * 查询业务卡的某个消费记录
		 */			
					else if (Operator.equals("business_expense_calendar_card")) {
						object = JsonOperate.readValue(resultStr, GetTradeInfoAck.class);
						
					}
		/**
		 * 会员卡统计接口
		 */				
					else if (Operator.equals("business_statistics_card")) {
						object = JsonOperate.readValue(resultStr, StatisticCardInfo.class);
						
					}
		/**
		 *会员卡消费详情接口
		 */				
					else if (Operator.equals("business_statistics_details")) {
						object = JsonOperate.readValue(resultStr, StatisticUserConsumeInfo.class);
						
					}
					else if (Operator.equals("business_query_allmember_brith_info")) {
						object = JsonOperate.readValue(resultStr, BusinessQueryMemberInfoAck.class);
						
					}
					else if (Operator.equals("business_get_brach")) {
						object = JsonOperate.readValue(resultStr, GetBusinessBranchInfoAck.class);
					}
					else if (Operator.equals("business_amend_member")) {
						object = JsonOperate.readValue(resultStr, ResponseMessage.class);
					}
					else if (Operator.equals("business_query_opinfo")) {
						object = JsonOperate.readValue(resultStr, GetBusinessStaffInfoAck.class);
					}
					else if (Operator.equals("business_query_allmember_info")) {
						object = JsonOperate.readValue(resultStr, BusinessQueryMemberInfoAck.class);
					}
					else if (Operator.equals("business_verify_business_card_type")) {
						object = JsonOperate.readValue(resultStr, GetBusinessCardTypeInfoAck.class);
					}
				}
				
			} catch (Exception e) {
				// The exception is dropped. object is still null here, because parsing is the last
				// step that assigns it.
				e.getMessage();
				return this.object;
			}
		}
		return this.object;
	}
	
	/**
	 * Runs on the main thread after doInBackground and uses this.object, the same value as
	 * _object.
	 */
	protected void onPostExecute(Object _object) {
		super.onPostExecute(_object);
		try {
			// Method.invoke uses mContext as the receiver and this.object as the one argument. The
			// call is made even when the result is null, so the callback must handle null.
			this.callback.invoke(mContext,this.object);
			
		} catch (Exception e) {
			// Any reflective failure, including an exception thrown inside the callback, is
			// swallowed, so the caller gets no other notice of it.
			e.getMessage();
		}
		}
	}
