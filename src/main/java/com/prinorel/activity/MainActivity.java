/*
 * Sets up a full-screen FrameLayout, attaches a WebFragment to it at once, then asks the backend
 * for the app detail keyed by package name. On reply it loads the detail's URL into the fragment
 * and lets AppHelper decide on an update prompt. It also sends every non-empty push token from
 * TokenLiveData to the backend, and passes both the launch intent and new intents to AppHelper for
 * notification handling. All requests share one CompositeDisposable, and the token observer is
 * removed in onDestroy because observeForever is not tied to the lifecycle.
 */
package com.prinorel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.bridge.AppHelper;
import app.bridge.LayoutState;
import app.bridge.PopupLayoutListener;
import app.webview.WebFragment;

import com.prinorel.ViewModel.TokenLiveData;
import com.prinorel.common.constant.WebBean;
import com.prinorel.common.mvp.model.ApiModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.HashMap;

/** The app's start: the page in a WebFragment, fed by the backend's app detail. */
public class MainActivity extends FragmentActivity {
    public WebFragment webFragment;
    public ApiModel apiModel;
    public final LayoutState layoutState = new LayoutState();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Registered with observeForever, so it also runs while the activity is stopped; null or empty
     * tokens are skipped.
     */
    public final Observer<String> tokenObserver = token -> {
        if (!TextUtils.isEmpty(token)) {
            disposables.add(apiModel.addToken(token, getPackageName()).subscribe(
                    response -> Log.i("MainActivity", "addToken: " + response.msg),
                    error -> Log.e("MainActivity", "addToken failed", error)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // A generated id is needed because the fragment transaction finds its container by id.
        content.setId(View.generateViewId());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(content, params);
        layoutState.anchorView = content;
        layoutState.layoutParams = params;
        layoutState.needsMeasure = true;
        // The listener shares layoutState, which holds the content view and its params, and runs
        // on every global layout of the content.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new PopupLayoutListener(layoutState, 0));

        webFragment = new WebFragment();
        // commitNow attaches the fragment before the network call below; loadUrl works either way,
        // since it keeps the URL until the WebView exists.
        getFragmentManager().beginTransaction().add(content.getId(), webFragment).commitNow();

        apiModel = new ApiModel(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("packageName", getPackageName());
        disposables.add(apiModel.appDetail(map).subscribe(response -> {
            WebBean bean = response.data;
            // A reply without data leaves the page blank and shows no update prompt.
            if (bean == null) return;
            webFragment.loadUrl(bean.url);
            AppHelper.checkAndShowUpdate(this, bean.appDownloads, bean.topUrl);
        }, error -> Log.e("MainActivity", "appDetail failed", error)));

        // Must come after apiModel is created: observeForever delivers an already-set token at
        // once, and the observer uses apiModel.
        TokenLiveData.getInstance().observeForever(tokenObserver);
        AppHelper.handleNotificationClick(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent instead of the launch
        // one.
        setIntent(intent);
        AppHelper.handleNotificationClick(intent);
    }

    @Override
    protected void onDestroy() {
        TokenLiveData.getInstance().removeObserver(tokenObserver);
        // clear disposes pending requests, so no reply reaches webFragment after destroy.
        disposables.clear();
        super.onDestroy();
    }
}
