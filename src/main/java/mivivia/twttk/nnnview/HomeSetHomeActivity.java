/*
 * Settings and account screen that keeps its state in one SharedPreferences file and redraws every
 * label and checkbox from it in LoadSet. Each toggle or dialog writes a preference through the
 * Prs_* helpers and then calls LoadSet again. Three network calls (share link, account query,
 * update check) run the blocking TryGetUrl on a new thread and hand the reply to a Handler made on
 * the UI thread, which parses it and may write preferences and redraw. Many click handlers simply
 * start WebCenter with an "OpenUrl" extra or open a browser view intent.
 */
package mivivia.twttk.nnnview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mivivia.twttk.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Also serves as the ShareSDK content callback, so onShare is invoked for every platform picked in
 * the share dialog opened by Do_ShareDown.
 */
@SuppressLint({ "ResourceAsColor", "SimpleDateFormat", "HandlerLeak" }) public class HomeSetHomeActivity extends Activity implements ShareContentCustomizeCallback
{
	// Static, and only touched by MyCount, so it is shared by every instance of this activity.
	static ProgressDialog m_Dialog;
	// Empty until the GETSHAREURL reply arrives with Ret 0; Do_ShareDown appends it to the share
	// text, so sharing before then sends the text with nothing appended.
	String SHARE_URL = "";
	int login_accid= 0;
	@SuppressLint("SetJavaScriptEnabled")
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.home_set2);
		// Reads User_Phone once, at creation; a phone saved later does not change the link until
		// the activity is recreated.
		GETSHAREURL();	
	    ShareSDK.initSDK(this);
	}
	@Override protected void onResume()
	{ 
		super.onResume();
		// Shows the cached balance and dates straight away; UserRef_Get then refreshes them from
		// the server and calls LoadSet again on success.
		LoadSet();
		UserRef_Get();
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
	// A_CZ through A_GY share one pattern: WebCenter is opened with a page URL whose phone
	// parameter is the stored User_Phone, or an empty value if none is stored.
	public void A_CZ(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", "http://voip.voiceservice.example/app/cz.php?phone="+Prs_Get_String("User_Phone", ""));
		intent.setClass(this, WebCenter.class);
		startActivity(intent);
	}
	
	public void A_GW(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", "http://voip.voiceservice.example/app/gw.php?phone="+Prs_Get_String("User_Phone", ""));
		intent.setClass(this, WebCenter.class);
		startActivity(intent);
	}
	
	public void A_HD(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", "http://voip.voiceservice.example/app/hd.php?phone="+Prs_Get_String("User_Phone", ""));
		intent.setClass(this, WebCenter.class);
		startActivity(intent);
	}
	
	public void A_SM(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", "http://voip.voiceservice.example/app/sysm.php?phone="+Prs_Get_String("User_Phone", ""));
		intent.setClass(this, WebCenter.class);
		startActivity(intent);
	}
	
	public void A_ZF(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", "http://voip.voiceservice.example/app/zf.php?phone="+Prs_Get_String("User_Phone", ""));
		intent.setClass(this, WebCenter.class);
		startActivity(intent);
	}

	public void A_BZ(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", "http://voip.voiceservice.example/app/help.php?phone="+Prs_Get_String("User_Phone", ""));
		intent.setClass(this, WebCenter.class);
		startActivity(intent);
	}
	
	public void A_GY(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", "http://voip.voiceservice.example/app/about.php?phone="+Prs_Get_String("User_Phone", ""));
		intent.setClass(this, WebCenter.class);
		startActivity(intent);
	}
	
	
	public void do_zxyh(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", "http://203.0.113.10:8080/chs/rj/zf.htm");
		intent.setClass(this, WebCenter.class);
		startActivity(intent);
	}
	
	public void do_cpjy(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", "http://203.0.113.10:8080/chs/rj/bz.htm");
		intent.setClass(this, WebCenter.class);
		startActivity(intent);
	}
	

	
	// Flips call_autocallmode between "0" and "1"; any value other than "0" becomes "0", so a
	// stored "2" from the choice dialog also turns into "0".
	public void Change_AutoAnswer(View v)
	{
		if (Prs_Get_String("call_autocallmode", "0").equals("0"))
		{
			Prs_Set_String("call_autocallmode", "1");
		}
		else 
		{
			Prs_Set_String("call_autocallmode", "0");
		}
		LoadSet();
	}
	
	
	public void DO_ChangePWD(View v)
	{
		Intent i = new Intent(this,Set_ChangePWD.class);
		startActivity(i);
	}

	public void Do_LY(View v)
	{
		
	}
	
	// The entry dialog is pre-filled with the current local_qh value, and Cancel leaves the
	// preference untouched.
	public void do_quhao(View v)
	{
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.home_set_zhi_stun,null);
		EditText InputQH = (EditText)textEntryView.findViewById(R.id.username_edit);
		InputQH.setText(Prs_Get_String("local_qh", ""));
		
		AlertDialog dlg = new AlertDialog.Builder(HomeSetHomeActivity.this)
		.setTitle("本地区号")
		.setView(textEntryView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			
		public void onClick(DialogInterface dialog, int whichButton){
		
		// Looked up again from textEntryView because the outer InputQH local is not final and so
		// cannot be used inside this listener.
		EditText InputQH = (EditText)textEntryView.findViewById(R.id.username_edit);
		String S_QH = InputQH.getText().toString();
		// Both branches store the typed text, so an empty entry stores "" and LoadSet then shows
		// the not-set placeholder.
		if (!S_QH.equals(""))
		{
			Prs_Set_String("local_qh",S_QH);
		}
		else
		{
			Prs_Set_String("local_qh","");
		}
		LoadSet();
		}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int whichButton){
		
		}
		})
		.create();
			dlg.show();
	}
	
	public void ShuaXin(View v)
	{
		UserRef_Get();
	}
	
	public void Do_SAOYISAO(View v)
	{
		Intent i = new Intent(this,Set_TuiGuangZhuCe.class);
		startActivity(i);
	}
	

	
	// The reply is ignored unless Ret is "0"; the x400 and x500 markers raise an error dialog, and
	// any other value leaves SHARE_URL as it was.
	private void GETSHAREURL()
	{
		final String path = "http://voip.voiceservice.example/app/dwz.php?phone=[手机]"
				.replace("[手机]", Prs_Get_String("User_Phone", ""));
		// A no-argument Handler binds to the looper of the creating thread; since this runs from
		// onCreate, handleMessage runs on the UI thread and may show dialogs.
		Handler handler = new Handler() 
		{
		    @SuppressLint("DefaultLocale")
			@Override
		    public void handleMessage(Message msg) 
		    {
		        super.handleMessage(msg);
		        // TryGetUrl never returns null (it falls back to "0"), so trim is always safe
		        // here; a "0" reply reaches the XML branch and is parsed like any other body.
		        String GetString0 = msg.getData().getString("GetMsg").trim();
		        if (GetString0.equals("x400"))
		        {
		        	Show_Dialog("失败", "请检查手机号和密码是否正确！");
		        }
		        else if (GetString0.equals("x500"))
		        {
		        	Show_Dialog("失败", "服务器忙，请稍后再试……");
		        }
		        else 
		        {
		        	String Ret = ASTGOXML.GETXML(GetString0, "<Ret>", "</Ret>");
		        	if (Ret.equals("0"))
		        	{
		        		SHARE_URL = ASTGOXML.GETXML(GetString0, "<Val>", "</Val>");
		        	}
		        }

		    }
		};
		 // The HTTP request must stay off the UI thread; the thread only packs the reply into a
		 // Bundle under "GetMsg", the key the handler reads back.
		 new Thread() 
		 {
		    @Override
		    public void run() 
		    {
		        try 
		        {
		            Message msg = new Message();
		            Bundle b = new Bundle();
		            b.putString("GetMsg", TryGetUrl(path));
		            msg.setData(b);
		            handler.sendMessage(msg);
		        } 
		        catch (Exception e) {}
		    }
		 }.start();
	}
	
	// Requires User_Phone to be set; without it no request is made and the exit dialog is shown
	// instead.
	private void UserRef_Get()
	{
		String Uphone = Prs_Get_String("User_Phone", "");
		if (Uphone.equals(""))
		{
			// Confirming this dialog sends the "TabDo" broadcast with DoType sip_offline_zhuxiao
			// from Show_Dialog_EXIT.
			Show_Dialog_EXIT("提示","配置异常，请重新登录……");
		}
		else 
		{
			final String path = "http://voip.voiceservice.example/app/queryaccount.php?regnum=[手机]"
					.replace("[手机]", Uphone);
			Handler handler = new Handler() 
			{
			    @SuppressLint("DefaultLocale")
				@Override
			    public void handleMessage(Message msg) 
			    {
			        super.handleMessage(msg);
			        String GetString0 = msg.getData().getString("GetMsg").trim();
			        if (GetString0.equals("x400"))
			        {
			        	Show_Dialog("失败", "请检查手机号和密码是否正确！");
			        }
			        else if (GetString0.equals("x500"))
			        {
			        	Show_Dialog("失败", "服务器忙，请稍后再试……");
			        }
			        else 
			        {
			        	// On Ret "0" the Val and valid fields are cached as User_Money and
			        	// User_EndDate, and LoadSet shows them; any other Ret, including the parse
			        	// of a "0" fallback body, shows that Ret as an error code.
			        	String Ret = ASTGOXML.GETXML(GetString0, "<Ret>", "</Ret>");
			        	if (Ret.equals("0"))
			        	{
			        		String val = ASTGOXML.GETXML(GetString0, "<Val>", "</Val>");
			        		String valid = ASTGOXML.GETXML(GetString0, "<valid>", "</valid>");

			        		Prs_Set_String("User_Money", val);
			        		Prs_Set_String("User_EndDate", valid);
			        		LoadSet();
			        	}
			        	else 
			        	{
			        		Show_Dialog("失败", "服务器忙，请稍后再试；错误代码："+Ret);
						}
			        }
			    }
			};
			 new Thread() 
			 {
			    @Override
			    public void run() 
			    {
			        try 
			        {
			            Message msg = new Message();
			            Bundle b = new Bundle();
			            b.putString("GetMsg", TryGetUrl(path));
			            msg.setData(b);
			            handler.sendMessage(msg);
			        } 
			        catch (Exception e) {}
			    }
			 }.start();
		}
		
	}
	
	// Reads only preferences and package info, so it is called after every write and on each
	// resume to keep the screen in step with storage.
	public void LoadSet()
	{
		PackageInfo pinfo = getCurrentPackageInfos(this);
		if (pinfo != null)
		{
			TextView Text_nowversion = (TextView)findViewById(R.id.textView7);
			Text_nowversion.setText("v " + pinfo.versionName);
		}
		
		TextView t_uphone = (TextView)findViewById(R.id.textView_uphone);
		t_uphone.setText(Prs_Get_String("User_Phone",""));
		
		TextView t_uyue = (TextView)findViewById(R.id.textView_yue);
		t_uyue.setText("余额：￥ "+Prs_Get_String("User_Money",""));
		
		TextView TextView_endtime= (TextView)findViewById(R.id.TextView_endtime);
		TextView_endtime.setText(Prs_Get_String("User_EndDate",""));
		
		TextView textView5= (TextView)findViewById(R.id.textView5);
		
		if (Prs_Get_String("local_qh","").equals(""))
		{
			textView5.setText("未设置");
		}
		else
		{
			textView5.setText(Prs_Get_String("local_qh",""));
		}
		
		TextView TextViewtimes = (TextView)findViewById(R.id.TextViewtimes);
		TextViewtimes.setText(Prs_Get_String("User_Time","")+" 分钟");
		
		ImageView imageV_callychm = (ImageView) findViewById(R.id.imageView_ychm);
		// call_hb_touchuan defaults to true, so the box shows checked until Change_BgMusic first
		// stores false.
		if (Prs_Get_Bollean("call_hb_touchuan", true) == false)
		{
			imageV_callychm.setImageResource(R.drawable.checkboxno);
		}
		else
		{
			imageV_callychm.setImageResource(R.drawable.checkboxyes);
		}
		
		
		ImageView imageView_zdjt = (ImageView) findViewById(R.id.imageView_zdjt);
		// The box is checked when call_autocallmode is "0", which is also the default when nothing
		// is stored.
		if (Prs_Get_String("call_autocallmode", "0").equals("0"))
		{
			imageView_zdjt.setImageResource(R.drawable.checkboxyes);
		}
		else
		{
			imageView_zdjt.setImageResource(R.drawable.checkboxno);
		}
		
		
		ImageView ImageView03mu = (ImageView) findViewById(R.id.ImageView03mu);
		if (Prs_Get_Bollean("call_hb_bgmusic", true) == true)
		{
			ImageView03mu.setImageResource(R.drawable.checkboxyes);
		}
		else
		{
			ImageView03mu.setImageResource(R.drawable.checkboxno);
		}
		
	}
	
	// Despite its name, this toggles call_hb_touchuan, the key behind imageView_ychm, and not
	// call_hb_bgmusic.
	public void Change_BgMusic(View v)
	{
		if (Prs_Get_Bollean("call_hb_touchuan", true) == true)
		{
			Prs_Set_Bollean("call_hb_touchuan", false);
		}
		else 
		{
			Prs_Set_Bollean("call_hb_touchuan", true);
		}
		
		LoadSet();
	}
	
	// Toggles call_hb_bgmusic, the key behind ImageView03mu; both toggles start from the default
	// true.
	public void Change_BgMusic0(View v)
	{
		if (Prs_Get_Bollean("call_hb_bgmusic", true) == true)
		{
			Prs_Set_Bollean("call_hb_bgmusic", false);
		}
		else 
		{
			Prs_Set_Bollean("call_hb_bgmusic", true);
		}
		
		LoadSet();
	}
	
	public void Go_ZaiXianLY(View v)
	{
		
	}
	
	public void Do_Update(View v)
	{
		CheckNewVersion();
	}
	
	public void Go_mall(View v)   ///套餐商城
	{
		Intent i = new Intent(this,MyViewPay.class);
		startActivity(i);
	}

	public void Do_WWW(View v)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("http://www.company.example")); 
		startActivity(intent);
	}
	
	public void Do_WWWKF(View v)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("http://203.0.113.20:1733/kf.htm")); 
		startActivity(intent);
	}
	
	public void Do_AboutZBT(View v)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("http://203.0.113.20:1733/gy.htm")); 
		startActivity(intent);
	}
	
	public void Do_TT(View v)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("http://shop.example/shop/view_shop.htm")); 
		startActivity(intent);
	}
	

/**
 * 快速呼叫2，点击事件
 *
 */	
	public void Show_SelectDialog_FASTCALL2(View v)
	{
		Show_SelectDialog_FASTCALL();
	}
	
	public void exit_zhuxiao(View v)
	{
		Intent i = new Intent(this,New_Login.class);
		startActivity(i);
	}
	
	public void Go_SET_HUIBO(View v)
	{
		Intent i = new Intent(this,Set_HuiBo.class);
		startActivity(i);
	}
	
	// The installed versionCode is sent as the version, or "0" when package info cannot be read.
	private void CheckNewVersion()
	{
		String NowVERSION ="0";
		PackageInfo pinfo = getCurrentPackageInfos(this);
		if (pinfo != null)
		{
			NowVERSION=pinfo.versionCode+"";
		}
		final String path = "http://update.service.example/API/Ser/S_Update.aspx?appid=[APPID]&ver=[版本]"
				.replace("[APPID]", getResources().getString(R.string.app_appid))
				.replace("[版本]", NowVERSION);
		Handler handler = new Handler() 
		{
		    @Override
		    public void handleMessage(Message msg) 
		    {
		        super.handleMessage(msg);
		        String GetString0 = msg.getData().getString("GetMsg").trim();
				// The regex "[|]" is a character class, so it splits on a literal pipe; e.g.
				// "a|1|2.0|notes|url" gives five fields and leads to
				// Show_UpdateDialog("2.0","notes","url").
				String[] Get_Value=GetString0.split("[|]");
				try
				{
					// With more than two fields, field 1 chooses between the update dialog ("1")
					// and a toast of field 2; the catch also turns a "1" reply with fewer than
					// five fields into the failure toast.
					if (Get_Value.length>2)
					{
						if (Get_Value[1].equals("1"))
						{
							Show_UpdateDialog(Get_Value[2],Get_Value[3],Get_Value[4]);
						}
						else
						{
							Show_Toast(Get_Value[2]);
						}
					}
					else
					{
						Show_Toast("检查更新失败，请稍后再试……");
					}
				}
				catch (Exception e)
				{
					Show_Toast("检查更新失败，请稍后再试……");
				}
		    }
		};
		 new Thread() 
		 {
		    @Override
		    public void run() 
		    {
		        try 
		        {
		            Message msg = new Message();
		            Bundle b = new Bundle();
		            b.putString("GetMsg", TryGetUrl(path));
		            msg.setData(b);
		            handler.sendMessage(msg);
		        } 
		        catch (Exception e) {}
		    }
		 }.start();
	}
	
	// Blocking GET that must run off the UI thread; it returns the body on HTTP 200 and "0" on any
	// other status or exception, so callers never see null.
	public static String TryGetUrl(String path) 
	{
		 String s = "0";
		 HttpClient httpclient = new DefaultHttpClient();
		  try 
		  {
		   HttpGet httpRequest = new HttpGet(path);
		   HttpResponse httpResponse = httpclient.execute(httpRequest);
		   if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
		   {
			   String result = EntityUtils.toString(httpResponse.getEntity());
			   // Encodes the body as UTF-8 and decodes it again with the platform default charset.
			   s = new String(result.getBytes("UTF-8"));
		   }
		   else
		   {
			   s = "0";
		   }
		  } 
		  catch (Exception e) {}
		  finally
		  {
			  // Runs on success and failure alike, so each call's client is shut down after one
			  // request.
			  httpclient.getConnectionManager().shutdown();
		  }
		        return s;
	 }
	
	// Returns null when the package name cannot be found, which is why both callers check for null
	// before using the result.
	public static final PackageInfo getCurrentPackageInfos(Context ctx) 
	{
	      PackageInfo pinfo = null;
	      try
	      {
	    	  pinfo = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), 0);
	      } 
	      catch (PackageManager.NameNotFoundException e){}
	      return pinfo;
	}
	
	public void Show_Toast(String text)
	{
		Toast toast=Toast.makeText(HomeSetHomeActivity.this, text, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void Show_Dialog(String tit,String txt)
	{
		Dialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher_nightly)
		.setTitle(tit)
		.setMessage(txt)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{

			}
		}).create();
		dialog.show();
	}
	
	public void Show_Dialog_EXIT(String tit,String txt)
	{
		Dialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher_nightly)
		.setTitle(tit)
		.setMessage(txt)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent = new Intent();
				intent.setAction("TabDo");
				intent.putExtra("DoType", "sip_offline_zhuxiao");
				sendBroadcast(intent);
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * 提示框，软件更新
	 */
	private void Show_UpdateDialog(String NEW_VERSION,String NEW_TXT,final String DownURL)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("发现新版本："+NEW_VERSION+"\n"+NEW_TXT)
				.setIcon(R.drawable.ic_launcher_nightly)
				.setTitle("更新")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Uri uri = Uri.parse(DownURL);
						Intent it = new Intent("android.intent.action.VIEW", uri);
						startActivity(it);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	// All four Prs_* helpers use the same private file named by R.string.app_spname; commit writes
	// synchronously, so a following LoadSet reads the new value.
	public void Prs_Set_String(String Pname,String Pvlaue)
	{
		SharedPreferences MyPreferences=this.getSharedPreferences(getResources().getString(R.string.app_spname), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		editor.putString(Pname,Pvlaue);
		editor.commit();
	}

	public void Prs_Set_Bollean(String Pname, Boolean Pvlaue) 
	{
		SharedPreferences MyPreferences = this.getSharedPreferences(getResources().getString(R.string.app_spname),
		Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		editor.putBoolean(Pname, Pvlaue);
		editor.commit();
	}
	
	public boolean Prs_Get_Bollean(String Pname,Boolean Pdefvlaue)
	{
		SharedPreferences settings = this.getSharedPreferences(getResources().getString(R.string.app_spname),MODE_PRIVATE);
		return settings.getBoolean(Pname,Pdefvlaue);	
	}
	 
	public String Prs_Get_String(String Pname,String Pdefvlaue)
	{
		SharedPreferences settings = this.getSharedPreferences(getResources().getString(R.string.app_spname),MODE_PRIVATE);
		return settings.getString(Pname,Pdefvlaue);
	}

	// The stored call_autocallmode is used as the preselected index of R.array.hobby_autocall, so
	// it must parse as an int; a non-numeric value makes parseInt throw before the dialog opens.
	public void Show_SelectDialog_AUTOCALL()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请选择：");
		 
		// Seeded with the stored index so that pressing OK without tapping an item saves the same
		// value again.
		final ChoiceOnClickListener choiceListener = new HomeSetHomeActivity.ChoiceOnClickListener(Integer.parseInt(Prs_Get_String("call_autocallmode","0")));
		builder.setSingleChoiceItems(R.array.hobby_autocall, Integer.parseInt(Prs_Get_String("call_autocallmode","0")), choiceListener);

		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				int choiceWhich = choiceListener.getWhich();
				Prs_Set_String("call_autocallmode",choiceWhich+"");
				LoadSet();
			}
		};
		builder.setPositiveButton("确定", btnListener);
		builder.create().show();
	}
	// Remembers the last item tapped in a single-choice list; the dialog's OK listener reads it
	// through getWhich, because the positive button's own which argument is the button id, not the
	// item.
	private class ChoiceOnClickListener implements DialogInterface.OnClickListener
	{
		private int which = 0;
	 
		ChoiceOnClickListener(int which)
		{
			this.which = which;
		}
	 
		@Override
		public void onClick(DialogInterface dialogInterface, int which)
		{
			this.which = which;
		}
		 
		public int getWhich()
		{
			return which;
		}
	}
	
	// Returns a 32-character lowercase hex digest, or "" when MD5 is unavailable.
	public static String MD5(String input) 
	{
		MessageDigest md5 = null;
		try 
		{
			md5 = MessageDigest.getInstance("MD5");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return "";
		}

		char[] charArray = input.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		// Each char is cast to a byte, keeping only its low 8 bits, so characters above U+00FF are
		// not hashed as their UTF-8 bytes.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) 
		{
			// Masking with 0xff makes the byte unsigned, and values below 16 get a leading zero;
			// e.g. byte 10 becomes "0a" and byte -1 becomes "ff".
			int val = md5Bytes[i] & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
	
	public void Show_SelectDialog_FASTCALL()
	{
		// Defaults to index 1 when call_fastcall is unset; a non-numeric stored value makes
		// parseInt throw.
		final int oldChoice = Integer.parseInt(Prs_Get_String("call_fastcall","1"));
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("呼叫选择：");
		final ChoiceOnClickListener choiceListener = new HomeSetHomeActivity.ChoiceOnClickListener(oldChoice);
		builder.setSingleChoiceItems(R.array.hobby_fastcall, oldChoice, choiceListener);

		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				int choiceWhich = choiceListener.getWhich();
				// A nonzero choice is always saved; 0 is saved only when the old choice was not 0.
				// E.g. old 2 then pick 0 writes "0", while old 0 then pick 0 writes nothing.
				if (choiceWhich != 0)
				{
					Prs_Set_String("call_fastcall",choiceWhich+"");
					LoadSet();
				}
				else if (oldChoice!=0 && choiceWhich==0)
				{
					Prs_Set_String("call_fastcall",choiceWhich+"");
					LoadSet();
				}
			}
		};
		builder.setPositiveButton("确定", btnListener);
		builder.create().show();
	}
	// Expects m_Dialog to be set before it starts, since onTick writes to it without a null check.
	class MyCount extends CountDownTimer 
	{
	    public MyCount(long millisInFuture, long countDownInterval)
	    {
		        super(millisInFuture, countDownInterval);
	    }
	    @Override
	    public void onFinish() 
	    {

	    	try 
	    	{
				m_Dialog.dismiss();
			} 
	    	catch (Exception e){}
	    }
	    @Override
	    public void onTick(long millisUntilFinished) 
	    {
	    	// The message counts up elapsed seconds on the assumption of a 30-second timer; e.g.
	    	// 12500 ms left gives secs 12 and shows 18.
	    	long secs = millisUntilFinished / 1000;
	    	m_Dialog.setMessage("正在刷新，请稍后…（" + (30 - secs) + " 秒）");
	    }
	 }
	
	 // Builds the share dialog from string resources; setDialogMode and this activity as callback
	 // let onShare adjust parameters for each platform.
	 public void Do_ShareDown(View v) 
	 {
		    final OnekeyShare oks = new OnekeyShare();
	        oks.setNotification(R.drawable.ic_launcher_nightly, getString(R.string.app_name));
	        oks.setAddress("");
	        oks.setTitle(getString(R.string.share_title));
	        oks.setTitleUrl(getString(R.string.share_title_url));
	        // SHARE_URL is appended at click time, so the text uses whatever link GETSHAREURL has
	        // stored by then.
	        oks.setText("发现一个省钱的电话卡,国内/国际长途都能打,名字叫【示例卡】,注册有话费送，你也试试"+SHARE_URL);
	        oks.setImageUrl(getString(R.string.share_httpimgurl));
	        oks.setUrl(getString(R.string.share_wx_gourl));
	        oks.setComment(getString(R.string.share_comment));
	        oks.setSite(getString(R.string.share_websitename));
	        oks.setSiteUrl(getString(R.string.share_fromurl));
	        oks.setSilent(false);
	        oks.setDialogMode();
	        oks.disableSSOWhenAuthorize();
	 		oks.setShareContentCustomizeCallback(this);
	 		oks.show(this);
	    }
	 
	    @Override
	    public void onShare(Platform platform, Platform.ShareParams paramsToShare) 
	    {
	    	// Only WechatMoments keeps the network image; every other platform's image URL is
	    	// cleared to null.
	    	if (platform.getName().equals("WechatMoments"))
	        {
	            paramsToShare.setImageUrl(getString(R.string.share_httpimgurl));
	        }
	        else
	        {
	            paramsToShare.setImageUrl(null);
	        }
	    }
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
}
