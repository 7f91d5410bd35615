/*
 * Shows one account log entry. onAttach stores the host activity, and onCreate then uses it to
 * read the serialized "logItem" argument and find the NavController. onCreateView inflates the
 * layout, looks up every required child by ID and packs them into a TipsViewBinding. onViewCreated
 * fills the views from logItem and attaches click listeners. The lifecycle order is onAttach,
 * onCreate, onCreateView, onViewCreated, and each step uses fields set by the step before it.
 */
package com.bytedance.topgo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.bean.LogListBean;
import com.bytedance.topgo.view.InfoLayout;
import com.volcengine.corplink.R;

import unnamed.AccountLogClickListener;
import unnamed.TipsViewBinding;
import unnamed.LayoutTitlebarBinding;

public class AccountLogDetailFragment extends Fragment {

    /**
     * Set in onAttach and used in onCreate and onCreateView, so it must not be read before the
     * fragment is attached.
     */
    public FragmentActivity activity;
    public NavController navController;
    /**
     * Read from the arguments in onCreate. It stays null if the fragment was created without
     * arguments.
     */
    public LogListBean.LogItem logItem;
    /**
     * Built in onCreateView and read in onViewCreated.
     */
    public TipsViewBinding binding;

    public boolean isLoaded = false;
    public boolean isRefreshing = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws.
        activity = (FragmentActivity) context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getSerializable returns null when the key is absent. onViewCreated reads logItem's
            // fields without a check, so callers must supply a "logItem" argument.
            logItem = (LogListBean.LogItem) bundle.getSerializable("logItem");
        }
        // Navigation looks up the view with this ID in the activity and throws if it is missing or
        // has no NavController. The activity's layout must therefore already contain the nav host
        // by onCreate.
        navController = Navigation.findNavController(activity, R.id.account_nav_host);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity's inflater rather than the one passed in, with no parent, so the
        // container plays no part in the root's layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_account_log_detail, null, false);
        // id always holds the ID of the lookup in progress. Each lookup runs only if the previous
        // one succeeded, so when one returns null, id still names that ID for the exception below.
        int id = R.id.account_log_detail_ip;
        InfoLayout accountLogDetailIp = ViewBindings.findChildViewById(view, id);
        if (accountLogDetailIp != null) {
            id = R.id.account_log_detail_module;
            InfoLayout accountLogDetailModule = ViewBindings.findChildViewById(view, id);
            if (accountLogDetailModule != null) {
                id = R.id.account_log_detail_when;
                InfoLayout accountLogDetailWhen = ViewBindings.findChildViewById(view, id);
                if (accountLogDetailWhen != null) {
                    id = R.id.cl_log_detail_device;
                    ConstraintLayout clLogDetailDevice = ViewBindings.findChildViewById(view, id);
                    if (clLogDetailDevice != null) {
                        id = R.id.cl_log_detail_first;
                        ConstraintLayout clLogDetailFirst = ViewBindings.findChildViewById(view, id);
                        if (clLogDetailFirst != null) {
                            id = R.id.cl_log_detail_first_device;
                            ConstraintLayout clLogDetailFirstDevice = ViewBindings.findChildViewById(view, id);
                            if (clLogDetailFirstDevice != null) {
                                id = R.id.cl_log_detail_msg;
                                ConstraintLayout clLogDetailMsg = ViewBindings.findChildViewById(view, id);
                                if (clLogDetailMsg != null) {
                                    id = R.id.iv_log_more;
                                    ImageView ivLogMore = ViewBindings.findChildViewById(view, id);
                                    if (ivLogMore != null) {
                                        id = R.id.iv_log_more_device;
                                        ImageView ivLogMoreDevice = ViewBindings.findChildViewById(view, id);
                                        if (ivLogMoreDevice != null) {
                                            id = R.id.toolbar;
                                            View toolbar = ViewBindings.findChildViewById(view, id);
                                            if (toolbar != null) {
                                                // The raw toolbar view is wrapped by
                                                // LayoutTitlebarBinding.bind, and only the wrapper goes
                                                // into the binding. onViewCreated reads its
                                                // title and ivBack fields.
                                                LayoutTitlebarBinding toolbarB = LayoutTitlebarBinding.bind(toolbar);
                                                id = R.id.tv_log_detail_content_more;
                                                TextView tvLogDetailContentMore = ViewBindings.findChildViewById(view, id);
                                                if (tvLogDetailContentMore != null) {
                                                    id = R.id.tv_log_detail_content_more_device;
                                                    TextView tvLogDetailContentMoreDevice = ViewBindings.findChildViewById(view, id);
                                                    if (tvLogDetailContentMoreDevice != null) {
                                                        id = R.id.tv_log_detail_device;
                                                        TextView tvLogDetailDevice = ViewBindings.findChildViewById(view, id);
                                                        if (tvLogDetailDevice != null) {
                                                            id = R.id.tv_log_detail_msg;
                                                            TextView tvLogDetailMsg = ViewBindings.findChildViewById(view, id);
                                                            if (tvLogDetailMsg != null) {
                                                                // The layout's root must be a ConstraintLayout, or
                                                                // this cast throws.
                                                                ConstraintLayout root = (ConstraintLayout) view;
                                                                // Argument order decides which view each
                                                                // TipsViewBinding field holds. onViewCreated reaches
                                                                // the views only through those fields, so reordering
                                                                // the arguments changes which view receives which
                                                                // text or listener.
                                                                binding = new TipsViewBinding(root, accountLogDetailIp, accountLogDetailModule, accountLogDetailWhen, clLogDetailFirst, clLogDetailFirstDevice, ivLogMore, ivLogMoreDevice, toolbarB, tvLogDetailContentMore, tvLogDetailContentMoreDevice);
                                                                // Reached only when all fourteen lookups returned
                                                                // non-null.
                                                                return root;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached after the first null lookup. For example, if account_log_detail_when is missing,
        // id still equals that ID, the chain stops there, and the message ends with its resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so binding is already set here.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) ((LayoutTitlebarBinding) binding.descriptionText).title).setText(R.string.account_log_detail_title);
        ((AppCompatImageView) ((LayoutTitlebarBinding) binding.descriptionText).ivBack).setOnClickListener(new AccountLogClickListener(this,0));
        // The three AccountLogClickListener instances share one class and differ only in the int
        // passed with the fragment: 0 for the back view, 1 here and 2 below.
        binding.secondaryLayout.setOnClickListener(new AccountLogClickListener(this,1));
        binding.tipsContainer.setOnClickListener(new AccountLogClickListener(this,2));
        ((InfoLayout) binding.bannerLayout).setRightText(logItem.module);
        // Requires a non-null logItem; without the "logItem" argument this line throws
        // NullPointerException.
        binding.titleText.setText(logItem.messages);
        ((InfoLayout) binding.closeButton).setRightText(logItem.ip_address);
        ((InfoLayout) binding.divider).setRightText(logItem.created_at);
        // The last text set; each logItem field goes to the view held in the binding field named
        // on its line.
        binding.subtitleText.setText(logItem.user_agent);
    }
}
