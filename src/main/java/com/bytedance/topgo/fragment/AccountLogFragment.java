/*
 * Lists account log entries in a RecyclerView. onCreate gets the activity-scoped AccountViewModel
 * and registers a LogListObserver on its logList. onViewCreated builds an AccountLogAdapter over
 * logListBean.items, wraps it in a LoadMoreWrapper, and attaches a scroll listener and an item
 * click listener. It then sets the load state and asks the view model for the first page.
 */
package com.bytedance.topgo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.topgo.activity.adapter.AccountLogAdapter;
import com.bytedance.topgo.activity.adapter.LoadMoreWrapper;
import com.bytedance.topgo.bean.LogListBean;
import com.bytedance.topgo.viewmodel.AccountViewModel;
import com.volcengine.corplink.R;

import unnamed.BaseFragment;
import unnamed.LogItemClickListener;
import unnamed.LogListObserver;
import unnamed.LogListScrollListener;

public class AccountLogFragment extends BaseFragment {
    public FragmentActivity activity;
    public NavController navController;
    public AccountViewModel viewModel;

    /**
     * Created in onViewCreated. It is the adapter the RecyclerView actually sees, with the
     * AccountLogAdapter inside it.
     */
    public LoadMoreWrapper loadMoreWrapper;

    /**
     * Created with the fragment and final; its items list is handed to the adapter in
     * onViewCreated.
     */
    public final LogListBean logListBean = new LogListBean();

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so other fragments of the same activity get the same
        // AccountViewModel instance.
        viewModel = new ViewModelProvider(activity).get(AccountViewModel.class);
        if (viewModel != null) {
            // Bound to this fragment's lifecycle and registered once per fragment instance,
            // because it happens in onCreate rather than onViewCreated.
            viewModel.logList.observe(this,new LogListObserver(this, 0));
        }
        navController = Navigation.findNavController(activity, R.id.account_nav_host);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_log, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.toolbar_tv_id)).setText(R.string.account_home_item_log);
        View backV = view.findViewById(R.id.toolbar_rl_back);
        // The back view is optional in this layout; its click handler is attached only when it
        // exists.
        if (backV != null) {
            backV.setOnClickListener(v -> navController.popBackStack());
        }
        RecyclerView recyclerView = view.findViewById(R.id.account_log_recycleView);
        AccountLogAdapter accountLogAdapter = new AccountLogAdapter(logListBean.items);
        loadMoreWrapper = new LoadMoreWrapper(accountLogAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(loadMoreWrapper);
        recyclerView.addOnScrollListener(new LogListScrollListener(this));
        accountLogAdapter.setOnItemClickListener(new LogItemClickListener(this));
        loadMoreWrapper.setLoadState(1);
        // Runs last, after the adapter, wrapper and listeners are attached.
        viewModel.getLogList(20,0,0,0);
    }
}
