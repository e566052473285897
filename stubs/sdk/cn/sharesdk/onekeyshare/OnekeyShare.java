// Stand-in for ShareSDK's one-key share, which no registry serves: lists the platforms, builds the
// ShareParams from what was set, lets the callback change them, then hands the text and link on to
// Android's own share sheet. Settings that only the real SDK's own screens use are taken and ignored.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	/**
	 * Fixed to two targets in this stub, while the real one-key share offers every platform the
	 * app has configured.
	 */
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments" };
	private String title, text, imageUrl, url;
	private ShareContentCustomizeCallback callback;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(PLATFORMS, (dialog, which) -> share(context, new Platform(PLATFORMS[which]))).show();
	}

	private void share(Context context, Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = title;
		params.text = text;
		params.url = url;
		params.imageUrl = imageUrl;
		if (callback != null)
			callback.onShare(platform, params);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, params.title)
				.putExtra(Intent.EXTRA_TEXT, params.text + "\n" + params.url);
		if (params.imageUrl != null)
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(params.imageUrl));
		context.startActivity(Intent.createChooser(send, platform.getName()));
	}
}
