/*
 * Drives a registration screen: the user asks for an SMS code, then submits a phone number, card
 * number and card password, and each step sends one HTTP GET on a background thread whose reply
 * returns to the UI thread through a Handler. TryReg, GetVcode and CheckVcode share the static
 * m_Dialog and ProgressMsg, so only the last shown progress dialog is tracked, and the timers
 * MyCount and MyCount2 rewrite its text each second and dismiss it when time runs out. TryGetUrl
 * yields either the response body or the markers "x400" (request threw) or "x500" (status other
 * than 200), and the handlers branch on those markers. A successful registration stores the phone
 * and password in SharedPreferences and opens HomeTabHostAcitivity.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import mivivia.twttk.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class New_Reg extends Activity{
	
	/**
	 * Base text of the current progress dialog; the timers append seconds to it, so each request
	 * sets it before showing its dialog.
	 */
	String ProgressMsg="";
	/**
	 * Each new request replaces this, so both timers always update and dismiss whichever dialog
	 * was shown last.
	 */
	static ProgressDialog m_Dialog; 
    MyCount mc;
    MyCount2 mc2;

	int pendingCount = 0;
	
	/**
	 * Set back to 0 when an SMS request starts and when the SMS countdown ends.
	 */
	int smsState=0;
	int RegSMS=-99;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        setContentView(R.layout.laynewreg);
        
	}

	/**
	 * An empty number after trimming only shows a prompt; otherwise the request button stays
	 * disabled until GetVcode's handler or MyCount2.onFinish enables it again.
	 */
	public void Go_SMS(View v){
		
		EditText InputPhone=(EditText) findViewById(R.id.editText1_ID);
		
		if(InputPhone.getText().toString().trim().equals(""))
		{
			Show_Dialog("","请输入当前手机的手机号码");
			
		} else {
			
			Button buttonsms=(Button) findViewById(R.id.button_getsms);
			buttonsms.setEnabled(false);

            smsState=0;
			GetVcode(InputPhone.getText().toString().trim());
			
			
		}
		
		
	}

	/**
	 * Checks the fields in order and shows only the first failing prompt; the phone must be
	 * exactly 11 characters after trimming. Phone and card number are passed as typed, the
	 * password trimmed.
	 */
	public void do_Reg(View v)
	{
		
		EditText InputPhone=(EditText) findViewById(R.id.editText1_ID);
		EditText InputCardNo=(EditText) findViewById(R.id.editText1_PWD);
		EditText InputCardPWD=(EditText) findViewById(R.id.editText1_PWD2);
		
		if(InputPhone.getText().toString().trim().length()!=11 | InputPhone.getText().toString().trim().equals(""))
		{
			Show_Dialog("","请输入当前手机的手机号码");
			
		} else if(InputCardNo.getText().toString().trim().equals("")) {
			
			Show_Dialog("","请填写注册卡卡号。");
			
		} else if( InputCardPWD.getText().toString().trim().equals("")) {
			
			Show_Dialog("","请填写充值卡密码。");
			
		} else {
			
			TryReg(InputPhone.getText().toString(),InputCardNo.getText().toString(),InputCardPWD.getText().toString().trim()); 
			
		}
		
		
	}
	
	/**
	 * Shows a non-cancelable dialog and a 30 s MyCount, then fetches the account-creation URL on a
	 * worker thread. The Handler dismisses the dialog, cancels the timer and takes the text
	 * between <Ret> and </Ret>.
	 */
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	private void TryReg(final String UserPhone,final String CardNo,final String CardPWD) {
		
		
		
		ProgressMsg="正在注册，请稍后……";
		m_Dialog = ProgressDialog.show(this,"",ProgressMsg,true); 		
		m_Dialog.setIcon(android.R.drawable.ic_lock_idle_alarm); 
        m_Dialog.setCancelable(false);
        
		mc = new MyCount(30000, 1000); // 30  秒 
		mc.start();
		
		// Each value is URL-encoded before it replaces its bracketed token, so characters such as
		// & or spaces cannot split the query.
		final StringBuffer path = new StringBuffer("http://voip.provider.example/app/addaccount.php?regnum=[手机号码]&cardno=[卡号]&addpwd=[密码]&cardtype=3"
													.replace("[手机号码]", encodeParam(UserPhone))
													.replace("[卡号]", encodeParam(CardNo))
													.replace("[密码]", encodeParam(CardPWD)));
				
		// A Handler built with no Looper binds to the creating thread, here the UI thread, so
		// handleMessage may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Bundle bundle = msg.getData();
				
				m_Dialog.dismiss();
				mc.cancel();
				
				
				String GetString=ASTGOXML.GETXML(bundle.getString("GetMsg").trim(), "<Ret>", "</Ret>");
				
				// Only an extracted value of exactly "0" counts as success; every other result,
				// marker or not, takes the failure branch.
				if(GetString.equals("0"))
				{
					Show_Dialog_Loged("开户成功","点击确定登录！",UserPhone,CardPWD);
				} else { 					
					Show_Dialog("失败","开户失败，请检查输入是否正确！");
				}
				
			}
		};
		
		// If building or sending the message throws, no message arrives and the dialog is left for
		// MyCount.onFinish to dismiss after 30 s.
		new Thread() {
			@Override
			public void run() {
				try { 
					Message msg = new Message();
					Bundle bundle = new Bundle();  

					bundle.putString("GetMsg", TryGetUrl(path)); 

					msg.setData(bundle); 
					handler.sendMessage(msg); 
				} catch (Exception e) { 

				}
			}
		}.start();					
		
	}
	
	/**
	 * Plain alert whose button only closes it; used for validation prompts and request results.
	 */
	public void Show_Dialog(String tit,String txt)
	{
    	Dialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher_nightly)
		.setTitle(tit)
		.setMessage(txt)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		})
		.create();
		
		dialog.show();		
	}		
	
	/**
	 * Same alert, but its button finishes the activity.
	 */
	public void Show_Dialog_False(String tit,String txt)
	{
    	Dialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher_nightly)
		.setTitle(tit)
		.setMessage(txt)
		.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				New_Reg.this.finish();
				
			}
		})
		.create();
		
		dialog.show();		
	}	
	
	public void Go_Home(View v)
	{
		finish();
	}
	
	/**
	 * Elapsed-time ticker for TryReg's 30 s window.
	 */
	class MyCount extends CountDownTimer 
	{
		public MyCount(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			try {

				// Any exception from dismissing is ignored.
				m_Dialog.dismiss();

			} catch (Exception e) {
				
			}
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			
			// With 23,400 ms left, left_secs is 23 and the dialog shows 7 elapsed seconds; the 30
			// must match the duration given in TryReg.
			long left_secs=millisUntilFinished/1000;
			long passed_secs=30-left_secs;
			
			m_Dialog.setMessage(ProgressMsg+"（"+passed_secs+" 秒）");
			

		}
	}	
	
	/**
	 * Prefixing "-" lets each replace strip a country code only at the start: "+86" followed by 11
	 * digits becomes "-+86…", and only the "-+86" replace matches, leaving the 11 digits to fill
	 * the field. Any other length clears the field.
	 */
	private void GetMyPhoneNumber() {
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneId =tm.getLine1Number();
        phoneId ="-"+phoneId;
        
        phoneId=phoneId.replace("-0086", "");
        phoneId=phoneId.replace("-86", "");
        phoneId=phoneId.replace("-+0086", "");
        phoneId=phoneId.replace("-+86", "");
        // Removes the added "-" when no prefix matched, along with any other hyphens.
        phoneId=phoneId.replace("-", "");
        //手机号 
        if(phoneId.length()==11)
        {
	        EditText InputPhone=(EditText) findViewById(R.id.editText1_ID);
	        InputPhone.setText(phoneId);        
        } else {
        	EditText InputPhone=(EditText) findViewById(R.id.editText1_ID);
	        InputPhone.setText("");        
        	
        }

	}	
	
	/**
	 * On confirm, commits the phone and password under User_Phone and User_PWD in the app's
	 * private preferences, then opens HomeTabHostAcitivity with an empty notice_value extra and
	 * finishes this screen so Back does not return here.
	 */
	@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles" })
	public void Show_Dialog_Loged(String tit,String txt,final String uphone,final String UPWD)
	{
    	Dialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher_nightly)
		.setTitle(tit)
		.setMessage(txt)
		.setPositiveButton("进入", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				SharedPreferences MyPreferences=getSharedPreferences(getResources().getString(R.string.app_spname), Activity.MODE_PRIVATE);
	            SharedPreferences.Editor editor = MyPreferences.edit();
	            editor.putString("User_Phone", uphone);
	            editor.putString("User_PWD", UPWD);
	            editor.commit();
				
				Intent intent_rec = new Intent();
				intent_rec.putExtra("notice_value", "");
				intent_rec.setClass(New_Reg.this, HomeTabHostAcitivity.class);
				startActivity(intent_rec);
				New_Reg.this.finish();
				
			}
		})
		.create();
		
		dialog.show();			
        
			
	}					
	
	/**
	 * Blocking GET, so call it only off the UI thread. Returns the body on HTTP 200, "x500" on any
	 * other status, and keeps the initial "x400" when executing or reading throws.
	 */
	public static String TryGetUrl(StringBuffer path)
    {
    	String GetString="x400";
    	HttpClient httpclient = new DefaultHttpClient();
    	
    	try {
    		
    		HttpGet httpGet = new HttpGet(path.toString());

            HttpResponse httpResponse = httpclient.execute(httpGet);       

            
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

    			String result = EntityUtils.toString(httpResponse.getEntity());
    			GetString= new String(result.getBytes("UTF-8"));
    			
    		} else {
    			
    			GetString="x500"; 
    		}   	
    		
    		
           } catch (Exception e){}  
           finally {
        	   // Runs on every path, including after an exception, so each call's client is shut
        	   // down.
        	   httpclient.getConnectionManager().shutdown();
           }
    	
    	return GetString;
    	
    }  	    	
	
	
	/**
	 * Asks the SMS service to send a code to UserPhone with a 90 s MyCount2 countdown. The reply
	 * "1" keeps the countdown running, so the button stays disabled until MyCount2.onFinish;
	 * "x400", "x500" or any other reply cancels it and re-enables the button at once.
	 */
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	private void GetVcode(final String UserPhone) {
					
		
		ProgressMsg="正在等待注册短信，请稍后……";
		m_Dialog = ProgressDialog.show(this,"",ProgressMsg,true); 		
		m_Dialog.setIcon(android.R.drawable.ic_lock_idle_alarm); 
        m_Dialog.setCancelable(false);
        
		// 30*3000 is 90,000 ms; ticks come one second apart.
		mc2 = new MyCount2(30*3000, 1000); // 90  秒 
		mc2.start();
		
		// The phone is URL-encoded; the app id comes from a string resource.
		final StringBuffer path = new StringBuffer("http://api.smsgateway.example/API/Ser/S_REG_SMS_getSMS.aspx?appid=[应用ID]&phone=[手机]"
													.replace("[手机]", encodeParam(UserPhone))
													.replace("[应用ID]", getResources().getString(R.string.app_appid)));
				
		final Handler handler = new Handler() {
			@SuppressLint("DefaultLocale")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Bundle bundle = msg.getData();
				
				// Dismissed on every reply, while MyCount2.onTick keeps calling setMessage on it
				// until the timer is cancelled or ends.
				m_Dialog.dismiss();
				
				String GetString0=bundle.getString("GetMsg").trim();
				
				if(GetString0.equals("x400"))
				{
											
					mc2.cancel();
					
					New_Reg.this.Show_Dialog("失败","请检查手机网络状态、GPRS模式是否为NAT方式或稍后再试！");
					
					Button buttonsms=(Button) findViewById(R.id.button_getsms);
					buttonsms.setText("短信获取");							
					buttonsms.setEnabled(true);
										
				} else if(GetString0.equals("x500")) {

					mc2.cancel();

					New_Reg.this.Show_Dialog("失败","服务器忙，请稍后再试……");
					
					Button buttonsms=(Button) findViewById(R.id.button_getsms);
					buttonsms.setText("短信获取");							
					buttonsms.setEnabled(true);					
					
				} else if(bundle.getString("GetMsg").trim().equals("1")) {
					
										
					
					New_Reg.this.Show_Dialog("请求成功","请注意接收短信！");
					
					
				} else { 					
					
					mc2.cancel();					
					New_Reg.this.Show_Dialog("错误","服务器忙，请稍后尝试注册…");
					Button buttonsms=(Button) findViewById(R.id.button_getsms);
					buttonsms.setText("短信获取");							
					buttonsms.setEnabled(true);										
					
				}  				
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				try { 
					Message msg = new Message();
					Bundle bundle = new Bundle();  

					bundle.putString("GetMsg", TryGetUrl(path)); 

					msg.setData(bundle); 
					handler.sendMessage(msg); 
				} catch (Exception e) { 

				}
			}
		}.start();					
		
	}	
	

	/**
	 * Confirms the received code with the same dialog and 90 s MyCount2 as GetVcode. On a "1"
	 * reply or a wrong code mc2 is left running, so the button countdown continues until onFinish.
	 */
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	private void CheckVcode(final String UserPhone,final String UPWD,final String SMSVCODE) {
					
		
		ProgressMsg="正在等待注册短信，请稍后……";
		m_Dialog = ProgressDialog.show(this,"",ProgressMsg,true); 		
		m_Dialog.setIcon(android.R.drawable.ic_lock_idle_alarm); 
        m_Dialog.setCancelable(false);
        
		mc2 = new MyCount2(30*3000, 1000); // 90  秒 
		mc2.start();
		
		final StringBuffer path = new StringBuffer("http://api.smsgateway.example/API/Ser/S_Reg_SMS_OK.aspx?appid=[应用ID]&phone=[手机]&smscode=[验证码]"
													.replace("[手机]", encodeParam(UserPhone))
													.replace("[验证码]", encodeParam(SMSVCODE))
													.replace("[应用ID]", getResources().getString(R.string.app_appid)));
				
		final Handler handler = new Handler() {
			@SuppressLint("DefaultLocale")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Bundle bundle = msg.getData();
				
				m_Dialog.dismiss();
				
				String GetString0=bundle.getString("GetMsg").trim();
				
				if(GetString0.equals("x400"))
				{
											
					mc2.cancel();
					
					New_Reg.this.Show_Dialog("失败","请检查手机网络状态、GPRS模式是否为NAT方式或稍后再试！");
					
										
				} else if(GetString0.equals("x500")) {

					mc2.cancel();

					New_Reg.this.Show_Dialog("失败","服务器忙，请稍后再试……");
					
	
					
				} else if(bundle.getString("GetMsg").trim().equals("1")) {
										
					// UPWD becomes TryReg's CardNo and the literal "0" its CardPWD; TryReg then
					// replaces m_Dialog and ProgressMsg with its own.
					TryReg(UserPhone,UPWD,"0");
					
				} else { 		
					
					New_Reg.this.Show_Dialog("错误","验证码错误！");
					
				}
				
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				try { 
					Message msg = new Message();
					Bundle bundle = new Bundle();  

					bundle.putString("GetMsg", TryGetUrl(path)); 

					msg.setData(bundle); 
					handler.sendMessage(msg); 
				} catch (Exception e) { 

				}
			}
		}.start();					
		
	}	

	
	
	/**
	 * Countdown for the SMS requests: each tick shows the remaining seconds in the dialog and on
	 * the request button and keeps the button disabled; finishing dismisses the dialog, relabels
	 * and enables the button and resets smsState.
	 */
	class MyCount2 extends CountDownTimer 
	{
		public MyCount2(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			try {

				m_Dialog.dismiss();
				
				Button buttonsms=(Button) findViewById(R.id.button_getsms);
				buttonsms.setText("短信验证码");					
				buttonsms.setEnabled(true);
			
				smsState=0;
			} catch (Exception e) {
				
			}
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			
			// With 61,500 ms left, integer division gives 61, shown in both the dialog and the
			// button.
			long left_secs=millisUntilFinished/1000;
			
			
			
			m_Dialog.setMessage(ProgressMsg+"（"+left_secs+" 秒）");
			
			Button buttonsms=(Button) findViewById(R.id.button_getsms);
			buttonsms.setText(left_secs+"  秒");					
			buttonsms.setEnabled(false);
			

		}
	}		
	
    /**
     * UTF-8 is always supported by Java, so the checked exception is rethrown unchecked rather
     * than yielding an unencoded value.
     */
    private static String encodeParam(String value)
    {
    	try {
    		return URLEncoder.encode(value, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		throw new IllegalStateException(e);
    	}
    }

    /**
     * Writes one string into the same preferences file Show_Dialog_Loged uses; commit writes
     * synchronously before returning.
     */
    public void Prs_Set_String(String Pname,String Pvlaue)
    {
    	SharedPreferences MyPreferences=getSharedPreferences(getResources().getString(R.string.app_spname), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = MyPreferences.edit();
        editor.putString(Pname, Pvlaue);
        editor.commit();    	
    	
    }	
	
}
