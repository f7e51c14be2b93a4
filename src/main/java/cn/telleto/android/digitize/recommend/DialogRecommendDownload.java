/*
 * Dialog that shows one recommended app's icon, name, developer, size and detail, and on
 * confirmation opens its download url in whatever app handles it. The constructor inflates the
 * layout, caches the views and sends both buttons to one listener. bindItem must run before the
 * confirm button is pressed, since the listener reads recommendItem.
 */
package cn.telleto.android.digitize.recommend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.wys_modern_german.R;

import welderex.hub.ImageFetcher;
import welderex.hub.RecommendItem;
import welderex.hub.StringUtils;

public class DialogRecommendDownload extends Dialog {

    private TextView nameView;
    private TextView developerView;
    private TextView sizeView;
    private TextView detailView;
    private ImageView imageView;

    public DialogRecommendDownload(Context context) {
        super(context, R.style.RecommendDialogTheme);
        setContentView(R.layout.recommend_download_dialog);
        imageView = (ImageView) findViewById(R.id.recommend_download_dialog_img);
        nameView = (TextView) findViewById(R.id.recommend_download_dialog_name);
        developerView = (TextView) findViewById(R.id.recommend_download_dialog_developer);
        sizeView = (TextView) findViewById(R.id.recommend_download_dialog_size);
        detailView = (TextView) findViewById(R.id.recommend_download_dialog_detail);

        findViewById(R.id.recommend_download_dialog_yes).setOnClickListener(clickListener);
        findViewById(R.id.recommend_download_dialog_no).setOnClickListener(clickListener);
    }

    /**
     * As a field initializer this runs before the constructor body, so the listener already exists
     * when the constructor attaches it to the buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.recommend_download_dialog_no:
                    dismiss();
                    break;

                case R.id.recommend_download_dialog_yes:
                    StringUtils.isEmpty(recommendItem.name);
                    // The url opens with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets the start
                    // succeed from a context that is not itself an activity.
                    Uri uri = Uri.parse(recommendItem.downloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    dismiss();
                    break;
            }
        }
    };

    private RecommendItem recommendItem;
    /**
     * The icon loads through ImageFetcher; each label is a localized prefix joined to the raw
     * field, so a name "X" shows as the name prefix followed by X.
     */
    public void bindItem(RecommendItem item) {
        recommendItem = item;
        ImageFetcher.getInstance().display(recommendItem.iconUrl, imageView);

        Context context = getContext();
        nameView.setText(context.getString(R.string.recommend_download_dialog_name) + recommendItem.name);
        developerView.setText(context.getString(R.string.recommend_download_dialog_developer) + recommendItem.developer);
        sizeView.setText(context.getString(R.string.recommend_download_dialog_size) + recommendItem.size);
        detailView.setText(recommendItem.detail);
    }
}
