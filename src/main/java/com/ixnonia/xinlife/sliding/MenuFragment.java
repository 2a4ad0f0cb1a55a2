/*
 * Sliding main menu. It inflates list_menu, shows the user's avatar, name and VIP status from
 * BaseApplication, and cycles a banner image every five seconds. Each menu row routes to onClick,
 * which either swaps the main content through MainActivity.switchContent or launches an activity.
 * For the banner, a background thread advances index and posts what=1 to handler, which picks the
 * image and animation on the handler's thread. Flags on BaseApplication, such as switchcity,
 * setting and loginflag, are set by clicks or other screens and consumed in onStart, which then
 * rebuilds the navigation fragment. onDestroyView interrupts the banner thread.
 */
package com.ixnonia.xinlife.sliding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sortlistview.CityListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.LoginActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.SettingActivity;
import com.ixnonia.xinlife.belowevents.Beloweventsfragment;
import com.ixnonia.xinlife.login.LoginFragment;
import com.ixnonia.xinlife.navigation.NavigationFragment;
import com.ixnonia.xinlife.notificationcenter.NotificationFragment;
import com.ixnonia.xinlife.personalcenter.Personal;
import com.ixnonia.xinlife.personalcenter.PersonalCenter;
import com.ixnonia.xinlife.setting.SettingFragment;
import com.ixnonia.xinlife.util.RoundImageview;

import java.io.InputStream;

/**
 * 侧滑（主菜单）界面。
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView by casting the host, so the host must be a MainActivity.
	 */
	private MainActivity mActivity;
	private View contextView = null;
	private LinearLayout  navigation,belowevents,notification,person,setting,changeCity,photoLL;
	public RoundImageview roundIV;
	public TextView name,vip;

    /**
     * Only ever 1 here, so index always moves forward.
     */
    private int direction =1;
    
    /**
     * Banner position. It is written by switchThread and read by handler on the handler's thread.
     */
    private int index;
    private ImageView rotatingImage;
    private TextView city;
    private ImageView ifnew;
    
    private BaseApplication baseApplication; 
    /**
     * Banner images in display order; index wraps over these four entries.
     */
    int[] imageList = {R.drawable.a2, R.drawable.a3, R.drawable.a4,R.drawable.a1};
    private Thread switchThread;
    DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private LoginFragment loginFragment;
	private NavigationFragment navigationFragment;
	private Beloweventsfragment beloweventsfragment;
	private NotificationFragment notificationfragment;
	private Personal personal;
	private PersonalCenter personalcenter;
	private SettingFragment SettingFragment; 
	/**
	 * Built at field initialization, so it runs messages on the Looper of the thread that
	 * constructs the fragment.
	 */
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
           	 
     
            	// Odd positions use animation xiaoguo and even ones xiaoguo1. For example, index 1
            	// shows a3 with xiaoguo, and index 2 shows a4 with xiaoguo1.
            	if(index%2==1)//奇数
            	{
                rotatingImage.startAnimation(AnimationUtils.loadAnimation(mActivity,R.anim.xiaoguo));//左右旋转
                rotatingImage.setImageBitmap(readBitMap(mActivity,imageList[index]));
            	}
            	else//偶数
            	{
            		 rotatingImage.startAnimation(AnimationUtils.loadAnimation(mActivity,R.anim.xiaoguo1));//右左旋转
            		  rotatingImage.setImageBitmap(readBitMap(mActivity,imageList[index]));
            	}
            	}
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields across a configuration change, but onCreateView and
		// onDestroyView still run each time.
		setRetainInstance(true);//Fragment旋转防止生命周期重来
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MainActivity)getActivity();
        baseApplication=(BaseApplication)mActivity.getApplicationContext();
        
        // Avatar display options: a placeholder for loading, empty URI and failure, memory and
        // disk caching, EXIF orientation, a rounded displayer with radius 1, and RGB_565 decoding.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.place_holder) //加载图片时的图片
		.showImageForEmptyUri(R.drawable.place_holder) //没有图片资源时的默认图片
		.showImageOnFail(R.drawable.place_holder) //加载失败时的图片
		.cacheInMemory(true) //启用内存缓存
		.cacheOnDisk(true) //启用外存缓存
		.considerExifParams(true) //启用EXIF和JPEG图像格式
		.displayer(new RoundedBitmapDisplayer(1)) //设置显示风格 
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();//构建完成
        
        
		contextView = inflater.inflate(R.layout.list_menu, container, false);

		// 获得LinearLayout的实例
		changeCity = (LinearLayout) contextView.findViewById(R.id.ll_city);
		city = (TextView) contextView.findViewById(R.id.city);
		navigation = (LinearLayout) contextView.findViewById(R.id.listMenu_1);
		belowevents = (LinearLayout) contextView.findViewById(R.id.listMenu_3);
		notification = (LinearLayout) contextView.findViewById(R.id.listMenu_7);
		person = (LinearLayout) contextView.findViewById(R.id.listMenu_5);
		setting = (LinearLayout) contextView.findViewById(R.id.listMenu_6);
		photoLL = (LinearLayout) contextView.findViewById(R.id.person_id);
		roundIV = (RoundImageview) contextView.findViewById(R.id.changephoto);
		name = (TextView) contextView.findViewById(R.id.user_name);
		vip = (TextView) contextView.findViewById(R.id.user_vip);
		 /*赋值。*/
        rotatingImage = (ImageView) contextView.findViewById(R.id.lunzhuan);
        ifnew = (ImageView) contextView.findViewById(R.id.ifnew);
        // The first image shown is a3. Since index starts at 0, the first tick moves it to 1,
        // which is a3 again.
        rotatingImage.setImageBitmap(readBitMap(mActivity,R.drawable.a3));
        rotatingImage.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.xiaoguo));//左右旋转             

		// 将所有的LinearLayout的点击事件都设置为本Fragment
		changeCity.setOnClickListener(this);
		navigation.setOnClickListener(this);
		belowevents.setOnClickListener(this);
		notification.setOnClickListener(this);
		person.setOnClickListener(this);
		setting.setOnClickListener(this);
		
		photoLL.setOnClickListener(this);
		
		// A new banner thread starts each time the view is created; the previous one was
		// interrupted in onDestroyView.
		startSwitching();
		
		city.setText(baseApplication.saveCity.getName());
		
		// 返回contextView作为本Fragment的View。
		return contextView;
	}
	/**
	 * Decodes a drawable resource stream with RGB_565, which uses 2 bytes per pixel instead of the
	 * 4 of ARGB_8888.
	 */
	public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }
	
public void startSwitching() {
        // Every 5 seconds, steps index and wraps it, then asks handler to show the image.
        switchThread = new Thread() {
            public void run() {
                while (true) {
                    try {
                        // An interrupt during or before the sleep throws here, and the thread
                        // returns.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return; // onDestroyView结束轮转
                    }
                    if (direction==1)
                    {
                    	index++;
                    }
                    else
                    {
                    	index--;
                    }
                    // Wraps forward. With four images, 3 becomes 4 and then 0.
                    if (index > imageList.length - 1) {
                        index = 0;
                       
                    }
                    // Wraps backward; reachable only when direction is not 1.
                    if(index<0)
                    {
                    	index = imageList.length-1;
                    	
                    }
                    // Carries only what=1. The handler reads index when it handles the message.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        };
        switchThread.start();
    }

	public void onClick(View v) {
		
		
		// 根据view的id选择载入哪个fragment
		switch (v.getId()) {
		case R.id.person_id: 
		
			// A positive userID counts as logged in and opens Personal. Otherwise the login screen
			// opens.
			if(baseApplication.userID>0)
			{
				personal = new Personal();
				switchFragment(personal);
			}else {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivityForResult(intent, -1);
				// No enter animation; the current screen slides out with push_right_out.
				mActivity.overridePendingTransition(0, R.anim.push_right_out);
			}	
			break;
		case R.id.ll_city: 
			// These flags tell later screens and this fragment's onStart that a city change is
			// under way. On return, onStart rebuilds the navigation content and the city label.
			baseApplication.navigation = true;
			baseApplication.switchcity = true;
			baseApplication.citylistfirst = true;
			startActivity(new Intent(mActivity, CityListActivity.class));	

			break;
		case R.id.listMenu_1:
			// Also consumed by the next onStart, which replaces the content with another
			// NavigationFragment.
			baseApplication.switchcity =true;
			navigationFragment = new NavigationFragment();
			switchFragment(navigationFragment);
			break;
		case R.id.listMenu_3: 
			
			beloweventsfragment = new Beloweventsfragment();
			switchFragment(beloweventsfragment);
			break;
		case R.id.listMenu_7: 
			
			notificationfragment = new NotificationFragment();
			switchFragment(notificationfragment);
			break;
		case R.id.listMenu_5:
					
			// Same logged-in rule as the avatar row, but the login screen is started without a
			// result request.
			if(baseApplication.userID>0)
			{
				personal = new Personal();
				switchFragment(personal);
			}else {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(0, R.anim.push_right_out);		
			}	
			break;			
		case R.id.listMenu_6:
			// onStart checks baseApplication.setting on return and, if set, resets the content to
			// navigation.
			startActivity(new Intent(mActivity, SettingActivity.class));		
			mActivity.overridePendingTransition(0, R.anim.push_right_out);
			break;

		}
	}

	/**
	 * 切换fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Does nothing while detached or when the host is not a MainActivity.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchContent(fragment);
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the banner loop through the InterruptedException path in switchThread.
		switchThread.interrupt();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
	
	// Switches on the result code only, so any child returning RESULT_OK refreshes the profile
	// header.
	switch (resultCode) {
	case Activity.RESULT_OK:
		imageLoader.displayImage(baseApplication.userInfo.getAvatarURL(),
				roundIV, options, null);
		name.setText(baseApplication.userInfo.getUserNickname());
		
		// User type 1 is labelled VIP, and every other value is labelled as a normal user.
		if(baseApplication.userInfo.getUserType()!=1)
			vip.setText("普通用户");
		else 
			vip.setText("VIP用户");
			// Runs for both user types and only clears loginflag.
			if(baseApplication.loginflag==true)
				baseApplication.loginflag=false;
		break;
	default:
		break;
	}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the header every time the fragment starts, then consumes any pending flags.
		if(baseApplication.userID > 0)
		{
			imageLoader.displayImage(baseApplication.userInfo.getAvatarURL(),	roundIV, options, null);
			name.setText(baseApplication.userInfo.getUserNickname());
			
			if(baseApplication.userInfo.getUserType()!=1)
				vip.setText("普通用户");
			else 
			{
				vip.setText("VIP用户");
				name.setText(baseApplication.userInfo.getUserNickname());
			}
					
			// ifnewUser "1" shows the new-item badge; any other value hides it.
			if(baseApplication.ifnewUser.equals("1"))
				ifnew.setVisibility(View.VISIBLE);
			else 
				ifnew.setVisibility(View.GONE);
			
		        if(baseApplication.loginflag==true)
			    baseApplication.loginflag=false;
			
		} else {
			Log.d("mimi", "aiyouwei");
			// Logged-out state: a default avatar, a login prompt, an empty VIP label and no badge.
			roundIV.setBackgroundResource(R.drawable.newprofilea);
			name.setText("点击头像登录/注册");
		vip.setText("");
		ifnew.setVisibility(View.GONE);
		}
		
		// A pending city switch is handled once. It replaces the content with a fresh
		// NavigationFragment, resets the flag and shows the newly saved city.
		if(baseApplication.switchcity==true)
		{
		navigationFragment = new NavigationFragment();
		switchFragment(navigationFragment);
		baseApplication.switchcity=false;
		
		 city.setText(baseApplication.saveCity.getName());
		}
		// Handled like switchcity: cleared first, then the content is reset to navigation.
		if(baseApplication.setting == true)
		{
			baseApplication.setting=false;
			navigationFragment = new NavigationFragment();
			switchFragment(navigationFragment);	
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
