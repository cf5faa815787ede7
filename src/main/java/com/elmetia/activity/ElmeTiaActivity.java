/*
 * An Activity with no logic of its own. Each lifecycle callback first runs the framework's
 * version, then hands the activity to an ActivityHelper. That helper also builds tab pages and is
 * returned by getPresenter. Through ActivityHost the helper can reach back to get the Activity,
 * replace its content view, read the current tab, or finish it.
 */
package com.elmetia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.elmetia.core.ActivityHelper;
import com.elmetia.core.ActivityHost;
import com.elmetia.friends.BasePage2;
import com.elmetia.tab.TabPageManager;

@SuppressLint("NewApi")
public class ElmeTiaActivity extends Activity implements ActivityHost, TabPageManager.PageFactory {
    
	private ActivityHelper presenter;
	private int currentTab;
    
    public ElmeTiaActivity() {
        // Registration runs in the constructor, before the helper is created and before onCreate.
        // It therefore happens as soon as the activity object is instantiated.
        ActivityHelper.register(this);
    	presenter = new ActivityHelper();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.onCreate(savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause(this);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		presenter.onConfigurationChanged(newConfig,this);
	}

	@Override
    public void onReset() {

    }
    
    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity by default. The helper decides
        // what happens and can end the activity through finishActivity.
        presenter.onBackPressed(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode,resultCode, data, this);
    }
    
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public int getCurrentTab() {
		return this.currentTab;
	}	
	
	@Override
	public void setKTPane(View contentView) {
		// The whole content view is replaced with the given view.
		setContentView(contentView);
	}

	@Override
	public BasePage2 createPage(int index) {
		// Pages requested by the TabPageManager are built by the helper; this activity only
		// forwards the index.
		return presenter.createPage(index);
	}

	@Override
	public ActivityHelper getPresenter() {
		return presenter;
	}
	
}
