/*
 * Shows a fixed sample meeting description, made of an introduction and a timed agenda, as a
 * writing template. The title bar is set first, and then a scrollable text view built in code,
 * with no layout file, becomes the content.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.MyUtils;

public class MeetingTemplateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        mTitleBar.setTitleText(R.string.meeting_info_template);
        mTitleBar.setLogo(R.drawable.titlebar_back);
        setAbContentView(createTextView());
    }

    private View createTextView() {
        // A ScrollView takes a single child. Wrapping the one TextView lets the long sample
        // scroll.
        ScrollView scrollView = new ScrollView(mContext);
        TextView textView = new TextView(mContext);
        textView.setTextColor(getResources().getColor(R.color.text_primary_light));
        // Uses the PX unit because getDimensionPixelSize already returns pixels; the default SP
        // unit would scale the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        // Converts 10 dp to pixels for the same padding on all four sides.
        int padding = MyUtils.dip2px(mContext, 10f);
        textView.setPadding(padding, padding, padding, padding);

        // The sample text is a fixed string in code, so it is not translated with the string
        // resources.
        textView.setText("       会议介绍：\n" +
                "       酒类电商“八年抗战”的结果，似乎也并无太大件数，龙头酒仙网所打下的江山，也不过是年销售15亿的盘子；市场亚军1919去年的销售额只有区区6个亿。这四会市酒类电商的宿命，经过多轮巨额融资的也买酒，酒仙网，发展过程中无一不是一波三折，沉沉浮浮，可谓命运多舛。大多数点商，无不适进军过红酒、洋酒、啤酒、白酒，但最后依然多半退回到红酒品类；多类电商也发力过恒温恒湿仓库，自建物流，但多半烧钱后开始后退；现在正大举进攻o2o线下连锁，却又是巨大的烧钱行动。流量何来？三公影响几何？场景化如何实现？90后用户如何获取？敬请关注本会议。\n" +
                "    \n" +
                "       会议议程：\n" +
                "       0~5分钟：主持人解读当前酒类电商大环境\n" +
                "       5~30分钟：酒仙网ceo讲述酒仙网的发展历程回顾\n" +
                "       30~45分钟：1919ceo讲述1919 o2o发展现状以及经验教训\n" +
                "       45~60分钟：主持人、酒仙网ceo、1919ceo圆桌会议，并回答参会用户的提问");
        scrollView.addView(textView);
        return scrollView;
    }
}
