/*
 * Handles paid membership from the client side: one shared instance talks to the membership
 * service through JsonHttpClient, remembers a granted date in memberInfo, and opens the login,
 * purchase or agreement dialogs as the server's answers require. checkPermission is the entry
 * point. It asks for login when logged out, accepts a cached date that passes isSupported, and
 * otherwise queries the server, which may lead to loadPeriods showing the purchase dialog.
 * buyPeriod then turns a chosen period into a PayOrder that WxPayHandler starts. clearPermission
 * drops the cache so the next check goes back to the server; most failures are reported to
 * ErrorReporter rather than thrown.
 */
package app.account;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.vo.load.AcsJsonInt;
import com.jalbevik.acs.common.vo.load.AcsJsonString;
import com.jalbevik.acs.common.vo.load.AcsReq;
import com.jalbevik.acs.common.vo.load.AcsUserMemberPeriod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ImmersiveDialogBuilder;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.DateParts;
import app.member.dialog.LoginDialog;
import app.member.dialog.MemberPurchaseDialog;
import app.overlay2.JsonHttpClient;
import app.overlay2.MainOverlayActivity;
import app.pay.PayOrder;
import app.pay.PayStatus;
import app.error.ErrorReporter;
import app.util.AppInfo;
import app.wxpay.WxPayHandler;

public class MemberManager {

	//defines
	private static final String CMD_QUERY_PERIODS = "http://m.service.example/p/html/product/UserMember_queryPeriods.action";
	private static final String CMD_BUY_PERIOD = "http://m.service.example/p/html/product/UserMember_buyPeriod.action";
	private static final String CMD_CHECK_PERMISSION = "http://m.service.example/p/html/product/UserMember_checkPermission.action";
	private static final String CMD_QUERY_PAY_STATUS = "http://m.service.example/p/html/product/UserMember_queryPayStatus.action";
	private static final String CMD_RECEIVE_PAY = "http://192.168.1.2:8080/receivePay";
	private static final String AGREEMENT_URL = "http://m.service.example/p/html/common/common/agreement/member.html";

	//singleton
	private static MemberManager INSTANCE = new MemberManager();
	private boolean ready = false;
	/**
	 * Date recorded when the server last granted permission; null means nothing is cached, so
	 * checkPermission must ask the server.
	 */
	private DateParts memberInfo = null;

	/**
	 * Construct
	 */
	private MemberManager(){

	}

	/**
	 * 
	 * @return the singleton
	 */
	public static MemberManager getInstance(){
		return(INSTANCE);
	}
	
	/**
	 * load user agreement
	 */
	private void loadAgreement(View contentView){
		// Both null checks make this a no-op when the layout lacks the web view, so
		// showMemberDialog still shows the dialog, only without the agreement.
		if(contentView == null) return;
		WebView webView = (WebView)contentView.findViewById(R.id.detail_webview);
		if(webView == null) return;
		// Links followed inside the agreement are handled by AgreementWebViewClient.
		webView.setWebViewClient(new AgreementWebViewClient());
		webView.loadUrl(AGREEMENT_URL);
	}
	
	/**
	 * 
	 * @return true if permission was granted and that date has not passed
	 */
	private boolean isSupported(){
		// With no cached grant the answer is false, which makes checkPermission query the server.
		if(memberInfo == null) return(false);
		DateParts today = new DateParts();
		
		// Year, month and day are each compared on their own against the cached date, and any
		// field of today that is larger returns false; a cached day of 10 and a current day of 11
		// in the same month gives false, while the day of the grant itself passes.
		if(today.getYear() > memberInfo.getYear()) return(false);
		if(today.getMonth() > memberInfo.getMonth()) return(false);
		if(today.getDay() > memberInfo.getDay()) return(false);
		return(true);
	}

	/**
	 * apply for buying a membership period
	 * @param periodId - the membership period to buy
	 */
	public void buyPeriod(long periodId){
		try{
			// The period id travels as the request's string payload.
			AcsReq req = new AcsReq(String.valueOf(periodId));
			JSONObject jsonReq = req.toJsonObject();
			JsonHttpClient xport = new JsonHttpClient(CMD_BUY_PERIOD);
			JsonHttpClient.JsonResponse response = xport.executeJson(jsonReq);
			// A missing response or body ends the purchase quietly and no payment is started.
			if(response == null) return;

			JSONObject jsonObj = (JSONObject)response.getValue();
			if(jsonObj == null) return;

			// The body is parsed into a PayOrder and the payment screen is started from it; any
			// parse or transport exception is only reported.
			PayOrder order = new PayOrder(jsonObj);
			WxPayHandler.getInstance().startPayActivity(order);			

		}catch(Exception e){
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * @return true if user has been granted permission
	 */
	public boolean checkPermission(){
		try{
			// A logged-out user gets the login dialog and false; the cached date is not consulted.
			if(!LoginManager.getInstance().isLoggedIn()){
				this.launchLogin();
				return(false);

			}else if(this.isSupported()){
				// A cached grant that passes isSupported answers without a network call.
				return(true);

			}else{
				// Otherwise the server's error code picks one of the cases below.
				JsonHttpClient xport = new JsonHttpClient(CMD_CHECK_PERMISSION);
				JsonHttpClient.JsonResponse response = xport.execute();
				if(response == null){
					// A missing response becomes a connection error, so it is reported in the
					// catch and the method returns false.
					throw(new AcsException(ErrorCode.ERROR_ACS_NETWORE_CONNECT_FIAL));
				}
				ErrorCode status = ErrorCode.fromCode(response.getErrorCode());
				switch(status){
				case ERROR_SUCCESS:
					// Success caches today's date as the grant, so later calls that same day pass
					// isSupported without asking the server.
					memberInfo = new DateParts();
					return(true);

				case ERROR_ACS_USER_NOT_LOGIN:
					// The server reports no session: show login and fall through to false.
					this.launchLogin();
					break;

				case ERROR_ACS_MEMBER_NOT_IN_PERIOD:
					// Not within a paid period: fetch the periods and show the purchase dialog.
					// The method still returns false, so the caller has to check again after
					// buying.
					this.loadPeriods();
					break;
					
				default:
					// Any other code becomes an internal error that the catch reports.
					throw(new AcsException(ErrorCode.ERROR_ACS_INTERNAL));
				}
			}

		}catch(Exception e){
			ErrorReporter.getInstance().report(e);
		}
		return(false);
	}
	
	/**
	 * Reset membership
	 */
	public void clearPermission(){
		// The next checkPermission goes back to login or the server.
		memberInfo = null;
	}

	/**
	 * @param pid the payment ID to query
	 * @return payment status
	 */
	public PayStatus queryPayStatus(String pid){
		try{
			// Every failure path (null id, null response, null body or an exception) returns
			// UNKOWN instead of null.
			if(pid == null) return(PayStatus.UNKOWN);
			AcsReq req = new AcsReq(pid);
			JSONObject jsonReq = req.toJsonObject();

			JsonHttpClient xport = new JsonHttpClient(CMD_QUERY_PAY_STATUS);
			JsonHttpClient.JsonResponse response = xport.executeJson(jsonReq);
			if(response == null) return(PayStatus.UNKOWN);

			JSONObject jsonObj = (JSONObject)response.getValue();
			if(jsonObj == null) return(PayStatus.UNKOWN);

			AcsJsonInt acsObj = new AcsJsonInt(jsonObj);
			// The body wraps an integer that PayStatus.fromCode maps to a status.
			return(PayStatus.fromCode(acsObj.getValue()));

		}catch(Exception e){
			ErrorReporter.getInstance().report(e);			
		}
		return(PayStatus.UNKOWN);
	}
	
	/**
	 * send the given text to the pay receiver and parse the returned order
	 * @param xml2 the text to send
	 */
	public PayOrder receivePay(String xml2){
		// Returns null for null input, a missing response or any exception. A null body is raised
		// as an internal error and so also ends in null.
		if(xml2 == null) return(null);
		try{
			AcsJsonString req = new AcsJsonString();
			req.setValue(xml2);
			JsonHttpClient xport = new JsonHttpClient(CMD_RECEIVE_PAY);
			JsonHttpClient.JsonResponse response = xport.executeJson(req.toJsonObject());
			if(response == null) return(null);
			
			// The value is cast to String, so a non-string body throws ClassCastException, which
			// is reported and yields null.
			String xml3 = (String)response.getValue();
			if(xml3 == null){
				throw(new AcsException(ErrorCode.ERROR_ACS_INTERNAL));
			}else{
				return(new PayOrder(xml3));
			}

		}catch(Exception e){
			ErrorReporter.getInstance().report(e);
		}
		return(null);
	}

	/**
	 * load membership list and show to user
	 */
	public void loadPeriods() throws JSONException{		
		// Unlike the other service calls, JSON errors propagate to the caller here;
		// checkPermission catches and reports them.
		JsonHttpClient xport = new JsonHttpClient(CMD_QUERY_PERIODS);
		JsonHttpClient.JsonResponse response = xport.execute();
		if(response == null) return;

		JSONArray jsonArray = (JSONArray)response.getValue();
		if(jsonArray == null) return;

		List<AcsUserMemberPeriod> periods = new ArrayList<AcsUserMemberPeriod>();
		int size = jsonArray.length();
		// Each array element becomes one period, in order. An empty array still opens the dialog
		// with an empty list.
		for(int i = 0; i < size; i++){
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			AcsUserMemberPeriod period = new AcsUserMemberPeriod(jsonObj);
			periods.add(period);
		}
		MemberPurchaseDialog dialog = new MemberPurchaseDialog();
		dialog.updatePeriods(periods);
		dialog.showDialog();		
	}

	/**
	 * Show membership information dialog
	 */
	public void showMemberDialog(){
		try{
			// The current overlay activity is the dialog context; without one nothing is shown.
			MainOverlayActivity context = AppInfo.getInstance().getClient();
			if(context == null) return;
			LayoutInflater factory = LayoutInflater.from(context);
			View contentView = factory.inflate(R.layout.dlg_member, null);
			// The agreement starts loading before the dialog is shown.
			loadAgreement(contentView);
			ImmersiveDialogBuilder builder = new ImmersiveDialogBuilder(context, contentView);
			// Both button listeners are empty, so neither button runs any code of its own.
			builder.setView(contentView).setPositiveButton("返回",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {}

			}).setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {}

			});
			builder.showDialog();

		}catch(Exception e){
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * Show login dialog
	 */
	public void launchLogin(){
		// A fresh LoginDialog is created on each call.
		LoginDialog loginDailog = new LoginDialog();
		loginDailog.showDialog();
	}
	
	/**
	 * keeps agreement links inside the web view
	 */
	private class AgreementWebViewClient extends WebViewClient{
        @Override
		public boolean shouldOverrideUrlLoading(WebView view,String url){
            // Loads the followed link in this same view.
            view.loadUrl(url);
            return(false);
        }
	}
}
