/*
 * Shows the current user's avatar and nickname and opens the editing screens; all but VIP upgrade
 * require a login. A picked image is decoded, saved as a JPEG file, shown at once, then uploaded.
 * After the upload answers, the user details are fetched again and stored as the single UserInfo
 * row.
 */
package com.ixnonia.xinlife.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ASettingActivity;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.tsz.afinal.FinalDb;

/**
 * 设置：更换头像、修改昵称、修改密码、升级VIP。
 */
public class SettingActivity extends ASettingActivity implements View.OnClickListener {

	private static final int REQUEST_IMAGE = 1;

	private ImageView avatar;
	private TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		baseApplication = (BaseApplication) getApplicationContext();
		db = FinalDb.create(this);
		// 返回主界面时回到首页
		baseApplication.setting = true;
		initBackActionBar("设置");
		avatar = (ImageView) findViewById(R.id.setting_avatar);
		name = (TextView) findViewById(R.id.setting_name);
		int[] ids = { R.id.setting_change_avatar, R.id.setting_nickname,
				R.id.setting_password, R.id.setting_vip };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so changes made on the screens opened from here show on return.
		showUser();
	}

	private void showUser() {
		// A userID above 0 counts as logged in, and userInfo is then expected to be set.
		if (baseApplication.userID > 0) {
			ImageLoader.getInstance().displayImage(baseApplication.userInfo.getAvatarURL(), avatar);
			name.setText(baseApplication.userInfo.getUserNickname());
		} else {
			avatar.setImageResource(R.drawable.newprofilea);
			name.setText("未登录");
		}
	}

	@Override
	public void onClick(View v) {
		// VIP upgrade opens even when logged out; every other entry needs a login.
		if (v.getId() == R.id.setting_vip) {
			startActivity(new Intent(this, UpVIPActivity.class));
			return;
		}
		if (baseApplication.userID <= 0) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.setting_change_avatar:
			// Any app that returns image content can serve the pick; the result comes back in
			// onActivityResult.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_IMAGE);
			break;
		case R.id.setting_nickname:
			startActivity(new Intent(this, UpdateNickName.class));
			break;
		case R.id.setting_password:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a URI, does nothing.
		if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null
				|| data.getData() == null)
			return;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data it cannot decode.
			if (bitmap == null) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// upImage 上传的文件
			File file = new File("mnt/sdcard/saved_images/image.jpg");
			// Creates the folder if needed before writing.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Re-encoded as JPEG at quality 90, whatever the picked format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Shown before the upload starts, so the preview does not wait on the network.
			avatar.setImageBitmap(bitmap);
			uploadAvatar();
		} catch (IOException e) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** 上传头像后重新取用户资料（新的头像地址） */
	private void uploadAvatar() {
		// The requester chain runs upImage, then getUserInfo from its callback, then the database
		// update from that callback.
		ASettingActivity upload = new ASettingActivity(SettingActivity.this);
		upload.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<String>() {
			@Override
			public void onUpdateView(Object t) {
				ASettingActivity detail = new ASettingActivity(SettingActivity.this);
				detail.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<String>() {
					@Override
					public void onUpdateView(Object t) {
						// getUserInfo 只追加，只留下最新的一行
						db.deleteByWhere(UserInfo.class, null);
						db.save(baseApplication.userInfo);
						// Redraws from baseApplication.userInfo after the refresh.
						showUser();
					}
				});
				detail.getUserInfo(baseApplication.userID);
			}
		});
		upload.upImage();
	}
}
