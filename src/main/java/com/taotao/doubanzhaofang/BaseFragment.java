/*
 * Base fragment that logs lifecycle callbacks, can register with the default EventBus from
 * onCreate until onDetach, and keeps its inflated root view so it is built once per instance.
 * Subclasses call inflateRootView from onCreateView and put one-time setup in initView. On later
 * view creations the cached view is returned instead. onDestroyView detaches the cached view from
 * its old parent so it can be attached again.
 */
package com.taotao.doubanzhaofang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taotao.logger.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听生命周期
 * 注册 EventBus
 */
public class BaseFragment extends Fragment {

    public static final String LIFE_TAG = " LIFE_FRAGMENT_ ";
    /**
     * Set by the first inflateRootView call and kept across onDestroyView. It is null until then.
     */
    public View rootView;
    public boolean isReUsed;
    private boolean registerEventBus;
    private boolean isDestroyed = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.v(LIFE_TAG + "===onAttach=== : " + this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag must be set before this runs, for example in onAttach, which comes earlier.
        if (registerEventBus) {
            EventBus.getDefault().register(this);
        }
        Logger.v(LIFE_TAG + "===onCreate=== : " + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LIFE_TAG + "===onCreateView=== : " + this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(LIFE_TAG + "====onResume===== : " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.v(LIFE_TAG + "===onPause=== : " + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.v(LIFE_TAG + "===onStop=== : " + this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.d(LIFE_TAG + "===onDestroyView=== : " + this);
        // A View that still has a parent cannot be added to another one. Removing the cached root
        // here lets the next onCreateView return it into a new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void onDetach() {
        // Unregistering happens here rather than in onDestroy, using the same flag that was
        // checked in onCreate.
        if (registerEventBus) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetach();
        // Set after super.onDetach and never reset.
        isDestroyed = true;
        Logger.w(LIFE_TAG + "===onDetach=== : " + this);
    }

    /**
     * onDetach后为生命结束。
     */
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.d(LIFE_TAG + "===onSaveInstanceState=== : " + this);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.v(LIFE_TAG + "===onViewCreated=== : " + this);
    }

    public void onXMLClick(View v) {
        Logger.v("onMyCLick");
        // Uses the child fragment manager, so each call reaches one nesting level and the
        // recursion covers deeper ones. Null entries are skipped.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment item : list) {
                if (item == null) {
                    continue;
                }
                Logger.v("fragment name = " + item.getClass().getSimpleName());
                if (item instanceof BaseFragment) {
                    ((BaseFragment) item).onXMLClick(v);
                }
            }
        }
    }

    /**
     * Example: the first call inflates layoutResid without attaching it to container, runs
     * initView once and sets isReUsed to false. After onDestroyView and a new onCreateView, the
     * same view is returned with isReUsed true, and initView is not called again.
     */
    public View inflateRootView(LayoutInflater inflater, ViewGroup container, int layoutResid) {
        if (rootView == null) {
            isReUsed = false;
            rootView = inflater.inflate(layoutResid, container, false);
            initView(rootView);
        } else {
            isReUsed = true;
        }
        return rootView;
    }

    protected void initView(View rootView) {

    }

    public ViewGroup getRootView() {
        // Goes through getActivity(), so it works only while the fragment is attached.
        return (ViewGroup) getActivity().getWindow().findViewById(android.R.id.content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.v("---onActivityResult--- requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data + " " + this);
    }

    public void setRegisterEventBus(boolean registerEventBus) {
        this.registerEventBus = registerEventBus;
    }

}
