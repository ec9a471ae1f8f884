/*
 * Base for fragments that put off loading data until their view exists and the fragment resumes.
 * onCreateView has the subclass build the view through createView, then calls initViews, then sets
 * viewCreated. onResume calls lazyLoad, which runs loadData only once, because loadPending is
 * cleared afterward. onCreate caches the host cast to BaseActivity, so the host must be a
 * BaseActivity or the cast fails.
 */
package cn.seltelor.timeview.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.seltelor.timeview.BaseActivity;

public abstract class BaseFragment extends Fragment{
    public boolean viewCreated = false; // 标志位，标志着布局文件是否已经初始化完成
    /**
     * Cleared after the first loadData call, so later resumes do not load again.
     */
    public boolean loadPending=true;
    public BaseActivity activity;
    public View rootView;
    /**
     * 开始加载数据
     */
    public abstract void loadData();
    public abstract View createView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState);
    public abstract void initViews();
    /**
     * 当视图初始化并且对用户可见的时候，执行懒加载
     */
    public final void lazyLoad() {
        if (viewCreated &&  loadPending) {
            loadData(); // 调用数据加载方法
            this.loadPending=false;
        }

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity=(BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView=this.createView(inflater,container,savedInstanceState);
        // initViews runs only after rootView is assigned, so subclasses can look up views inside
        // it.
        this.initViews();
        this.viewCreated = true;
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lazyLoad();
    }
}
