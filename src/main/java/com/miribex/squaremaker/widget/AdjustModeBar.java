/*
 * Hosts a bar of adjustment tool icons inflated from view_adjust_bar and relays icon clicks to one
 * external listener. Construction inflates the layout and installs an inner listener on the
 * ResImageLayout. loadAdapter then builds a fresh AdjustAdapter and shows the bar, and
 * clearAdapter disposes it and hides the bar. Clicks flow from ResImageLayout through
 * AdjustItemClickListener to mListener, with the tool id passed on unchanged.
 */
package com.miribex.squaremaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.miribex.lib.resource.adapter.ResImageAdapter;
import com.miribex.lib.resource.view.ResImageLayout;
import com.miribex.squaremaker.R;

public class AdjustModeBar extends RelativeLayout {
    private ResImageLayout imgLayout;
    private ResImageAdapter adapter;
    private Context mContext;
    
    //Item id预定义
    public static final int BRIGHTNESS = 0xFF01;    //亮度
    public static final int CONTRAST = 0xFF02;      //对比度
    public static final int SATURATION = 0xFF03;    //饱合度
    public static final int EXPOSURE = 0xFF04;      //曝光
    public static final int TEMPERATURE = 0xFF05;   //色温
    public static final int SHARPEN = 0xFF06;       //锐化
    public static final int HUE = 0xFF08;           //色调 
    public static final int SHADOW = 0xFF09;        //阴影 
    public static final int GAMMA = 0xFF07;         //自然饱合度 
    
    public static final int HIGHLIGHT = 0xFF10;
    public static final int RCHANNEL = 0xFF11;
    public static final int GCHANNEL = 0xFF12;
    public static final int BCHANNEL = 0xFF13;
    public static final int VIGNEETE = 0xFF14;
    
    
    public ResImageLayout.OnItemClickListener mListener;
    public AdjustModeBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }
    
    public AdjustModeBar(Context context) {
        super(context);
        init(context);
        
    }
    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_adjust_bar, this, true);
        mContext = context;
        imgLayout = (ResImageLayout)findViewById(R.id.bottomImageLayout);
        // Installed once here, so a listener set later through setItemClickListener still receives
        // clicks without rewiring the layout.
        imgLayout.mitemListener = new AdjustItemClickListener();
    }
    
    public void loadAdapter(){
        // Any previous adapter is disposed first, so reloading does not keep two adapters alive.
        if (adapter != null){
            adapter.dispose();
            adapter = null;
        }
        adapter = new AdjustAdapter(mContext);
        adapter.setImageItemSize(40, 40);
        // Position 0, brightness, starts selected on every load.
        imgLayout.setSelectImageLocation(0);
        imgLayout.setAdapter(adapter);
        setVisibility(View.VISIBLE);
    }
    public void clearAdapter(){
        if (adapter != null){
            adapter.dispose();
            adapter = null;
            imgLayout.setAdapter(null);
        }
        // INVISIBLE hides the bar but keeps its space in the parent layout.
        setVisibility(View.INVISIBLE);
    }
    
    private void resetBarImageView() {
    }
    public void setItemClickListener(ResImageLayout.OnItemClickListener l) {
      mListener = l;
    }
    
    private class AdjustItemClickListener implements ResImageLayout.OnItemClickListener{
        
        @Override
        public void ItemClick(View view, int id, String title) {
            resetBarImageView();
                // Clicks that arrive before a listener is set are dropped.
                if (mListener != null) {
                    mListener.ItemClick(view,id,title);
                }
        }
    }
    
    public void dispose(){
        if (adapter != null) {
            adapter.dispose();
        }
    }
}
