/*
 * Seller detail screen showing a seller's photo, name, description, branch count and coupon list.
 * The seller passed in the "Seller" extra is looked up by sel_id in the application's cached
 * seller and coupon maps. A hit fills the views from the cache; a miss fetches the detail and
 * then, from that callback, the coupons. Tapping a coupon opens its detail, and tapping the branch
 * row opens KuaicanBranchActivity with the same seller.
 */
package com.ixnonia.xinlife.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ANewSellerDetailActivity;
import com.ixnonia.xinlife.adapter.NewSellerDetailAdapter;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.util.RoundImageview;
import com.ixnonia.xinlife.util.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewSellerDetailActivity extends ANewSellerDetailActivity implements View.OnClickListener {

	private SellerInfo seller;
	/**
	 * Replaced by the cached list when one is found; on the fetch path the adapter is built from
	 * the fetched list instead.
	 */
	private List<CouponsInfo> coupons = new ArrayList<CouponsInfo>();
	private NewSellerDetailAdapter couponsAdapter;
	private String seller_couoponsID;
	/**
	 * useHuancun and useHuancuna are set together when the seller is found in the cache; one gates
	 * the coupon lookup and the other the detail display.
	 */
	private boolean useHuancun;
    private boolean useHuancuna;
	private BaseApplication baseApplication;
	private TextView branchNum;
	private RoundImageview sellerPhoto;
	private TextView sellerBrief;
	private ListView listView;
	private RelativeLayout relativeLayout;
	private SellerInfo sellerInfo;
	private TextView textview;

	public LinearLayout mLeftIcon;
	public TextView mTitleTextView;

	DisplayImageOptions options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsellerdetail);
		baseApplication =(BaseApplication)getApplication();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder)
				.showImageForEmptyUri(R.drawable.place_holder)
				.showImageOnFail(R.drawable.place_holder) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(1)) // 是否设置为圆角，弧度为多少
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The extra must be present, because seller is used right away for logging and for the
		// title.
		seller = (SellerInfo) getIntent().getSerializableExtra("Seller");
		Log.d("jiujiu",seller.toString());
		// initActionBar assigns textview and initView assigns the list and other views; both must
		// run before the cache branches below use them.
		initActionBar();
		initView();
		// 查找已缓存的商家详情
		Iterator<Map.Entry<String, SellerInfo>> iter = baseApplication.map.entrySet().iterator();
		Map.Entry<String, SellerInfo> entry;
		while(iter.hasNext()){
			entry = iter.next();
			if(entry.getKey().equals(seller.getSel_id()+"")){
				seller_couoponsID = entry.getKey();
				useHuancun = true;
                useHuancuna = true;
				sellerInfo = entry.getValue();
			}
		}

        // Coupons come from couponsMap under the same key; when that map has no entry, the list is
        // left without an adapter.
        if(useHuancuna){
            Iterator<Map.Entry<String, List<CouponsInfo>>> couponsIter = baseApplication.couponsMap.entrySet().iterator();
            Map.Entry<String, List<CouponsInfo>> couponsEntry;
            while(couponsIter.hasNext()){
                couponsEntry = couponsIter.next();
                if(couponsEntry.getKey().equals(seller_couoponsID)){
                    coupons = couponsEntry.getValue();
                    couponsAdapter = new NewSellerDetailAdapter(NewSellerDetailActivity.this, coupons);
                    listView.setAdapter(couponsAdapter);
                    listView.setFocusable(false);
                }
            }
        }

		if(useHuancun){
			imageLoader.displayImage(sellerInfo.getSel_thumb(), sellerPhoto, options, null);
			textview.setText(sellerInfo.getSel_name());
			// The cached description is URL-decoded with the platform default charset, while the
			// fetch path decodes it as UTF-8.
			sellerBrief.setText(URLDecoder.decode(sellerInfo.getContent()));
			branchNum.setText("共有" + sellerInfo.getCount() + "家分店");
		} else {
			getSellerDetail();
		}
	}

	private void initView() {
		sellerPhoto = (RoundImageview) findViewById(R.id.seller_thumb);
		sellerBrief = (TextView) findViewById(R.id.seller_brief);
		branchNum = (TextView) findViewById(R.id.fendianNum);
		listView = (ListView)findViewById(R.id.xListView);
		relativeLayout = (RelativeLayout)findViewById(R.id.rl);
		relativeLayout.setOnClickListener(this);

		// Items come from the adapter; a null item is ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					CouponsInfo coupon = (CouponsInfo) listView.getItemAtPosition(position);
					if(coupon != null) {
						UIHelper.showCouponsdetail(view.getContext(),coupon,0);
					}
				}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.newactionbarbg));
		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		textview = (TextView) findViewById(R.id.tv_title);
		// The title first shows the name from the intent's seller; the detail result later
		// overwrites it.
		textview.setText(seller.getSel_name());
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NewSellerDetailActivity.this.finish();
			}
		});
	}

	/**
	 * This callback fills the views and then calls getSellerCoupons, so coupons are requested only
	 * after the detail arrives.
	 */
	private void getSellerDetail() {
		//获取数据
		final ANewSellerDetailActivity sellerDetailProcesser = new ANewSellerDetailActivity(NewSellerDetailActivity.this);
		sellerDetailProcesser
				.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<SellerInfo>() {
					@Override
					public void onUpdateView(Object t) {
						SellerInfo sellerInfo = (SellerInfo) t;
						// If decoding fails, sDest stays null and is still passed to the brief
						// view.
						String sDest = null;
						try {
							sDest = URLDecoder.decode(sellerInfo.getContent(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						imageLoader.displayImage(sellerInfo.getSel_thumb(), sellerPhoto, options, null);
						textview.setText(sellerInfo.getSel_name());
						sellerBrief.setText(sDest);
						branchNum.setText("共有" + sellerInfo.getCount() + "家分店");
						getSellerCoupons();
					}
				});
		sellerDetailProcesser.AgetSellerDetail(seller);
	}

	private void getSellerCoupons() {
		//获取数据
		final ANewSellerDetailActivity sellerCouponsProcesser = new ANewSellerDetailActivity(NewSellerDetailActivity.this);

		sellerCouponsProcesser
				.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<SellerInfo>() {
					@Override
					public void onUpdateView(Object t) {
						// The same listener type is reused, but here t is the coupon list and is
						// cast without a check.
						List<CouponsInfo> coupons = (List<CouponsInfo>) t;
						couponsAdapter = new NewSellerDetailAdapter(NewSellerDetailActivity.this, coupons);
						listView.setAdapter(couponsAdapter);
						listView.setFocusable(false);
					}
				});
		sellerCouponsProcesser.AgetSellerCoupons(seller);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears couponsShow on the application when this screen is destroyed.
		baseApplication.couponsShow = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.rl:
				// The branch row forwards the same seller, under "Seller", to
				// KuaicanBranchActivity.
				Intent intent = new Intent(this,KuaicanBranchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Seller",seller);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
