/*
 * Shows the search tag groups for one search category, reading both the tag data and the loading
 * state from the hosting SearchActivity. The activity reports start, success and failure through
 * ILoadingCallback, and each switches the LoadingHelperLayout between loading, content or empty,
 * and error views; bindLoadingState replays the current state whenever the view is returned. On
 * success, hasData checks the category's tag lists, and bindView builds one titled FlowLayout
 * section per list. Tapping a tag starts a new search with that tag. The view tree is built once
 * and kept in windowLayout across onCreateView calls.
 */
package com.ralnetia.guiren.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.net.SearchTagResult;
import com.ralnetia.guiren.support.view.LoadingHelperLayout;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.FlowLayout;

import java.util.List;

public class TagFragment extends BaseFragment implements SearchActivity.ILoadingCallback {
    private ViewGroup layoutSearchTags;
    private LoadingHelperLayout loadingHelper;
    /**
     * Read from the arguments on the first onCreateView; it picks which holders hasData checks and
     * which bind method runs.
     */
    public int type;

    public static TagFragment newInstance(int type){
        TagFragment myFragment = new TagFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreateView.
        args.putInt("type",type);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // windowLayout, inherited from the base class, caches the built view, so later calls skip
        // inflating and keep the tag sections already added.
        if (windowLayout==null)
        {
            type = getArguments().getInt("type");
            View rootView = inflater.inflate(R.layout.fragment_search_tags,null);
            layoutSearchTags = (ViewGroup) ViewUtils.findViewById(rootView,R.id.layout_search_tags);
            loadingHelper=new LoadingHelperLayout(mContext);
            loadingHelper.addContentView(inflater,rootView);
            windowLayout=loadingHelper;
        }
        // Runs on every call, not only the first, so a reused view reflects whatever loading state
        // the activity reports now.
        bindLoadingState();
        // The cached view may still be attached to an earlier container, and Android refuses to
        // add a view that already has a parent.
        ViewUtils.removeFromParent(windowLayout);
        return windowLayout;
    }

    private SearchActivity getSearchActivity(){
        // The cast assumes the host activity is a SearchActivity; every lookup of tags and loading
        // state goes through it.
        return (SearchActivity)getActivity();
    }

    private void bindLoadingState(){
        // Loading is checked first, so a bean left from an earlier load is not shown while a new
        // request runs; otherwise a non-null bean counts as success and a null one as failure.
        if (getSearchActivity().isLoadingTag()){
            onLoadingStart();
        }else if (getSearchActivity().getTagBean()!=null){
            onLoadingSuccess();
        }else{
            onLoadingFailed();
        }
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks the activity to fetch the tags again; the outcome arrives back through the
            // callback methods below.
            getSearchActivity().getSearchTag();
        }
    };

    @Override
    public void onLoadingSuccess() {
        // loadingHelper is null until the first onCreateView, so callbacks before that do nothing,
        // and bindLoadingState applies the state later.
        if (loadingHelper!=null){
            loadingHelper.showContent();
            if (hasData()){
                // bindView appends sections to layoutSearchTags and removes none already there,
                // so sections from an earlier bind are cleared first.
                layoutSearchTags.removeAllViews();
                bindView();
            }else {
                loadingHelper.showEmptyView(R.string.no_search_tags);
            }
        }

    }

    @Override
    public void onLoadingStart() {
        if (loadingHelper!=null){
            loadingHelper.showLoadingView(R.string.laoding_search_tags);
        }
    }

    @Override
    public void onLoadingFailed() {
        if (loadingHelper!=null){
            loadingHelper.showErrorView(retryClickListener);
        }
    }

    // type 0: user, 1: meeting, 2: tribe, 3: dynamic
    private boolean hasData(){
        SearchTagResult bean=getSearchActivity().getTagBean();
        // A null bean, null data or an unknown type all yield false, which leads onLoadingSuccess
        // to show the empty view.
        if (bean!=null&&bean.data!=null){
            switch (type) {
                case 0:{
                    SearchTagResult.TagPageUserHolder user=bean.data.user;
                    // Example: a user holder with no company tags but one industry tag counts as
                    // having data.
                    return user!=null&&(notEmpty(user.company) || notEmpty(user.industry));
                }
                case 2: {
                    SearchTagResult.TagPageTribeHolder dy=bean.data.tribe;
                    return dy!=null&&(notEmpty(dy.tag)||notEmpty(dy.industry));
                }
                case 3: {
                    SearchTagResult.TagPageDynamicHolder dy=bean.data.dynamic;
                    return dy!=null&&notEmpty(dy.tag);
                }
                case 1: {
                    SearchTagResult.TagPageMeetingHolder dy=bean.data.meeting;
                    return dy!=null&&notEmpty(dy.industry);
                }
                default:
                    break;
            }
        }
        return false;
    }

    private boolean notEmpty(SearchTagResult.TagListHolder listHolder){
        // A null holder, a null detail list or a list of size zero all count as empty.
        return listHolder!=null&&listHolder.detail!=null&&listHolder.detail.size()>0;
    }

    private void bindView(){
        switch (type) {
            case 1:
                bindMeetingView();
                break;
            case 0:
                bindUserView();
                break;
            case 3:
                bindDynamicView();
                break;
            case 2:
                bindTribeView();
                break;
            default:
                break;
        }
    }

    private void bindUserView(){
        // Runs only after hasData returned true for type 0, which guarantees that bean, data and
        // user are non-null here.
        SearchTagResult bean=getSearchActivity().getTagBean();
        View.OnClickListener comListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTagResult.SearchTag tag=(SearchTagResult.SearchTag)v.getTag();
                // The last argument tells which list the tag came from: 1 for company and 2 for
                // industry.
                SearchActivity.startSearch(mContext,type,tag.name,1);
            }
        };
        bindTagsHolderView(bean.data.user.company,comListener);
        View.OnClickListener industryListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTagResult.SearchTag tag=(SearchTagResult.SearchTag)v.getTag();
                SearchActivity.startSearch(mContext, type, tag.name, 2);
            }
        };
        bindTagsHolderView(bean.data.user.industry,industryListener);
    }

    private void bindDynamicView(){
        SearchTagResult bean=getSearchActivity().getTagBean();
        View.OnClickListener tagListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTagResult.SearchTag tag=(SearchTagResult.SearchTag)v.getTag();
                // Dynamic tags pass 0, the same value tribe tags use for their tag list.
                SearchActivity.startSearch(mContext, type, tag.name, 0);
            }
        };
        bindTagsHolderView(bean.data.dynamic.tag,tagListener);
    }

    private void bindTribeView(){
        SearchTagResult bean=getSearchActivity().getTagBean();
        View.OnClickListener industryListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTagResult.SearchTag tag = (SearchTagResult.SearchTag) v.getTag();
                // Tribe industry tags pass 1 and plain tribe tags pass 0; the industry section is
                // added first, so it appears above.
                SearchActivity.startSearch(mContext, type, tag.name, 1);
            }
        };
        bindTagsHolderView(bean.data.tribe.industry, industryListener);
        View.OnClickListener tagListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTagResult.SearchTag tag = (SearchTagResult.SearchTag) v.getTag();
                SearchActivity.startSearch(mContext, type, tag.name, 0);
            }
        };
        bindTagsHolderView(bean.data.tribe.tag, tagListener);
    }

    private void bindMeetingView(){
        SearchTagResult bean=getSearchActivity().getTagBean();
        View.OnClickListener industryListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTagResult.SearchTag tag=(SearchTagResult.SearchTag)v.getTag();
                // Meeting tags pass the tag name and industry id in a bundle built by
                // SearchMeetingFragment.getBundle, with a null keyword.
                Bundle bundle = SearchMeetingFragment.getBundle(1, tag.name, tag.industryid);
                SearchActivity.startSearch(mContext, type, null, bundle);
            }
        };
        bindTagsHolderView(bean.data.meeting.industry,industryListener);
    }

    private void bindTagsHolderView(SearchTagResult.TagListHolder tagHolder,View.OnClickListener clickListener){
        // A null holder or a null detail list adds no section; an empty but non-null list still
        // adds a titled section with no tags.
        if (tagHolder!=null&&tagHolder.detail!=null){
            // Inflated against layoutSearchTags for its layout params but not attached; it is
            // added only after its tags are filled in.
            View layoutParagraph=mInflater.inflate(R.layout.layout_search_tags_item,layoutSearchTags, false);
            TextView tvName = (TextView) ViewUtils.findViewById(layoutParagraph,R.id.tv_tag_holder_name);
            FlowLayout tagLayout = (FlowLayout) ViewUtils.findViewById(layoutParagraph, R.id.fl_tags);
            tvName.setText(tagHolder.name);
            if (tagHolder.detail!=null){
                List<SearchTagResult.SearchTag> tagList=tagHolder.detail;
                for (SearchTagResult.SearchTag tag:tagList){
                    tagLayout.addView(createTag(tag, clickListener), FlowLayout
                            .getTextLayoutParams(mContext));
                }
                layoutSearchTags.addView(layoutParagraph);
            }
        }
    }

    private TextView createTag(SearchTagResult.SearchTag tag,View.OnClickListener onClickListener) {
        TextView textView = new TextView(getActivity());
        textView.setText(tag.name);
        textView.setTextSize(12);
        // 5 dp is converted to pixels for the current screen density and applied equally on all
        // four sides.
        int padding= MyUtils.dip2px(mContext,5);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundResource(R.drawable.selector_btn_shape_white_trans);
        textView.setTextColor(getResources().getColor(R.color.blue));
        textView.setOnClickListener(onClickListener);
        // The tag object is stored on the view so that the shared click listener can read back the
        // tapped tag's name and id.
        textView.setTag(tag);
        return textView;
    }
}
