/*
 * Builds a search bar with a back arrow, a city button, a search label and a query field, and
 * routes all four clicks through one onClick. The arrow calls onBackClick on one listener, while
 * the city button calls onbacksaoyisao on a second, separately set listener. The search label
 * passes the trimmed query text to UIHelper.showSearchCoupons. Tapping the query field swaps which
 * of the search label and the city button is visible, and the change flag records which one is
 * showing.
 */
package com.ixnonia.xinlife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.util.UIHelper;

public class IARActionBar extends LinearLayout implements View.OnClickListener
{
   
    public static final int MODE_NONE = 0;
    public static final int MODE_LARGE = 1;
   
    private ImageView mIvArrow;
    private Context context;
    private OnBackClickListener mOnBackClickListener;
    /**
     * Only the onbacksaoyisao method of this listener is called, from the city button.
     */
    private OnBackClickListener mOnBackClickListenersaoyisao;
    private Button choosecities;
    private TextView search;
    private EditText querycontent;
    
    /**
     * Starts false, so the first tap on the query field shows search and hides the city button.
     */
    private boolean change;
    public IARActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        this.context=context;
        View titieView = LayoutInflater.from(context).inflate(R.layout.iar_action_bar, null);
        addView(titieView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mIvArrow = (ImageView) titieView.findViewById(R.id.iar_acitonbar_title_arrows);
        choosecities = (Button) titieView.findViewById(R.id.choosecities);
        search = (TextView) titieView.findViewById(R.id.search);
        querycontent= (EditText) titieView.findViewById(R.id.sort_tital_edit);
        // The field's own click drives the visibility toggle handled in onClick.
        querycontent.setOnClickListener(this);
        
        mIvArrow.setOnClickListener(this);
        choosecities.setOnClickListener(this);
        search.setOnClickListener(this);
     }

    /**
     * Inflates nothing, so every child view stays null and no clicks are handled.
     */
    public IARActionBar(Context context)
    {
        super(context);
    }


    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iar_acitonbar_title_arrows:
                if (mOnBackClickListener != null)
                    mOnBackClickListener.onBackClick();
                break;
            case R.id.search:
                // Surrounding spaces are dropped: "  pizza " is sent as "pizza", and an empty
                // field sends "".
                String qcontent = querycontent.getText().toString().trim();
                UIHelper.showSearchCoupons(context, qcontent);
                break;
            case R.id.choosecities:
                if (mOnBackClickListenersaoyisao != null)
                    mOnBackClickListenersaoyisao.onbacksaoyisao();
                break;
            case R.id.sort_tital_edit:
                // The two branches alternate: false shows search and hides the city button, then
                // true restores the city button, and so on for each tap.
                if(change){
                    search.setVisibility(View.GONE);
                    choosecities.setVisibility(View.VISIBLE);
                    change=false;
                }else{
                    search.setVisibility(View.VISIBLE);
                    choosecities.setVisibility(View.GONE);
                    change = true;
                }
                break;
            default:
                break;
        }
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener)
    {
        mOnBackClickListener = onBackClickListener;
    }
    public void setOnBackClickListenersaoyisao(OnBackClickListener onBackClickListenersaoyisao)
    {
        mOnBackClickListenersaoyisao = onBackClickListenersaoyisao;
    }

}
