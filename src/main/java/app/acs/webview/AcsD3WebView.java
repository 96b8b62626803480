/*
 * Hosts the app's embedded WebView as a single shared instance and connects it to page scripts,
 * cookies and the 3D activity. init(D3Activity) stores the activity, configures the view and its
 * listeners, exposes AcsJsBridge as "AppClient" and loads pageUrl, so init must run before any
 * method that touches activity or webView. Quick bridge calls answer the page directly. Model
 * loads, login, logout, scans and shares are wrapped in WorkItem objects and put on messageQueue,
 * which one worker thread drains in arrival order. The cookie list, shownUrl and pageUrl are
 * shared across these paths: updateSessionCookie rewrites the cookies, loadPageUrl writes them
 * into CookieManager, and getPassword checks shownUrl against pageUrl's host.
 */
package app.acs.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.qrcode.view.AcsScannerActivity;
import com.jalbevik.acs.common.vo.load.AcsReqHouseVO;
import com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO;
import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.d3.view.IAcsD3WebContact;

import app.crop.GridSettings;
import app.crop.WealthBox;
import app.dialog.ImmersiveDialogBuilder;
import app.dialog.ScreenshotEditor;
import app.selsalio.SelsaLioFactory;
import app.account.LoginManager;
import app.account.MemberManager;
import app.ceiling.MainFloorContainer;
import app.error.AcsException;
import app.error.ErrorCode;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureObjectFactory;
import app.house.design.HouseDesignCache;
import app.error.ErrorReporter;
import app.overlay.MenuController;
import app.overlay2.LoadingOverlay;
import app.pay.PayOrder;
import app.progress.UpdateManager;
import app.util.AppInfo;
import app.util.AssetStore;
import app.util.BitmapUtil;
import app.util.CloudStorage;
import app.util.StringUtils2;
import app.wxpay.WxPayHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * JavaScript is turned on in init for the bridge, so the lint warning about it is suppressed for
 * the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AcsD3WebView {
	/*------------------------附属类-----------------------------------*/
	public class WorkItem {
		// 工作消息类型
		static final int TYPE_LOAD_MODEL = 0;
		static final int TYPE_SCAN = 1;
		static final int TYPE_SHARE = 2;
		static final int TYPE_LOGIN = 3;
		static final int TYPE_LOGOUT = 4;
		
		/**
		 * The worker casts payload according to type, so the two must match: LoadRequest for
		 * TYPE_LOAD_MODEL, String for TYPE_LOGIN, ShareData for TYPE_SHARE, and nothing for scan
		 * or logout; a mismatch raises ClassCastException, which is reported before the loop
		 * continues.
		 */
		private Object payload;
		private int type;
		
		public WorkItem(int type) {
			this.payload = null;
			this.type = type;
		}
		
		public WorkItem(int type, Object payload) {
			this.type = type;
			this.payload = payload;
		}
		
		public Object getPayload() {
			return this.payload;
		}
		
		public int getType() {
			return this.type;
		}
		
		public void setPayload(Object payload) {
			this.payload = payload;
		}
	}
	
	/*----------------------------- 加载家具请求数据------------------------------*/  
	public class LoadRequest {
		/**
		 * id is the product id parsed from the page; name is the WealthBox key from
		 * FurnitureObjectFactory.nextId, which loadModel later uses to relabel or remove the
		 * placeholder entry.
		 */
		private long id;
		private String name;
		
		public LoadRequest(long id, String name) {
			this.id = id;
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
		
		public long getId() {
			return this.id;
		}
	}
	
	/*------------------------分享数据-----------------------------------*/
	public static class ShareData {
		// 定义卡片风格
		public static int TYPE_DEFAULT = 1;
		/**
		 * Only a value equal to TYPE_COMPACT gives the compact layout; TYPE_DEFAULT and any
		 * unknown number from the JSON fall back to the default layout in createShareBitmap.
		 */
		public static int TYPE_COMPACT = 2;
		
		private String name;
		private String description;
		private String subtitle;
		private String price;
		private Bitmap productImage;
		private Bitmap qrCodeImage;
		private int type;
		
		/**
		 * With no product image, composeShareImage returns null for an instance built here, so
		 * sharing it produces nothing.
		 */
		public ShareData() {
			this.name = "";
			this.description = "";
			this.subtitle = "";
			this.price = "";
			this.productImage = null;
			this.qrCodeImage = null;
			this.type = TYPE_DEFAULT;
		}
		
		/**
		 * Every field is defaulted before parsing, so blank input leaves the defaults and an
		 * exception part-way keeps only the fields already read; for example, a bad Base64
		 * "imgProduct" keeps the four texts and type but no images.
		 */
		public ShareData(String jsonStr) {
			this.name = "";
			this.description = "";
			this.subtitle = "";
			this.price = "";
			this.productImage = null;
			this.qrCodeImage = null;
			this.type = TYPE_DEFAULT;
			
			try {
				// 判断参数
				if (StringUtils2.getInstance().isBlank(jsonStr) == true) {
					return;
				}
				
				// 解析json数据
				JSONObject jsonObj = new JSONObject(jsonStr);
				this.name = jsonObj.optString("name", "");
				this.description = jsonObj.optString("des0", "");
				this.subtitle = jsonObj.optString("des1", "");
				this.price = jsonObj.optString("price", "");
	
				// 卡片类型
				this.type = jsonObj.optInt("type", TYPE_DEFAULT);
				
				// 获取缩略图位图
				String productStr = jsonObj.optString("imgProduct", null);
				// optString with a null fallback leaves the image null when the key is missing;
				// BitmapFactory.decodeByteArray also yields null for bytes that are not an image.
				if (productStr != null) {
					byte[] buffer = Base64.decode(productStr, Base64.DEFAULT);
					this.productImage = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				}
				
				// 获取二维码图片位图
				String qrCodeStr = jsonObj.optString("imgQrcode", null);
				if (qrCodeStr != null) {
					byte[] buffer = Base64.decode(qrCodeStr, Base64.DEFAULT);
					this.qrCodeImage = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
		
		public Bitmap getProductImage() {
			return this.productImage;
		}
		
		public Bitmap getQrCodeImage() {
			return this.qrCodeImage;
		}
		
		/**
		 * The order is a contract with composeShareImage: the list always has four entries and the
		 * last one, price, is drawn by renderPriceLine instead of renderTextLine.
		 */
		public List<String> getTexts() {
			List<String> result = new ArrayList<String>();
			
			result.add(this.name);
			result.add(this.description);
			result.add(this.subtitle);
			result.add(this.price);
			
			return result;
		}
		
		public boolean isCompact() {
			if (this.type == TYPE_COMPACT) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private class AcsJsBridge implements IAcsD3WebContact {

		@Override
		@JavascriptInterface
		public String getHouseCapture() {
			// Refreshes the scene, captures the screen, and renders the GL view as a 2D grid
			// bitmap before reading rotated copies back as Base64.
			try {
				// 刷新场景
				SceneRenderer.refresh();
				
				// 屏幕抓图
				activity.captureScreen();
				
				// 生成2D模型图片
				Bitmap houseD2 = GridSettings.getInstance().captureBitmap(activity.getGlView());
				// The 2D capture is stored in the factory first, and the rotated 2D image is read
				// from the same factory afterwards.
				SelsaLioFactory.getInstance().setBitmapD2(houseD2);
				
				// 获得2D世界位图字符串
				Bitmap temp2D = SelsaLioFactory.getInstance().getBitmapD2Rotated();
				String image2D = BitmapUtil.getInstance().toBase64(temp2D);
							
				// 获得3D屏幕图位图字符串
				Bitmap temp3D = SelsaLioFactory.getInstance().getBitmapD3Rotated();
				String image3D = BitmapUtil.getInstance().toBase64(temp3D);
				
				// 组装结果
				JSONObject result = new JSONObject();
				// houseId is always present, while houseD2 and houseD3 are left out when encoding
				// returns null, so the page must test for them.
				result.put("houseId", HouseDesignCache.getInstance().getHouseId());
				if (image2D != null) {
					result.put("houseD2", image2D);
				}
				
				if (image3D != null) {
					result.put("houseD3", image3D);
				}
				
				// 生成JSON数据对象
				return result.toString();
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
				return null;
			}
		}

		@Override
		@JavascriptInterface
		public String getHouseInfo() {
			try {
				// The factory's house, or an empty VO, is used only as a base; id and area are
				// always overwritten from the current caches.
				AcsReqHouseVO result = SelsaLioFactory.getInstance().getHouse();
				if (result == null) {
					result = new AcsReqHouseVO();
				}
				
				long id = HouseDesignCache.getInstance().getHouseId();
				// The cast truncates the floor area, so 85.7 becomes 85.
				int area = (int)MainFloorContainer.getInstance().getTotalArea();
				result.setId(id);
				result.setArea(area);
				
				// 生成JSON数据对象
				return result.toJsonString();
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
				return null;
			}
		}

		@Override
		@JavascriptInterface
		public String getPassword() {
			// Never returns null: with no login or an unverified page it serializes an empty VO.
			// shownUrl is null before the first page start, which also yields the empty object.
			AcsReqUserLoginVO user = LoginManager.getInstance().getLoginInfo();
			// 登录信息只交给应用自己打开的主机上的页面，点开的外站链接拿不到
			if (user == null || isAppHost(shownUrl) == false) {
				user = new AcsReqUserLoginVO();
			}
			
			// 生成JSON数据对象
			return user.toJsonObject().toString();
		}

		@Override
		@JavascriptInterface
		public void onAppUpdate() {
			// Returns silently when there is no activity or either version string is missing;
			// versions are trimmed before use.
			try {
				// 判断参数
				if (activity == null) {
					return;
				}
				
				// 获取手机软件版本号
				String curVersion = AppInfo.getInstance().getVersionName(activity);
				if (curVersion == null) {
					return;
				}
				
				// 获取线上远程的版本号
				String rmtVersion = UpdateManager.getInstance().getRemoteVersion();
				if (rmtVersion == null) {
					return;
				}
				
				// 是否已是最新版本
				curVersion = curVersion.trim();
				rmtVersion = rmtVersion.trim();
				// Only the local version goes to needsUpdate; the remote one is passed on for the
				// update dialog's text.
				boolean isNeedUpdate = UpdateManager.getInstance().needsUpdate(curVersion);
				if (isNeedUpdate) {
					UpdateManager.getInstance().showUpdateDialog(activity, curVersion, rmtVersion, false);
				} else {
					// 弹出应用程序已是最新的版本提示窗口
					String message = "当前已是最新版本V" + curVersion;
					LayoutInflater inflater = LayoutInflater.from(activity);
					View mView = inflater.inflate(R.layout.view_dialog, null);
					TextView tvMessage = (TextView)mView.findViewById(R.id.tv_message);
					tvMessage.setText(message);

					// 自定义对话框，并显示
					ImmersiveDialogBuilder builder = new ImmersiveDialogBuilder(activity, mView);
					builder.setTitle("提示")
						   .setIcon(R.drawable.ic_launcher)
						   .setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					builder.showDialog();
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		@Override
		@JavascriptInterface
		public void onLoad3DHouse(String houseId) {
			try {
				// A null or non-numeric id throws NumberFormatException, which is reported, and no
				// load is requested.
				long id = Long.valueOf(houseId);
				SelsaLioFactory.getInstance().requestCloudLoad(id);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		@Override
		@JavascriptInterface
		public String onLoad3DObject(String objectId, String imgUrl) {
			// Steps run in this order: parse the id (a bad id returns ERROR_ACS_3D_LOAD_ERROR),
			// refuse when the box is full without adding anything, add a placeholder, then queue
			// the real load.
			try {
				// 加载3D家具
				long id = Long.valueOf(objectId);
				
				// 判断财富箱是否已满
				if (WealthBox.getInstance().isFull() == true) {
					return ErrorCode.ERROR_ACS_WEALTHBOX_IS_FULL.name();
				}
				
				// 根据图片URL地址，查找缩略图
				String plainUrl = extractPagePath(imgUrl);
				// extractPagePath reduces the image URL to its path, and the thumbnail is looked
				// up by that path.
				Bitmap thumbPic = CloudStorage.getInstance().getBitmap(plainUrl);
				
				// 在财富箱面板中，新增家具记录
				String newName = FurnitureObjectFactory.getInstance().nextId();
				// The placeholder is labeled "加载中" under the new name; loadModel later replaces
				// the label or removes the entry.
				WealthBox.getInstance().addItem(newName, id, thumbPic, "加载中");
				
				// 异步加载家具模型
				WorkItem mItem = new WorkItem(WorkItem.TYPE_LOAD_MODEL, new LoadRequest(id, newName));
				// The queue is unbounded, so put does not block the bridge thread. Success is
				// returned as soon as the item is queued; the real outcome only shows in
				// WealthBox.
				messageQueue.put(mItem);
				
				// 永远返回成功，默认成功加载
				return ErrorCode.ERROR_SUCCESS.name();
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
				return ErrorCode.ERROR_ACS_3D_LOAD_ERROR.name();
			}
		}

		@Override
		@JavascriptInterface
		public void onLogin(String userId, String userInfo) {
			// The session cookie changes immediately but only reaches CookieManager at the next
			// loadPageUrl; the login state itself changes later on the worker thread.
			try {
				// 更新Session Cookie
				updateSessionCookie(userId);
				
				// 放入应用程序工作消息队列
				WorkItem mItem = new WorkItem(WorkItem.TYPE_LOGIN, userInfo);
				messageQueue.put(mItem);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		@Override
		@JavascriptInterface
		public void onLogout() {
			// Passing null drops every JSESSIONID cookie and adds no new one.
			try {
				// 清除Session Cookie
				updateSessionCookie(null);
				
				// 放入消息队列
				WorkItem mItem = new WorkItem(WorkItem.TYPE_LOGOUT);
				messageQueue.put(mItem);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		@Override
		@JavascriptInterface
		public void onSave3DHouse(String houseInfo) {
			// The parsed house goes to the factory's save request; a parse failure is reported and
			// nothing is saved.
			if (houseInfo == null) {
				return;
			}
			
			try {
				// 将结果集缓存到内存中
				AcsReqHouseVO result = new AcsReqHouseVO(houseInfo);
				SelsaLioFactory.getInstance().requestHouseSave(result);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		@Override
		@JavascriptInterface
		public void onScan() {
			try {
				// Starting the scanner is left to the worker thread.
				WorkItem mItem = new WorkItem(WorkItem.TYPE_SCAN);
				messageQueue.put(mItem);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		@Override
		@JavascriptInterface
		public void onShare(String shareData) {
			if (shareData == null) {
				return;
			}
			
			// ShareData swallows its own parse errors, so a malformed string still queues an item
			// with defaults, and shareBitmap then stops because it has no product image.
			try {
				// 解析shareData数据
				ShareData share = new ShareData(shareData);
				
				// 添加一个工作消息
				WorkItem mItem = new WorkItem(WorkItem.TYPE_SHARE);
				mItem.setPayload(share);
				messageQueue.put(mItem);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		@Override
		@JavascriptInterface
		public void onShowImages(String allUrls) {
			if (allUrls == null) {
				return;
			}
			
			try {
				// 解析Url
				String[] urls = allUrls.trim().split(",");
				if (urls.length <= 0) {
					return;
				}
				
				// 根据本地路径，获得位图对象
				List<Bitmap> items = new ArrayList<Bitmap>();
				for (int i = 0; i < urls.length; i++) {
					// Whatever loadFileBitmap returns, including null, is added, so list positions
					// match the path list.
					Bitmap bitmap = BitmapUtil.getInstance().loadFileBitmap(urls[i]);
					items.add(bitmap);
				}
				
				// 显示多个位图对象
				ScreenshotEditor screenshotEditor = new ScreenshotEditor(activity);
				screenshotEditor.showBitmaps(items);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		@Override
		@JavascriptInterface
		public void onTelephone(String phone) {
			callTelephone(phone);
		}

		@Override
		@JavascriptInterface
		public void onZoom(String imgUrl) {
			if (imgUrl == null) {
				return;
			}
			
			try {
				// 本地文件转化为位图
				Bitmap bitmap = BitmapUtil.getInstance().loadFileBitmap(imgUrl);
				// A path that yields no bitmap ends the call quietly.
				if (bitmap == null) {
					return;
				}
				
				// 以编辑对话框的形式，显示位图
				ScreenshotEditor screenshotEditor = new ScreenshotEditor(activity);
				screenshotEditor.showBitmap(bitmap);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		@Override
		@JavascriptInterface
		public void copyToClip(String data) {
			// This goes through the singleton, which is the same object as the enclosing instance
			// because the constructor is private.
			AcsD3WebView.getInstance().copyToClipboard(data);
		}

		@Override
		@JavascriptInterface
		public void buyPeriod() {
			try {
				// Delegates the membership purchase to MemberManager; the page gets no result
				// back.
				MemberManager.getInstance().loadPeriods();
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		// 微信支付
		@Override
		@JavascriptInterface
		public String payByWechat(String order) {
			// The order string is wrapped in PayOrder and handed to the payment handler; the call
			// always returns null, so the page gets no payment result from it.
			PayOrder wxOrder = new PayOrder(order);
			
			// 调用微信支付api
			WxPayHandler.getInstance().startPayActivity(wxOrder);
			return null;
		}
	}
	
	/*------------------------AcsChromeClient-----------------------------------
	 * 
	 * 通过系统原生的Dialog实现JavaScript的alert和confirm方法。
	 * */
	@SuppressLint("NewApi")
	public class AcsChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// The dialog is only informative: result.confirm() runs right after show(), so the
			// script resumes without waiting for the user. Returning true stops the WebView from
			// showing its own alert.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());  
            b.setTitle("WEB提示").setMessage(message).setPositiveButton("确定", null);  
            b.setCancelable(false);  
            b.setIcon(android.R.drawable.ic_dialog_info);  
            b.create().show();  
            result.confirm();  
            return true;  
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The JsResult stays pending until a choice is made: "确定" confirms (true in the
			// script), while "取消" or dismissing the dialog cancels (false).
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());  
            b.setTitle("WEB确认").setMessage(message)  
             .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                 public void onClick(DialogInterface dialog, int which) {  
                	 result.confirm();  
                 }  
             }).setNeutralButton("取消", new DialogInterface.OnClickListener() {  
                 public void onClick(DialogInterface dialog, int which) {  
                	 result.cancel();  
                 }  
             });  
           
           // Back-press dismissal goes through this listener, so the script is never left waiting
           // without an answer.
           b.setOnCancelListener(new DialogInterface.OnCancelListener() {  
               public void onCancel(DialogInterface dialog) {  
            	   result.cancel();  
               }  
           });  
            
           b.setIcon(android.R.drawable.ic_dialog_info);  
           b.create().show();  
           return true;  
		}

		// 打开文件选择器
		@Override
		public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// Returning true commits the app to delivering a result to this callback later; it is
			// stored so the activity can fetch it via getFileChooserCallback.
			setFileChooserCallback(filePathCallback);
			
			Intent intent = fileChooserParams.createIntent();
			// Request code 2 identifies the chooser result in the activity.
			activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 2);
			return true;
		}
	}
	
	/*------------------------AcsWebViewClient-----------------------------------
	 * 
	 * 处理页面加载、URL跳转与https错误。
	 * */
	private class AcsWebViewClient extends WebViewClient {

		// https错误请求
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling refuses the load for any certificate error instead of proceeding.
			handler.cancel();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// URLs containing "weixin" anywhere, or starting with "alipay", open an external
				// app via ACTION_VIEW. WeChat starts without a result, Alipay with request code
				// 101, and returning true keeps the WebView from loading them.
				if (url.contains("weixin") == true || url.startsWith("alipay") == true) {
					// 调起本地的微信或支付宝客户端
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if (url.contains("weixin") == true) {
						activity.startActivity(intent);
					} else {
						activity.startActivityForResult(intent, 101);
					}
					
					// 拦截此事件
					return true;
				}
			} catch (Exception e) {
				// Any exception, such as no app to handle the intent, returns false so the WebView
				// handles the URL itself.
				e.printStackTrace();
				return false;
			}
			
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded at the start of each navigation so getPassword judges the page now loading;
			// the field is volatile because the bridge reads it from another thread.
			shownUrl = url;
            loadingDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loadingDialog.hide();
			super.onPageFinished(view, url);
		}
	}
	
	/*========TouchTrackListener ==============================================================
	 * 触摸抬起时通知Activity，事件仍交给WebView处理。
	 * ========================================================================================
	 * */
	private class TouchTrackListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_MASK strips the pointer-index bits so the comparison sees only the action;
			// returning false lets the WebView still handle scrolling and taps.
			final int zoomMask = event.getAction() & MotionEvent.ACTION_MASK;
			if (zoomMask == MotionEvent.ACTION_UP) {
				activity.onWebTouchUp();
			}
			
			//==false 会调用WebView.onTouchEvent
			//==true  不会调用WebView.onTouchEvent
			return false;
		}
		
	}
	
	/*------------------------FileDownloadListener-----------------------------------
	 * */
	private class FileDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {  
            try {  
            	// 构造下载请求
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                request.addRequestHeader("User-Agent", userAgent);
                // The file name is guessed from the URL, Content-Disposition and MIME type, and
                // the file is saved under the public Downloads folder.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                // 启动文件下载操作
                DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // The request is enqueued with the system DownloadManager, and the toast appears
                // right away, before the download completes; any failure is reported instead.
                downloadManager.enqueue(request);
                
                // 弹出通知对话框
                Toast.makeText(activity, "已成功保存到手机图库中.", Toast.LENGTH_SHORT).show();  
            } catch (Exception e) {  
            	ErrorReporter.getInstance().report(e);
            }  
		}  
	} 
	
	/**
	 * Handles long presses only on images, returning false otherwise so the default long-press
	 * behavior continues. For image hits it always returns true and toasts success or failure.
	 */
	private class ImageLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			try {
				// 获取点击的Image的源地址
				WebView.HitTestResult result = webView.getHitTestResult();
				int type = result.getType();
				if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					return false;
				}
				
				String source = result.getExtra();
				if (source == null) {
					Toast.makeText(activity, "保存失败", Toast.LENGTH_LONG).show();
					return true;
				}
				
				// 解析数据
				String[] parts = source.split(",");
				// For a data URI such as "data:image/png;base64,<payload>", the part after the
				// first comma is decoded; without a comma the whole string is decoded, so only
				// Base64 image sources can be saved here.
				String content = (parts.length < 2)?parts[0]:parts[1];
				byte[] buffer = Base64.decode(content, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			
				// 保存到手机中
				String saveImagePath = BitmapUtil.getInstance().saveBitmap(activity, bitmap);
				if (saveImagePath == null) {
					Toast.makeText(activity, "保存失败", Toast.LENGTH_LONG).show();	
				} else {
					Toast.makeText(activity, "已保存到图片库!", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(activity, "保存失败", Toast.LENGTH_LONG).show();
				ErrorReporter.getInstance().report(e);
			}
			
			return true;
		}
	}

	/*--------------------------属性------------------------------*/
	private static String SESSION_COOKIE_NAME = "JSESSIONID=";
	/**
	 * Eagerly created when the class loads, which also starts the worker thread.
	 */
	private static AcsD3WebView INSTANCE = new AcsD3WebView();
	/**
	 * Changed by setPageUrlAndLoad and the open methods, reloaded by reloadPage, and used as the
	 * host reference in isAppHost; showAbout leaves it unchanged.
	 */
	private String pageUrl = "http://m.demo.example/p/html/product/sale_product_catalog.html";
	// WebView正在显示的页面，由onPageStarted记下
	private volatile String shownUrl = null;
	/**
	 * Raw cookie strings written for pageUrl by loadPageUrl; setCookies keeps the caller's list
	 * object, while updateSessionCookie swaps in a new list.
	 */
	private List<String> cookies = new ArrayList<String>();
	private D3Activity activity = null;
	private LoadingOverlay loadingDialog = null;
	private WebView webView = null;
	private ValueCallback<Uri> uploadCallback = null;
	private ValueCallback<Uri[]> fileChooserCallback;
	/**
	 * Guards addToRightView so the WebView is added to the layout only once.
	 */
	private boolean addedToView = false;
	/**
	 * Shared by the bridge thread (producer) and the worker (consumer); take blocks the worker
	 * until an item arrives.
	 */
	private BlockingQueue<Object> messageQueue = new LinkedBlockingQueue<Object>();	
	/**
	 * The single consumer handles items one at a time in arrival order, so a slow model load
	 * delays a queued login or share. The loop never exits, and a failing item is reported without
	 * stopping it.
	 */
	private Thread workerThread = new Thread(new Runnable() {

		@Override
		public void run() {
			// 修改工作线程名称
			Thread.currentThread().setName("Thread_AcsD3WebView");
			
			// loop:从工作消息队列中获取消息，并进行处理
			while (true) {
				try {
					// take waits rather than returning null on this queue; the cast assumes only
					// WorkItem objects are ever queued.
					WorkItem item = (WorkItem)messageQueue.take();
					if (item == null) {
						continue;
					}
					
					// Unknown types fall to default and are dropped.
					switch (item.getType()) {
						case WorkItem.TYPE_LOAD_MODEL: {
							loadModel((LoadRequest)item.getPayload());
							break;
						}
						
						case WorkItem.TYPE_LOGIN: {
							login((String)item.getPayload());
							break;
						}
						
						case WorkItem.TYPE_LOGOUT: {
							logout();
							break;
						}
						
						case WorkItem.TYPE_SCAN: {
							startScan();
							break;
						}
						
						case WorkItem.TYPE_SHARE: {
							shareBitmap((ShareData)item.getPayload());
							break;
						}
						
						default: {
							break;
						}
					}
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		}
		
	});
	
	// 构造函数是private类型
	private AcsD3WebView() {
		// 启动工作线程
		try {
			// Runs once, because only INSTANCE is ever constructed, so there is exactly one
			// worker.
			this.workerThread.start();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	// 加载家具模型
	private void loadModel(LoadRequest request) {
		// A null request is ignored.
		if (request == null) {
			return;
		}
		
		// 加载
		String name = null;
		try {
			name = request.getName();
			// Runs on the worker thread; a null item is turned into an exception so both failure
			// paths remove the placeholder by name, while success replaces the "加载中" label with
			// the item's description.
			FurnitureItem item = FurnitureObjectFactory.getInstance().createFromProduct(request.getId(), name);
			if (item ==  null) {
				throw new AcsException(ErrorCode.ERROR_ACS_3D_LOAD_ERROR);
			}
			// 更新描述
			WealthBox.getInstance().updateLabel(name, item.getDescription());
		} catch (Exception e) {
			// 删除失败家具
			WealthBox.getInstance().removeItem(name);

			// 记录错误日志
			ErrorReporter.getInstance().report(e);

		}
	}
	
	/**
	 * Clears permissions, marks the user logged in, then parses and caches the user info string
	 * the page passed to onLogin.
	 */
	private void login(String userInfo) {
		// 清除原有权限
		MemberManager.getInstance().clearPermission();
		
		// 更新为登录状态
		LoginManager.getInstance().setLoggedIn(true);

		// 加载用户信息，并缓存
		AcsReqUserLoginVO user = new AcsReqUserLoginVO(userInfo);
		LoginManager.getInstance().saveLoginInfo(user);
	}

	/**
	 * Mirrors login, but stores an empty VO in place of the user instead of clearing the entry.
	 */
	private void logout() {
		// 清除原有权限
		MemberManager.getInstance().clearPermission();

		// 更新为未登录状态
		LoginManager.getInstance().setLoggedIn(false);

		// 清除缓存用户信息
		AcsReqUserLoginVO user = new AcsReqUserLoginVO();
		LoginManager.getInstance().saveLoginInfo(user);
	}
	
	/**
	 * Opens the scanner with CLEAR_TOP; request code 100 identifies its result in the activity.
	 */
	private void startScan() {
		// 启动二维码识别Activity
		Intent mIntent = new Intent();
		mIntent.setClass(activity, AcsScannerActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(mIntent, 100);
	}
	
	// 进行分享
	private void shareBitmap(ShareData share) {
	    // Without an activity, or when no share image can be composed, it returns quietly.
	    try {
	        if(activity == null) {
	            return;
	        }
	        
	        // 生成分享位图
	        Bitmap image = createShareBitmap(share);
	        if (image == null) {
	        	return;
	        }
	        
	        // 进行分享处理
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.setType("image/*");
		    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Demo App"); // 设置默认标题
		    // insertImage writes the bitmap to the device gallery and returns a content URI string
		    // used as the shared stream, so every share adds a gallery entry.
		    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(),image,null,null)));
		    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    activity.startActivity(Intent.createChooser(shareIntent, "分享"));
	    } catch (Exception e) {
	        ErrorReporter.getInstance().report(e);
	    }
	}
	
	// 拨打电话
	private void callTelephone(String phone) {
		// Forwards the number to the activity's dialer.
		activity.dialPhone(phone);
	}
	
	// 生成分享图片
	private Bitmap createShareBitmap(ShareData share) {
		// 设置参数
		int boxTextMaxSize = 19; // 文字的最大长度
		// Default cards allow 19 characters per text line next to a 380-pixel image; compact cards
		// allow 30 characters next to a 192-pixel image.
		int boxImageWidth = 380; // 图片的宽度
		boolean mCompact = share.isCompact();
		if (mCompact == true) {
			boxTextMaxSize = 30;
			boxImageWidth = 192;
		}
		
		// 生成位图对象
		return composeShareImage(share, boxImageWidth, boxTextMaxSize);
	}
	
	// 生成分享图片
	private Bitmap composeShareImage(ShareData share, int boxImageWidth, int boxTextMaxSize) {
		// 判断参数
		if (share == null) {
			return null;
		}
		
		// 获取相关数据
		Bitmap image = share.getProductImage();
		// Needs both a product image and the background asset, and returns null without either;
		// the QR code is optional.
		Bitmap qrcode = share.getQrCodeImage();
		List<String> texts = share.getTexts();
		if (image == null) {
			return null;
		}
		
		// 获取背景图片
		String bgPicFileName = "res/share-base.png";
		Bitmap background = AssetStore.getInstance().getBitmap(bgPicFileName);
		if (background == null) {
			return null;
		}
		
		// mutable is mean? It means if the bitmap can be modified.
		Bitmap mResultBitmap = background.copy(Config.ARGB_8888, true);
		Rect mSrcRect = new Rect();
		mSrcRect.left = 0;
		mSrcRect.top = 0;
		mSrcRect.right = image.getWidth();
		mSrcRect.bottom = image.getHeight();
		
		Rect mDestRect = new Rect();
		final int boxLeftMargin = 8;
		final int boxTopMargin = 8;
		final int boxMaxHeight = 192 - 16;
		// The product image is scaled into a fixed box; with the default width it spans x 8 to 396
		// (8+380+8) and y 8 to 184 (8+176), and its height is always 176.
		mDestRect.left = boxLeftMargin;
		mDestRect.top = boxTopMargin;
		mDestRect.right = boxLeftMargin + boxImageWidth + boxLeftMargin;
		mDestRect.bottom = boxTopMargin + boxMaxHeight;
		
		Canvas canvas = new Canvas(mResultBitmap);
		canvas.drawBitmap(image, mSrcRect, mDestRect, null);
		
		// 二维码
		final int boxQrcodeSize = 120;
		final int boxQrcordMargin = 8;
		// The QR code box runs from (8, 200) to (120, 312), a 112-pixel square.
		if (qrcode != null) {
			mSrcRect.left = 0;
			mSrcRect.top = 0;
			mSrcRect.right = qrcode.getWidth();
			mSrcRect.bottom = qrcode.getHeight();
			mDestRect.left = boxLeftMargin;
			mDestRect.top = 200;
			mDestRect.right = boxQrcordMargin + boxQrcodeSize - boxQrcordMargin;
			mDestRect.bottom = mDestRect.top + boxQrcodeSize - boxQrcordMargin;
			
			canvas.drawBitmap(qrcode, mSrcRect, mDestRect, null);
		}
		
		// 显示文字
		final int boxTextMargin = 10;
		final int boxTextHeight = 16; // 文字高度(宽度为自适应)
		// Setting bottom to 20 makes the first line's top 30 (20+10); each line is 16 high and the
		// next starts 10 below, giving tops at 30, 56, 82 and 108.
		mDestRect.top = 0; // 不需要边框
		mDestRect.bottom = mDestRect.top + 20; 
		int count = texts.size();
		for (int i = 0; i < count; i++) {
			// 获得文字位图
			String text = texts.get(i);
			// Blank texts are also skipped, because the renderers return null for them; a skipped
			// line does not advance the position, so later lines move up.
			if (text == null) {
				continue;
			}
			
			// 合成文字位图
			Bitmap word = null;
			// getTexts always returns four entries, so index 3, the price, takes the price
			// renderer.
			if (i != count - 1) {
				word = renderTextLine(text, boxTextMaxSize);
			} else {
				word = renderPriceLine(text);
			}
			
			if (word == null) {
				continue;
			}
			
			// 压缩缩略图
			int wordWidth = word.getWidth()*boxTextHeight/word.getHeight(); // 高度一致，宽度自适应
			mSrcRect.left = 0;
			mSrcRect.top = 0;
			mSrcRect.right = word.getWidth();
			mSrcRect.bottom = word.getHeight();
			
			// 计算位图边框位置
			mDestRect.left = boxImageWidth + 25;
			mDestRect.top = mDestRect.bottom + boxTextMargin; // 2张文字图片之间的间距
			mDestRect.right = mDestRect.left + wordWidth;
			mDestRect.bottom = mDestRect.top + boxTextHeight;
			canvas.drawBitmap(word, mSrcRect, mDestRect, null);
		} // for(...)
		
		return mResultBitmap;
	}
	
	// copy（复制操作）
	private void copyToClipboard(String data) {
		// Forwards the text to the activity's copyText.
		activity.copyText(data);
	}
	
	/**
	 * Returns null for blank text; otherwise the text is cut to the character limit before
	 * splitting, so a piece can be cut short.
	 */
	private Bitmap renderTextLine(String text, int boxTextMaxSize) {
		if (StringUtils2.getInstance().isBlank(text) == true) {
			return null;
		}
		
		if (text.length() > boxTextMaxSize) {
			text = text.substring(0, boxTextMaxSize);
		}
		
		String splitter = "|";
		Bitmap splitPic = BitmapUtil.getInstance().createTextBitmap(splitter, Color.BLACK, false, false);
		if (splitPic == null) {
			return null;
		}
		int splitPicHeight = splitPic.getHeight();
		
		// 文字设置
		List<Bitmap> items = new ArrayList<Bitmap>();
		int totalWidth = 0;
		// "|" is a regex metacharacter, hence the escape. "Oak | Walnut" yields "Oak", a drawn
		// "|", then "Walnut"; a piece that renders null is dropped together with the separator
		// that would follow it.
		String[] keywords = text.split("\\" + splitter);
		for (int i = 0; i < keywords.length; i++) {
			String keyword = keywords[i].trim();
			
			Bitmap word = BitmapUtil.getInstance().createTextBitmap(keyword, Color.BLACK, false, false);
			if (word != null) {
				items.add(word);
				totalWidth += word.getWidth();
				
				if (i != (keywords.length - 1)) {
					items.add(splitPic);
					totalWidth += splitPic.getWidth();
				}
			}
		}
		
		// Returns null when nothing rendered; otherwise all pieces share the height of the "|"
		// glyph.
		if (totalWidth <= 0 || splitPicHeight <= 0) {
			return null;
		}
		
		// 制造Bitmap
		// 创建一个指定大小的Bitmap
		Bitmap mResultBitmap = Bitmap.createBitmap(totalWidth, splitPicHeight, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mResultBitmap);
		Rect mSrcRect = new Rect();
		Rect mDestRect = new Rect();
		
		// 合并文字
		for (Bitmap word : items) {
			mSrcRect.left = 0;
			mSrcRect.top = 0;
			mSrcRect.right = word.getWidth();
			mSrcRect.bottom = word.getHeight();
			
			// mDestRect starts at all zeros, so the first piece sits at x 0 and each later piece
			// starts at the previous right edge; widths 30, 5 and 40 occupy 0–30, 30–35 and 35–75.
			mDestRect.left = mDestRect.right;
			mDestRect.top = 0;
			mDestRect.right = mDestRect.left;
			mDestRect.right += word.getWidth();
			mDestRect.bottom = word.getHeight();
			
			mCanvas.drawBitmap(word, mSrcRect, mDestRect, null);
		}

		return mResultBitmap;
	}
	
	/**
	 * Works like renderTextLine but does not truncate: "10|8" becomes "¥10" in red with the
	 * isDeleteLine flag set, a "|" glyph, then "¥8" in gray without it.
	 */
	private Bitmap renderPriceLine(String text) {
		// 字符串为空
		if (StringUtils2.getInstance().isBlank(text) == true) {
			return null;
		}
		
		// 创建分隔符
		Bitmap splitPic = null;
		String splitter = "|";
		splitPic = BitmapUtil.getInstance().createTextBitmap(splitter, Color.BLACK, false, false);
		if (splitPic == null) {
			return null;
		}
		
		// 文字设置
		List<Bitmap> items = new ArrayList<Bitmap>();
		int totalWidth = 0;
		String[] keywords = text.split("\\" + splitter);
		for (int i = 0; i < keywords.length; i++) {
			String keyword = keywords[i].trim();
			keyword = "¥" + keyword;
			
			// 判断字符串颜色
			int color = Color.RED;
			boolean isDeleteLine = false;
			if (i > 0) {
				color = Color.GRAY;
				isDeleteLine = false;
			} else {
				isDeleteLine = true;
			}
			Bitmap word = BitmapUtil.getInstance().createTextBitmap(keyword, color, false, isDeleteLine);
			if (word != null) {
				items.add(word);
				totalWidth += word.getWidth();
				
				if (i != (keywords.length - 1)) {
					items.add(splitPic);
					totalWidth += splitPic.getWidth();
				}
			}
		}
		
		// 制造Bitmap
		// 创建一个指定大小的Bitmap
		Bitmap mResultBitmap = Bitmap.createBitmap(totalWidth, splitPic.getHeight(), Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mResultBitmap);
		Rect mSrcRect = new Rect();
		Rect mDestRect = new Rect();
		
		// 合并文字
		for (Bitmap word : items) {
			mSrcRect.left = 0;
			mSrcRect.top = 0;
			mSrcRect.right = word.getWidth();
			mSrcRect.bottom = word.getHeight();
			
			mDestRect.left = mDestRect.right;
			mDestRect.top = 0;
			mDestRect.right = mDestRect.left;
			mDestRect.right += word.getWidth();
			mDestRect.bottom = word.getHeight();
			
			mCanvas.drawBitmap(word, mSrcRect, mDestRect, null);
		}

		return mResultBitmap;
	}
	
	/**
	 * Appends "?" followed by the JSON text itself, not key=value pairs: {"houseId":42} gives
	 * url?{"houseId":42}. A null url gives null, and null params leave the url unchanged.
	 */
	private String appendParams(String url, JSONObject params) {
		if (url == null) {
			return null;
		}
		
		// 判断参数
		if (params == null) {
			return url;
		}
		
		// 生成字符串参数
		return url + "?" + params.toString();
	}
	
	/*------------------------对外接口-----------------------------------*/
	public static AcsD3WebView getInstance() {
		// Returns the one instance created at class load.
		return AcsD3WebView.INSTANCE;
	}

	private boolean isHttpUrl(String url) {
		if (url == null) {
			return false;
		}
		
		if (url.contains("http://") == true) {
			return true;
		}
		
		if (url.contains("https://") == true) {
			return true;
		}
		
		url.contains("weixin://");
		
		return false;
	}
	
	// 页面是否在应用自己加载的页面(pageUrl)的主机上
	private boolean isAppHost(String url) {
		// Compares host parts only, so scheme, port and path are ignored; a URL with no parsable
		// host gives false.
		if (url == null || this.pageUrl == null) {
			return false;
		}
		
		String host = Uri.parse(this.pageUrl).getHost();
		return host != null && host.equals(Uri.parse(url).getHost());
	}
	
	// 加载页面
	public void loadPageUrl() {
		// A null pageUrl is a silent no-op; a missing view or a non-http URL is reported as
		// AcsException, and nothing is loaded.
		try {
			// 判断参数
			if (this.pageUrl == null) {
				return;
			}
			
			// 判断参数
			if (this.webView == null) {
				throw new AcsException(ErrorCode.ERROR_ACS_INTERNAL);
			}
			
			// URL格式是否合法
			if (isHttpUrl(this.pageUrl) == false) {
				throw new AcsException(ErrorCode.ERROR_ACS_HTML_IS_INVALID);
			}
			
			// 开始，Cookie的生命周期
			CookieManager mCookieManager = CookieManager.getInstance();
			if (mCookieManager == null) {
				throw new AcsException(ErrorCode.ERROR_ACS_INTERNAL);
			}
			
			// 允许接收Cookie
			mCookieManager.setAcceptCookie(true);
			
			// 在调用WebView.loadUrl()之前写入Cookie
			try {
				// Cookies are written for pageUrl before loadUrl so the first request carries
				// them; a failure here is reported and the page still loads.
				for (String record : this.cookies) {
					mCookieManager.setCookie(this.pageUrl, record);					
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}

			// 允许接收Cookie
			mCookieManager.setAcceptCookie(true);

			// webView重新加载此Url
			this.webView.loadUrl(this.pageUrl);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	// 加载页面
	public void setPageUrlAndLoad(String url) {
		// pageUrl stays changed even if the load fails, which affects later isAppHost and
		// reloadPage calls.
		this.pageUrl = url;
		
		// 加载页面
		loadPageUrl();
	}
	
	// 关闭当前页面：下一次加载的页面替换它，无需处理
	public void closePage() {
	}
	
	// 主动刷新页面
	public void reloadPage() {
		// Reloads pageUrl without rewriting cookies, unlike loadPageUrl.
		try {
			// 参数判断
			if (this.pageUrl == null) {
				return;
			}
			
			// 判断参数
			if (this.webView == null) {
				throw new AcsException(ErrorCode.ERROR_ACS_INTERNAL);
			}
			
			// 刷新页面
			this.webView.loadUrl(this.pageUrl);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	// 更新Session Id
	public void updateSessionCookie(String userId) {
		// 将其他Cookie捕捉出来
		List<String> others = new ArrayList<String>();
		// Default attribute tail, used when no stored record has a ';' after its first character.
		String suffix = ";";
		for (String record : this.cookies) {
			// 保留不含JSESSIONID的Cookie
			if (record.toUpperCase().indexOf(AcsD3WebView.SESSION_COOKIE_NAME) < 0) {
				others.add(record);
			}
			
			// 查找;
			int pos = record.indexOf(";");
			// The tail is taken from the last scanned record that has one, session cookie or not:
			// ["JSESSIONID=old;Path=/", "lang=zh"] with userId "u1" becomes ["lang=zh",
			// "JSESSIONID=u1;Path=/"].
			if (pos > 0) {
				suffix = record.substring(pos, record.length());
			}
		}
		
		// 将其他Cookie进行保存
		this.cookies = others;
		
		// 根据最新的Session Id生成Cookie
		if (userId == null) {
			return;
		}
		
		// 格式：JSESSIONID=<id>;Path=/
		String sessionCookie = AcsD3WebView.SESSION_COOKIE_NAME + userId + suffix;
		// The list changes in memory only; CookieManager sees it at the next loadPageUrl.
		this.cookies.add(sessionCookie);
	}
	
	// 设置Cookie列表
	public void setCookies(List<String> cookies) {
		// Stores the caller's list as given.
		this.cookies = cookies;
	}
	
	public void setAddedToView(boolean addedToView) {
		this.addedToView = addedToView;
	}
	
	// 设置文件上传时回调接口
	public void setUploadCallback(ValueCallback<Uri> uploadCallback) {
		this.uploadCallback = uploadCallback;
	}
	
	public void setFileChooserCallback(ValueCallback<Uri[]> fileChooserCallback) {
		this.fileChooserCallback = fileChooserCallback;
	}
	
	// 显示关于界面
	public void showAbout() {
		// Loads the about page with the current version and the update flag in the query, without
		// changing pageUrl, so reloadPage later returns to the previous page.
		try {
			// 获取版本号
			String currentVersion = AppInfo.getInstance().getVersionName(this.activity);
			
			// 是否为最新版本
			boolean isNeedUpdate = UpdateManager.getInstance().needsUpdate(currentVersion);
			
			// 组装参数
			JSONObject params = new JSONObject();
			params.put("versionCode", currentVersion);
			params.put("isNeedUpdate", isNeedUpdate);
			
			// 加载关于界面
			String url = appendParams("http://m.demo.example/p/html/common/common/about.html", params);
			this.webView.loadUrl(url);
			
			// 选中菜单
			MenuController.getInstance().selectUser();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	/**
	 * pageUrl is set first so a reload returns to this design; the page loads directly, without
	 * the cookie writing done by loadPageUrl.
	 */
	public void openHouseDesign(long houseId) {
		try {
			JSONObject params = new JSONObject();
			params.put("houseId", houseId);
			
			// 打开设计详情模块
			this.pageUrl = appendParams("http://m.demo.example/p/html/design/sale_design_detail.html", params);
			this.webView.loadUrl(this.pageUrl);
			
			// 选中设计图按钮
			MenuController.getInstance().selectDesign();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	public void openUserDesign(long houseId) {
		try {
			// Without cached login info the login page is opened instead of the design.
			if (LoginManager.getInstance().fetchLoginInfo() == null) {
				this.pageUrl = "http://m.demo.example/p/html/my/common/user_login.html";
			} else {
				// 组装URL
				JSONObject params = new JSONObject();
				params.put("houseId", houseId);
				params.put("isSaveModule", 1); // 保存状态
				// Built in the same "?"+JSON form as appendParams; isSaveModule 1 marks the saved
				// state.
				String query = "?" + params.toString();
				this.pageUrl = "http://m.demo.example/p/html/my/common/user_design_detail.html" + query;
			}

			// 打开设计详情模块
			this.webView.loadUrl(this.pageUrl);
		
			// 选中用户图按钮
			MenuController.getInstance().selectUser();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	/**
	 * Opens the product detail page for styleId, keeps it as pageUrl and selects the catalog
	 * button.
	 */
	public void openProductDetail(long styleId) {
		try {
			JSONObject params = new JSONObject();
			params.put("styleId", styleId);
			
			// 加载详细页面
			this.pageUrl = appendParams("http://m.demo.example/p/html/product/sale_product_detail.html", params);
			this.webView.loadUrl(this.pageUrl);
			
			// 选中目录按钮
			MenuController.getInstance().selectCatalog();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	/**
	 * The flag is set only after the view is added; setAddedToView can reset it.
	 */
	public void addToRightView() {
		// 已添加到界面中则返回
		if (this.addedToView == true) {
			return;
		}
		
		// 动态添加View
		this.activity.addRightView(this.webView);
		this.addedToView = true;
	}
	
	/**
	 * The reference is not cleared after destroy.
	 */
	public void destroyWebView() {
		if (this.webView != null) {
			this.webView.destroy();
		}
	}
	
	/**
	 * Keeps the text between the first and any second ".com/", then cuts at the first '?'; a
	 * string like host.com/img/a.png?w=100 gives img/a.png, and without ".com/" only the query is
	 * removed.
	 */
	public String extractPagePath(String url) {
		if (url == null) {
			return null;
		}
		
		// 删除前缀
		String path = url;
		String[] pathes = path.split(".com/");
		if (pathes.length >= 2) {
			path = pathes[1];
		}
		
		// 删除?
		String[] parts = path.split("\\?");
		path = parts[0];
		
		// return result
		return path;
	}
	
	// 获取Session Id
	public String getSessionId() {
		// Uses the first record containing the session name, matched case-insensitively; returns
		// null if there is none.
		for (String record : this.cookies) {
			int pos = record.toUpperCase().indexOf(AcsD3WebView.SESSION_COOKIE_NAME);
			if (pos < 0) {
				continue;
			}

			int end = record.indexOf(";");
			if (end <= 0) {
				end = record.length();
			}

			// For "JSESSIONID=abc;Path=/" this returns "abc"; without a ';' the value runs to the
			// end.
			String result = record.substring(pos + AcsD3WebView.SESSION_COOKIE_NAME.length(), end);
			return result;
		}

		return null;
	}
	
	// 获取回调接口
	public ValueCallback<Uri> getUploadCallback() {
		return this.uploadCallback;
	}
	
	public ValueCallback<Uri[]> getFileChooserCallback() {
		return fileChooserCallback;
	}
	
	/**
	 * A null activity is ignored. activity and the loading overlay are stored before the view
	 * lookup, so they stay set even if the lookup fails.
	 */
	public void init(D3Activity activity) {
		// 参数判断
		if (activity == null) {
			return;
		}

		try {
			// init loading dialog
			this.activity = activity;
			this.loadingDialog = new LoadingOverlay(activity, "正在加载中...");
			
			// 设置WebView的属性
			this.webView = (WebView) this.activity.findViewById(R.id.layout_webview_d3);
			// With no view found, webView stays null, and later page methods report
			// ERROR_ACS_INTERNAL or fail inside their catch blocks.
			if (this.webView == null) {
				return;
			}
			
			// LOAD_NO_CACHE makes every load go to the network.
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);            // 设置Cache模式
			this.webView.getSettings().setJavaScriptEnabled(true);                         // 设置是否支持JavaScript脚本
			this.webView.getSettings().setDefaultTextEncodingName("UTF-8");                // 设置字符编码
			this.webView.setWebViewClient(new AcsWebViewClient());                         // 控制网页在WebView中打开，而非启动系统浏览器
			this.webView.setDownloadListener(new FileDownloadListener());
			this.webView.setWebChromeClient(new AcsChromeClient());
			// Page scripts reach AcsJsBridge through the global "AppClient"; the first loadUrl
			// below skips the cookie writing done by loadPageUrl.
			this.webView.addJavascriptInterface(new AcsJsBridge(), "AppClient");
			
			this.webView.setOnTouchListener(new TouchTrackListener());
			this.webView.setOnLongClickListener(new ImageLongClickListener());
			
			// 开始加载URL地址
			this.webView.loadUrl(this.pageUrl);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
}
