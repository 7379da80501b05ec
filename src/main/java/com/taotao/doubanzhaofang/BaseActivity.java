/*
 * Base activity that logs every lifecycle callback with one tag, can register itself with the
 * default EventBus for its lifetime, and provides helpers for the content root view, a one-shot
 * layout listener and a toolbar that navigates back. A subclass turns on EventBus by calling
 * setRegisterEventBus(true) before this onCreate runs. onDestroy reads the same flag to
 * unregister. A click wired from XML to onXMLClick is passed down to each attached BaseFragment,
 * which passes it on to its own child fragments.
 */
package com.taotao.doubanzhaofang;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.taotao.logger.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听生命周期
 * 注册 EventBus
 */
public class BaseActivity extends AppCompatActivity {

    public static final String LIFE_TAG = " LIFE_ACTIVITY_ ";

    protected Toolbar toolbar;

    /**
     * Read in both onCreate and onDestroy. It must not change between them, or register and
     * unregister would not pair up.
     */
    private boolean registerEventBus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens only here, so the flag must be set before the subclass calls
        // super.onCreate.
        if (registerEventBus) {
            EventBus.getDefault().register(this);
        }
        Logger.d(LIFE_TAG + "===onCreate=== : " + this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(LIFE_TAG + "===onNewIntent=== : " + this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(LIFE_TAG + "===onStart=== : " + this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(LIFE_TAG + "===onResume=== : " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(LIFE_TAG + "===onPause=== : " + this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(LIFE_TAG + "===onStop=== : " + this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(LIFE_TAG + "===onSaveInstanceState=== : " + this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.d(LIFE_TAG + "===onRestoreInstanceState=== : " + this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops event delivery before teardown starts.
        if (registerEventBus) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        Logger.d(LIFE_TAG + "===onDestroy=== : " + this);
    }

    /**
     * Calls the listener once, after the next global layout pass of the view set by
     * setContentView. setContentView must have run first, or getXMLRootView returns null and this
     * call throws.
     */
    public void listenerLayoutInflated(final OnLayoutInflatedListener listener) {
        final View view = getXMLRootView();

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                // The listener removes itself before calling back, so it fires once. Above API 16
                // it uses the newer remove method; on API 16 and below it uses the older name for
                // the same call.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                listener.onLayoutInflated();
            }
        });
    }

    public ViewGroup getRootView() {
        return (ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public ViewGroup getXMLRootView() {
        // window设置的ContentView所对应的ViewGroup
        return (ViewGroup) getRootView().getChildAt(0);
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated();
    }

    protected void initToolbar() {
        initToolbar(R.id.toolbar);
    }

    /**
     * The layout must contain a Toolbar with this id, or toolbar is null and the calls after
     * setSupportActionBar fail. The title is copied from the activity title at call time.
     */
    protected void initToolbar(int toolbarRes) {
        toolbar = (Toolbar) findViewById(toolbarRes);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(getTitle());
    }

    /**
     * Null entries in the fragment list are skipped, and only BaseFragment instances get the
     * click. Each of them repeats this for its child fragments, so one click reaches the whole
     * BaseFragment tree.
     */
    public void onXMLClick(View v) {
        Logger.d("onXMLClick");
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null) {
            for (Fragment item : list) {
                if (item != null) {
                    Logger.d("fragment name = " + item.getClass().getSimpleName());
                    if (item instanceof BaseFragment) {
                        ((BaseFragment) item).onXMLClick(v);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("---onActivityResult--- requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data + " " + this);
    }

    public void setRegisterEventBus(boolean registerEventBus) {
        this.registerEventBus = registerEventBus;
    }
}
