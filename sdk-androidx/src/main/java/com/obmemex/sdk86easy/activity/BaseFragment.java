/*
 * Base for fragments that build their view in initView. Before that call it keeps a reference to
 * the host only when the host is a CallActivity, otherwise mActivity stays null.
 */
package com.obmemex.sdk86easy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public CallActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if(getActivity() instanceof CallActivity){
            mActivity = (CallActivity) getActivity();
        }
        return initView();
    }

    public abstract View initView();
}
