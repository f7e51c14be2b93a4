/*
 * Row view for one recommended app showing its icon, name and summary. The download button opens
 * the app's download url at once, while a tap on the row opens a detail dialog held on
 * RecommendActivity.instance. That dialog is created on the first tap and then reused by every
 * row, being rebound to the tapped row's item each time. bindItem must run before either click, as
 * both read recommendItem.
 */
package cn.telleto.android.digitize.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.activity.RecommendActivity;
import cn.telleto.android.digitize.wys_modern_german.R;

import welderex.hub.ImageFetcher;
import welderex.hub.RecommendItem;

public class ViewRecommendItem extends LinearLayout {

    private ImageView imageView;
    private TextView nameView;
    private TextView summaryView;

    private LayoutParams layoutParams;

    public ViewRecommendItem(Context context) {
        super(context);
        // Without XML attributes the inflated child fills this layout; the other constructor
        // derives its params from the attributes instead.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initViews();
    }

    public ViewRecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutParams = generateLayoutParams(attrs);
        initViews();
    }

    private RecommendItem recommendItem;

    private void openDownloadPage() {
        Uri uri = Uri.parse(recommendItem.downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void initViews() {
        LayoutInflater inflater
                = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent drops the layout's own root params, so the child is added
        // with explicit params.
        View view = inflater.inflate(R.layout.recommend_item, null);
        addView(view, layoutParams);
        imageView = (ImageView) view.findViewById(R.id.recommend_item_img);
        nameView = (TextView) view.findViewById(R.id.recommend_item_name);
        summaryView = (TextView) view.findViewById(R.id.recommend_item_summary);
        view.findViewById(R.id.recommend_item_download).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadPage();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no activity instance is available the tap does nothing.
                RecommendActivity activity = RecommendActivity.instance;
                if (null == activity) {
                    return;
                }

                // One dialog per activity, created on the first row tap and kept on the activity.
                if (null == activity.recommendDownloadDialog) {
                    activity.recommendDownloadDialog = new DialogRecommendDownload(RecommendActivity.instance);
                }

                // Rebinding on every tap replaces whatever row the shared dialog showed last.
                RecommendActivity.instance.recommendDownloadDialog.bindItem(ViewRecommendItem.this.recommendItem);
                RecommendActivity.instance.recommendDownloadDialog.show();
            }
        });
    }

    public void bindItem(RecommendItem item) {
        recommendItem = item;
        ImageFetcher.getInstance().display(recommendItem.iconUrl, imageView);

        nameView.setText(recommendItem.name);
        summaryView.setText(recommendItem.summary);
    }
}
