/*
 * Main screen that switches between five tab fragments declared in activity_main. A radio button
 * check reaches onCheckedChanged, which sets the title and calls setFragmentIndicator to hide all
 * fragments, show one, and refresh some tabs. setCheck turns a tab index into a button check, and
 * both onNewIntent (extra "currentItem") and the login result use it. The cart tab needs a
 * logged-in user, otherwise LoginActivity is started with request code 100. Back returns to the
 * home tab first, then needs two presses within 2000 ms to exit; a static flag on MXEPApplication
 * is true while this activity exists.
 */
package com.jalvadex.mxep.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.jalvadex.android.framework.utils.ActivityStackControlUtils;
import com.jalvadex.mxep.MXEPApplication;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.helper.LoginHelper;
import com.jalvadex.mxep.ui.accounts.LoginActivity;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.fragment.AnnounceFragment;
import com.jalvadex.mxep.ui.fragment.CartFragment;
import com.jalvadex.mxep.ui.fragment.MineFragment;
import com.jalvadex.mxep.utils.ToastUtils;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.main_tab_home)
    protected RadioButton rbtnHome;
    @BindView(R.id.main_tab_announce)
    protected RadioButton rbtnAnnounce;
    @BindView(R.id.main_tab_discover)
    protected RadioButton rbtnDiscover;
    @BindView(R.id.main_tab_cart)
    protected RadioButton rbtnCart;
    @BindView(R.id.main_tab_mine)
    protected RadioButton rbtnMine;
    @BindView(R.id.main_tab_group)
    protected RadioGroup radioGroup;

    private long exitTime = 0;
    /**
     * Indexed 0 to 4 in tab order: home, announce, discover, cart, mine; setCheck and
     * setFragmentIndicator use the same numbering.
     */
    private Fragment[] mFragments;
    /**
     * Index of the last tab that was fully shown; it is not updated when the cart tab redirects to
     * login.
     */
    private int currentItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setHideTitle();
        //初始化Fragment
        initFragment();

        radioGroup.setOnCheckedChangeListener(this);
        // Shows home directly without checking a radio button, so no title is set here.
        setFragmentIndicator(0);

        // Set true here and back to false in onDestroy.
        MXEPApplication.isOpenMain = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives 0, the home tab.
        currentItem = intent.getIntExtra("currentItem", 0);
        setCheck(currentItem);
    }

    // 选择项
    public void setCheck(int item_num){
        // Values outside 0 to 4 change nothing. Checking the button that is already checked does
        // not change the group, so no tab switch follows.
        if (item_num == 0) {
            rbtnHome.setChecked(true);
        } else if (item_num == 1) {
            rbtnAnnounce.setChecked(true);
        } else if (item_num == 2) {
            rbtnDiscover.setChecked(true);
        } else if (item_num == 3) {
            rbtnCart.setChecked(true);
        } else if (item_num == 4) {
            rbtnMine.setChecked(true);
        }

    }

    private void initFragment() {
        mFragments = new Fragment[5];
        // All five fragments must exist in the layout, because setFragmentIndicator hides each
        // entry unconditionally.
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_announce);
        mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_discover);
        mFragments[3] = getSupportFragmentManager().findFragmentById(R.id.fragment_cart);
        mFragments[4] = getSupportFragmentManager().findFragmentById(R.id.fragment_mine);
    }

    /**
     * 设置显示的Fragment
     *
     * @param which 要显示的Fragment的序号[0~4]
     */
    private void setFragmentIndicator(int which) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // All five are hidden and the target shown in one transaction, so exactly one tab is
        // visible after commit.
        transaction.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]).show(mFragments[which]).commit();

        if (which == 1) {
            ((AnnounceFragment)mFragments[which]).onRefresh();
        } else if (which == 3) {
            // The cart fragment is already shown when login is started. Example: on tab 2 a
            // logged-out user taps cart; currentItem stays 2, and a login result of 500 re-checks
            // the discover tab.
            if (!LoginHelper.isLogin()) {
                startActivityForResult(new Intent(this, LoginActivity.class), 100);
                return;
            }
            ((CartFragment)mFragments[which]).refreshData();
        } if (which == 4) {
            ((MineFragment)mFragments[which]).refreshData();
        }

        // Reached only when the switch was not redirected to login.
        currentItem = which;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab sets its own title before showing its fragment; ids outside the group are
        // ignored.
        switch (checkedId) {
            case R.id.main_tab_home:
                setTitle(R.string.app_name);
                setFragmentIndicator(0);
                break;
            case R.id.main_tab_announce:
                setTitle(R.string.main_navigation_announce);
                setFragmentIndicator(1);
                break;
            case R.id.main_tab_discover:
                setTitle(R.string.main_navigation_discover);
                setFragmentIndicator(2);
                break;
            case R.id.main_tab_cart:
                setTitle(R.string.main_navigation_cart);
                setFragmentIndicator(3);
                break;
            case R.id.main_tab_mine:
                setTitle(R.string.main_navigation_mine);
                setFragmentIndicator(4);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only a first, non-repeated press acts. Example: on the cart tab (3) back checks
            // home, which switches through onCheckedChanged; on home the same press goes to
            // exitApp.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if(currentItem>0){
                    rbtnHome.setChecked(true);
                }else {
                    exitApp();
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    //点击2次退出应用
    private void exitApp() {

        // Same two-press rule as on the web view screen: the toast starts a 2000 ms window, and a
        // press inside it kills the process.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.getInstance().show(getResources().getString(R.string.again_exit_app));
            exitTime = System.currentTimeMillis();
        } else {
            MobclickAgent.onKillProcess(this);
            ActivityStackControlUtils.finishProgram();
            System.exit(0);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MXEPApplication.isOpenMain = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 100 with result code 500 restores the previous tab; any other result leaves
        // the cart tab checked and visible.
        if (requestCode == 100 && resultCode == 500) {
            setCheck(currentItem);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
