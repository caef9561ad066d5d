/*
 * Builds signed POST requests to the app's server API and reports each reply to an Android Handler
 * as a Message. Each public request method fills a map of form fields, picks an endpoint path
 * under ApirootUrl and hands both to setCallback with a function id. setCallback adds the user id,
 * app id, version, time, function id and a random nonce, signs the map through ShareUtils.sign and
 * posts it with xUtils as one JSON body field. The reply's payload reaches the handler only if its
 * code is zero, its function id is within five of the request's and its nonce matches. Failures
 * arrive either as what = minus the function id or only as a toast, so callers should get the
 * shared instance from getInstance, passing their handler if they want replies, before calling a
 * request method.
 */
package com.brineria.xxyyyft.http;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.util.ShareUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import common.app.core.util.JsonUtil;
import library.core.base.user.UserInfo;

/**
 * Single shared instance: each getInstance call overwrites its user id field, and
 * getInstance(Handler) overwrites its handler field, so every request method reads whatever was
 * set last.
 */
public class AsyncHttpPost {
	/**
	 * Created lazily by the first getInstance call and reused after that.
	 */
	private static AsyncHttpPost instance;

	/**
	 * Read once when the class loads: the api.root system property if set, otherwise the default.
	 * Every endpoint path is appended with plain concatenation and no slash of its own, so the
	 * root must end with a slash; with the default, Serve/appinfo becomes the default root
	 * followed by Serve/appinfo.
	 */
	public static final String ApirootUrl = System.getProperty("api.root", "https://app.service.example/v3/");

	/**
	 * Function ids: each is sent as funcid, signed with the rest of the map and used as
	 * Message.what. Ids of 100 and below are the only ones sent while the user id is 0; above 100
	 * setCallback drops the request. Failures come back as the negative id, while a success
	 * carries the reply's own funcid, which may be up to five above the request's, so handlers
	 * must allow for that when mapping what to a request.
	 */
	public static final int HTTP_FUNC_GETHTML = 96;
	public static final int HTTP_FUNC_APPLOGIN = 97; // App登录
	public static final int HTTP_FUNC_DOWNLOADUPDATE = 99; // 下载最新版本App
	public static final int HTTP_FUNC_LINE = 100;
	public static final int HTTP_FUNC_BOOKS = 102; // 获取词书详细内容

	public static final int HTTP_FUNC_BOOK_TYPE = 104; // 词书类别
	public static final int HTTP_FUNC_BOOK_LIST = 105; // 查询词书列表

	public static final int HTTP_FUNC_ALIQUERYORDER = 108;
	public static final int HTTP_FUNC_ALIQUERYPAY = 110;

	public static final int HTTP_FUNC_ACTIVE_BYCODE = 111; // 快速激活
	public static final int HTTP_FUNC_ORDERLIST = 120;
	public static final int HTTP_FUNC_APPINFO = 121; // 获取App信息


	public static final int HTTP_FUNC_WXFINDPAY = 122; // 根据代码寻找微信订单
	public static final int HTTP_FUNC_WXCODE = 123;
	public static final int HTTP_FUNC_ALIFINDAUTH = 124;// 寻找支付宝授权
	public static final int HTTP_FUNC_SERVICECODE = 126; // 获取应答代码
	public static final int HTTP_FUNC_STT = 129; // 课文朗读语音识别

	public static final int HTTP_FUNC_WORDUNIT = 130; // 单词记忆单元列表
	public static final int HTTP_FUNC_WORDLIST = 131; // 单词记忆列表
	public static final int HTTP_FUNC_WORDTASK = 132; // 单词记忆提交任务
	public static final int HTTP_FUNC_TEXTUNIT = 133; // 课文朗读单元列表
	public static final int HTTP_FUNC_TEXTLIST = 134; // 课文朗读列表
	public static final int HTTP_FUNC_TESTUNIT = 135; // 测验练习单元列表
	public static final int HTTP_FUNC_TESTLIST = 136; // 测试练习列表
	public static final int HTTP_FUNC_TESTHISTORY = 137; // 历次测验记录
	public static final int HTTP_FUNC_SUBMITTEST = 138; // 提交测试结果记录

	public static final int HTTP_FUNC_ONEWORD = 139; // 单词搜索
	public static final int HTTP_FUNC_SIMILAR = 140; // 获取近义词
	public static final int HTTP_FUNC_WORDGROUP = 141; // 获取关联词
	public static final int HTTP_FUNC_ADDFAVORITE = 142; // 添加生词本单词
	public static final int HTTP_FUNC_SPOKENLIST = 143; // 查询口语列表
	public static final int HTTP_FUNC_BIJIUNIT = 144;
	public static final int HTTP_FUNC_BIJIITEMS = 145;
	public static final int HTTP_FUNC_WORDBOOK = 146;

	// （课程类）
	public static final int HTTP_FUNC_LESSONUNIT = 156; // 课程单元列表
	public static final int HTTP_FUNC_LESSONLIST = 157; // 课程列表
	public static final int HTTP_FUNC_UNITSECTIONS = 159;
	public static final int HTTP_FUNC_SECTIONEXER = 160; // 抽取章节习题
	public static final int HTTP_FUNC_SUBMITSECTION = 161; // 提交课程数据

	public static final int HTTP_FUNC_ALIFINDPAY = 125;// 支付宝订单查询
	public static final int HTTP_FUNC_WXQUERYPAY = 109;
	public static final int HTTP_FUNC_GETALICODE = 113; // 支付宝付款二维码
	public static final int HTTP_FUNC_GETWXCODE = 112; // 微信付款二维码


	public static final int HTTP_FUNC_COMFIRM_WXPAY = 114; // 查询支付
	public static final int HTTP_FUNC_COMFIRM_ALIPAY = 115; // 查询支付
	public static final int HTTP_FUNC_GETLASTDEVICE = 170; // 获取有效设备
	public static final int HTTP_FUNC_SAVEUSERINFO = 169; // 发送用户信息
	
	public static final int HTTP_FUNC_DDCATALOGUE = 128;
	public static final int HTTP_FUNC_SLIDEEXER = 158;
	public static final int HTTP_FUNC_WXQUERYORDER = 107; // 刷新支付订单
	public static final int HTTP_FUNC_BOOK_STATUS = 103; // 刷新图书状态
	public static final int HTTP_FUNC_BOOKDETAIL = 106;
	public static final int HTTP_FUNC_GETQCODE = 155; // 获取服务二维码

	public static final int HTTP_FUNC_DOERROR = 165; // 提交错题
	public static final int HTTP_FUNC_DOFAVORITE = 162; // 提交收藏题
	public static final int HTTP_FUNC_FAVORITEUNIT = 166; // 获取收藏单元
	public static final int HTTP_FUNC_FAVORITEEXERS = 167; // 获取收藏题目
	public static final int HTTP_FUNC_RECORDUNIT = 163; // 记录单元列表
	public static final int HTTP_FUNC_RECORDEXERS = 164; // 记录题目列表

	public static final int HTTP_FUNC_GAMEUNIT = 153; // 游戏单元列表
	public static final int HTTP_FUNC_GAMEWORDS = 154; // 游戏单词列表
	public static final int HTTP_FUNC_GETURL = 168;

	/**
	 * Default reply target for the five-argument setCallback. It is set by getInstance(Handler)
	 * and kept across later getInstance() calls; if no handler was ever given it is null and
	 * replies show only toasts.
	 */
	private Handler handler;
	/**
	 * Sent as appid with every request and included in the signature.
	 */
	public String m_packagename = "com.example.xxyyyft";
	/**
	 * Refreshed from MyApplication.userInfo on each getInstance call and parsed with
	 * Integer.parseInt in setCallback, so it must hold a decimal number; 0 blocks every function
	 * id above 100.
	 */
	public String m_userid;
	/**
	 * Sent as appversion with every request.
	 */
	public String m_appversion = String.valueOf(100004);

	private AsyncHttpPost() {
	}

	/**
	 * Creates the instance on first use and, on every call, copies the current user's id into
	 * m_userid, so a request carries the latest id only if getInstance was called after that id
	 * changed.
	 */
	public static AsyncHttpPost getInstance() {
		if (instance == null) {
			instance = new AsyncHttpPost();
		}
		UserInfo info = MyApplication.userInfo;
		instance.m_userid = String.valueOf(info.userId);
		return instance;
	}

	/**
	 * Same as getInstance() but also replaces the shared handler; that handler then receives the
	 * replies of all later requests that use the field, until another handler is set.
	 */
	public static AsyncHttpPost getInstance(Handler callbackhandler) {
		AsyncHttpPost instance = getInstance();
		instance.handler = callbackhandler;
		return instance;
	}

 
	/**
	 * v3设备-获取微信支付二维码
	 */
	public void getwxcode(int bookid, String totalfee) {
		// deviceid and mobileinfo are sent with the book id and price; the reply reaches the
		// handler with a what between HTTP_FUNC_GETWXCODE and five above it.
		String deviceid = MyApplication.deviceId();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", String.valueOf(bookid));
		maps.put("marketid", "E");
		maps.put("saleprice", totalfee);
		maps.put("deviceid", deviceid);
		maps.put("mobileinfo", ShareUtils.mobileInfo());
		String Url = AsyncHttpPost.ApirootUrl + "WXpay/getpaycode";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_GETWXCODE, null, "");
	}

	/**
	 * v3设备-获取支付宝支付二维码
	 */
	public void getalicode(int bookid, String totalfee) {
		// Same fields as getwxcode but sent to the ALIpay path under HTTP_FUNC_GETALICODE, so the
		// two replies come back under different what values.
		String deviceid = MyApplication.deviceId();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", String.valueOf(bookid));
		maps.put("marketid", "E");
		maps.put("saleprice", totalfee);
		maps.put("deviceid", deviceid);
		maps.put("mobileinfo", ShareUtils.mobileInfo());
		String Url = AsyncHttpPost.ApirootUrl + "ALIpay/getpaycode";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_GETALICODE, null, "");
	}

	/**
	 * v3设备-查询支付宝订单状态
	 */
	public void comfirm_alicodepay(int bookid, String tradeno) {
		// Polls an order by trade number; unlike getalicode it sends no device, price or
		// mobileinfo fields.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", String.valueOf(bookid));
		maps.put("marketid", "E");
		maps.put("tradeno", tradeno);
		String Url = AsyncHttpPost.ApirootUrl + "ALIpay/querypay";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_COMFIRM_ALIPAY, null, "");
	}

	/**
	 * v3设备-查询微信订单状态
	 */
	public void comfirm_wxcodepay(int bookid, String code) {
		// The code argument goes out under the key tradeno, the same key comfirm_alicodepay uses
		// on the ALIpay path.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", String.valueOf(bookid));
		maps.put("marketid", "E");
		maps.put("tradeno", code);
		String Url = AsyncHttpPost.ApirootUrl + "WXpay/querypay";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_COMFIRM_WXPAY, null, "");
	}

	/**
	 * v3设备-获取有效设备列表
	 * @param UserIndex
	 */
	public void getlastdevice(Handler handler, String UserIndex){
		// The handler parameter shadows the field and is passed straight to setCallback, so this
		// reply goes to it while the shared handler stays unchanged.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("userindex", UserIndex);
		String Url = AsyncHttpPost.ApirootUrl + "Serve/getlastdevice2";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_GETLASTDEVICE, null, "", handler);
	}
	
	/**
	 * v3设备-发送用户信息
	 * 
	 * @param curruserid
	 */
	public void saveuserinfo(String curruserid) {
		// The id given here is sent as openid; the userid field that setCallback adds still comes
		// from m_userid.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("openid", curruserid);
		maps.put("deviceid", MyApplication.deviceId());
		String Url = AsyncHttpPost.ApirootUrl + "Serve/saveuserinfo";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_SAVEUSERINFO, null, "");
	}

	/**
	 * v3设备-刷新订单信息
	 */
	public void new_wxqueryorder(int bookid) {
		// Same endpoint as comfirm_wxcodepay but with only bookid and function id 107 instead of
		// 114, so the handler gets the two replies under different what values.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", String.valueOf(bookid));
		String Url = AsyncHttpPost.ApirootUrl + "WXpay/querypay";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WXQUERYORDER, null, "");
	}

	/**
	 * v3设备-刷新订单信息
	 */
	public void new_aliqueryorder(int bookid) {
		// Same endpoint as comfirm_alicodepay but with only bookid and function id 108 instead of
		// 115.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", String.valueOf(bookid));
		String Url = AsyncHttpPost.ApirootUrl + "ALIpay/querypay";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_ALIQUERYORDER, null, "");
	}

	/**
	 * v3设备-根据代码寻找微信订单
	 * @param code
	 */
	public void wxfindpay(String code) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("code", code);
		maps.put("deviceid", MyApplication.deviceId());
		String Url = AsyncHttpPost.ApirootUrl + "WXpay/findpay";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WXFINDPAY, null, "");
	}
	
	/**
	 * v3设备-获取支付宝授权信息
	 */
	public void findaliauth() {
		// Sends an empty map; setCallback still adds the common signed fields, so the request
		// carries only user id, app id, version, time, funcid and nonce.
		Map<String, String> maps = new HashMap<String, String>();
		String Url = AsyncHttpPost.ApirootUrl + "ALIpay/findaliauth";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_ALIFINDAUTH, null, "");
	}

	/**
	 * v3设备-根据支付宝授权寻找订单
	 */
	public void alifindpay(String uid, String code) {
		// uid goes out as aliuserid and code as authcode, the reverse of the parameter order.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("authcode", code);
		maps.put("aliuserid", uid);
		maps.put("deviceid", MyApplication.deviceId());
		String Url = AsyncHttpPost.ApirootUrl + "ALIpay/findpay";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_ALIFINDPAY, null, "");
	}


	/**
	 * v3设备-刷新图书状态
	 */
	public void new_book_status(String bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "Transform/book_status";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_BOOK_STATUS, null, "");
	}

 
	/**
	 * 刷新订单信息
	 */
	public void new_myorder() {
		// No request-specific fields; the user is identified only by the userid that setCallback
		// adds.
		Map<String, String> maps = new HashMap<String, String>();
		String Url = AsyncHttpPost.ApirootUrl + "userdata/getpays";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_ORDERLIST, null, "");
	}
	
	
	/**
	 * 微信二维码
	 */
	public void qrcode() {
		Map<String, String> maps = new HashMap<String, String>();
		String Url = AsyncHttpPost.ApirootUrl + "WXpay/qrcode";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WXCODE, null, "");
	}

	/**
	 * v3设备-发起支付申请
	 */
	public void payorder(int payway,String bookid, String totalfee) {
		String deviceid = MyApplication.deviceId();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", bookid);
		maps.put("marketid", "E");
		maps.put("deviceid", deviceid);
		maps.put("mobileinfo", ShareUtils.mobileInfo());
		maps.put("saleprice", String.valueOf(totalfee));
		// payway 0 selects the WXpay request path under HTTP_FUNC_WXQUERYPAY; any other value,
		// negative included, selects the ALIpay path under HTTP_FUNC_ALIQUERYPAY. Both branches
		// send the same map.
		if(payway==0){
			String Url = AsyncHttpPost.ApirootUrl + "WXpay/wxreqpay";
			setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WXQUERYPAY, null, "");
		}else{
			String Url = AsyncHttpPost.ApirootUrl + "ALIpay/alireqpay";
			setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_ALIQUERYPAY, null, "");
		}
	}

	/**
	 * v3设备 - 获取最新图书状态
	 * 
	 * @param bookid
	 */
	public void bookdetail(String bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/bookdetail";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_BOOKDETAIL, null, "");
	}

	/**
	 * v3设备 - 获取程序服务应答代码
	 */
	public void servicecode() {
		// Reports device and book state: bookid, verRes and verData come from
		// MyApplication.userInfo, versdk from the running Android SDK level, and servcode is a
		// fresh random code each call.
		UserInfo cidinfo = MyApplication.userInfo;
		String mobileinfo = ShareUtils.mobileInfo();
		// Drawn by ShareUtils.randomInt with bounds 100000 and 999999, so the code sent is six
		// digits long.
		int servcode = ShareUtils.randomInt(100000, 999999);
		String deviceid = MyApplication.deviceId();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		maps.put("bookid", String.valueOf(cidinfo.bookId));
		maps.put("versdk", String.valueOf(Build.VERSION.SDK_INT));
		maps.put("verres", String.valueOf(cidinfo.verRes));
		maps.put("verdata", String.valueOf(cidinfo.verData));
		maps.put("mobileinfo", mobileinfo);
		maps.put("deviceid", deviceid);
		maps.put("servcode", String.valueOf(servcode));
		// Fixed string sent as innerversion; transform_login sends the same value.
		maps.put("innerversion", "10000400");
		String Url = ApirootUrl + "Serve/servicecode";
		setCallback(Url, maps, HTTP_FUNC_SERVICECODE, null, "");
	}

	/**
	 * v3设备 - 用户登录
	 */
	public void transform_login(String userindex) {
		// HTTP_FUNC_APPLOGIN is 97, not above 100, so this request is sent even while m_userid is
		// still 0. advs is the fixed string 1.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobileinfo", ShareUtils.mobileInfo());
		maps.put("marketid", "E");
		maps.put("userindex", userindex);
		maps.put("advs", "1");
		maps.put("innerversion", "10000400");
		String Url = ApirootUrl + "Serve/userlogin3";
		setCallback(Url, maps, HTTP_FUNC_APPLOGIN, null, "");
	}

	/**
	 * v3设置-获取单词记忆单元列表
	 * 
	 * @param bookid
	 */
	public void wordunits(String bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		maps.put("bookid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/wordunit2";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WORDUNIT, null, "");
	}

	/**
	 * v3设置-获取单词记忆词库列表
	 * 
	 * @param Unitid
	 */
	public void wordlist(String Unitid, int Exercise) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", Unitid);
		// Only a positive Exercise adds the exercise, type, count and random keys; 0 or a negative
		// value sends unitid alone.
		if (Exercise > 0) {
			maps.put("exercise", String.valueOf(Exercise));
			maps.put("type", "(1,2,3,4,5,6)");
			maps.put("count", "2");
			maps.put("random", "1");
		}
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/wordlist3";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WORDLIST, null, "");
	}

	/**
	 * v3设置-提交单词记忆任务
	 * 
	 * @param Unitid
	 * @param Wordid
	 * @param Excount
	 * @param Examplescore
	 */
	public void completed_task1(String Unitid, String Wordid, String Excount, String Examplescore) {
		// The three completed_task methods share endpoint and function id and differ only in the
		// score key: examplescore here, readscore in completed_task2 and writescore in
		// completed_task3.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", Unitid);
		maps.put("wordid", Wordid);
		maps.put("excount", Excount);
		maps.put("examplescore", Examplescore);
		String Url = AsyncHttpPost.ApirootUrl + "Transform/word_task";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WORDTASK, null, "");
	}

	/**
	 * v3设置-提交单词记忆任务
	 * 
	 * @param Unitid
	 * @param Wordid
	 * @param Excount
	 * @param Readscore
	 */
	public void completed_task2(String Unitid, String Wordid, String Excount, String Readscore) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", Unitid);
		maps.put("wordid", Wordid);
		maps.put("excount", Excount);
		maps.put("readscore", Readscore);
		String Url = AsyncHttpPost.ApirootUrl + "Transform/word_task";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WORDTASK, null, "");
	}

	/**
	 * v3设置-提交单词记忆任务
	 * 
	 * @param Unitid
	 * @param Wordid
	 * @param Excount
	 * @param Writescore
	 */
	public void completed_task3(String Unitid, String Wordid, String Excount, String Writescore) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", Unitid);
		maps.put("wordid", Wordid);
		maps.put("excount", Excount);
		maps.put("writescore", Writescore);
		String Url = AsyncHttpPost.ApirootUrl + "Transform/word_task";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WORDTASK, null, "");
	}

	/**
	 * v3设置-获取词书类型列表
	 */
	public void book_type() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		String Url = AsyncHttpPost.ApirootUrl + "Transform/getbooktype";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_BOOK_TYPE, null, "");
	}

	/**
	 * v3设置-获取词书列表
	 */
	public void book_list(String type) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		// The type argument is sent under the key bookname, with querytype fixed at 1.
		maps.put("bookname", type);
		maps.put("querytype", "1");
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/getddbooklist";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_BOOK_LIST, null, "");
	}

	/**
	 * v3设置-获取图书信息
	 */
	public void new_books(int bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		maps.put("bookid", String.valueOf(bookid));
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/bookinfo2";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_BOOKS, null, "");
	}

	/**
	 * v3设置-获取测试练习单元
	 * 
	 * @param bookid
	 */

	public void testunits(String bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		maps.put("bookid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "exerdata/exerunit2";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_TESTUNIT, null, "");
	}

	/**
	 * v3设置-获取测试练习列表
	 * 
	 * @param Unitid
	 */
	public void get_testlist(String Unitid) {
		// Sends count 20 and random 1 with the type list passed as the literal string shown.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", Unitid);
		maps.put("count", "20");
		maps.put("typelist", "(1,2,3,4,5,6,9,10,11,12,13,16)");
		maps.put("random", "1");
		String Url = AsyncHttpPost.ApirootUrl + "exerdata/exerlist";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_TESTLIST, null, "");
	}

	/**
	 * v3设置-获取历次测验记录
	 * 
	 * @param Unitid
	 */
	public void testhistory(String Unitid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", Unitid);
		String Url = AsyncHttpPost.ApirootUrl + "exerdata/getexerrecord";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_TESTHISTORY, null, "");
	}

	/**
	 * v3设置-提交文章测验得分
	 * 
	 * @param Unitid
	 */
	public void submittest(String Unitid, String answer, String Score, String Usetimes, String Rightrate) {
		// Every value, including score, usetimes and rightrate, is passed through as the caller's
		// string with no checks here.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", Unitid);
		maps.put("score", Score);
		maps.put("usetimes", Usetimes);
		maps.put("rightrate", Rightrate);
		maps.put("answers", answer);
		String Url = AsyncHttpPost.ApirootUrl + "exerdata/submitjsontest";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_SUBMITTEST, null, "");
	}

	/**
	 * v3设置-单词搜索
	 * 
	 * @param word
	 * @param bookidstr
	 */
	public void oneword(String word, String bookidstr) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("word", word);
		maps.put("bookid", bookidstr);
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/query1word";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_ONEWORD, null, "");
	}

	/**
	 * v3设置-获取近义词
	 * 
	 * @param similarid
	 */
	public void getsimilar(int similarid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("similarid", String.valueOf(similarid));
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/wordsimilar";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_SIMILAR, null, "");
	}

	/**
	 * v3设置-获取关联词
	 * 
	 * @param groupid
	 */
	public void getwordgroup(int groupid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("groupid", String.valueOf(groupid));
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/wordgroup";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WORDGROUP, null, "");
	}

	/**
	 * v3设置-获取口语列表
	 * 
	 * @param newbookcode
	 */
	public void spokenlist(String newbookcode) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", newbookcode);
		String Url = AsyncHttpPost.ApirootUrl + "Transform/spokenlist";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_SPOKENLIST, null, "");
	}

	/**
	 * v3设置-获取生词本数据
	 *
	 */
	public void getwordbook(int Pageindex, int Pagesize) {
		Map<String, String> maps = new HashMap<String, String>();
		// Page index and size go out as decimal strings with no range check in this method.
		maps.put("pageindex", String.valueOf(Pageindex));
		maps.put("pagesize", String.valueOf(Pagesize));
		String Url = AsyncHttpPost.ApirootUrl + "wordbook/getwordbook";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_WORDBOOK, null, "");
	}

	/**
	 * v3设置-添加生词本数据
	 *
	 */
	public void addfavorite(int bookid, String wordid,int unitid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("wordid", wordid);
		maps.put("unitid", String.valueOf(unitid));
		maps.put("bookid", String.valueOf(bookid));
		String Url = AsyncHttpPost.ApirootUrl + "wordbook/addword";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_ADDFAVORITE, null, "");
	}


	/**
	 * 通用接口获取HTML文件
	 * 
	 * @param Info
	 */
	public void gethtml(String Info) {
		// HTTP_FUNC_GETHTML is 96, so this request is sent even before a user id exists; getURL
		// uses 168 and is dropped while m_userid is 0.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("filename", Info);
		String Url = AsyncHttpPost.ApirootUrl + "Ufiles/gethtml";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_GETHTML, null, "");
	}

	/**
	 * 通用接口获取文件下载地址
	 * 
	 * @param Info
	 */
	public void getURL(String Info) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("filename", Info);
		String Url = AsyncHttpPost.ApirootUrl + "Ufiles/getdownloadurl";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_GETURL, null, "");
	}

	/**
	 * v3设备-课文朗读语音识别
	 * 
	 * @param file
	 * @param text
	 */
	public void audioscore(File file, String text) {
		// Only the format key goes into the signed JSON; setCallback adds the file and text as
		// separate multipart fields, so neither is covered by the signature.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("format", "Samr");
		String Url = AsyncHttpPost.ApirootUrl + "Ufiles/audioscore";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_STT, file, text);
	}

	/**
	 * 通用接口获取App信息
	 */
	public void appinfo() {
		Map<String, String> maps = new HashMap<String, String>();
		// HTTP_FUNC_APPINFO is 121, so unlike gethtml this request needs a nonzero m_userid.
		String Url = ApirootUrl + "Serve/appinfo";
		setCallback(Url, maps, HTTP_FUNC_APPINFO, null, "");
	}

	/**
	 * v3设置-获取服务二维码
	 *
	 */
	public void service_qcode() {
		Map<String, String> maps = new HashMap<String, String>();
		String Url = AsyncHttpPost.ApirootUrl + "Ufiles/getqcode";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_GETQCODE, null, "");
	}

	/**
	 * v3设置-获取课程单元列表
	 * 
	 * @param bookid
	 */
	public void LessonUnit(String bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		maps.put("bookid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/lessonunit";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_LESSONUNIT, null, "");
	}

	/**
	 * v3设置-获取课程列表
	 *
	 * @param bookid
	 * @param unitid
	 */
	public void LessonList(String bookid, String unitid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		maps.put("bookid", bookid);
		maps.put("unitid", unitid);
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/lessonlist2";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_LESSONLIST, null, "");
	}

	/**
	 * v3设置-获取单元章节列表
	 *
	 * @param unitid
	 */
	public void TestSections(String unitid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", unitid);
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/unitsections";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_UNITSECTIONS, null, "");
	}

	/**
	 * v3设置-获取章节习题
	 *
	 * @param lessonid
	 */
	public void SectionQuiz(String lessonid) {
		Map<String, String> maps = new HashMap<String, String>();
		// The lessonid argument is sent under the key sectionid, with random and count both 0.
		maps.put("sectionid", lessonid);
		maps.put("typelist", "(1,3,11)");
		maps.put("random", "0");
		maps.put("count", "0");

		String Url = AsyncHttpPost.ApirootUrl + "Lesson/sectionexer2";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_SECTIONEXER, null, "");
	}


	/**
	 * v3设置-有序抽取模式
	 *
	 * @param lessonid
	 */
	public void Slideexer(String lessonid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("lessonid", lessonid);
		maps.put("typelist", "(1,2,3,4,5,6)");
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/slideexer";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_SLIDEEXER, null, "");
	}

	/**
	 * v3设置-提交课程
	 *
	 */
	public void SubmitSection(Map<String,String> etmap) {
		// maps is the caller's own map, not a copy. The fields setCallback adds, such as userid,
		// time, nonce and signal, stay in it after the call, and submitting the same map again
		// replaces those keys before re-signing.
		Map<String, String> maps = etmap;
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/submitsection";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_SUBMITSECTION, null, "");
	}



	/**
	 * v3设置-获取浏览记录单元列表
	 *
	 * @param bookid
	 */
	public void RecordUnit(String bookid) {
		// Sends bookid alone, without the marketid that the other unit-list requests add.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/recordunit";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_RECORDUNIT, null, "");
	}
	/**
	 * v3设置-获取浏览记录课程列表
	 *
	 * @param unitid
	 */
	public void RecordExers(String unitid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", unitid);
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/recordexer";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_RECORDEXERS, null, "");
	}



	/**
	 * v3设置-获取收藏列表单元列表
	 *
	 * @param bookid
	 */
	public void FavoriteUnit(String bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("bookid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/favoriteunit";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_FAVORITEUNIT, null, "");
	}
	/**
	 * v3设置-获取收藏列表课程列表
	 *
	 * @param unitid
	 */
	public void FavoriteExers(String unitid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", unitid);
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/favoriteexer";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_FAVORITEEXERS, null, "");
	}

	/**
	 * v3设置-提交收藏状态题目
	 *
	 */
	public void DoFavorite(String unitid,String exerid,String exertype) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", unitid);
		maps.put("exerid", exerid);
		maps.put("exertype", exertype);
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/addfavorite";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_DOFAVORITE, null, "");
	}

	/**
	 * v3设置-提交错题状态题目
	 *
	 */
	public void DoError(String unitid,String exerid,String exertype,String ifRight,String answer) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", unitid);
		maps.put("exerid", exerid);
		maps.put("exertype", exertype);
		maps.put("ifright", ifRight);
		maps.put("answer", answer);
		String Url = AsyncHttpPost.ApirootUrl + "Lesson/adderror";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_DOERROR, null, "");
	}

	/**
	 * v3设置-获取课文句子列表
	 * 
	 * @param bookid
	 */
	public void sentancelist(String bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		// The bookid argument is sent under the key unitid.
		maps.put("unitid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/sentancelist";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_TEXTLIST, null, "");
	}





	/**
	 * v3设置-获取课文单元列表
	 * 
	 * @param bookid
	 */
	public void textunits(String bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		maps.put("bookid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/textbookunit";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_TEXTUNIT, null, "");
	}




	/**
	 * v3设置-获取笔记单元列表
	 * 
	 * @param bookid
	 */
	public void bijiunits(String bookid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		maps.put("bookid", bookid);
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/noteunit";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_BIJIUNIT, null, "");
	}

	/**
	 * v3设置-获取笔记列表
	 * 
	 * @param unitid
	 */
	public void bijiitems(String unitid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", unitid);
		String Url = AsyncHttpPost.ApirootUrl + "bookdata/XBNotes";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_BIJIITEMS, null, "");
	}

	/**
	 * v3设置-游戏单元列表
	 *
	 * @param bookid
	 */
	public void gameunits(String bookid,int gametype) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("marketid", "E");
		maps.put("bookid", bookid);
		// gametype is sent as its decimal string.
		maps.put("gametype", String.valueOf(gametype));
		String Url = AsyncHttpPost.ApirootUrl + "game/gameunit";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_GAMEUNIT, null, "");
	}

	/**
	 * v3设置-游戏单元详单
	 *
	 * @param unitid
	 */
	public void gamewords(String unitid) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("unitid", unitid);
		String Url = AsyncHttpPost.ApirootUrl + "game/gameword";
		setCallback(Url, maps, AsyncHttpPost.HTTP_FUNC_GAMEWORDS, null, "");
	}



	/**
	 * Reads the shared handler at call time, so the reply goes to whichever handler
	 * getInstance(Handler) set most recently before this request.
	 */
	private void setCallback(String action, Map<String, String> maps, final int FuncId, File updatefile, String argstr) {
		setCallback(action, maps, FuncId, updatefile, argstr, handler);
	}

	/**
	 * callhandle is final and captured by the callback, so a later change to the shared handler
	 * does not redirect a reply that is still in flight.
	 */
	private void setCallback(String action, Map<String, String> maps, final int FuncId, File updatefile, String argstr,
			final Handler callhandle) {
		// Requests above 100 need a user: with m_userid 0 the request is only logged, not sent,
		// and no Message reaches the handler. For example, wordunits (130) is dropped, while
		// transform_login (97) is sent.
		if (FuncId > 100 && Integer.parseInt(m_userid) == 0) {
			LogUtils.log("用户信息无效，请退出App后重试。" + m_userid + ":" + FuncId);
			return;
		}
		maps.put("userid", m_userid);
		maps.put("appid", m_packagename);
		maps.put("appversion", m_appversion);
		maps.put("api", "3");
		// Time in seconds: milliseconds are divided by 1000, then cast to int, so 5,000,999 ms
		// becomes 5000.
		maps.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
		maps.put("funcid", String.valueOf(FuncId));

		// Eight-character random string kept final so the callback can compare it with element 3
		// of the reply.
		final String nonce = ShareUtils.randomString(8);
		maps.put("nonce", nonce);

		String signal = "";
		// The signature covers every key put so far, including time, funcid and nonce, but not
		// signal itself, which is added afterwards. If signing throws, the trace is printed and
		// the request goes out with an empty signal.
		try {
			signal = ShareUtils.sign(maps, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// A file switches the body to multipart and adds the file as AudioScore and argstr as
		// FileText next to JsonData; without a file, argstr is not sent at all.
		if (updatefile != null) {
			params.setMultipart(true);
			params.addBodyParameter("AudioScore", updatefile);
			params.addBodyParameter("FileText", argstr);
		}
		maps.put("signal", signal);
		// All form fields travel as one JSON string in the JsonData body parameter rather than as
		// separate form fields.
		params.addBodyParameter("JsonData", JsonUtil.toJson(maps));
		params.setUri(action);

		// Read and connect timeouts are both 30 seconds.
		params.setReadTimeout(30000);// 设置超时时间，单位为ms
		params.setConnectTimeout(30000);// 设置超时时间，单位为ms
		x.http().post(params, new Callback.CacheCallback<String>() {
			String result;
			boolean hasError = false;

			@Override
			public void onSuccess(final String body) {
				// A null or empty body skips parsing and goes to the else branch, which reports
				// -FuncId.
				if (!TextUtils.isEmpty(body)) {
					result = body;

					JSONArray jp = null;
					try {
						// The reply is expected as a JSON array: [code, info, funcid, nonce,
						// payload]. A body that is not an array shows a toast, and the handler
						// gets what = -FuncId with no obj.
						jp = new JSONArray(result);
					} catch (JSONException e1) {
						Toast.makeText(x.app(), "解析数据错误。", Toast.LENGTH_LONG).show();
						e1.printStackTrace();
						if (callhandle != null) {
							callhandle.sendEmptyMessage(-FuncId);
						}
						return;
					}
					// A missing or non-numeric first element reads as -1, so a reply without a
					// code counts as an error. Any nonzero code shows element 1 as a toast and
					// returns without messaging the handler.
					int Code = jp.optInt(0, -1);
					String Info = jp.optString(1, "");

					if (Code != 0) {
						Toast.makeText(x.app(),Info,Toast.LENGTH_LONG).show();
						return;
					}

					// 应答的功能号须在请求号之后5个以内，且随机串须一致
					int funcid = jp.optInt(2, 0);
					String nonce_string = jp.optString(3, "");
					// Accepts reply ids from FuncId to FuncId + 5 inclusive: for a request of 130,
					// replies 130 to 135 pass, while 129 or 136 fail. Both this check and a nonce
					// mismatch show Info and send nothing to the handler.
					if (!(funcid >= FuncId && funcid <= FuncId + 5) || !nonce_string.equals(nonce)) {
						Toast.makeText(x.app(), Info, Toast.LENGTH_LONG).show();
						return;
					}

					// what is the reply's funcid, not FuncId. obj starts as the empty string from
					// obtainMessage and is replaced by element 4, which is null if that element is
					// absent or not a JSON array.
					if (callhandle != null) {
						Message msg = callhandle.obtainMessage(funcid, "");
						msg.obj = jp.optJSONArray(4);
						callhandle.sendMessage(msg);
					}
				} else {
					if (callhandle != null) {
						// Here obj stays the empty string, unlike the parse-failure path, whose
						// empty message has a null obj.
						Message msg = callhandle.obtainMessage(-FuncId, "");
						callhandle.sendMessage(msg);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network and other errors show ex.getMessage() as a toast, and the handler gets
				// what = -FuncId with no obj, so a caller waiting on it is told.
				hasError = true;
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				if (callhandle != null) {
					callhandle.sendEmptyMessage(-FuncId);
				}
				if (ex instanceof HttpException) { // 网络错误
				} else { // 其他错误
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
				// A cancelled request shows only a toast; no Message reaches the handler, so a
				// screen waiting on this reply gets none.
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public boolean onCache(String result) {
				// Returning false means a cached body is not accepted as the result of the
				// request.
				return false;
			}

		});
	}
}
