/*
 * Shows one service-number message: its date plus either a detailed card for a single entry or a
 * stacked list for several. onFinishInflate must run before notifyDataUpdate, because it looks up
 * all the child views that the update later fills. notifyDataUpdate resets both layouts, and
 * refreshServiceData picks one by entry count; in the list form the first entry uses a larger
 * layout and the rest a compact one, separated by one-pixel lines. Each clickable block carries
 * its entry position as a tag, which the shared click listener uses to index mServiceNumbers and
 * open WebActivity with the entry's URL.
 */
package com.brilera.isp.ui.widget.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.ui.activity.WebActivity;
import com.brilera.isp.utils.StringUtil;

import java.util.List;

/**
 * 
 * 类描述：服务号自定义view
 */
public class ServiceNumberView extends LinearLayout {

    private ImageView _icon;
    private TextView _title;
    private TextView _secondTitle;
    private TextView _secondTitle1;
    private TextView _thirdTitle;
    private ImageView _image;
    private TextView _content;
    private TextView _time;
    private TextView _more;
    private LinearLayout mMutilViewLayout;
    private LinearLayout mSingleViewLayout;
    private TextView _footContent;
    private View mSplitLine;
    private ServiceNumber mServiceNumber;
    /**
     * Held so the click listener can map a tapped view's tag back to its entry; replaced on each
     * update.
     */
    private List<ServiceNumber.ServiceNumberItem> mServiceNumbers;

    private OnClickListener onSMItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Tags are list positions set by initView and generateMutilView, not child positions
            // in the layout.
            int currentIndex = (Integer) v.getTag();
            ServiceNumber.ServiceNumberItem item = mServiceNumbers.get(currentIndex);
            // Entries without a URL do nothing when tapped.
            if (StringUtil.notEmpty(item.getUrl())) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                // The address is passed under the baseUrl extra key.
                intent.putExtra("baseUrl", item.getUrl());
                getContext().startActivity(intent);
            }
        }
    };

    public ServiceNumberView(Context context) {
        super(context);
        init(context);
    }

    public ServiceNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ServiceNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    private void initView() {
        _time = (TextView) findViewById(R.id.time);

        mSingleViewLayout = (LinearLayout) findViewById(R.id.singleView);
        // The single card always stands for entry 0, so its tag is fixed once here.
        mSingleViewLayout.setTag(0);
        mSingleViewLayout.setOnClickListener(onSMItemClickListener);

        _title = (TextView) findViewById(R.id.sm_title);
        _icon = (ImageView) findViewById(R.id.sm_icon);
        _secondTitle = (TextView) findViewById(R.id.sm_second_title);
        _secondTitle1 = (TextView) findViewById(R.id.sm_second_title1);
        _thirdTitle = (TextView) findViewById(R.id.sm_third_title);
        _image = (ImageView) findViewById(R.id.sm_image);
        _content = (TextView) findViewById(R.id.sm_content);
        _footContent = (TextView) findViewById(R.id.sm_foot);
        _more = (TextView) findViewById(R.id.sm_all);
        mSplitLine = findViewById(R.id.splitLineView);

        mMutilViewLayout = (LinearLayout) findViewById(R.id.mutilView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void notifyDataUpdate(ServiceNumber serviceNumber) {
        this.mServiceNumber = serviceNumber;
        // Both layouts start hidden and old list rows are removed, so a view reused for another
        // message keeps nothing from the previous one; refreshServiceData then makes at most one
        // layout visible.
        mSingleViewLayout.setVisibility(View.GONE);
        mMutilViewLayout.setVisibility(View.GONE);
        mMutilViewLayout.removeAllViews();
        refreshServiceData(serviceNumber);
    }

    private void refreshServiceData(ServiceNumber serviceNumber) {
        _time.setText(serviceNumber.getmMsgDate());
        mServiceNumbers = serviceNumber.getmServiceNumberList();
        // With no entries only the date is shown and both layouts stay hidden.
        if (mServiceNumbers == null || mServiceNumbers.size() == 0) {
            return;
        }

        // Two or more entries switch to the list form; exactly one uses the detailed card.
        if (mServiceNumbers.size() > 1) {
            mMutilViewLayout.setVisibility(View.VISIBLE);
            generateMutilView(mServiceNumbers);
        } else {

            // Only one entry exists here, so the card is filled field by field from it.
            ServiceNumber.ServiceNumberItem item = mServiceNumbers.get(0);
            mSingleViewLayout.setVisibility(View.VISIBLE);
            // Each optional field is shown only when its text is non-empty and hidden otherwise,
            // so a field left over from a previous message never stays visible with stale text.
            if (StringUtil.notEmpty(item.getTitle())) {
                _title.setVisibility(View.VISIBLE);
                _title.setText(item.getTitle());
            } else {
                _title.setVisibility(View.GONE);
            }

            if (StringUtil.notEmpty(item.getContent())) {
                _content.setVisibility(View.VISIBLE);
                _content.setText(item.getContent());
            } else {
                _content.setVisibility(View.GONE);
            }

            if (StringUtil.notEmpty(item.getSubTitle())) {
                _secondTitle.setVisibility(View.VISIBLE);
                _secondTitle.setText(item.getSubTitle());
            } else {
                _secondTitle.setVisibility(View.GONE);
            }
            
            if (StringUtil.notEmpty(item.getSubTitle1())) {
                _secondTitle1.setVisibility(View.VISIBLE);
                _secondTitle1.setText(item.getSubTitle1());
            } else {
                _secondTitle1.setVisibility(View.GONE);
            }

            if (StringUtil.notEmpty(item.getThirdTitle())) {
                _thirdTitle.setVisibility(View.VISIBLE);
                _thirdTitle.setText(item.getThirdTitle());
            } else {
                _thirdTitle.setVisibility(View.GONE);
            }

            if (StringUtil.notEmpty(item.getFootTitle())) {
                _footContent.setVisibility(View.VISIBLE);
                _footContent.setText(item.getFootTitle());
            } else {
                _footContent.setVisibility(View.GONE);
            }

            if (StringUtil.notEmpty(item.getIcon())) {
                _icon.setVisibility(View.VISIBLE);
                ImageLoaderManager.displayImage(getContext().getApplicationContext(), item.getIcon(), _icon);
            } else {
                _icon.setVisibility(View.GONE);
            }

            if (StringUtil.notEmpty(item.getImage())) {
                _image.setVisibility(View.VISIBLE);
                ImageLoaderManager.displayImage(getContext().getApplicationContext(), item.getImage(), _image);
            } else {
                _image.setVisibility(View.GONE);
            }

            
            // The more label and its divider appear only when the entry has a URL, matching the
            // click listener, which acts only then.
            if (StringUtil.notEmpty(item.getUrl())) {
                mSplitLine.setVisibility(View.VISIBLE);
                _more.setVisibility(View.VISIBLE);
            } else {
                mSplitLine.setVisibility(View.GONE);
                _more.setVisibility(View.GONE);
            }
        }
    }

    private void generateMutilView(List<ServiceNumber.ServiceNumberItem> serviceNumbers) {

        // For three entries this adds the first view, a line, a second view, a line and a second
        // view: five children with tags 0, 1 and 2.
        for (int i = 0; i < serviceNumbers.size(); i++) {
            ServiceNumber.ServiceNumberItem item = serviceNumbers.get(i);
            View childView = null;
            if (i == 0) {
                childView = createFirstView(item);
                mMutilViewLayout.addView(childView);
            } else {

                View v = new View(getContext());
                v.setBackgroundColor(getResources().getColor(R.color.line_bg));
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                // Supplying the params here makes the divider one pixel tall across the full
                // width.
                mMutilViewLayout.addView(v, layoutParams);

                childView = createSecondView(item);
                mMutilViewLayout.addView(childView);

            }

            if (childView != null) {
                childView.setTag(i);
                childView.setOnClickListener(onSMItemClickListener);
            }
        }
    }

    private View createFirstView(ServiceNumber.ServiceNumberItem item) {
        // Inflating with a null parent drops the root's layout_ attributes from XML; addView then
        // gives the row the container's default layout parameters.
        View firstView = LayoutInflater.from(getContext()).inflate(R.layout.layout_service_number_item_first, null);
        ImageView imageView = (ImageView) firstView.findViewById(R.id.first_item_image);
        TextView textView = (TextView) firstView.findViewById(R.id.first_item_text);
        textView.setText(item.getTitle());
        // Falls back to the default drawable as background when there is no image URL; the image
        // itself is left unset.
        if (item.getImage() != null && !item.getImage().equals("")) {
            ImageLoaderManager.displayImage(getContext(), item.getImage(), imageView);
        } else {
            imageView.setBackgroundResource(R.drawable.default_image);
        }
        return firstView;
    }

    /**
     * Same binding as createFirstView but with the compact row layout used for every entry after
     * the first.
     */
    private View createSecondView(ServiceNumber.ServiceNumberItem item) {
        View secondView = LayoutInflater.from(getContext()).inflate(R.layout.layout_service_number_item_second, null);
        ImageView imageView = (ImageView) secondView.findViewById(R.id.second_item_image);
        TextView textView = (TextView) secondView.findViewById(R.id.second_item_text);
        textView.setText(item.getTitle());
        if (item.getImage() != null && !item.getImage().equals("")) {
            ImageLoaderManager.displayImage(getContext(), item.getImage(), imageView);
        } else {
            imageView.setBackgroundResource(R.drawable.default_image);
        }
        return secondView;
    }
}
