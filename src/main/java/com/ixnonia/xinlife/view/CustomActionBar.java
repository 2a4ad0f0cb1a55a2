/*
 * Inflates a title-bar layout into this LinearLayout, sets its title from XML attributes and
 * forwards taps on the arrow image to a registered OnBackClickListener. The two-argument
 * constructor reads the styled attributes, inflates and attaches the layout, looks up the child
 * views, and only then calls initActionBar, which needs both the title view and the style. Only
 * onBackClick is ever called here; the listener's other method is not used by this bar.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonia.bingo.R;

public class CustomActionBar extends LinearLayout implements View.OnClickListener
{
    @SuppressWarnings("unused")
    private static final int USER = 1, TITLE = 0, MENU = 2;
    public static final int MODE_NONE = 0;
    public static final int MODE_LARGE = 1;

    private String mTitle;
    private int mIcon;
    @SuppressWarnings("unused")
    private ImageView mIvArrow;
    private ImageView arrows;
    private Context context;
    private TextView tv_title;

    private int mStyle;
    private OnBackClickListener mOnBackClickListener;

    public CustomActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The TypedArray is read several times and must stay open until the recycle call below.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IARActionBar);
        this.context=context;
        View titieView = LayoutInflater.from(context).inflate(R.layout.actionbar_layout, null);
        addView(titieView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mIcon = array.getResourceId(R.styleable.IARActionBar_barIcon, -1);
        mTitle = array.getString(R.styleable.IARActionBar_barTitle);
        arrows = (ImageView) findViewById(R.id.iar_acitonbar_title_arrows);
        tv_title = (TextView) findViewById(R.id.event_title);
        // A missing barStyle gives 0, which is the only style initActionBar acts on.
        mStyle = array.getInt(R.styleable.IARActionBar_barStyle, 0);
        array.recycle();
        initActionBar();
        arrows.setOnClickListener(this);
    }

    /**
     * Inflates nothing and wires no click handler, so a bar built this way shows no title and
     * never calls the listener.
     */
    public CustomActionBar(Context context)
    {
        super(context);
    }

    private void initActionBar()
    {
        // Any style other than 0 leaves the title text from the layout unchanged.
        switch (mStyle)
        {
            case 0:
                tv_title.setText(mTitle);
                break;
        }
    }
    

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iar_acitonbar_title_arrows:
                // Tapping before a listener is set does nothing.
                if (mOnBackClickListener != null)
                    mOnBackClickListener.onBackClick();
                break;
            default:
                break;
        }
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener)
    {
        mOnBackClickListener = onBackClickListener;
    }

}
