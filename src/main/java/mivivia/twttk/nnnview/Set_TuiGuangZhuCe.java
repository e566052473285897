/*
 * Fetches the user's short promotion link and shows it both as text and as a QR code. onCreate
 * sends the saved phone through New_Login.TryGetUrlThread. The Handler puts an error or the
 * server's <Msg> into textView_url, or, on a <Ret> of "0", shows the <Val> link and renders it
 * with QrCode.
 */
package mivivia.twttk.nnnview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import mivivia.twttk.R;

// 扫一扫：推广链接的文字和二维码，好友扫码注册
public class Set_TuiGuangZhuCe extends Activity {
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_tuiguang);
		final TextView textView_url = (TextView) findViewById(R.id.textView_url);
		String path = "http://voip.voiceservice.example/app/dwz.php?phone="
				+ getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE).getString("User_Phone", "");
		New_Login.TryGetUrlThread(path, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String GetString0 = msg.getData().getString("GetMsg").trim();
				if (GetString0.equals("x400")) {
					textView_url.setText("请检查手机网络状态、GPRS模式是否为NAT方式或稍后再试！");
				} else if (GetString0.equals("x500")) {
					textView_url.setText("服务器忙，请稍后再试……");
				} else if (ASTGOXML.GETXML(GetString0, "<Ret>", "</Ret>").equals("0")) {
					// The ImageView is touched only on success. Failure replies leave it as the
					// layout set it.
					String url = ASTGOXML.GETXML(GetString0, "<Val>", "</Val>");
					textView_url.setText(url);
					((ImageView) findViewById(R.id.imageView_qr)).setImageBitmap(QrCode(url));
				} else {
					textView_url.setText(ASTGOXML.GETXML(GetString0, "<Msg>", "</Msg>"));
				}
			}
		});
	}

	/**
	 * Encodes text with ZXing's QRCodeWriter at a requested 300 by 300 and copies each BitMatrix
	 * cell into an ARGB_8888 bitmap: black where set, white elsewhere. SettingsTest decodes the
	 * result back to the link. A WriterException returns null, so setImageBitmap then shows no
	 * image.
	 */
	static Bitmap QrCode(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// The bitmap takes its size from the matrix, not from the requested 300, so it always
			// matches the grid the writer produced.
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			for (int x = 0; x < matrix.getWidth(); x++)
				for (int y = 0; y < matrix.getHeight(); y++)
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			return bitmap;
		} catch (WriterException e) {
			return null;
		}
	}
}
