/*
 * Lists service tree entries; each row shows a name and an image that the app-wide image loader
 * fetches asynchronously. Row views are recycled through a holder kept in the view tag. Each image
 * URI is built from whether the entry is a service and from its tree id.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.ServiceVisualTree;

public class ServiceListAdapter extends BaseAdapter {

    private List<ServiceVisualTree> serviceVisualTrees;
    private ImageLoader imageLoader;
    private Context context;

    public ServiceListAdapter(List<ServiceVisualTree> serviceVisualTrees, Context context) {
        this.serviceVisualTrees = serviceVisualTrees;
        this.context = context;
        // The loader comes from the App singleton once and is shared by every row.
        imageLoader = App.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return serviceVisualTrees.size();
    }

    @Override
    public ServiceVisualTree getItem(int position) {
        return serviceVisualTrees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the entry's tree id, which getView also uses to build the image URI.
        return serviceVisualTrees.get(position).getTreeId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH vh;
        if (convertView == null) {
            vh = new VH();
            convertView = View.inflate(context, R.layout.service_list_item, null);
            vh.imageView = (ImageView) convertView.findViewById(R.id.service_list_item_image);
            vh.textView = (TextView) convertView.findViewById(R.id.service_list_item_text);
            vh.progressBar = (ProgressBar) convertView.findViewById(R.id.service_list_progress_bar);
            convertView.setTag(vh);
        } else {
            vh = (VH) convertView.getTag();
        }
        // Blanks the image first, so a recycled row does not show the previous entry's picture
        // while the new one loads.
        vh.imageView.setImageResource(android.R.color.white);
        vh.textView.setText(getItem(position).getName());
        // Tags link the image view to its progress bar and the progress bar to this row's
        // position; the loader itself receives only the image view and the shared listener.
        vh.imageView.setTag(vh.progressBar);
        vh.progressBar.setTag(position);
        imageLoader.displayImage(Utils.getServiceImageUri(getItem(position).isService(), getItemId(position)), vh.imageView, UiUtils.imageLoadingListener);
        return convertView;
    }

    private static class VH {
        ImageView imageView;
        TextView textView;
        ProgressBar progressBar;
    }
}
