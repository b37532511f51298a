/*
 * Shows a page of three options, and each plays a rewarded video tied to one ad type: popup,
 * banner or splash. The constructor inflates the layout, attaches one shared click listener to the
 * three buttons and preloads the video. On a click, the listener maps the view id to a business
 * code and passes it to showVideo.
 */
package com.sun.layoutmanager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.oxford.R;
import com.tool.RewardManager;

/**
 * 屏蔽广告页布局管理器
 */
public class KillAdLayoutManager {
    private Context    ctx;

    LinearLayout       mainLayout;
    View.OnClickListener mOnClickListener;

    /**
     * Codes passed to showVideo to say which ad type the reward applies to.
     */
    public final static int AD_POPUP  = 111;
    public final static int AD_BANNER = 222;
    public final static int AD_SPLASH = 333;

    public KillAdLayoutManager(Context context) {
        this.ctx = context;
        initLayout();
    }

    /**
     * Instance initialisers run before the constructor body, so mOnClickListener already exists
     * when initLayout attaches it.
     */
    int business = AD_POPUP;
    {
        mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.kill_main_popupAd: {
                    business = AD_POPUP;
                    break;
                }
                case R.id.kill_main_banner: {
                    business = AD_BANNER;
                    break;
                }
                case R.id.kill_main_menu_splash: {
                    business = AD_SPLASH;
                    break;
                }
                // An unknown id leaves business at its last value, which starts as AD_POPUP.
                default:
                    break;
                }

                RewardManager.getInstance(ctx).showVideo(business);
            }
        };
    }

    private void initLayout() {
        mainLayout = (LinearLayout) View.inflate(ctx, R.layout.killl_ad_layout, null);
        ((TextView) mainLayout.findViewById(R.id.title)).setText("屏蔽广告");
        mainLayout.findViewById(R.id.kill_main_popupAd).setOnClickListener(mOnClickListener);
        mainLayout.findViewById(R.id.kill_main_banner).setOnClickListener(mOnClickListener);
        mainLayout.findViewById(R.id.kill_main_menu_splash).setOnClickListener(mOnClickListener);
        RewardManager.getInstance(ctx).loadVideo();
    }

    public View getLayout() {
        return mainLayout;
    }
}
