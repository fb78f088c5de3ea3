/*
 * Shows a merchant's payment QR code and lets the user share or save it. onCreate binds the views,
 * picks a badge image from Login.loginType, sets up the title fragment and raises a static flag.
 * The QR bitmap is built later, in onWindowFocusChanged, because it is sized to the image view's
 * width and height, which are only known once layout has run. A long press on the QR image opens a
 * context menu. From that menu, onContextItemSelected shares the displayed bitmap through
 * OnekeyShare or saves it to the media store.
 */
package com.ixbelia.ui.user;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.ixbelia.R;
import com.ixbelia.util.BitmapUtils;
import com.ixbelia.util.QrCodeEncoder;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.fragment.mTitle;

import java.io.File;

public class UserCode extends Activity {

	private TextView payText;
	private ImageView qrImage;
	private ImageView typeImage;

	/**
	 * Static, so it is shared by every UserCode instance; onCreate sets it and the first focus
	 * change clears it, so the QR is built once per creation.
	 */
	private static boolean pendingLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_code);

		UserCode.pendingLoad = true;

		payText = (TextView) findViewById(R.id.my_code_text);
		qrImage = (ImageView) findViewById(R.id.my_code_image);
		typeImage = (ImageView) findViewById(R.id.type);

		// A loginType of 1 selects zftype1; any other value selects zftype2.
		if (Login.loginType == 1) {
			typeImage.setImageDrawable(getResources().getDrawable(
					R.drawable.zftype1));
		} else {
			typeImage.setImageDrawable(getResources().getDrawable(
					R.drawable.zftype2));
		}

		Fragment f = getFragmentManager()
				.findFragmentById(R.id.layout_title);
		if (f instanceof mTitle){
			//control title
			mTitle mt = (mTitle)f;
			mt.showPage(7);
		}
		
		// Without this registration a long press on the QR image would never reach
		// onCreateContextMenu.
		registerForContextMenu(qrImage);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the QR image gets the share/save menu; other views fall through to the default.
		if (v == qrImage) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registerForContextMenu call in onCreate.
		this.unregisterForContextMenu(qrImage);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes fire on both gain and loss, so checking and clearing the flag keeps repeat
		// calls from rebuilding the bitmap.
		if (UserCode.pendingLoad) {
			UserCode.pendingLoad = false;
			// 获取商户二维码和商家名称
			String mchtCode = this.getIntent().getStringExtra("mchtCode");
			String mchtName = this.getIntent().getStringExtra("mchtName");
			// With an empty code, the image is left unset and a toast is shown instead.
			if (StringUtil.isNotEmpty(mchtCode)) {
				final QrCodeEncoder encoder = new QrCodeEncoder();
				// The bitmap is sized to the view's current pixel size, and the app logo bitmap is
				// passed to the encoder with it.
				this.qrImage
						.setImageBitmap(encoder
								.createQrBitmap(mchtCode, qrImage.getWidth(), qrImage.getHeight(),
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.icon_logo)));
			} else {
				ToastUtil.show(this, "获取二维码为空");
			}

			if (StringUtil.isNotEmpty(mchtName)) {
				// If the name is empty, the label keeps the text from the layout.
				payText.setText("向" + mchtName + "付款");
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The bitmap is taken from what the view shows, so both menu actions use the QR as
		// rendered; it is read before the switch because both cases need it.
		Bitmap mBitmap = BitmapUtils.drawableToBitmap(qrImage.getDrawable());
		switch (item.getItemId()) {
		case R.id.send:
			final OnekeyShare onekeyShare = new OnekeyShare();
			// 关闭sso授权
			onekeyShare.disableSSOWhenAuthorize();
			// These four platforms are left out of the share list.
			onekeyShare.addHiddenPlatform(TencentWeibo.NAME);
			onekeyShare.addHiddenPlatform(QQ.NAME);
			onekeyShare.addHiddenPlatform(SinaWeibo.NAME);
			onekeyShare.addHiddenPlatform(QZone.NAME);
			// title标题
			onekeyShare.setTitle(getResources().getString(R.string.app_name));
			// titleUrl是标题的网络链接
			onekeyShare.setTitleUrl(getResources().getString(R.string.service_tg));
			// text是分享文本
			onekeyShare.setText(getResources().getString(R.string.service_tg));
			// The bitmap is written to a file named from Login.currentPhoneNo, because the share
			// sheet takes an image path, not a bitmap.
			File tempFile = BitmapUtils.saveBitmapToFile(this, mBitmap,
					Login.currentPhoneNo);
			String path = tempFile.getAbsolutePath();
			onekeyShare.setImagePath(path);
			// 启动分享GUI
			onekeyShare.show(this);
			break;

		case R.id.save:
			// insertImage returns the new image's URI string or null when the insert fails, so a
			// non-empty result means success.
			String sr = MediaStore.Images.Media.insertImage(
					this.getContentResolver(), mBitmap, "我的二维码", "扫我支付");
			if (StringUtil.isNotEmpty(sr)) {
				ToastUtil.show(this, "保存成功");
			} else {
				ToastUtil.show(this, "保存失败");
			}
			break;
		}
		// The parent's result is returned for every item, handled or not.
		return super.onContextItemSelected(item);
	}

}
